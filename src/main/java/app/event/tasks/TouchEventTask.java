/*
 * Sends the collected touch events as a "TO" event to secondaryUrl plus Endpoints.EVENTS, then
 * resets the stored state: KEY_EVENTS_SENT becomes false and KEY_TOUCH_EVENTS becomes the empty
 * JSON array "[]". The list travels inside a DeviceInfo whose other fields are null or 0. Nothing
 * is sent or reset while unauthenticated.
 */
package app.event.tasks;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.List;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.model.DeviceInfo;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;

/**
 * Tâche asynchrone pour envoyer les événements de touche
 */
public class TouchEventTask implements Runnable {
    public final Zalvitra zalvitra;
    /**
     * A raw List that Gson serializes from the runtime types of its elements; its contents are not
     * checked here.
     */
    public final List events;

    public TouchEventTask(Zalvitra zalvitra, List events) {
        this.zalvitra = zalvitra;
        this.events = events;
    }

    @Override
    public void run() {
        try {
            String userId;

            if (Zalvitra.authenticated) {
                userId = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);
                if (EventFactory.isBlank(userId)) {
                    userId = zalvitra.getOrCreateUuid();
                }
                String deviceId = zalvitra.deviceInfo.getDeviceId();
                String uid = zalvitra.getOrCreateUuid();

                // Built directly rather than through EventFactory: an empty advertising id becomes
                // null so Gson drops the field, and the codes "AS" and "TO" sit in the third and
                // sixth slots.
                EventPayload eventPayload = new EventPayload(
                        deviceId,
                        null,
                        "AS",
                        uid,
                        userId,
                        "TO",
                        (advertisingId != null && !advertisingId.isEmpty()) ? advertisingId : null,
                        null,
                        null,
                        new DeviceInfo(
                                null, null, null, null,
                                null, null, null, null, null,
                                null, null, 0, null, null,
                                null, null, null, null, null,
                                null, events
                        ),
                        null,
                        null,
                        null,
                        null
                );

                Gson gson = new Gson();
                String json = gson.toJson(eventPayload);
                JSONObject jsonBody = new JSONObject(json);

                zalvitra.requestClient.send(Zalvitra.getInstance().secondaryUrl + Endpoints.EVENTS, jsonBody);
                // The reset runs only after send returns; if send or the JSON conversion throws,
                // the catch skips it and the stored events stay in preferences.
                SharedPreferences.Editor editor = zalvitra.preferences.edit();
                PrefKeys.putBoolean(editor,PrefKeys.KEY_EVENTS_SENT,false);
                editor.putString(PrefKeys.KEY_TOUCH_EVENTS,"[]");
                editor.apply();
            } else {
                LoggerUtils.error(Zalvitra.TAG,
                        "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error method sendTouchEventAction() logging", e);
        }
    }
}
