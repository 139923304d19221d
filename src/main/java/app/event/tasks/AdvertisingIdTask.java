package app.event.tasks;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

import app.event.tasks.network.AdvertisingIdFetcher;
import app.event.tasks.network.AdvertisingIdRunnable;

/**
 * Tâche asynchrone pour récupérer l'identifiant publicitaire de l'utilisateur.
 */
public class AdvertisingIdTask implements Runnable {

    /**
     * Constructeur de la tâche.
     *
     * @param zalvitra Instance principale de Zalvitra.
     */
    public AdvertisingIdTask(Zalvitra zalvitra) {}

    /**
     * Méthode principale exécutée dans le thread.
     */
    @Override
    public void run() {
        try {
            // Nothing is fetched when unauthenticated. Only an error is logged.
            if (Zalvitra.authenticated) {

                AdvertisingIdFetcher fetcher = new AdvertisingIdFetcher(Zalvitra.appContext);
                // The fetch runs on its own thread, but join() blocks this one until it finishes,
                // so the task ends only after the fetch does.
                Thread thread = new Thread(new AdvertisingIdRunnable(fetcher));
                thread.start();
                try {
                    thread.join();  // Attendre la fin du thread
                } catch (InterruptedException e) {
                    // An interrupted wait is only printed, and the task then ends normally.
                    e.printStackTrace();
                }
            }else{
                LoggerUtils.error(Zalvitra.TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration." );
            }
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error method getAdvertisingId() logging", e);
        }
    }
}
