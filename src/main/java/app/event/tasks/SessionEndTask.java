/*
 * Sends an "ASE" event with the flag false to secondaryUrl plus Endpoints.EVENTS, identifying the
 * user by the stored UUID or, if that is blank, by getOrCreateUuid. SessionTerminateTask sends the
 * same code with the flag true and also clears KEY_SESSION_ACTIVE, which this task leaves alone.
 */
package app.event.tasks;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;

public class SessionEndTask implements Runnable {
    public final Zalvitra zalvitra;

    public SessionEndTask(Zalvitra zalvitra) {
        this.zalvitra = zalvitra;
    }

    @Override
    public void run() {
        try {
            if (Zalvitra.authenticated) {
                // A missing advertising id stays null and is passed on unchanged.
                String userId = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);
                // Générez un nouvel UUID si non présent dans les préférences
                if (EventFactory.isBlank(userId)) {
                    userId = zalvitra.getOrCreateUuid();
                }
                // This overload takes the advertising id before the event code, the reverse of the
                // push overload, so swapping the two strings still compiles but fills the wrong
                // fields.
                EventPayload event = EventFactory.createEvent(zalvitra.deviceInfo.getDeviceId(), zalvitra.getOrCreateUuid(), userId, advertisingId, "ASE", false);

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
            LoggerUtils.error(Zalvitra.TAG, "Error logging call logSessionEnded", e);
        }
    }
}
