/*
 * Two static lookups: the app's own package name from its Context, and the name of a foreground
 * process from ActivityManager.
 */
package app.event.tasks.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The app's own package name, and the package of the app now in the foreground.
 */
public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The process name of the first running process in the foreground, "" when none is.
     */
    public static String getCurrentPackage(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses() may return null, which is treated as no foreground process.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // The first foreground entry wins, even when several processes are in the
                    // foreground.
                    return process.processName;
                }
            }
        }
        // Returns an empty string rather than null, so callers can use the result directly.
        return "";
    }
}
