/*
 * Drives push delivery, display and opening through PushDeliveryTask and PushDisplayedTask run on
 * sdk.executor, and through the activity lifecycle callbacks. appInForeground fakes this process's
 * importance through the ActivityManager shadow. That importance decides whether a delivered
 * campaign is held in KEY_PENDING_CAMPAIGNS or sent at once with the held list as a PO event.
 * campaignKey reads keys from deviceInfo.campaigns of events at Endpoints.EVENTS. Main-looper time
 * is advanced by hand to reach the thirty-minute flush.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;

import app.event.tasks.PushDeliveryTask;
import app.event.tasks.PushDisplayedTask;
import app.event.tasks.network.Endpoints;
import app.event.tasks.prefs.PrefKeys;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends SdkTestBase {

    @Before
    public void configureSdk() throws InterruptedException {
        configure(KEY);
    }

    /**
     * Replaces the running-process list with one entry named after this package, at foreground or
     * cached importance; the SDK's foreground check reads this list.
     */
    private void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private void deliver(String campaign) throws InterruptedException {
        // Runs on the SDK's own executor, the one drain waits on, so the drain covers the delivery
        // and anything it queues. "T" and "1" are the campaign type and message count, matching
        // campaignIntent.
        sdk.executor.execute(new PushDeliveryTask(sdk, campaign, "T", "1"));
        drain();
    }

    private Intent campaignIntent(String campaign) {
        // Puts the campaign id, type and message count under the keys the SDK takes from string
        // resources; an Intent without these extras is the case PushDisplayedTask ignores.
        return new Intent(app, Activity.class)
                .putExtra(app.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID), campaign)
                .putExtra(app.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE), "T")
                .putExtra(app.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT), "1");
    }

    private String campaignKey(JSONObject event, int index) throws Exception {
        return event.getJSONObject("deviceInfo").getJSONArray("campaigns").getJSONObject(index).getString("campaignKey");
    }

    @Test
    public void aDeliveredCampaignIsReportedOnceAndKeptPending() throws Exception {
        appInForeground(false);
        // Delivering c-1 a second time sends no second PR event and adds no second pending entry,
        // so event() finds one PR and the stored list has length 1.
        deliver("c-1");
        deliver("c-1");
        assertEquals("c-1", campaignKey(event(Endpoints.EVENTS, "PR"), 0));
        assertTrue(sdk.hasCampaign("c-1"));
        assertEquals(1, new JSONArray(prefs().getString(PrefKeys.KEY_PENDING_CAMPAIGNS, "")).length());
        assertFalse(types().contains("PO"));
    }

    @Test
    public void inTheForegroundThePendingListIsSentAndCleared() throws Exception {
        appInForeground(false);
        deliver("c-1");
        // A delivery in the foreground sends one PO with flag false, listing the held c-1 followed
        // by c-2, and then stores an empty string as the pending list.
        appInForeground(true);
        deliver("c-2");
        JSONObject sync = event(Endpoints.EVENTS, "PO");
        assertFalse(sync.getJSONObject("deviceInfo").getBoolean("flag"));
        assertEquals(Arrays.asList("c-1", "c-2"), Arrays.asList(campaignKey(sync, 0), campaignKey(sync, 1)));
        assertEquals("", prefs().getString(PrefKeys.KEY_PENDING_CAMPAIGNS, null));
    }

    @Test
    public void thePendingListIsFlushedAfterThirtyMinutes() throws Exception {
        appInForeground(false);
        deliver("c-1");
        // The first idle runs what the delivery posted to the main looper. At 29 minutes c-1 is
        // still pending; one more minute reaches 30, which empties the list and leaves
        // sessionTracker null.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(sdk.hasCampaign("c-1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(sdk.hasCampaign("c-1"));
        assertNull(sdk.sessionTracker);
    }

    @Test
    public void aDisplayedPushIsReportedAndOneWithoutExtrasIsNot() throws Exception {
        // The Intent without extras is queued first and yields no event, so only c-3 produces a
        // PD, and its flag is true.
        sdk.executor.execute(new PushDisplayedTask(sdk, new Intent()));
        sdk.executor.execute(new PushDisplayedTask(sdk, campaignIntent("c-3")));
        drain();
        JSONObject displayed = event(Endpoints.EVENTS, "PD");
        assertEquals("c-3", campaignKey(displayed, 0));
        assertTrue(displayed.getJSONObject("deviceInfo").getBoolean("flag"));
    }

    @Test
    public void openingAPushRemovesItsCampaignAndReportsIt() throws Exception {
        appInForeground(false);
        deliver("c-1");
        deliver("c-2");
        // Creating an Activity whose Intent names c-1 reaches the registered callbacks, which send
        // PO with flag true for c-1 alone and remove only c-1 from the pending list.
        app.registerActivityLifecycleCallbacks(sdk.getActivityLifecycleCallbacks());
        Robolectric.buildActivity(Activity.class, campaignIntent("c-1")).create();
        drain();
        JSONObject opened = event(Endpoints.EVENTS, "PO");
        assertEquals("c-1", campaignKey(opened, 0));
        assertTrue(opened.getJSONObject("deviceInfo").getBoolean("flag"));
        assertFalse(sdk.hasCampaign("c-1"));
        assertTrue(sdk.hasCampaign("c-2"));
    }
}
