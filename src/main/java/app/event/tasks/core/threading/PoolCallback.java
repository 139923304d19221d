/*
 * Logs every exception that ends a pool thread under Zalvitra.TAG, with the thread's name, for
 * example x-3 from a pool named x.
 */
package app.event.tasks.core.threading;

import com.zalvitra.message.Zalvitra;
import com.zalvitra.message.utils.LoggerUtils;

/**
 * Told of every exception that escapes a task on the pool's threads; it logs it, so a failing
 * task never takes the host app down.
 */
public class PoolCallback implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LoggerUtils.error(Zalvitra.TAG, "Uncaught exception on " + thread.getName(), throwable);
    }
}
