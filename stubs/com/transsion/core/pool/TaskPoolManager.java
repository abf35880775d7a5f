// Stand-in for the maker's task pool registry (com.transsion.core.pool.TaskPoolManager): one shared
// pool of background threads.
package com.transsion.core.pool;

import java.util.concurrent.Executors;

public class TaskPoolManager {
    private static final TaskPool POOL = new TaskPool(Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "task-pool");
        thread.setDaemon(true);
        return thread;
    }));

    public static TaskPool getPool() {
        return POOL;
    }
}
