/*
 * Static helpers that check strings and build EventPayload and DeviceInfo objects. Every builder
 * goes through data(), which fills only the DeviceInfo fields an event needs. The log events also
 * go through event(), which fixes the source and turns an empty advertising id into null. Nothing
 * is kept between calls.
 */
package app.event.tasks.network;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.event.tasks.model.CampaignEntry;
import app.event.tasks.model.DeviceInfo;
import app.event.tasks.model.EventPayload;

/**
 * String checks and the payloads that the tasks build through a factory call. Events for
 * Endpoints.EVENTS carry "AS" third, the type code sixth and the advertising id seventh; consents
 * and screens are built like Zalvitra's behaviour events.
 */
public class EventFactory {

    /**
     * Unlike isBlank(), a string of spaces is not empty here: "  " gives false here and true in
     * isBlank().
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True for null and for a string of white space alone.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits ASCII, and the device's default time zone applies.
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Returns the value of the cookie called name in a "a=1; b=2" string, or null when it has
     * none.
     */
    public static String getCookieValue(String cookieString, String name) {
        if (cookieString == null) {
            return null;
        }
        // For "a=1; b=2" and the name b, the second piece " b=2" has its '=' at index 2, " b"
        // trims to b, and "2" is returned. The split is at the first '=', so "t=x=y" gives "x=y".
        // The first matching cookie wins, and pieces with no '=' or starting with one are skipped.
        for (String pair : cookieString.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).trim().equals(name)) {
                return pair.substring(equals + 1).trim();
            }
        }
        return null;
    }

    /**
     * A consent: kind is "AP", "AA" or "AN", and the flag says whether the user agreed.
     */
    public static EventPayload createAgreementEvent(String serviceKey, String uuid, String cookie,
                                                    String kind, boolean agreed) {
        return new EventPayload(serviceKey, null, "AS", uuid, cookie, kind, null, null, null,
                data(agreed, null, null, null, null, null), null, null, null, null);
    }

    public static EventPayload createScreenEvent(String serviceKey, String uuid, String cookie,
                                                 String memberId, Activity activity, String name) {
        // Records the activity's fully qualified class name next to the given screen name.
        return new EventPayload(serviceKey, null, "AS", uuid, cookie, "SC", memberId, null, null,
                data(null, name, activity.getClass().getName(), null, null, null), null, null, null, null);
    }

    /**
     * The device's location, type "LC".
     */
    public static EventPayload createEvent(String deviceId, String uuid, String userId,
                                           String advertisingId, double latitude, double longitude) {
        return event(deviceId, uuid, userId, "LC", advertisingId, data(null, null, null, latitude, longitude, null));
    }

    /**
     * A push event ("PR", "PD", "PO") for the given campaigns.
     */
    public static EventPayload createEvent(String deviceId, String uuid, String userId, String type,
                                           String advertisingId, boolean flag, List<CampaignEntry> campaigns) {
        return event(deviceId, uuid, userId, type, advertisingId, data(flag, null, null, null, null, campaigns));
    }

    /**
     * A session event ("ASS", "ASE").
     */
    public static EventPayload createEvent(String deviceId, String uuid, String userId,
                                           String advertisingId, String type, boolean flag) {
        return event(deviceId, uuid, userId, type, advertisingId, data(flag, null, null, null, null, null));
    }

    private static EventPayload event(String deviceId, String uuid, String userId, String type,
                                      String advertisingId, DeviceInfo data) {
        return new EventPayload(deviceId, null, "AS", uuid, userId, type,
                isEmpty(advertisingId) ? null : advertisingId, null, null, data, null, null, null, null);
    }

    private static DeviceInfo data(Boolean flag, String screenName, String activityName, Double latitude,
                                   Double longitude, List<CampaignEntry> campaigns) {
        // osVersion gets 0, and all the device and app fields get null.
        return new DeviceInfo(null, flag, null, null, null, null, null, null, screenName, activityName,
                latitude, 0, longitude, campaigns, null, null, null, null, null, null, null);
    }
}
