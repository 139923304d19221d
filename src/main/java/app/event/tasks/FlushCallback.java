package app.event.tasks;

import android.content.SharedPreferences;

import app.event.tasks.prefs.PrefKeys;
import app.event.tasks.scheduling.timer.CountdownTimer;

/**
 * Classe pour gérer le callback de fin, nettoyant et réinitialisant les préférences.
 */
public class FlushCallback implements CountdownTimer.Listener {
    public final DelayedFlushTask delayedFlushTask;

    public FlushCallback(DelayedFlushTask delayedFlushTask) {
        this.delayedFlushTask = delayedFlushTask;
    }

    /**
     * Clearing the tracker lets the next PushDeliveryTask create and start a fresh one. Pending
     * campaigns are then emptied with "", the same empty marker the other tasks use.
     */
    @Override
    public void onFlush() {
        // Réinitialiser le tracker de session et vider les campagnes en attente
        delayedFlushTask.task.zalvitra.sessionTracker = null;
        SharedPreferences.Editor editor = delayedFlushTask.task.zalvitra.preferences.edit();
        editor.putString(PrefKeys.KEY_PENDING_CAMPAIGNS, "");
        editor.apply();
    }
}
