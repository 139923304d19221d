/*
 * Drives the SDK end to end under Robolectric the way a host app would. It points both server URLs
 * at one address, grants the location permissions, sets a GPS fix and configures the SDK with a
 * key. It then registers the lifecycle callbacks, opens an activity from a push intent, and
 * reports a login, a product view and a search. Each SDK call only queues work on Zalvitra's
 * serial executor, so the test ends by probing that executor until its queue is empty.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalvitra.message.R;
import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.ZalvitraConfig;
import com.zalvitra.message.models.Goods;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host app under Robolectric against the event server that -Dzalvitra.server names:
 * configure, register the lifecycle callbacks, open an activity from a push, then log in, view a
 * product and search. The server prints what the SDK sent.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out; // the SDK's log, "Authentication failure" warnings among it
        Application app = RuntimeEnvironment.getApplication();
        // System.getProperty returns null when the property is not set, so both URLs would then be
        // null.
        Zalvitra.getInstance().baseUrl = System.getProperty("zalvitra.server");
        Zalvitra.getInstance().secondaryUrl = System.getProperty("zalvitra.server");

        // The device: location permissions granted and a last known GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is given to the GPS provider, which LocationFetcher asks first, so the location
        // event carries these coordinates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.978);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        Zalvitra.configure(app, new ZalvitraConfig.Builder(System.getProperty("zalvitra.key", "demo-key")).build());
        // Registered after configure(), so the push and session tasks these callbacks queue run
        // behind the authentication task that configure() queued first.
        app.registerActivityLifecycleCallbacks(Zalvitra.getInstance().getActivityLifecycleCallbacks());

        Intent push = new Intent(app, Activity.class)
                .putExtra(app.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID), "spring-sale")
                .putExtra(app.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE), "P")
                .putExtra(app.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT), "1");
        // setup() takes the activity through create, start and resume. Creation queues a
        // push-opened check on this intent, and the first start queues a session start.
        Robolectric.buildActivity(Activity.class, push).setup();

        Zalvitra.getInstance().setServiceLogin("member-7");
        Zalvitra.getInstance().setViewGoods(new Goods("Linen shirt", "G-100", "https://shop.example/g100.png"));
        Zalvitra.getInstance().setSearchKeyword("linen");

        // Wait until the executor has nothing left to run.
        boolean[] idle = {false};
        // A probe runs only after every task queued before it, and its own wrapper is already off
        // the queue by then, so an empty queue means nothing new was added. The latch makes the
        // probe's write visible here. If the 30-second wait times out, the loop just sends another
        // probe.
        while (!idle[0]) {
            CountDownLatch done = new CountDownLatch(1);
            Zalvitra.getInstance().executor.execute(() -> {
                idle[0] = Zalvitra.getInstance().executor.tasks.isEmpty();
                done.countDown();
            });
            done.await(30, TimeUnit.SECONDS);
        }
    }
}
