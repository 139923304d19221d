/*
 * Keeps configuration in static fields, so the values last for the whole process and the last
 * write wins.
 */
package com.zalvitra.message;

/**
 * The host app's configuration. configure() reads the static fields, so building a config with a
 * key makes that key the one the SDK uses.
 */
public class ZalvitraConfig {

    public static class Builder {

        /**
         * Static, so constructing a second Builder replaces the key, and build() returns an object
         * that holds none of it.
         */
        public static String apiKey;

        public Builder(String apiKey) {
            Builder.apiKey = apiKey;
        }

        public ZalvitraConfig build() {
            return new ZalvitraConfig();
        }
    }

    /**
     * Push settings that configure() saves in the preferences.
     */
    public static class PushSettings {

        /**
         * These must be set before configure(), as ConfigureTest does.
         */
        public static boolean handlePushDeepLinks;
        public static boolean pushMoveActivityEnabled;
        public static String pushMoveActivityClassName;
        public static String smallNotificationIcon;
        public static String largeNotificationIcon;
    }
}
