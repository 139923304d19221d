package app.event.tasks;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.List;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.model.CampaignEntry;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;

/**
 * Classe pour gérer la synchronisation des notifications poussées en arrière-plan.
 */
public class PushSyncTask implements Runnable {

    public final Zalvitra zalvitra;
    /**
     * This holds the pending campaigns as read from preferences by PushDeliveryTask, including any
     * campaign that task just added.
     */
    public final JsonArray array;

    /**
     * Constructeur pour initialiser les dépendances de la tâche asynchrone.
     *
     * @param zalvitra Instance principale du SDK.
     * @param array Tableau JSON contenant les campagnes en attente.
     */
    public PushSyncTask(Zalvitra zalvitra, JsonArray array) {
        this.zalvitra = zalvitra;
        this.array = array;
    }

    /**
     * Méthode principale pour exécuter la synchronisation des événements de notification poussée.
     * Vérifie l'authentification, récupère les campagnes en attente, les convertit en événements,
     * et les envoie au backend via une requête JSON.
     */
    @Override
    public void run() {
        try {
            String userId;

            // Vérifie si l'utilisateur est authentifié
            if (Zalvitra.authenticated) {
                userId = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);
                // Génère un nouvel UUID si non présent dans les préférences
                if (EventFactory.isBlank(userId)) {
                    userId = zalvitra.getOrCreateUuid();
                }

                // Convertit le tableau JSON en liste d'objets CampaignEntry
                Gson gson = new Gson();
                // An empty array gives an empty list. An element that cannot map onto
                // CampaignEntry makes Gson throw, and the catch below logs it before anything is
                // cleared.
                List<CampaignEntry> campaigns = gson.fromJson(array, new TypeToken<List<CampaignEntry>>() {
                }.getType());

                // Réinitialise les campagnes en attente dans les préférences
                SharedPreferences.Editor editor = zalvitra.preferences.edit();
                // Pending campaigns are cleared before the event is built and sent, so if sending
                // throws, they are not kept in preferences. All of them then go in a single "PO"
                // event with the flag false.
                editor.putString(PrefKeys.KEY_PENDING_CAMPAIGNS, "");
                editor.apply();

                // Crée un payload d'événement avec les détails des campagnes
                EventPayload eventPayload = EventFactory.createEvent(
                        zalvitra.deviceInfo.getDeviceId(),
                        zalvitra.getOrCreateUuid(),
                        userId,
                        "PO",
                        advertisingId,
                        false,
                        campaigns
                );

                // Convertit l'événement en JSON
                String json = gson.toJson(eventPayload);
                // The same Gson instance serializes the event, and null fields are left out of the
                // body.
                JSONObject jsonBody = new JSONObject(json);

                // Envoie l'événement au backend
                zalvitra.requestClient.send(Zalvitra.getInstance().secondaryUrl + Endpoints.EVENTS, jsonBody);
            } else {
                // Message d'erreur si l'utilisateur n'est pas authentifié
                LoggerUtils.error(Zalvitra.TAG,
                        "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }

        } catch (Exception e) {
            // Gestion des erreurs éventuelles
            LoggerUtils.error(Zalvitra.TAG, "Error logging push notification", e);
        }
    }
}
