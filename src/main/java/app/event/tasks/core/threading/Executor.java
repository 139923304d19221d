/*
 * Serializes Runnables onto a shared ThreadPool. execute() wraps each task so that, when the task
 * ends, the wrapper starts the next one. active is null only while nothing is running, and then
 * the next execute() starts its task at once.
 */
package app.event.tasks.core.threading;

import java.util.ArrayDeque;

/**
 * Runs its tasks on the pool one at a time, in the order they were queued, so a task always sees
 * what the tasks queued before it did (configure() queues authentication first).
 */
public class Executor {

    public final String name;
    public final ThreadPool pool;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    public Executor(String name, ThreadPool pool) {
        this.name = name;
        this.pool = pool;
    }

    public synchronized void execute(final Runnable task) {
        tasks.offer(() -> {
            try {
                task.run();
            } finally {
                // This is in finally, so a task that throws still hands the lane to the next task.
                // The exception then goes on to the thread's uncaught handler.
                scheduleNext();
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            pool.service.execute(active);
        }
    }
}
