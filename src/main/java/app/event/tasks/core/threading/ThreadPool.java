/*
 * Wraps a cached thread pool whose factory names each new thread, makes it a daemon and gives it
 * the pool's handler. Executor submits its wrappers to service.
 */
package app.event.tasks.core.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's worker threads: daemon threads named after the pool, each handing uncaught exceptions
 * to the pool's callback.
 */
public class ThreadPool {

    public final String name;
    public final ExecutorService service;
    public final AtomicInteger count = new AtomicInteger();
    public volatile PoolCallback callback;

    public ThreadPool(String name) {
        this.name = name;
        this.service = Executors.newCachedThreadPool(runnable -> {
            // count numbers the threads, so a pool named x makes x-1, x-2 and so on.
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            // The handler is read when each thread is made, so threads made before setCallback()
            // keep the earlier value.
            thread.setUncaughtExceptionHandler(callback);
            return thread;
        });
    }

    public void setCallback(PoolCallback callback) {
        this.callback = callback;
    }
}
