package app.event.tasks;

/**
 * Classe qui démarre le minuteur de session pour vider les campagnes en attente après un délai défini.
 */
public class DelayedFlushTask implements Runnable {
    public final PushDeliveryTask task;

    public DelayedFlushTask(PushDeliveryTask task) {
        this.task = task;
    }

    /**
     * 30*60*1000 is 1,800,000 ms, which is 30 minutes. The last argument is 1000 ms.
     */
    @Override
    public void run() {
        // Start the session tracker and set up flush callback after a delay
        task.zalvitra.sessionTracker.start(new FlushCallback(this), 30*60*1000, 1000);
    }
}
