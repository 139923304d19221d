/*
 * Reads the API key that configure() saved under a preference key whose name comes from a string
 * resource. getDeviceId() returns the same value.
 */
package app.event.tasks.provider;

import android.content.Context;

import com.zalvitra.message.R;

import app.event.tasks.prefs.PrefKeys;

/**
 * Gives the key that identifies this app to the event server: the API key that configure() saved.
 * Zalvitra reads it as the service key, the tasks as the device id.
 */
public class DeviceInfoProvider {

    public final PrefKeys prefs;

    public DeviceInfoProvider(Context context) {
        this.prefs = new PrefKeys(context);
    }

    public String getServiceKey() {
        // Returns null until configure() has saved a key.
        return prefs.preferences.getString(prefs.context.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), null);
    }

    public String getDeviceId() {
        return getServiceKey();
    }
}
