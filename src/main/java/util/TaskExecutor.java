package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads the Palm ID SDK runs its background work on.
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    public final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }
}
