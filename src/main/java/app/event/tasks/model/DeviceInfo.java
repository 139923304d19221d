/*
 * An immutable holder for the data block of each event, filled by position through a 21-argument
 * constructor. EventFactory sets only flag, screenName, activityName, latitude, longitude and
 * campaigns, and passes null for the rest. So the device and app fields stay null in every event
 * it builds.
 */
package app.event.tasks.model;

import java.util.List;

/**
 * The data block of a payload: the device and app details, a push token or advertising id, and
 * what EventFactory adds for screens, locations, sessions and campaigns. The reserved slots are
 * filled by no caller.
 */
public class DeviceInfo {

    public final String packageName;
    /**
     * Boxed so it can be null. Consent events put the user's answer here, and push and session
     * events put their flag here.
     */
    public final Boolean flag;
    public final String pushToken;
    public final String advertisingId;
    public final String appName;
    public final String appVersion;
    public final String osBuild;
    public final String osVersionName;
    public final String screenName;
    public final String activityName;
    /**
     * Boxed, like longitude, so events without a location leave it null.
     */
    public final Double latitude;
    /**
     * An int, so it can never be null. EventFactory's events carry 0 here, while ConfigureTest
     * expects the device payload to carry Build.VERSION.SDK_INT.
     */
    public final int osVersion;
    public final Double longitude;
    public final List<CampaignEntry> campaigns;
    public final Object reserved1;
    public final Object reserved2;
    public final Object reserved3;
    public final Object reserved4;
    public final Object reserved5;
    public final Object reserved6;
    public final List touchEvents;

    /**
     * Arguments are matched by position only. latitude, osVersion and longitude sit in that order,
     * so swapping latitude and longitude still compiles but moves the values.
     */
    public DeviceInfo(String packageName, Boolean flag, String pushToken, String advertisingId,
                      String appName, String appVersion, String osBuild, String osVersionName,
                      String screenName, String activityName, Double latitude, int osVersion,
                      Double longitude, List<CampaignEntry> campaigns, Object reserved1,
                      Object reserved2, Object reserved3, Object reserved4, Object reserved5,
                      Object reserved6, List touchEvents) {
        this.packageName = packageName;
        this.flag = flag;
        this.pushToken = pushToken;
        this.advertisingId = advertisingId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.osBuild = osBuild;
        this.osVersionName = osVersionName;
        this.screenName = screenName;
        this.activityName = activityName;
        this.latitude = latitude;
        this.osVersion = osVersion;
        this.longitude = longitude;
        this.campaigns = campaigns;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
        this.reserved4 = reserved4;
        this.reserved5 = reserved5;
        this.reserved6 = reserved6;
        this.touchEvents = touchEvents;
    }
}
