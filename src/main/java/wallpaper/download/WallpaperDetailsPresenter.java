/*
 * Drives a wallpaper detail screen: it loads wallpaper lists through ServerManager, downloads one
 * wallpaper image, and hands the result back to the attached WallpaperDetailCallback target.
 * restartDownload streams the image into "<downloadId>.temp" in the wallpaper directory, resuming
 * from the temp file's length with a Range header. On success it checks the file length and, when
 * the request tag is the bean's MD5, the file hash, then renames the file to ".jpg", records it
 * and queues ApplyWallpaperTask. That task crops the image to the screen size on a cached pool
 * thread, notifies the target and sends a local broadcast. setDownloadId must be called before
 * restartDownload, because the temp name is built from that field.
 */
package wallpaper.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.apps.ThemeUtils;
import app.base2.BasePresenter;
import app.server.ParseCallback;
import app.server.ServerManager;
import app.json.JsonAnalysis;
import app.thread.ThreadUtils;
import app.theme.manager.ThemeObserver;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.HttpUrlUtils;
import app.util.ImageUtils;
import app.wallpaper.ui.WallpaperSetter;

import com.google.gson.JsonObject;
import com.transsion.theme.net.ThemeNetControl;
import com.transsion.theme.net.ThemeNetControlImp;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;

public class WallpaperDetailsPresenter extends BasePresenter {
    /**
     * Held weakly; getAppContext returns the activity itself as a Context, or null once it has
     * been collected.
     */
    private WeakReference activityRef;
    /**
     * Names the temp and final files ("<id>.temp" and "<id>.jpg") and is sent as the broadcast's
     * "downloadId" extra when ApplyWallpaperTask runs.
     */
    private int downloadId;
    private String title;
    private boolean useCache;
    private ServerManager dataLoader;
    private ThemeNetControl netControl;
    private SharedPreferences prefs;
    private String wallpaperDir = "";
    /**
     * Set by cancelDownload and reset by restartDownload; while true, onError neither reports
     * failure nor retries after a 416.
     */
    private boolean cancelled = false;
    /**
     * Kept only for reportSetWallpaper, which clears it after logging, so a second report needs
     * another setWallpaperBean call.
     */
    private WallpaperBean wallpaperBean;

    public WallpaperDetailsPresenter(Activity context) {
        activityRef = new WeakReference(context);
        dataLoader = new ServerManager(getAppContext());
        netControl = new ThemeNetControlImp(context);
        wallpaperDir = ThemeUtils.getWallpaperDir();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Example: downloadId 42 gives "42.temp", which restartDownload later renames to "42.jpg".
     */
    private String getTempFileName() {
        return this.downloadId + ".temp";
    }
    private void postResizeTask(int wallpaperId, int position) {
        ThreadUtils.executeOnCachedPool(new ApplyWallpaperTask(wallpaperId, position));
    }
    private void clearWallpaperBean(){
        wallpaperBean = null;
    }
    /**
     * Uses the display's real size, including system bars, so an image exactly matching it is left
     * untouched; otherwise the cropped bitmap overwrites the same file path.
     */
    private void resizeWallpaper(Context context, String filepath) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int width = point.x;
        int height = point.y;
        Bitmap bmp = BitmapFactory.decodeFile(filepath);
        if (bmp != null && !bmp.isRecycled()) {
            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();
            // An exact size match recycles the decoded bitmap and returns without rewriting the
            // file.
            if (srcWidth == width && srcHeight == height) {
                ImageUtils.recycleBitmap(bmp);
                return;
            }
            Bitmap nb = ImageUtils.cropWallpaper(bmp, width, height);
            if (nb != null && !nb.isRecycled()) {
                ImageUtils.saveBitmapToFile(nb, filepath);
                return;
            }
            return;
        }
    }

