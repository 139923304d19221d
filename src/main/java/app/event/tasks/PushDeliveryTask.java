/*
 * Records a delivered push campaign: it appends the campaign to the JSON array kept under
 * KEY_PENDING_CAMPAIGNS and sends a "PR" event, hands the pending array to PushSyncTask when the
 * current package belongs to the app, and restarts the session timer. That timer is a
 * CountdownTimer shared on the Zalvitra instance: the old one is cancelled, a new one created, and
 * a DelayedFlushTask posted to the main thread starts it for 30*60*1000 = 1,800,000 ms with a 1000
 * ms step, after which FlushCallback empties the pending list and clears the field.
 */
package app.event.tasks;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.event.tasks.network.Endpoints;
import app.event.tasks.network.EventFactory;
import app.event.tasks.scheduling.timer.CountdownTimer;
import app.event.tasks.model.CampaignEntry;
import app.event.tasks.model.EventPayload;
import app.event.tasks.prefs.PrefKeys;
import app.event.tasks.util.PackageUtils;

/**
 * Classe pour gérer l'événement de délivrance de notification de manière asynchrone.
 */
public class PushDeliveryTask implements Runnable {
    public final String campaignId;
    public final String campaignType;
    public final String pushMessageCount;
    /**
     * DelayedFlushTask and FlushCallback reach the session timer and preferences through this
     * field.
     */
    public final Zalvitra zalvitra;

    public PushDeliveryTask(Zalvitra zalvitra, String campaignId, String campaignType, String pushMessageCount) {
        this.zalvitra = zalvitra;
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.pushMessageCount = pushMessageCount;
    }

    @Override
    public void run() {
        try {
            String userId;

            if (Zalvitra.authenticated) {
                // Stop the session tracker if it's active and set it to null
                if (zalvitra.sessionTracker != null) {
                    // Cancelling before nulling stops the previous countdown, so each delivery
                    // restarts the flush window from zero instead of leaving two timers running.
                    zalvitra.sessionTracker.cancel();
                    zalvitra.sessionTracker = null;
                }

                userId = zalvitra.preferences.getString(PrefKeys.KEY_UUID, null);
                String advertisingId = zalvitra.preferences.getString(PrefKeys.KEY_ADVERTISING_ID, null);

                // Generate new UUID if empty
                if (EventFactory.isBlank(userId)) {
                    userId = zalvitra.getOrCreateUuid();
                }

                // Retrieve pending campaigns from preferences
                String campaignsPendingStr = zalvitra.preferencesHelper.preferences.getString(PrefKeys.KEY_PENDING_CAMPAIGNS, "");
                JsonArray campaignsArray = new JsonArray();

                // An empty string, as written by FlushCallback, PushSyncTask and PushOpenedTask,
                // means no pending campaigns; anything else is parsed and cast to JsonArray, and a
                // non-array value throws into the catch below.
                if (!campaignsPendingStr.isEmpty()) {
                    campaignsArray = (JsonArray) JsonParser.parseString(campaignsPendingStr);
                }

                // If the campaign is not already known, update preferences and prepare the campaign for event creation
                if (!zalvitra.hasCampaign(this.campaignId)) {
                    CampaignEntry campaign = new CampaignEntry(this.campaignId, this.campaignType, this.pushMessageCount);
                    Gson gson = new Gson();
                    campaignsArray.add(gson.toJsonTree(campaign, CampaignEntry.class));

                    SharedPreferences.Editor editor = zalvitra.preferences.edit();
                    editor.putString(PrefKeys.KEY_PENDING_CAMPAIGNS, campaignsArray.toString());
                    editor.apply();

                    // Create pending event with campaign data
                    List<CampaignEntry> entries = new ArrayList<>();
                    entries.add(campaign);

                    // The flag is false here, while the displayed and opened tasks pass true for
                    // their single-campaign events.
                    EventPayload pendingEvent = EventFactory.createEvent(
                            zalvitra.deviceInfo.getDeviceId(),
                            zalvitra.getOrCreateUuid(),
                            userId,
                            "PR",
                            advertisingId,
                            false,
                            entries
                    );

                    String pendingEventJson = gson.toJson(pendingEvent);
                    JSONObject jsonBodyPending = new JSONObject(pendingEventJson);

                    zalvitra.requestClient.send(Zalvitra.getInstance().secondaryUrl + Endpoints.EVENTS, jsonBodyPending);
                }

                // Compare the current package with the application package
                String currentPackageName = PackageUtils.getCurrentPackage(Zalvitra.appContext);

                // String.matches must cover the whole name, so the trailing .* admits any name
                // starting with the app package, e.g. com.example.app and com.example.app.ui both
                // match for com.example.app; PushSyncTask receives the array including the entry
                // just added.
                if (currentPackageName.matches(PackageUtils.getPackageName(Zalvitra.appContext) + ".*")) {
                    // If they match, execute PushSyncTask asynchronously
                    zalvitra.executor.execute(new PushSyncTask(zalvitra, campaignsArray));
                }

                // Start a new session tracker on the main thread if none is active
                if (zalvitra.sessionTracker == null) {
                    // The timer is assigned now but started only when the posted DelayedFlushTask
                    // runs, with a 0 ms delay, on the next pass of the main looper.
                    zalvitra.sessionTracker = new CountdownTimer();
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedFlushTask(this), 0);
                }
            } else {
                LoggerUtils.error(Zalvitra.TAG,
                        "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }

        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error method logPushDeliveryEvent() logging push notification", e);
        }
    }
}
