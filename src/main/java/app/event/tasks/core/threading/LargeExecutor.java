package app.event.tasks.core.threading;

/**
 * A second serial lane on the same pool, for long-running work, so that it does not hold up the
 * events queued on the main executor.
 */
public class LargeExecutor extends Executor {

    public LargeExecutor(String name, ThreadPool pool) {
        super(name, pool);
    }
}
