/*
 * Sends a "PD" event for a push notification whose campaign id, type and message count arrive as
 * Intent extras under keys read from string resources. Unauthenticated runs only log an error, an
 * Intent missing any of the three extras ends the task silently, and an empty campaign id logs a
 * warning and sends nothing. Unlike the delivery and opened tasks, it leaves the stored
 * pending-campaign list untouched.
 */
package app.event.tasks;

import android.content.Intent;

import com.google.gson.Gson;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.R;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.model.CampaignEntry;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;

/**
 * Classe représentant une tâche asynchrone pour l'enregistrement d'une notification poussée.
 */
public class PushDisplayedTask implements Runnable {
    public final Zalvitra zalvitra;
    public final Intent intent;

    public PushDisplayedTask(Zalvitra zalvitra, Intent intent) {
        this.zalvitra = zalvitra;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {

            if (Zalvitra.authenticated) {
                String userId;
                // The extra names come from string resources, so whoever builds the Intent must
                // use the same resource values for these lookups to find them.
                String campaignIdKey = Zalvitra.appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID);
                String campaignTypeKey = Zalvitra.appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE);
                String pushMessageCountKey = Zalvitra.appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT);
                userId = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);
                // The fallback runs before the Intent is checked, so getOrCreateUuid is called
                // even when the task then returns without sending.
                if (EventFactory.isBlank(userId)) {
                    userId = zalvitra.getOrCreateUuid(); // Generate new UUID if empty
                }
                // hasExtra checks only the key, so a key mapped to null still passes; for the id,
                // the emptiness test below catches that.
                if (!intent.hasExtra(campaignIdKey) || !intent.hasExtra(campaignTypeKey) || !intent.hasExtra(pushMessageCountKey)) {
                    return;
                }
                String campaignId = intent.getStringExtra(campaignIdKey);
                String campaignType = intent.getStringExtra(campaignTypeKey);
                String pushMessageCount = intent.getStringExtra(pushMessageCountKey);

                if (EventFactory.isEmpty(campaignId)) {
                    LoggerUtils.warn(Zalvitra.TAG, "Not Found campaign Id with this notification");
                } else {
                    CampaignEntry campaign = new CampaignEntry(campaignId, campaignType, pushMessageCount);
                    List<CampaignEntry> entries = new ArrayList<>();
                    entries.add(campaign);

                    // The single-entry list becomes the event's campaign list, and the true flag
                    // sets it apart from the false used by delivery and sync events.
                    EventPayload eventPayload = EventFactory.createEvent(
                            zalvitra.deviceInfo.getDeviceId(),
                            zalvitra.getOrCreateUuid(),
                            userId,
                            "PD",
                            advertisingId,
                            true,
                            entries
                    );

                    Gson gson = new Gson();
                    String json = gson.toJson(eventPayload);
                    JSONObject jsonBody = new JSONObject(json);
                    zalvitra.requestClient.send(Zalvitra.getInstance().secondaryUrl + Endpoints.EVENTS, jsonBody);
                }
            } else {
                LoggerUtils.error(Zalvitra.TAG,
                        "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }

        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error logging push notification", e);
        }
    }
}
