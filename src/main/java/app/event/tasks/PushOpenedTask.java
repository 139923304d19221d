/*
 * Handles an opened push notification: it reads the campaign id, type and message count from
 * Intent extras, takes the campaign out of the list kept under KEY_PENDING_CAMPAIGNS, and sends a
 * "PO" event for that one campaign. PushSyncTask sends the same code for the whole pending list,
 * but with the flag false instead of true. An unauthenticated run, a missing extra or an empty
 * campaign id ends the task without changing the pending list.
 */
package app.event.tasks;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
public class PushOpenedTask implements Runnable {
    public final Zalvitra zalvitra;
    public final Intent intent;

    public PushOpenedTask(Zalvitra zalvitra, Intent intent) {
        this.zalvitra = zalvitra;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            if (Zalvitra.authenticated) {
                String userId;
                String campaignIdKey = Zalvitra.appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID);
                String campaignTypeKey = Zalvitra.appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE);
                String pushMessageCountKey = Zalvitra.appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT);
                userId = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);
                if (EventFactory.isBlank(userId)) {
                    userId = zalvitra.getOrCreateUuid(); // Generate new UUID if empty
                }
                // Returning here happens before the pending list is touched, so an Intent lacking
                // any of the three extras leaves stored campaigns in place.
                if (!intent.hasExtra(campaignIdKey) || !intent.hasExtra(campaignTypeKey) || !intent.hasExtra(pushMessageCountKey)) {
                    return;
                }
                String campaignId = intent.getStringExtra(campaignIdKey);
                String campaignType = intent.getStringExtra(campaignTypeKey);
                String pushMessageCount = intent.getStringExtra(pushMessageCountKey);

                if (EventFactory.isEmpty(campaignId)) {
                    LoggerUtils.warn(Zalvitra.TAG, "Not Found campaign Id with this notification");
                } else {
                    // The array returned by Zalvitra.removeCampaign replaces the stored list; an
                    // empty array is stored as the empty string, the form PushDeliveryTask treats
                    // as no pending campaigns and does not parse.
                    JsonArray campaignsArray = Zalvitra.removeCampaign(zalvitra, campaignId);
                    SharedPreferences.Editor editor = zalvitra.preferences.edit();
                    if (campaignsArray.size() > 0) {
                        editor.putString(PrefKeys.KEY_PENDING_CAMPAIGNS, campaignsArray.toString());
                    } else {
                        editor.putString(PrefKeys.KEY_PENDING_CAMPAIGNS, "");
                    }
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads in this process already see the new list.
                    editor.apply();
                    // The event is built from the Intent values, not from the stored entry, so it
                    // is sent whatever removeCampaign returned.
                    CampaignEntry campaign = new CampaignEntry(campaignId, campaignType, pushMessageCount);
                    List<CampaignEntry> entries = new ArrayList<>();
                    entries.add(campaign);

                    EventPayload eventPayload = EventFactory.createEvent(
                            zalvitra.deviceInfo.getDeviceId(),
                            zalvitra.getOrCreateUuid(),
                            userId,
                            "PO",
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
