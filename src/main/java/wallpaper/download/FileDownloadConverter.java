package wallpaper.download;

import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Response converter that saves downloaded files to the specified directory and supports
 * resumed downloads, progress tracking, and automatic directory creation.
 *
 * @see FileDownloadCallback
 */
public class FileDownloadConverter implements Converter {

    /** Default subdirectory for downloaded files */
    public static final String DOWNLOAD_SUBDIR = File.separator + "download" + File.separator;

    /** Directory where files will be saved */
    private String saveDir;

    /** Name of the file to be saved */
    private String fileName;

    /** Callback to receive download progress updates */
    private AbsCallback callback;

    /**
     * Creates a new FileDownloadConverter with the specified directory and filename.
     *
     * @param dir directory to save the downloaded file
     * @param name name for the downloaded file
     */
    public FileDownloadConverter(String dir, String name) {
        saveDir = dir;
        fileName = name;
    }

    /**
     * Converts the HTTP response to a file on the device's storage.
     *
     * <p><strong>Resumed downloads:</strong> If a file with the same name already exists,
     * the response is appended to it and its size is counted as already downloaded.</p>
     *
     * @param response HTTP response containing the file data
     * @return the downloaded file
     * @throws IOException if an I/O error occurs during download
     */
    @Override
    public File convertSuccess(Response response) throws IOException {
        // An empty directory falls back to the download folder on external storage. The field is
        // overwritten, so later calls reuse the fallback.
        if (TextUtils.isEmpty(saveDir)) {
            saveDir = Environment.getExternalStorageDirectory() + DOWNLOAD_SUBDIR;
        }
        // A missing name is derived once from the response and its URL and kept for later calls.
        if (TextUtils.isEmpty(fileName)) {
            fileName = HttpUtils.getNetFileName(response, response.request().url().toString());
        }
        File dir = new File(saveDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, fileName);
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // Check existing file length to support resumed downloads
        long current = 0;
        long total = 0;
        long lastTime = 0;
        long lastLen = 0;
        // An existing file's length becomes the starting count, so the download resumes from
        // there.
        if (file.exists()) {
            current = file.length();
        }
        try {
            is = response.body().byteStream();
            // Example: 4,096 bytes already on disk plus a 10,000-byte body gives total 14,096.
            total = response.body().contentLength() + current;
            // Appends only when bytes already exist; otherwise the file is truncated and written
            // from the start.
            fos = new FileOutputStream(file, current > 0);
            final long max = total;
            lastLen = current;
            lastTime = System.currentTimeMillis();
            while ((len = is.read(buf)) != -1) {
                current += len;
                fos.write(buf, 0, len);
                if (callback != null) {
                    final long now = System.currentTimeMillis();
                    final long diff = now - lastTime;
                    // Reports are throttled to one per OkGo.REFRESH_TIME milliseconds, except that the
                    // final chunk (current == max) always reports.
                    if (diff >= OkGo.REFRESH_TIME || current == max) {
                        // Speed is bytes since the last report divided by whole seconds, with a
                        // minimum of 1 second. Example: 50,000 bytes in 2,500 ms gives t = 2 and
                        // 25,000 bytes/s.
                        long t = diff / 1000;
                        if (t == 0) {
                            t += 1;
                        }
                        // These are copied to final locals because the posted Runnable runs later,
                        // after current and lastLen have moved on.
                        final long downloaded = current;
                        final long v = (current - lastLen) / t;
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.downloadProgress(downloaded, max, downloaded * 1.0f / max, v);
                            }
                        });
                        lastLen = current;
                        lastTime = now;
                    }
                }
            }
            fos.flush();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    OkLogger.printStackTrace(e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    OkLogger.printStackTrace(e);
                }
            }
        }
        return file;
    }

    /**
     * Sets the callback whose downloadProgress method receives progress and
     * download speed during the download.
     *
     * @param callback callback to receive download progress updates
     */
    public void setCallback(AbsCallback callback) {
        this.callback = callback;
    }
}
