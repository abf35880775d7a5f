/*
 * Runs each request as a RequestTask on the shared TaskPoolManager pool. It also keeps a list of
 * tagged requests' tasks that have not yet finished.
 */
package app.queue;

import com.transsion.core.pool.TaskPool;
import com.transsion.core.pool.TaskPoolManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.callback.RequestCallback;
import app.request.Request;
import app.request.RequestTask;

public class TaskDispatcher {
    /**
     * 任务调度
     */
    private TaskPool dispatcher;
    private List pendingRequests;

    public TaskDispatcher() {
        this.dispatcher = TaskPoolManager.getPool();
        // The list is synchronized because callers add to it on their own threads while pool
        // threads remove from it.
        this.pendingRequests = Collections.synchronizedList(new LinkedList());
    }

    public void enqueue(Request request, RequestCallback callback) {
        RequestTask requestTask = new RequestTask(request, callback);
        // Only tagged requests are recorded as pending, until their task has run. Every request is
        // executed either way.
        if (request.getOptions().getTag() != null) {
            this.pendingRequests.add(requestTask);
        }
        this.dispatcher.execute(() -> {
            try {
                requestTask.run();
            } finally {
                // The removal sits in finally so that a task that throws still leaves the list;
                // for an untagged request it removes nothing.
                this.pendingRequests.remove(requestTask);
            }
        });
    }

}
