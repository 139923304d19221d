/*
 * Runs the blocking fetch on the executor's thread and passes the result on. Any exception,
 * including one from Play Services, is logged, and setAdvertisingId() is then not called.
 */
package app.event.tasks.network;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

/**
 * Fetches the advertising id and hands it to Zalvitra.setAdvertisingId(), which sends it.
 */
public class AdvertisingIdRunnable implements Runnable {

    public final AdvertisingIdFetcher fetcher;

    public AdvertisingIdRunnable(AdvertisingIdFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        try {
            Zalvitra.getInstance().setAdvertisingId(fetcher.fetch());
        } catch (Exception e) {
            LoggerUtils.error(Zalvitra.TAG, "Error fetching the advertising id", e);
        }
    }
}
