/*
 * Each test gets its own server, but all tests share the one Zalvitra singleton, so startServer
 * also resets the singleton's state that tests depend on. The helpers assume every SDK send goes
 * through sdk.executor. drain waits for it, and sent, types and event parse the bodies the server
 * recorded, so a test must drain before it reads them.
 */
package com.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import app.event.tasks.prefs.PrefKeys;
import app.event.tasks.session.callbacks.ActivityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.EventServer;

/**
 * Starts the event server stand-in for each test and points the SDK at it; the helpers configure
 * the SDK, wait for its executor and read what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * The key the server's AUTH check accepts; it is given both to EventServer and to configure,
     * so the SDK's authentication succeeds.
     */
    static final String KEY = "test-service-key";

    EventServer server;
    Application app;
    Zalvitra sdk = Zalvitra.getInstance();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port for each test, and url() reports the port
        // actually bound.
        server = new EventServer(0, KEY, app.getPackageName());
        // Both base URLs point at the same server, so sent() sees bodies whichever URL the SDK
        // uses.
        sdk.baseUrl = server.url();
        sdk.secondaryUrl = server.url();
        // The singleton outlives each test's Application: forget the last test's timer and activities.
        sdk.sessionTracker = null;
        // The tracker is also a singleton; its created and started counts go back to zero so
        // SessionTest's activity counting starts clean.
        ActivityTracker.getInstance().created = 0;
        ActivityTracker.getInstance().started = 0;
    }

    @After
    public void stopServer() throws InterruptedException {
        // Drains before stopping, so no queued task is still trying to send after this server is
        // gone.
        drain();
        server.stop();
    }

    void configure(String key) throws InterruptedException {
        Zalvitra.configure(app, new ZalvitraConfig.Builder(key).build());
        drain();
    }

    /** Waits until the SDK's executor has run everything queued, including what those tasks queued. */
    void drain() throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable. Each probe runs
        // on the executor and records whether sdk.executor.tasks is empty at that moment. If tasks
        // remain, such as ones queued by earlier tasks, the loop posts another probe behind them.
        // The 30-second await fails the test instead of hanging it.
        boolean[] idle = {false};
        while (!idle[0]) {
            CountDownLatch done = new CountDownLatch(1);
            sdk.executor.execute(() -> {
                idle[0] = sdk.executor.tasks.isEmpty();
                done.countDown();
            });
            assertTrue(done.await(30, TimeUnit.SECONDS));
        }
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name is the SDK's own PrefKeys.PREFS_NAME, so this
        // reads what the SDK stored.
        return app.getSharedPreferences(PrefKeys.PREFS_NAME, 0);
    }

    /** The bodies the server received at an Endpoints path. */
    List<JSONObject> sent(String path) throws JSONException {
        List<JSONObject> bodies = new ArrayList<>();
        for (EventServer.Request request : server.requests()) {
            // Endpoints values have no leading slash, but the server records URI paths with one,
            // hence the "/" prefix.
            if (request.path.equals("/" + path)) {
                bodies.add(new JSONObject(request.body));
            }
        }
        return bodies;
    }

    /** The type codes of all the events received, in order. */
    List<String> types() throws JSONException {
        List<String> types = new ArrayList<>();
        for (EventServer.Request request : server.requests()) {
            // A body without a type field adds null, so the list stays the same length and order
            // as server.requests(); a body that is not JSON throws.
            types.add(new JSONObject(request.body).optString("type", null));
        }
        return types;
    }

    /** The one event of this type code that the server received at path. */
    JSONObject event(String path, String type) throws JSONException {
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject body : sent(path)) {
            if (type.equals(body.optString("type"))) {
                matching.add(body);
            }
        }
        // Fails with a message naming the type and path when no matching event or more than one
        // arrived.
        assertEquals(type + " events at " + path, 1, matching.size());
        return matching.get(0);
    }
}
