package com.torletro.uma.internal;

import java.net.URLConnection;

/**
 * Supplies the app, device, session and region values and the request headers for network calls.
 */
public interface NetworkInfoProvider {
    /**
     * A {@link NetworkInfoProvider} instance with DEFAULT values.
     */
    static final NetworkInfoProvider DEFAULT = new EmptyNetworkInfoProvider();

    /**
     * get client app version
     * @return client app version
     */
    String getAppVersion();

    /**
     * Adds any needed headers to the connection for the given request path.
     */
    void attachHeaders(
            final String path,
            final URLConnection connection);

    /**
     * Format the input timestamp.
     */
    String formatTimestamp(long timestamp);

    String getDeviceId();

    String getSessionId();

    String getRegion();

    /**
     * Returns an empty string for every value and attaches no headers.
     */
    class EmptyNetworkInfoProvider implements NetworkInfoProvider {

        @Override
        public String getAppVersion() {
            return "";
        }

        /**
         * Leaves the connection untouched.
         */
        @Override
        public void attachHeaders(String path, URLConnection connection) {
        }

        @Override
        public String formatTimestamp(long timestamp) {
            return "";
        }

        @Override
        public String getDeviceId() {
            return "";
        }

        @Override
        public String getSessionId() {
            return "";
        }

        @Override
        public String getRegion() {
            return "";
        }
    }
}
