package app.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files in the background, one task per key, each to the folder set when it was added.
 * At most getConfig().getMaxTaskCount() tasks run at once; the others wait. Listeners hear of a
 * task on the main thread.
 */
public class ThemeSdk {
    private static ThemeSdk instance;

    private final Config config = new Config();
    private final Map<String, DownloadItem> items = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private String folder;

    public static synchronized ThemeSdk getInstance() {
        if (instance == null) {
            instance = new ThemeSdk();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /** The folder that tasks added from now on are saved in. */
    public synchronized void setFolder(String folder) {
        this.folder = folder;
    }

    public synchronized DownloadItem getDownloadItem(String key) {
        return items.get(key);
    }

    /**
     * Starts downloading what request asks for into the current folder under fileName. A task of
     * the same key is stopped and replaced.
     */
    public synchronized void add(String fileName, String key, BaseRequest request, DownloadListener listener) {
        remove(key, false);
        final DownloadItem item = new DownloadItem(key, folder, fileName);
        item.addListener(listener);
        item.state = DownloadItem.WAITING;
        items.put(key, item);
        request.tag(item);
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, config.getMaxTaskCount()));
        }
        executor.execute(() -> download(item, request));
    }

    /** Stops the task; its partial file stays. */
    public synchronized void pause(String key) {
        DownloadItem item = items.get(key);
        if (item != null && item.state < DownloadItem.FINISHED) {
            item.state = DownloadItem.PAUSED;
            OkGo.getInstance().cancelTag(item);
        }
    }

    /** Stops and forgets the task, and deletes its file when deleteFile is set. */
    public synchronized void remove(String key, boolean deleteFile) {
        pause(key);
        DownloadItem item = items.remove(key);
        if (item != null && deleteFile) {
            new File(item.getFilePath()).delete();
        }
    }

    private void download(DownloadItem item, BaseRequest request) {
        if (item.state != DownloadItem.WAITING) {
            return;
        }
        item.state = DownloadItem.DOWNLOADING;
        File file = new File(item.getFilePath());
        try (Response response = request.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            long lastReport = 0;
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (item.state != DownloadItem.DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        item.progress = done / (float) total;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= OkGo.REFRESH_TIME) {
                        lastReport = now;
                        post(item, listener -> listener.onProgress(item));
                    }
                }
            }
            item.progress = 1f;
            item.state = DownloadItem.FINISHED;
            post(item, listener -> listener.onComplete(item));
        } catch (IOException e) {
            if (item.state == DownloadItem.DOWNLOADING) {
                item.state = DownloadItem.ERROR;
                post(item, listener -> listener.onError(item, e.getMessage(), e));
            }
        }
    }

    private void post(DownloadItem item, Call call) {
        mainHandler.post(() -> {
            List<DownloadListener> listeners = item.listenersCopy();
            for (DownloadListener listener : listeners) {
                call.on(listener);
            }
        });
    }

    private interface Call {
        void on(DownloadListener listener);
    }

    /** How many tasks may run at once; set it before the first task is added. */
    public static class Config {
        private int maxTaskCount = 3;

        public int getMaxTaskCount() {
            return maxTaskCount;
        }

        public void setMaxTaskCount(int maxTaskCount) {
            this.maxTaskCount = maxTaskCount;
        }
    }
}
