/*
 * Marks the session inactive by writing false under KEY_SESSION_ACTIVE, then, if authenticated,
 * sends an "ASE" event with the flag true to secondaryUrl plus Endpoints.EVENTS. The flag write
 * comes first and does not depend on authentication, so the stored session state is cleared even
 * when no event can be sent.
 */
package app.event.tasks;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;

public class SessionTerminateTask implements Runnable {
    public final Zalvitra zalvitra;

    public SessionTerminateTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    @Override
    public void run() {
        try {
            SharedPreferences.Editor editor = zalvitra.preferences.edit();
            // PrefKeys.putBoolean is handed the editor so its write goes out with the apply() call
            // below.
            PrefKeys.putBoolean(editor, PrefKeys.KEY_SESSION_ACTIVE, false);
            editor.apply();

            if (Zalvitra.authenticated) {
                String userId = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);
                // Générez un nouvel UUID si non présent dans les préférences
                if (EventFactory.isBlank(userId)) {
                    userId = zalvitra.getOrCreateUuid();
                }
                // Same code as SessionEndTask but with the flag true, the only payload difference
                // between the two tasks.
                EventPayload event = EventFactory.createEvent(zalvitra.deviceInfo.getDeviceId(), zalvitra.getOrCreateUuid(), userId, advertisingId, "ASE", true);

                // Convertir l'événement en JSON
                Gson gson = new Gson();
                String eventJson = gson.toJson(event);
                JSONObject jsonObject = new JSONObject(eventJson);

                // Envoyer la requête au backend
                zalvitra.requestClient.send(Zalvitra.getInstance().secondaryUrl + Endpoints.EVENTS, jsonObject);
            }else{
                LoggerUtils.error(Zalvitra.TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration." );
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error logging call logSessionTerminate", e);
        }
    }
}
