/*
 * The single enum constant holds one cached thread pool, so each submitted Runnable runs on a
 * pooled thread that is created when needed; submit returns the task's Future.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public enum BackgroundExecutor {
    instance;
    private final ExecutorService executor;

    private BackgroundExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    public final Future<?> submit(final Runnable task) {
        return executor.submit(task);
    }
}
