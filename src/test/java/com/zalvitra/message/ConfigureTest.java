/*
 * Checks configure() and the executor against the requests a test server received. A full
 * configure sends authentication, device details, the advertising id and a location. Without the
 * permissions, no location is sent. A rejected key stops every later request. Queued tasks run
 * strictly one after another.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import app.event.tasks.network.Endpoints;
import app.event.tasks.prefs.PrefKeys;

import com.zalvitra.message.models.Goods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfigureTest extends SdkTestBase {

    /**
     * Gives the shadow LocationManager a GPS fix. When the permissions are not granted, the SDK
     * must still not send it.
     */
    private void knowLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void configureAuthenticatesAndSendsTheDeviceAdvertisingIdAndLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        knowLocation();
        // PushSettings are static and configure() reads them, so they are set first.
        ZalvitraConfig.PushSettings.handlePushDeepLinks = true;
        ZalvitraConfig.PushSettings.smallNotificationIcon = "ic_small";

        configure(KEY);

        // authenticated is static on Zalvitra, so it is checked without an instance.
        assertTrue(Zalvitra.authenticated);
        JSONObject auth = sent(Endpoints.AUTH).get(0);
        assertEquals(KEY, auth.getString("serviceKey"));
        assertEquals(app.getPackageName(), auth.getJSONObject("deviceInfo").getString("packageName"));
        JSONObject device = sent(Endpoints.DEVICE_INFO).get(0).getJSONObject("deviceInfo");
        assertEquals(android.os.Build.VERSION.SDK_INT, device.getInt("osVersion"));
        // The stored advertising id is compared with the sent one, so the check holds whatever id
        // the fetch returned.
        String advertisingId = prefs().getString(PrefKeys.KEY_ADVERTISING_ID, null);
        assertEquals(advertisingId, sent(Endpoints.ADVERTISING_ID).get(0).getJSONObject("deviceInfo").getString("advertisingId"));
        JSONObject location = event(Endpoints.EVENTS, "LC").getJSONObject("deviceInfo");
        // A 1e-9 tolerance absorbs any rounding in the double's trip through JSON.
        assertEquals(48.8566, location.getDouble("latitude"), 1e-9);
        assertEquals(2.3522, location.getDouble("longitude"), 1e-9);
        assertEquals(KEY, prefs().getString(app.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), null));
        assertTrue(prefs().getBoolean(app.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS), false));
        assertEquals("ic_small", prefs().getString(app.getString(R.string.KEY_VARIABLE_PUSH_SMALL_NOTIFICATION_ICON), null));
    }

    @Test(expected = NullPointerException.class)
    public void aNullConfigThrows() {
        // configure() with a null config throws NullPointerException instead of failing quietly.
        Zalvitra.configure(app, null);
    }

    @Test
    public void noLocationIsSentWithoutThePermissions() throws Exception {
        knowLocation();
        configure(KEY);
        // No permission was granted, so no LC event is sent despite the known fix, while the
        // advertising id still goes out exactly once.
        assertFalse(types().contains("LC"));
        assertEquals(1, sent(Endpoints.ADVERTISING_ID).size());
    }

    @Test
    public void aWrongServiceKeyLeavesEveryLaterCallUnauthenticated() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        knowLocation();
        configure("wrong-key");
        // Everything after the rejected key goes through the usual entry points: the lifecycle
        // callbacks, an activity, a login, a consent, a push token, a search and a product view.
        app.registerActivityLifecycleCallbacks(sdk.getActivityLifecycleCallbacks());
        Robolectric.buildActivity(Activity.class).setup();
        sdk.setServiceLogin("member-1");
        sdk.setAgreedPush(true);
        sdk.setPushToken("token");
        sdk.setSearchKeyword("shoes");
        sdk.setViewGoods(new Goods("Shoe", "S-1", "https://shop.example/s1.png"));
        drain();

        assertFalse(Zalvitra.authenticated);
        // Only the authentication request reached the server, and neither the member id nor touch
        // tracking was saved. So a failed authentication stops both the sending and the local
        // state changes.
        assertEquals(1, server.requests().size());
        assertEquals("/" + Endpoints.AUTH, server.requests().get(0).path);
        assertFalse(prefs().contains(PrefKeys.KEY_MEMBER_ID));
        assertFalse(prefs().getBoolean(PrefKeys.KEY_TOUCH_TRACKING, false));
    }

    @Test
    public void theExecutorRunsTasksOneAtATimeInTheOrderQueued() throws Exception {
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 5; i++) {
            final int task = i;
            sdk.executor.execute(() -> {
                order.add(task);
                try {
                    // Task 0 sleeps 40 ms and task 4 not at all, so if the tasks ran in parallel,
                    // later ones would finish first and interleave. Serial running keeps each pair
                    // together, giving 0, 0, 1, 1 and so on to 4, 4.
                    Thread.sleep(10 * (4 - task));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                order.add(task);
            });
        }
        drain();
        assertEquals(Arrays.asList(0, 0, 1, 1, 2, 2, 3, 3, 4, 4), order);
    }
}
