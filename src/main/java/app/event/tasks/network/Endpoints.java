/*
 * Holds the production and debug base URLs and the relative path for each kind of request.
 */
package app.event.tasks.network;

/**
 * The SDK's event server. BASE_URL takes authentication, device details, logins, consents, push
 * tokens and advertising ids; LOG_URL takes the behaviour, session, push and location events.
 * Zalvitra copies the two base URLs into its public baseUrl and secondaryUrl.
 */
public class Endpoints {

    public static final String BASE_URL = "https://api.sdk-vendor.example/";
    public static final String LOG_URL = "https://log.sdk-vendor.example/";
    public static final String DEBUG_BASE_URL = "https://api-dev.sdk-vendor.example/";
    public static final String DEBUG_LOG_URL = "https://log-dev.sdk-vendor.example/";

    /**
     * The paths have no leading slash and each base URL ends with one, so joining them, as in
     * BASE_URL + AUTH, gives a full URL. ConfigureTest adds "/" in front of a path when it matches
     * request paths.
     */
    public static final String AUTH = "v1/auth";
    public static final String DEVICE_INFO = "v1/device";
    public static final String LOGIN = "v1/login";
    public static final String AGREEMENT = "v1/agreement";
    public static final String PUSH_TOKEN = "v1/push-token";
    public static final String ADVERTISING_ID = "v1/advertising-id";
    public static final String EVENT = "v1/event";
    public static final String EVENTS = "v1/events";
}
