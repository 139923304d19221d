/*
 * Asks Play Services for the advertising id, saves it in the SDK's preferences and returns it. The
 * call blocks, so it belongs on a worker thread, as AdvertisingIdRunnable runs it.
 */
package app.event.tasks.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.event.tasks.prefs.PrefKeys;

/**
 * Reads the device's advertising id from Play Services and keeps it under
 * PrefKeys.KEY_ADVERTISING_ID, where the location, push and session tasks read it.
 */
public class AdvertisingIdFetcher {

    public final Context context;

    public AdvertisingIdFetcher(Context context) {
        this.context = context;
    }

    public String fetch() throws IOException {
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        SharedPreferences.Editor editor = new PrefKeys(context).preferences.edit();
        editor.putString(PrefKeys.KEY_ADVERTISING_ID, advertisingId);
        // apply() writes to disk in the background, but the new value can be read from memory at
        // once.
        editor.apply();
        return advertisingId;
    }
}
