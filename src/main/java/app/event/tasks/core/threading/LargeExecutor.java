/*
 * Adds nothing to Executor; it only gives a separate queue that shares the same threads.
 */
package app.event.tasks.core.threading;

/**
 * A second serial lane on the same pool. Zalvitra makes one; nothing queues work on it yet.
 */
public class LargeExecutor extends Executor {

    public LargeExecutor(String name, ThreadPool pool) {
        super(name, pool);
    }
}
