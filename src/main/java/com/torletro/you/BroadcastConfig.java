/*
 * Holds the settings for broadcast-message requests in one mutable object, which callers fill
 * through the nested builder. build() returns the same instance the builder has been writing into,
 * so every setter call made before it shows up in the result. The URLs, country, locale, version
 * and needInit start with defaults that a setter overwrites. toString renders a subset of the
 * fields as multi-line text.
 */
package com.torletro.you;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All fields are public and mutable, so any holder of a built instance can still change it; the
 * defaults in the field initializers apply only until a setter or a direct assignment replaces
 * them.
 */
public class BroadcastConfig {
    public String listBroadcastMessagesUrl = "https://broadcast-api.example/api/broadcast/list-broadcast-message.action"; // Enter the list of broadcast URL as String type.
    public String heartbeatUrl = "https://broadcast-api.example/api/broadcast/heatbeat-broadcast-message.action"; // Enter the heartbeat URL of broadcast messages as String type.
    public String queryBroadcastMessagesUrl = "https://broadcast-api.example/api/broadcast/query-broadcast-message.action"; // Enter the query URL of broadcast messages as String type.
    public String country = "TW"; // Enter your user location as String type.
    public String locale = "zh_TW"; // Enter your user language as String type.
    public String version = "1.0"; // Enter your application version as String type.
    /**
     * Starts true, unlike the two flags below, which start false; setNeedInit is the builder's
     * only way to change it.
     */
    public boolean needInit = true; // Enter your setting for initializing the broadcast messages configuration as Boolean type.
    public boolean enableDeveloperMode = false;
    public boolean isNewInstalled = false;

    public Application application;
    public String registrationId;
    /**
     * Declared as List, but setTags accepts only an ArrayList, so a caller holding another List
     * type must assign this field directly.
     */
    public List<String> tags;
    public String domainUrl; // Enter the domain URL of broadcast messages as String type.
    public String serverMode;
    public String token;
    public String searchUrl; // Enter the broadcast message search URL as String type.
    public String photoFolderPath;
    public String videoFolderPath;
    // Read by AppInitializer.init: the module's session and server settings.
    public UserSession.SessionListener callback;
    public Map<String, String> apiOptions;
    /**
     * These fields, along with debugEnabled, callback, apiOptions and the white-list fields, have
     * no builder setter and do not appear in toString; they are set only by assigning the field.
     */
    public String notificationIcon, notificationSound, language, deviceId, appVersion, region, appName;
    public boolean debugEnabled;
    public String whiteListString, mediaUrl, commandUrl, pushUrl;
    public List<String> whiteList;

    /**
     * Prints sixteen fields, one per line, each followed by a newline, and null fields print as
     * "null". Some labels differ from the field names: registrationId prints as registrionId,
     * heartbeatUrl as heartbeatOfBroadMessagesUrl, and the folder paths carry a save prefix. With
     * only the defaults, the first line is "token = null" and the country line is "country = TW".
     */
    @Override
    public String toString() {
        return "token = " + token + "\n" +
                "serverMode = " + serverMode + "\n" +
                "registrionId = " + registrationId + "\n" +
                "domainUrl = " + domainUrl + "\n" +
                "searchUrl = " + searchUrl + "\n" +
                "needInit = " + needInit + "\n" +
                "listBroadcastMessagesUrl = " + listBroadcastMessagesUrl + "\n" +
                "heartbeatOfBroadMessagesUrl = " + heartbeatUrl + "\n" +
                "queryBroadcastMessagesUrl = " + queryBroadcastMessagesUrl + "\n" +
                "country = " + country + "\n" +
                "locale = " + locale + "\n" +
                "version = " + version + "\n" +
                "enableDeveloperMode = " + enableDeveloperMode + "\n" +
                "isNewInstalled = " + isNewInstalled + "\n" +
                "savePhotoFolderPath = " + photoFolderPath + "\n" +
                "saveVideoFolderPath = " + videoFolderPath + "\n";
    }

    /**
     * Private, so instances come only from BroadcastConfigBuilder, which can call it because it is
     * nested in this class.
     */
    private BroadcastConfig() {}

    public static class BroadcastConfigBuilder {
        /**
         * Created once per builder, and build returns this same object. Calling build twice
         * therefore yields one shared instance, and a setter used after build changes the config
         * already handed out.
         */
        private BroadcastConfig config = new BroadcastConfig();

        public BroadcastConfig build() {
            return config;
        }

        public BroadcastConfigBuilder setEnableDeveloperMode(boolean isEnable) {
            config.enableDeveloperMode = isEnable;
            return this;
        }

        public BroadcastConfigBuilder setApplication(Application application) {
            config.application = application;
            return this;
        }

        /**
         * Stores the caller's list reference, not a copy, so later edits to that ArrayList show up
         * in config.tags.
         */
        public BroadcastConfigBuilder setTags(ArrayList<String> tags) {
            config.tags = tags;
            return this;
        }

        public BroadcastConfigBuilder setCountry(String country) {
            config.country = country;
            return this;
        }

        public BroadcastConfigBuilder setDomainUrl(String url) {
            config.domainUrl = url;
            return this;
        }

        public BroadcastConfigBuilder setHeartbeatUrl(String url) {
            config.heartbeatUrl = url;
            return this;
        }

        public BroadcastConfigBuilder setNewInstalled(boolean value) {
            config.isNewInstalled = value;
            return this;
        }

        public BroadcastConfigBuilder setListBroadcastMessagesUrl(String url) {
            config.listBroadcastMessagesUrl = url;
            return this;
        }

        public BroadcastConfigBuilder setLocale(String locale) {
            config.locale = locale;
            return this;
        }

        public BroadcastConfigBuilder setNeedInit(boolean needInit) {
            config.needInit = needInit;
            return this;
        }

        public BroadcastConfigBuilder setQueryBroadcastMessagesUrl(String url) {
            config.queryBroadcastMessagesUrl = url;
            return this;
        }

        public BroadcastConfigBuilder setRegistrationId(String registrionId) {
            config.registrationId = registrionId;
            return this;
        }

        public BroadcastConfigBuilder setPhotoFolderPath(String savePath) {
            config.photoFolderPath = savePath;
            return this;
        }

        public BroadcastConfigBuilder setVideoFolderPath(String saveVideoFolderPath) {
            config.videoFolderPath = saveVideoFolderPath;
            return this;
        }

        public BroadcastConfigBuilder setSearchUrl(String searchUrl) {
            config.searchUrl = searchUrl;
            return this;
        }

        public BroadcastConfigBuilder setServerMode(String mode) {
            config.serverMode = mode;
            return this;
        }

        public BroadcastConfigBuilder setToken(String token) {
            config.token = token;
            return this;
        }

        public BroadcastConfigBuilder setVersion(String version) {
            config.version = version;
            return this;
        }
    }
}
