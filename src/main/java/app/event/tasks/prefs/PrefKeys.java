/*
 * Opens the SDK's private SharedPreferences file and names the keys kept in it. Every instance
 * opens the same file by name, so AdvertisingIdFetcher and DeviceInfoProvider share one store.
 */
package app.event.tasks.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvitra.message.utils.LoggerUtils;

/**
 * The SDK's preference file and the keys it keeps there.
 */
public class PrefKeys {

    public static final String TAG = LoggerUtils.getTag(PrefKeys.class);
    public static final String PREFS_NAME = "zalvitra_preferences";

    /**
     * These strings are the key names as stored; changing one leaves the values saved under the
     * old name unreachable.
     */
    public static final String KEY_UUID = "uuid";
    public static final String KEY_COOKIE = "cookie";
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_ADVERTISING_ID = "advertising_id";
    public static final String KEY_TOUCH_EVENTS = "touch_events";
    public static final String KEY_TOUCH_TRACKING = "touch_tracking";
    public static final String KEY_EVENTS_SENT = "events_sent";
    public static final String KEY_PENDING_CAMPAIGNS = "pending_campaigns";
    public static final String KEY_SESSION_ACTIVE = "session_active";

    public final Context context;
    public final SharedPreferences preferences;

    public PrefKeys(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only stages the value; nothing is saved until the caller applies or commits the editor.
     */
    public static void putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
    }
}
