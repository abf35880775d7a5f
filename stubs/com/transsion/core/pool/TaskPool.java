// Stand-in for the maker's task pool (com.transsion.core.pool.TaskPool), running tasks on an
// executor.
package com.transsion.core.pool;

import java.util.concurrent.ExecutorService;

public class TaskPool {
    private final ExecutorService executor;

    TaskPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
