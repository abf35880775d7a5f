/*
 * Supplies process-wide executors and a main-thread handler so callers can run work off or on the
 * UI thread. The cached pool is built lazily under a class lock. The single-thread executor and
 * the single-thread scheduled executor are created when their holder classes are first touched.
 * Tasks reach the cached pool through executeOnCachedPool, submitToCachedPool or
 * runOnMainOrCurrent, and postToMain queues work on the main looper.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadUtils {
    private static final Handler mainHandler;

    static {
        // Bound to the main looper at class load, so postToMain works from any thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static final void executeOnCachedPool(Runnable runnable) {
        getCachedPool().execute(runnable);
    }

    // On the main thread the task is handed to the cached pool; elsewhere it runs inline.
    public static final void runOnMainOrCurrent(final Runnable task) {
        // Compares against the main looper's thread object, so a call from any other thread, pool
        // threads included, runs the task synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            executeOnCachedPool(task);
        } else {
            task.run();
        }
    }

    public static final void executeOnSinglePool(Runnable task) {
        getSinglePool().execute(task);
    }

    private static abstract class CachedPoolHolder {
        private static ExecutorService pool;

        static void setPool(ExecutorService poolOri) {
            pool = poolOri;
        }

        static ExecutorService getPool() {
            return pool;
        }
    }


    /**
     * Synchronized so concurrent first calls cannot build two pools; after that it returns the
     * same instance.
     */
    public static synchronized ExecutorService getCachedPool() {
        ExecutorService executorService;
        if (CachedPoolHolder.getPool() == null) {
            int cpu_count = Runtime.getRuntime().availableProcessors();
            // With a SynchronousQueue no task waits in a queue: each execute needs a free or new
            // thread, up to 64, and past that the default rejection policy throws. On an 8-core
            // device, 8 core threads stay alive and any extra threads exit after 2 idle seconds.
            CachedPoolHolder.setPool(new ThreadPoolExecutor(cpu_count, 64, 2, TimeUnit.SECONDS, new SynchronousQueue(), new ThemeThreadFactory()));
        }
        executorService = CachedPoolHolder.getPool();

        return executorService;
    }

    private static ScheduledExecutorService getScheduledPool() {
        return ScheduledThreadHolder.getExecutor();
    }

    public static ExecutorService getSinglePool() {
        return SingleThreadHolder.getExecutor();
    }

    public static void postToMain(Runnable task) {
        if (mainHandler != null) {
            mainHandler.post(task);
        }
    }

    public static final ScheduledFuture scheduleDelayed(final Runnable runnable, final long delayInMillis) {
        return getScheduledPool().schedule(runnable, delayInMillis, TimeUnit.MILLISECONDS);
    }

    public static final Future submitToCachedPool(final Runnable runnable) {
        return getCachedPool().submit(runnable);
    }

    private static class ThemeThreadFactory implements ThreadFactory {
        /**
         * Static so pool numbers stay distinct across factory instances, while threadNumber counts
         * per factory, giving names like theme-1-thread-3.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final ThreadGroup group;
        private final String namePrefix;

        ThemeThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "theme-"+poolNumber.getAndIncrement()+"-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);

            // A new thread inherits daemon status and priority from its creator, so both are reset
            // to keep pool threads non-daemon at normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }

    }

    private static abstract class ScheduledThreadHolder {
        /**
         * Created when this holder is first used, on the first scheduleDelayed call.
         */
        private static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        static ScheduledExecutorService getExecutor(){
            return executor;
        }

    }

    private static abstract class SingleThreadHolder {
        private static ExecutorService executor = Executors.newSingleThreadExecutor();

        static ExecutorService getExecutor(){
            return executor;
        }

    }

}