    /**
     * Appends a record of the saved path and wallpaper id to the JSON array stored under
     * "diy_wallpaper_json", starting a new array when the stored string is empty; any parse or
     * write exception is swallowed.
     */
    private void saveDiyWallpaper(String downloadPath, WallpaperBean info) {
        try {
            String json = this.prefs.getString("diy_wallpaper_json", "");
            JSONArray array;
            if (!TextUtils.isEmpty(json)) {
                array = new JSONArray(json);
            } else {
                array = new JSONArray();
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("downloadPath", downloadPath);
            obj.addProperty("mId", info.getId());
            array.put(obj);
            if (this.prefs != null) {
                this.prefs.edit().putString("diy_wallpaper_json", array.toString()).apply();
            }
        } catch (Exception e) {
        }
    }

    private Context getAppContext() {
        return activityRef != null ? (Context) activityRef.get() : null;
    }

    private String getWallpaperDir() {
        return wallpaperDir;
    }

    /**
     * The list request runs through ServerManager, and the parsed list goes to the target's
     * onListLoaded only if a target is still attached when parsing finishes.
     */
    public void fetchWallpapers(final String appKey, int page, int imageType, String packageName,
                                String type, final int resourceType) {
        ParseCallback parseCallback = new ParseCallback() {
            @Override
            public void onParsed(String data) {
                ArrayList wallpapers = JsonAnalysis.parseWallpapers(data, resourceType, 3);
                WallpaperDetailCallback callback = (WallpaperDetailCallback) getTarget();
                if (callback != null) {
                    callback.onListLoaded(wallpapers);
                }
            }

            @Override
            public void onCount(int count) {
            }
        };
        dataLoader.queryWallpaperList(appKey, page, imageType, packageName, type, parseCallback);
    }

    /**
     * Reports an unfinished download by the presence of "<wallpaperId>.temp"; the temp file stays
     * until it is renamed or deleted, so a stopped download still counts.
     */
    public boolean isDownloading(int wallpaperId) {
        File tempFile = new File(getWallpaperDir(), wallpaperId + ".temp");
        return tempFile.exists();
    }

    public void forwardMessage(MessageEvent messageEvent) {
        ((WallpaperDetailCallback)getTarget()).onMessageReceived(messageEvent);
    }

    /**
     * Scans the OkHttp dispatcher's queued calls, then its running calls, for a String tag equal
     * to md5. It returns false as soon as one matches and true when none does; restartDownload
     * proceeds only on true.
     */
    public boolean isDownloadQueued(String md5) {
        String tag = "";
        for (Call call : com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().queuedCalls()) {
            Object requestTag = call.request().tag();
            if (requestTag instanceof String) {
                tag = (String) requestTag;
            }
            if (!TextUtils.isEmpty(tag) && tag.equals(md5)) {
                return false;
            }
        }
        for (Call call : com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            Object requestTag = call.request().tag();
            if (requestTag instanceof String) {
                tag = (String) requestTag;
            }
            if (!TextUtils.isEmpty(tag) && tag.equals(md5)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the "launcher_staticwp_set" event built from the held bean's path, index, set type and
     * blur radius; without a bean it only logs an error.
     */
    public void reportSetWallpaper(){
        if(wallpaperBean != null){
            Bundle bundle = new Bundle();
            bundle.putString("wp_id", wallpaperBean.getPath());
            bundle.putString("wp_index", String.valueOf(wallpaperBean.getIndex()));
            bundle.putString("set_as", String.valueOf(wallpaperBean.getSetType()));
            bundle.putString("pg_type", "1");
            bundle.putString("wp_blur", String.valueOf(wallpaperBean.getBlurRadius()));
            app.analytics.AnalyticsReporter.INSTANCE.logEvent("launcher_staticwp_set", bundle);
            clearWallpaperBean();
        }else{
            Log.e("WallpaperDetails...", "postSetWpAnalytices: mWallpaperBean is null");
        }
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setWallpaperBean(WallpaperBean bean) {
        this.wallpaperBean = bean;
    }

    /**
     * Has effect only after setWallpaperBean, since it writes the set type into the held bean.
     */
    public void setSetType(int type) {
        if (wallpaperBean != null) {
            wallpaperBean.setSetType(type);
        }
    }

    public void setDownloadId(int id) {
        this.downloadId = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Cancels every OkGo request, not just those started here; failures are only logged in debug
     * builds.
     */
    public void cancelAllDownloads() {
        try {
            com.lzy.okgo.OkGo.getInstance().cancelAll();
        } catch (Exception e) {
            if (DebugConfig.debugEnabled)
                Log.e("WallpaperDetails...", "Failed to stop all image downloads: " + e.getMessage(), e);
        }
    }

    /**
     * The tag is the bean's MD5, or its id as a string when the MD5 is null, which matches the tag
     * restartDownload puts on the request.
     */
    public void cancelDownload(WallpaperBean wallpaperBean) {
        cancelled = true;
        String md5 = wallpaperBean.getWpMd5() != null ? wallpaperBean.getWpMd5() : String.valueOf(wallpaperBean.getId());
        com.lzy.okgo.OkGo.getInstance().cancelTag(md5);
    }

    /**
     * ServerManager requests are cancelled by the given tag with the wallpaper query URL appended.
     */
    public void cancelRequests(String requestTag) {
        if (dataLoader != null) {
            requestTag = requestTag + HttpUrlUtils.getWallpaperQueryUrl();
            dataLoader.cancelRequests(requestTag);
        }
    }

    /**
     * Releases the network control so later successful downloads skip recordDownload.
     */
    @Override
    public void detach() {
        super.detach();
        if (netControl != null) {
            netControl.onDestroy();
            netControl = null;
        }
    }

    /**
     * Casts the target to Activity, so the attached view must be one; the setter applies the
     * wallpaper for downloadId with the stored title and cache flag.
     */
    public void showSetWallpaperDialog(int setType) {
        if (getTarget() != null) {
            WallpaperSetter setter = new WallpaperSetter((Activity) getTarget());
            setter.setThemePath(title);
            setter.setWallpaperType(setType);
            setter.setLocal(useCache);
            setter.applyWallpaper(downloadId);
        }
    }

    /**
     * Also re-entered from onError after a 416, which happens after the temp file is deleted, so
     * that pass starts from offset zero.
     */
    public void restartDownload(WallpaperBean wallpaperBean, int wallpaperId) {
        cancelled = false;
        final String fileUrl = wallpaperBean.getWpUrl();
        if (DebugConfig.debugEnabled)
            Log.d("WallpaperDetails...", "restartDownload fileUrl=" + fileUrl);
        // A missing URL is reported as a failure right away, and no request is made.
        if (TextUtils.isEmpty(fileUrl)) {
            if (getTarget() != null) {
                ((WallpaperDetailCallback)getTarget()).onDownloadFailed(wallpaperId);
            }
            return;
        }
        // Skips the request when a call with the same tag is already queued or running, so a
        // second tap does not start a second download.
        if (!isDownloadQueued(wallpaperBean.getWpMd5() != null ? wallpaperBean.getWpMd5() : "" + wallpaperBean.getId())) {
            if (DebugConfig.debugEnabled) {
                Log.d("WallpaperDetails...", "downLoadImage is running");
            }
            return;
        }
        String saveDir = getWallpaperDir();
        com.lzy.okgo.request.BaseRequest getRequest = com.lzy.okgo.OkGo.get(fileUrl);
        // Uses the same MD5-or-id tag as cancelDownload and isDownloadQueued; onSuccess compares
        // it to the bean's MD5 to decide whether to hash the file.
        getRequest.tag(wallpaperBean.getWpMd5() != null ? wallpaperBean.getWpMd5() : "" + wallpaperBean.getId());
        File tempFile = new File(getWallpaperDir(), getTempFileName());
        // Every ".temp" in the absolute path becomes ".jpg", giving the final file that the rename
        // in onSuccess produces.
        final File destFile = new File(tempFile.getAbsolutePath().replace(".temp",".jpg"));
        long tempFileLength = tempFile.exists() ? tempFile.length() : 0;
        // A finished ".jpg" is not downloaded again; only the resize and notify steps run.
        if (destFile.exists()) {
            postResizeTask(wallpaperBean.getId(), wallpaperId);
        }else{
            if (DebugConfig.debugEnabled) {
                Log.d("WallpaperDetails...", "downLoadImage downloadedLength=" + tempFileLength);
            }
            // Example: a 4,096-byte temp file sends "bytes=4096-", and FileDownloadConverter
            // appends the body to that file because it already has bytes.
            String rangeHeader = "bytes=" + tempFileLength + "-";
            final long resumeOffset = tempFileLength;
            ((com.lzy.okgo.request.GetRequest) getRequest.headers("Range", rangeHeader)).execute(
                    new FileDownloadCallback(saveDir, getTempFileName()) {
                        @Override
                        public void downloadProgress(long current, long max, float progress, long speed) {
                            super.downloadProgress(current, max, progress, speed);
                            // A zero or negative total is dropped before the division below.
                            if (max <= 0) {
                                Log.e("DownloadProgress", "Total size cannot be zero or negative");
                                return;
                            }
                            // Adjust for resume position
                            long adjustedCurrent = current + resumeOffset;
                            long adjustedMax = max + resumeOffset;
                            // Adds resumeOffset to both values and caps the ratio at 1.0. Example:
                            // current 5,000, max 10,000 and offset 4,096 give 9,096 / 14,096,
                            // reported as 64.
                            float adjustedProgress = Math.min((float) adjustedCurrent / adjustedMax, 1.0f);
                            if (getTarget() != null) {
                                ((WallpaperDetailCallback)getTarget()).onDownloadProgress(
                                        (int) (adjustedProgress * 100), wallpaperId);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Log.e("WallpaperDetails...", response != null ? "onError: code = " + response.code() + ", message = " + response.message() : "onError: response is null, e = " + e);
                            // A 416 reply means the requested start is past what the server has,
                            // so the temp file is discarded and the whole download restarts; other
                            // errors report failure.
                            if (getTarget() != null && !cancelled) {
                                if (response != null && response.code() == 416) {
                                    File file = new File(getWallpaperDir(), getTempFileName());
                                    file.delete();
                                    restartDownload(wallpaperBean, wallpaperId);
                                } else {
                                    ((WallpaperDetailCallback)getTarget()).onDownloadFailed(wallpaperId);
                                }
                            }
                            HttpUrlUtils.closeResponse(response);
                        }

                        @Override
                        public void onSuccess(Object data, Call call, Response response) {
                            // A missing file returns without any callback, so the target gets
                            // neither failure nor progress completion.
                            File file = (File) data;
                            if (file == null || !file.exists()) {
                                return;
                            }
                            if (response != null) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    long length = file.length();
                                    // Example: offset 4,096 and a 10,000-byte body must leave a
                                    // 14,096-byte file; when the body length is known, any other
                                    // length deletes it and reports failure.
                                    long expectedLength = body.contentLength() + resumeOffset;
                                    if (body.contentLength() >= 0 && length != expectedLength) {
                                        file.delete();
                                        if (getTarget() != null) {
                                            ((WallpaperDetailCallback)getTarget()).onDownloadFailed(wallpaperId);
                                            return;
                                        }
                                    }
                                }
                            }
                            String filepath = file.getAbsolutePath();
                            String destPath = filepath.replace(".temp", ".jpg");
                            // Only a successful rename records the download, checks the hash and
                            // queues the resize; a failed rename leaves the ".temp" file in place
                            // and reports failure.
                            boolean rename = file.renameTo(new File(destPath));
                            if (rename) {
                                if (netControl != null) {
                                    netControl.recordDownload(wallpaperBean.getId());
                                }
                                if (call != null && call.request() != null) {
                                    Object tag = call.request().tag();
                                    if (tag != null && tag instanceof String) {
                                        String md5 = (String) tag;
                                        // Hashing runs only when the tag equals the bean's MD5;
                                        // when the bean has no MD5 the tag is its id, so this
                                        // check is skipped.
                                        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(wallpaperBean.getWpMd5()) && md5.equals(wallpaperBean.getWpMd5())) {
                                            String fileMd5 = FileUtil.computeMd5ForPath(destPath);
                                            if (DebugConfig.debugEnabled) {
                                                Log.d("WallpaperDetails...", "downLoadImage file_md5 = " + fileMd5 + "  md5 = " + md5);
                                            }
                                            // A case-insensitive mismatch deletes the renamed
                                            // ".jpg" so that a later restartDownload fetches it
                                            // again instead of reusing it.
                                            if (!md5.equalsIgnoreCase(fileMd5)) {
                                                // MD5 verification failed - file may be corrupted
                                                if (DebugConfig.debugEnabled) {
                                                    Log.w("WallpaperDetails...", "MD5 verification failed. Expected: " + md5 + ", Actual: " + fileMd5);
                                                }
                                                new File(destPath).delete();
                                                if (getTarget() != null) {
                                                    ((WallpaperDetailCallback)getTarget()).onDownloadFailed(wallpaperId);
                                                }
                                                return;
                                            }
                                        } else {
                                            if (DebugConfig.debugEnabled) {
                                                Log.d("WallpaperDetails...", "Skipping MD5 verification - tag: " + md5 + ", wallpaper MD5: " + wallpaperBean.getWpMd5());
                                            }
                                        }
                                    }
                                }
                                // Runs only after the length and hash checks pass, so a saved
                                // record always points at a file that passed them.
                                saveDiyWallpaper(destPath, wallpaperBean);
                                postResizeTask(wallpaperBean.getId(), wallpaperId);
                            } else if (getTarget() != null) {
                                ((WallpaperDetailCallback)getTarget()).onDownloadFailed(wallpaperId);
                            }
                        }
                    });
        }
    }
    /**
     * Runs on a cached pool thread. It resizes the file that ThemeUtils maps to wallpaperId, then
     * calls onWallpaperApplied with the list position.
     */
    private class ApplyWallpaperTask implements Runnable {
        private int position;
        private int wallpaperId;

        public ApplyWallpaperTask(int wallpaperId, int position) {
            this.wallpaperId = wallpaperId;
            this.position = position;
        }

        @Override
        public void run() {
            // Without an OkGo context nothing runs, so there is no resize, callback or broadcast.
            if (com.lzy.okgo.OkGo.getContext() != null) {
                String filepath = ThemeUtils.getWallpaperFilePath(wallpaperId);
                try {
                    resizeWallpaper(com.lzy.okgo.OkGo.getContext(), filepath);
                } catch (Exception e) {
                    if (DebugConfig.debugEnabled) {
                        Log.e("WallpaperDetails...", "resizeDownloadedWp error = " + e);
                    }
                }
                // Resize errors are only logged, so the target is notified and the broadcast is
                // sent even when cropping failed.
                if (getTarget() != null) {
                    ((WallpaperDetailCallback)getTarget()).onWallpaperApplied(position);
                }
                Intent intent = new Intent();
                intent.setAction("com.transsion.theme.broadcast_wallpaper");
                intent.putExtra("isDownload", true);
                // Reads the presenter's downloadId when the task runs, not when it was posted.
                intent.putExtra("downloadId", downloadId);
                ThemeObserver.getInstance().updateFile(new File(filepath).getName(), true);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(com.lzy.okgo.OkGo.getContext()).sendBroadcast(intent);
            }
        }
    }
}
