/*
 * Static helpers that read and write string settings through the PrefsStore singleton and send the
 * launch analytics report off the calling thread.
 */
package app.config;

import android.content.Context;

import app.storage.PrefsStore;
import stats.AnalyticsUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThemeSettings {
    /**
     * With no core threads and a handoff queue, up to 4 reports run in parallel on threads that
     * exit after 2 idle seconds, and a fifth concurrent report runs on the caller via
     * CallerRunsPolicy.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0, 4, 2L, TimeUnit.SECONDS,
            new SynchronousQueue(), new ThreadPoolExecutor.CallerRunsPolicy());

    public static String readConfig(Context context, String key) {
        return PrefsStore.getInstance(context).read(key);
    }

    public static void reportLaunch(Context context) {
        executor.execute(new Runnable() {
            public final void run() {
                AnalyticsUtil.report(context);
            }
        });
    }

    public static void writeConfig(Context context, String key, String value) throws Exception {
        PrefsStore.getInstance(context).write(key, value);
    }
}
