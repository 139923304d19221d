/*
 * Moves two activities through the registered lifecycle callbacks and, after each step, compares
 * the type codes sent since configure. The session is marked active beforehand, and the test ends
 * by checking that the flag was cleared.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.event.tasks.network.Endpoints;
import app.event.tasks.prefs.PrefKeys;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SessionTest extends SdkTestBase {

    @Test
    public void theLifecycleCallbacksStartEndAndTerminateTheSession() throws Exception {
        configure(KEY);
        // Marks a session as already active before any activity exists; the final assertion shows
        // the last destroy turns this off.
        prefs().edit().putBoolean(PrefKeys.KEY_SESSION_ACTIVE, true).apply();
        app.registerActivityLifecycleCallbacks(sdk.getActivityLifecycleCallbacks());
        // Only events after this point are compared, through subList(before, …).
        int before = server.requests().size();

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        drain();
        // Stopping the first activity while the second is still started sends exactly one ASS.
        assertEquals(Arrays.asList("ASS"), types().subList(before, types().size()));

        second.pause().stop();
        first.destroy();
        drain();
        assertEquals(Arrays.asList("ASS", "ASE"), types().subList(before, types().size()));
        // Once both are stopped and the first is destroyed, an ASE is sent with flag false.
        assertFalse(sent(Endpoints.EVENTS).get(sent(Endpoints.EVENTS).size() - 1).getJSONObject("deviceInfo").getBoolean("flag"));

        second.destroy();
        drain();
        assertEquals(Arrays.asList("ASS", "ASE", "ASE"), types().subList(before, types().size()));
        // Destroying the last activity sends a second ASE, this time with flag true, and stores
        // KEY_SESSION_ACTIVE as false.
        assertEquals(true, sent(Endpoints.EVENTS).get(sent(Endpoints.EVENTS).size() - 1).getJSONObject("deviceInfo").getBoolean("flag"));
        assertFalse(prefs().getBoolean(PrefKeys.KEY_SESSION_ACTIVE, true));
    }
}
