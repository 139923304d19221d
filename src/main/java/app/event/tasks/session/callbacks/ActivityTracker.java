/*
 * Keeps two counters across all of one process's activities through a single shared instance, and
 * turns their changes between 0 and 1 into queued tasks. Each creation queues a push-opened check.
 * The started count queues a session start and a session end at its edges. A termination is queued
 * when the created count falls back to 0.
 */
package app.event.tasks.session.callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalvitra.message.Zalvitra;

import app.event.tasks.PushOpenedTask;
import app.event.tasks.SessionEndTask;
import app.event.tasks.SessionStartTask;
import app.event.tasks.SessionTerminateTask;

/**
 * The lifecycle callbacks the host app registers. They queue on the SDK's executor: a session
 * start when the app comes to the front, a session end when it goes to the back, a termination
 * when its last activity is destroyed, and a push-opened check for every activity created.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final ActivityTracker INSTANCE = new ActivityTracker();

    public int created;
    public int started;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Counts live activities. Every creation, including a recreated activity, queues a
        // PushOpenedTask with that activity's intent.
        created++;
        Zalvitra zalvitra = Zalvitra.getInstance();
        zalvitra.executor.execute(new PushOpenedTask(zalvitra, activity.getIntent()));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value. If A starts and then B starts, only A (0 to 1)
        // queues a session start, and when both stop, only the last stop (1 to 0) queues a session
        // end.
        if (started++ == 0) {
            Zalvitra.getInstance().executor.execute(new SessionStartTask(Zalvitra.getInstance()));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            Zalvitra.getInstance().executor.execute(new SessionEndTask(Zalvitra.getInstance()));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (--created == 0) {
            Zalvitra.getInstance().executor.execute(new SessionTerminateTask(Zalvitra.getInstance()));
        }
    }
}
