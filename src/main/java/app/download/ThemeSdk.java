package app.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import http.HttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import request.BaseRequest;

/**
 * The app's download manager. Each task, keyed by its id, fetches its request's URL into the
 * download folder under the task's file name; a paused or failed task resumes from the bytes
 * already on disk. At most getConfig()'s task count run at once; listeners hear of progress,
 * completion and errors on the main thread.
 */
public class ThemeSdk {
    private static ThemeSdk instance;

    private final Map<String, DownloadItem> items = new ConcurrentHashMap<>();
    private final Map<String, Object> runs = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    private final Config config = new Config();
    private String downloadDir;

    public static synchronized ThemeSdk getInstance() {
        if (instance == null) {
            instance = new ThemeSdk();
        }
        return instance;
    }

    private ThemeSdk() {
        executor.allowCoreThreadTimeOut(true);
    }

    public Config getConfig() {
        return config;
    }

    public DownloadItem getDownloadItem(String id) {
        return id == null ? null : items.get(id);
    }

    /**
     * The folder of the tasks enqueued from now on.
     */
    public void setDownloadDir(String dir) {
        downloadDir = dir;
    }

    /**
     * Adds the task and starts it, replacing an earlier task of that id.
     */
    public void enqueue(String fileName, String id, BaseRequest request, DownloadListener listener) {
        DownloadItem item = new DownloadItem(id, fileName, downloadDir, request);
        item.addListener(listener);
        DownloadItem old = items.put(id, item);
        if (old != null) {
            old.setState(3);
        }
        start(item);
    }

    /**
     * Starts a paused, failed or finished task again, from the bytes already downloaded.
     */
    public void resume(String id) {
        DownloadItem item = items.get(id);
        if (item != null && item.getState() != 1 && item.getState() != 2) {
            start(item);
        }
    }

    public void pause(String id) {
        DownloadItem item = items.get(id);
        if (item != null && (item.getState() == 1 || item.getState() == 2)) {
            item.setState(3);
            notifyProgress(item);
        }
    }

    /**
     * Stops the task and forgets it; the part on disk stays for a later download.
     */
    public void cancel(String id) {
        DownloadItem item = items.remove(id);
        if (item != null) {
            item.setState(3);
        }
    }

    /**
     * Forgets a finished task; its file stays.
     */
    public void finishTask(String id) {
        items.remove(id);
    }

    public void removeTask(String id, boolean deleteFile) {
        DownloadItem item = items.remove(id);
        if (item != null) {
            item.setState(3);
            if (deleteFile && !TextUtils.isEmpty(item.getFilePath())) {
                new File(item.getFilePath()).delete();
            }
        }
    }

    /**
     * Tells every task's listeners where it stands.
     */
    public void refresh() {
        for (DownloadItem item : items.values()) {
            notifyProgress(item);
        }
    }

    private void start(final DownloadItem item) {
        item.setState(1);
        int count = Math.max(1, config.maxTaskCount);
        // The core size may not pass the maximum, so a growing pool raises the maximum first.
        if (count > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(count);
        }
        executor.setCorePoolSize(count);
        executor.setMaximumPoolSize(count);
        executor.execute(() -> download(item));
    }

    private void download(final DownloadItem item) {
        if (item.getState() != 1 || items.get(item.getId()) != item) {
            return;
        }
        final Object run = new Object();
        runs.put(item.getId(), run);
        item.setState(2);
        if (TextUtils.isEmpty(item.getFilePath())) {
            item.setFilePath(item.getSaveDir() + File.separator + item.getFileName());
        }
        File file = new File(item.getFilePath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long done = file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(item.getRequest().getBaseUrl());
        for (Map.Entry<String, String> header : HttpClient.getInstance().getCommonHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (done > 0) {
            builder.header("Range", "bytes=" + done + "-");
        }
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            if (response.code() == 416) {
                // Nothing is left past the bytes already on disk.
                finish(item);
                return;
            }
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            boolean append = response.code() == 206;
            if (!append) {
                done = 0;
            }
            long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (item.getState() != 2 || runs.get(item.getId()) != run) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        item.setProgress((float) done / total);
                    }
                    notifyProgress(item);
                }
            }
            finish(item);
        } catch (final Exception e) {
            if (item.getState() != 2 || runs.get(item.getId()) != run) {
                return;
            }
            item.setState(5);
            mainHandler.post(() -> {
                for (DownloadListener listener : item.getListeners()) {
                    listener.onError(item, e.getMessage(), e);
                }
            });
        }
    }

    private void finish(final DownloadItem item) {
        item.setProgress(1.0f);
        item.setState(4);
        mainHandler.post(() -> {
            for (DownloadListener listener : item.getListeners()) {
                listener.onComplete(item);
            }
        });
    }

    private void notifyProgress(final DownloadItem item) {
        mainHandler.post(() -> {
            for (DownloadListener listener : item.getListeners()) {
                listener.onProgress(item);
            }
        });
    }

    /**
     * How many tasks download at once.
     */
    public static class Config {
        private int maxTaskCount = 3;

        public void setMaxTaskCount(int count) {
            maxTaskCount = count;
        }
    }
}
