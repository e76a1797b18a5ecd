/*
 * Holds the host app's settings in public fields filled through Builder and maps them onto a
 * BroadcastConfig in toBroadcastConfig. The constructor is private, so Builder is the only way to
 * make one; its setters write into a single instance that build returns, so a setter called after
 * build still changes that returned config. Some values are always passed to the BroadcastConfig
 * builder, while the optional ones are passed only when not null and a few are set on the built
 * object directly.
 */
package com.torletro.you;

import android.app.Application;

import java.util.List;

/**
 * What the host app hands to UModule.init: its application, locales, name, push token, server,
 * country, the module's web API URLs (domain and the broadcast calls), the people search URL, the
 * chat types it offers and its modes. Made with the Builder.
 */
public class UModuleConfig {
    /**
     * Passed to the BroadcastConfig builder as its application.
     */
    public Application context;
    public String locale;
    /**
     * Preferred over locale for BroadcastConfig.language; the builder's own locale setting gets
     * only locale.
     */
    public String userLocale;
    public String appName;
    /**
     * Passed on as the registration id.
     */
    public String pushToken;
    /**
     * Passed on as the server mode.
     */
    public String serverName;
    public String countryCode;
    public String domainUrl;
    public String listBroadcastMessagesUrl;
    public String heartbeatUrl;
    public String queryBroadcastMessagesUrl;
    public String searchPeopleUrl;
    /**
     * Null or an empty list turns chat off in isChatEnabled.
     */
    public List<String> chatType;
    /**
     * Passed on as setNeedInit; stagingMode goes to setEnableDeveloperMode and debugMode to
     * debugEnabled.
     */
    public boolean dailyCheckDue;
    public boolean stagingMode;
    public boolean debugMode;

    private UModuleConfig() {
    }

    /** Chat is offered when the host names at least one chat type. */
    public boolean isChatEnabled() {
        return chatType != null && !chatType.isEmpty();
    }

    /** The module's init settings; the token is the signed-in user's session token. */
    BroadcastConfig toBroadcastConfig(String token) {
        // These values are passed even when null; only the values below are null-checked.
        BroadcastConfig.BroadcastConfigBuilder builder = new BroadcastConfig.BroadcastConfigBuilder()
                .setApplication(context)
                .setDomainUrl(domainUrl)
                .setRegistrationId(pushToken)
                .setServerMode(serverName)
                .setSearchUrl(searchPeopleUrl)
                .setNeedInit(dailyCheckDue)
                .setEnableDeveloperMode(stagingMode)
                .setToken(token);
        // A null value skips its setter, leaving whatever the BroadcastConfig builder holds by
        // default.
        if (countryCode != null) {
            builder.setCountry(countryCode);
        }
        if (locale != null) {
            builder.setLocale(locale);
        }
        if (listBroadcastMessagesUrl != null) {
            builder.setListBroadcastMessagesUrl(listBroadcastMessagesUrl);
        }
        if (heartbeatUrl != null) {
            builder.setHeartbeatUrl(heartbeatUrl);
        }
        if (queryBroadcastMessagesUrl != null) {
            builder.setQueryBroadcastMessagesUrl(queryBroadcastMessagesUrl);
        }
        BroadcastConfig config = builder.build();
        // E.g. userLocale null and locale "en_US" gives language "en_US"; when both are null,
        // language is null.
        config.language = userLocale != null ? userLocale : locale;
        // Unlike the builder's country setting above, region is set even when countryCode is null.
        config.region = countryCode;
        config.appName = appName;
        config.debugEnabled = debugMode;
        return config;
    }

    public static class Builder {
        /**
         * Each Builder owns one config, and every setter writes into it.
         */
        private final UModuleConfig config = new UModuleConfig();

        public Builder setContext(Application context) {
            config.context = context;
            return this;
        }

        public Builder setLocale(String locale) {
            config.locale = locale;
            return this;
        }

        public Builder setUserLocale(String userLocale) {
            config.userLocale = userLocale;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setPushToken(String pushToken) {
            config.pushToken = pushToken;
            return this;
        }

        public Builder setServerName(String serverName) {
            config.serverName = serverName;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            config.countryCode = countryCode;
            return this;
        }

        public Builder setDomainUrl(String url) {
            config.domainUrl = url;
            return this;
        }

        public Builder setListBroadcastMessagesUrl(String url) {
            config.listBroadcastMessagesUrl = url;
            return this;
        }

        public Builder setHeartbeatUrl(String url) {
            config.heartbeatUrl = url;
            return this;
        }

        public Builder setQueryBroadcastMessagesUrl(String url) {
            config.queryBroadcastMessagesUrl = url;
            return this;
        }

        public Builder setSearchPeopleUrl(String url) {
            config.searchPeopleUrl = url;
            return this;
        }

        public Builder setChatType(List<String> chatType) {
            config.chatType = chatType;
            return this;
        }

        public Builder setDailyCheckDue(boolean due) {
            config.dailyCheckDue = due;
            return this;
        }

        public Builder setStagingMode(boolean stagingMode) {
            config.stagingMode = stagingMode;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public UModuleConfig build() {
            // Returns the same object on each call, with no checks: unset fields stay null or
            // false.
            return config;
        }
    }
}
