/*
 * Downloads, verifies and unpacks a video-show resource and reports each step to a
 * ResourceDetailView that is held only weakly. showPreviewTitle and setPreviewProgress store the
 * name and id that form the temp and .vs file names, so they must be called before any download or
 * scan. showPreviewDetails and updatePreview run ResourceDownloadTask, which either resumes a
 * known DownloadItem or enqueues a new one. A listener's onComplete then runs VideoVerifyTask,
 * which renames the file, checks its MD5, unzips it and reports. showPreviewMessage and
 * showPreviewResult run ResourceScanTask over the unpacked files, either to apply video and
 * ringtone or only to report state.
 */
package app.theme.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import http.HttpClient;
import app.download.DownloadItem;
import app.download.DownloadListener;
import app.recycler2.ThemeDownloadManager;
import app.resources.ThemeManager;
import app.theme.manager.VideoShowUtils;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.ZipUtil;

import com.transsion.theme.net.ThemeNetControl;
import com.transsion.theme.net.ThemeNetControlImp;

import contract.ResourceDetailView;
import presenter.ThemePreviewView;
import request.BaseRequest;
import request.GetRequest;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThemeResourceManager implements ThemePreviewView {
    private static String TAG = "DetailDataPre...";
    /**
     * Download directory shared by getTempFilePath and buildVsFilePath. It is set in the
     * constructor and recomputed by the download task if it no longer exists, so it can change
     * between two path builds.
     */
    private String baseDir;
    /**
     * Both references are cleared in showPreviewLoading. After that, getCallback and getContext
     * return null and no further results reach the view.
     */
    private WeakReference callbackRef;
    private WeakReference contextRef;
    /**
     * Together with resourceName this forms every file name here. For example, name "My Theme" and
     * id 7 give "My_Theme_7.temp" and "My_Theme_7.vs".
     */
    private int resourceId;
    private String resourceName;
    private ThemeDownloadManager downloadManager;
    /**
     * Created in onVerified after each successful notified download, and released in
     * showPreviewLoading.
     */
    private ThemeNetControl netControl;
    /** Async task: prepares the download folder and starts or resumes the download of a resource. */
    private class ResourceDownloadTask extends AsyncTask {
        private WeakReference contextRef;
        /**
         * The task's own id is used only as the download task key. The file paths built through
         * the outer methods use the outer resourceId and resourceName.
         */
        private int resourceId;
        private String resourceName;
        private String url;

        public ResourceDownloadTask(Context context, String url, int resourceId, String resourceName) {
            contextRef = new WeakReference(context);
            this.resourceId = resourceId;
            this.url = url;
            this.resourceName = resourceName;
        }

        /**
         * Clears old output, points the client at baseDir, then resumes an existing item whose
         * temp file is absent, or else enqueues a fresh download. Both paths report through
         * forceDownloadListener.
         */
        protected Void downloadResource(Void... params) {
            // Removes the previous .vs archive and its unpacked folder, which has the same path
            // without the extension (baseDir/My_Theme_7.vs gives baseDir/My_Theme_7), so new
            // content does not mix with old. Failures are ignored.
            String vsFilePath = buildVsFilePath();
            String substring = vsFilePath.substring(0, vsFilePath.lastIndexOf("."));
            File file = new File(substring);
            try {
                VideoShowUtils.deleteRecursive(file);
                FileUtil.deleteFile(vsFilePath);
            } catch (Exception ex) {
                // ignored
            }
            BaseRequest getRequest = new GetRequest(url);
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "DownloadTask url=" + url + "\nDownloadTask request.getBaseUrl()=" + getRequest.getBaseUrl());
            }
            // If the directory was removed since construction, it is recomputed from this task's
            // context.
            if (!FileUtil.isPathExisting(baseDir)) {
                baseDir = VideoShowUtils.getVideoDir(getContext());
            }
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "DownloadTask name=" + ThemeResourceManager.this.getTempFileName());
            }
            // Must precede resume or enqueue so the client writes into the current baseDir.
            downloadManager.getClient().setDownloadDir(baseDir);
            // The id as a string is the key for getTheme everywhere in this class. The listeners
            // parse it back with Integer.parseInt.
            String taskId = "" + resourceId;
            DownloadItem theme = downloadManager.getTheme(taskId);
            if (theme != null) {
                theme.setExtra(resourceName);
                theme.setRequest(getRequest);
                // The resume branch runs only when the temp file is absent. When a temp file
                // exists, control falls through to a fresh enqueue.
                boolean exists = FileUtil.isPathExisting(ThemeResourceManager.this.getTempFilePath());
                if (!exists) {
                    // Repairs stale item paths before resuming: a vanished save directory is
                    // replaced by baseDir and created, and a file path that no longer exists is
                    // cleared.
                    if (!TextUtils.isEmpty(theme.getFilePath()) && !TextUtils.isEmpty(theme.getSaveDir())) {
                        if (!FileUtil.isPathExisting(theme.getSaveDir())) {
                            theme.setSaveDir(baseDir);
                        }
                        File saveDirFile = new File(theme.getSaveDir());
                        if (!saveDirFile.exists()) {
                            saveDirFile.mkdirs();
                        }
                        if (!TextUtils.isEmpty(theme.getFilePath())) {
                            if (!FileUtil.isPathExisting(theme.getFilePath())) {
                                theme.setFilePath("");
                            }
                        }
                    }
                    // Replaces any earlier listener so progress and errors reach the view's
                    // callback.
                    theme.clearListeners();
                    theme.addListener(forceDownloadListener);
                    downloadManager.getClient().resume(taskId);
                    return null;
                }
            }
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "DownloadTask request.getBaseUrl()=" + getRequest.getBaseUrl());
            }
            // Starts a new download stored under the temp file name. The item is fetched again
            // afterwards to attach the name, and it may be null, hence the check.
            downloadManager.getClient().enqueue(getTempFileName(), taskId, getRequest, forceDownloadListener);
            DownloadItem retry = downloadManager.getTheme(taskId);
            if (retry != null) {
                retry.setExtra(resourceName);
            }
            return null;
        }

        private Context getContext() {
            if (contextRef != null) {
                return (Context) contextRef.get();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadResource((Void[]) params);
        }
    }

    /** Async task: scans downloaded resource files and extracts video/audio paths. */
    private static class ResourceScanTask extends AsyncTask {
        /**
         * Set when a video is found in apply mode, or for "default_path". It is reported through
         * onApplyResult.
         */
        private boolean hasResult;
        private String path;
        private WeakReference ownerRef;
        /**
         * True selects apply mode (copy the video, set the ringtone, call onApplyResult). False
         * selects preview mode, which only reports state and the video path through notifyState.
         */
        private boolean saveToMedia;
        private String extraInfo;
        /**
         * Ends as 0 or 3 and is read only in preview mode.
         */
        private int resultState = 0;

        /**
         * Set only when apply mode finds audio. If it stays null, CleanupTask restores the default
         * ringtone.
         */
        private File ringtoneFile;

        public ResourceScanTask(String path, String extraInfo, boolean saveToMedia, ThemeResourceManager owner) {
            this.path = path;
            ownerRef = new WeakReference(owner);
            this.saveToMedia = saveToMedia;
            this.extraInfo = extraInfo;
        }

        /**
         * The class is static and holds the manager weakly, so a finished scan does nothing once
         * the manager is collected.
         */
        private ThemeResourceManager getOwner() {
            if (ownerRef != null) {
                return (ThemeResourceManager) ownerRef.get();
            }
            return null;
        }

        protected String scanFiles(Void... params) {
            // "default_path" records an empty used-video path and skips scanning. In apply mode it
            // reports success, and because ringtoneFile stays null the default ringtone is
            // restored.
            if ("default_path".equals(path)) {
                VideoShowUtils.saveUsedVideo(ThemeManager.getContext(), path, "");
                hasResult = true;
                return "";
            }
            File file = new File(path);
            boolean isDirectory = file.isDirectory();
            String unzipDir = "";
            // For an archive, the folder with the same path minus its extension is scanned
            // instead, e.g. /x/My_Theme_7.vs scans /x/My_Theme_7. A directory is scanned as is and
            // unzipDir stays "".
            if (!isDirectory) {
                unzipDir = path.substring(0, path.lastIndexOf("."));
                file = new File(unzipDir);
            }
            boolean noVideoFiles = true;
            ArrayList videoFiles = new ArrayList();
            ArrayList audioFiles = new ArrayList();
            boolean fileExists = FileUtil.fileExists(file);
            if (fileExists) {
                VideoShowUtils.collectVideoFiles(videoFiles, file);
                VideoShowUtils.collectAudioFiles(audioFiles, file);
                noVideoFiles = videoFiles.size() == 0;
            }
            // When an archive's folder holds no video, the folder is wiped and the archive
            // extracted again, then rescanned. Extraction failures leave the lists empty. A
            // directory without video is never re-extracted.
            if (noVideoFiles && !isDirectory) {
                videoFiles.clear();
                audioFiles.clear();
                try {
                    VideoShowUtils.deleteRecursive(file);
                    ZipUtil.unzipArchive(path, unzipDir);
                } catch (Exception ex) {
                    // ignored
                }
                VideoShowUtils.collectVideoFiles(videoFiles, file);
                VideoShowUtils.collectAudioFiles(audioFiles, file);
            }
            String absolutePath = null;
            String previousPath;
            if (saveToMedia) {
                if (videoFiles.size() > 0) {
                    absolutePath = ((File) videoFiles.get(0)).getAbsolutePath();
                    Context context = ThemeManager.getContext();
                    String[] parts = null;
                    if (!TextUtils.isEmpty(absolutePath)) {
                        parts = absolutePath.split(File.separator);
                    }
                    if (parts != null && parts.length > 2) {
                        String filename = parts[parts.length - 1];
                        String subFolder = parts[parts.length - 2];
                        String dest = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES;
                        String destDir = dest + File.separator + subFolder;
                        FileUtil.createDirectory(destDir);
                        String destPath = destDir + File.separator + filename;
                        FileUtil.copyFileByPath(absolutePath, destPath);
                        VideoShowUtils.saveUsedVideo(context, path, destPath);
                    }
                    // Set whenever a video was found, even if the copy step was skipped.
                    hasResult = true;
                }
                if (audioFiles.size() > 0) {
                    File audioFile = (File) audioFiles.get(0);
                    String audioPath = audioFile.getAbsolutePath();
                    // Takes the name after the last "/", e.g. ".../My_Theme_7/tone.mp3" gives
                    // "tone.mp3".
                    String audioName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                    String ringtoneDir = Environment.getExternalStorageDirectory() + File.separator + "Ringtones";
                    FileUtil.createDirectory(ringtoneDir);
                    String ringtonePath = ringtoneDir + File.separator + audioName;
                    ringtoneFile = new File(ringtonePath);
                    // An existing ringtone with the same name is kept and not overwritten, but it
                    // is still applied later.
                    if (!ringtoneFile.exists()) {
                        FileUtil.copyFile(audioFile, ringtoneFile);
                    }
                }
            } else {
                // Preview mode copies nothing and returns the first video's path, or null when
                // there is none.
                if (videoFiles.size() > 0) {
                    absolutePath = ((File) videoFiles.get(0)).getAbsolutePath();
                }
            }

            Context context = ThemeManager.getContext();
            previousPath = VideoShowUtils.getUsedVideoPath(context);
            boolean hasValidVideo = VideoShowUtils.isValidVideoPath(context, previousPath);
            // State becomes 3 only if a valid used video exists and this path contains the last
            // segment of the in-use path. For example, a last segment "My_Theme_7" matches
            // ".../My_Theme_7.vs". Otherwise it stays 0.
            int state = 0;
            if (hasValidVideo) {
                String usedPath = VideoShowUtils.getVideoUsingPath(context);
                if (!TextUtils.isEmpty(usedPath)) {
                    String[] usedParts = usedPath.split(File.separator);
                    if (usedParts.length > 0 && path.contains(usedParts[usedParts.length - 1])) {
                        state = 3;
                    }
                }
            }
            resultState = state;
            return absolutePath;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread with the path returned by scanFiles.
            onScanFinished((String) o);
        }

        protected void onScanFinished(String videoPath) {
            if (saveToMedia) {
                // Ringtone work goes to the cached pool, off the main thread. The returned future
                // is handed to VideoShowUtils.replaceFuture.
                VideoShowUtils.replaceFuture(ThreadUtils.submitToCachedPool(new CleanupTask(ringtoneFile)));
                ThemeResourceManager manager = getOwner();
                if (manager != null) {
                    ResourceDetailView callback = manager.getCallback();
                    if (callback != null) {
                        callback.onApplyResult(hasResult);
                    }
                }
            } else {
                ThemeResourceManager manager = getOwner();
                if (manager != null) {
                    manager.notifyState(resultState, videoPath);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return scanFiles((Void[]) params);
        }
    }

    /** Runnable: applies the copied ringtone, or restores the default one when it is missing. */
    private static class CleanupTask implements Runnable {
        private File file;

        public CleanupTask(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // A null file (no audio found) and a missing copied file both lead to resetting the
            // default ringtone.
            if (file != null && file.exists()) {
                VideoShowUtils.setVsRingtone(ThemeManager.getContext(), file);
            } else {
                VideoShowUtils.resetDefaultRingtone(ThemeManager.getContext());
            }
        }
    }

    /** Async task: verifies downloaded file integrity via MD5 and extracts zip contents. */
    private class VideoVerifyTask extends AsyncTask {
        private WeakReference contextRef;
        /**
         * Set to the first video found after unzipping and passed to onDownloadComplete. It stays
         * null if none was found.
         */
        private String videoPath;
        private int resourceId;
        private String expectedMd5;
        private String filePath;
        /**
         * True only when the download finished under forceDownloadListener. Downloads finished
         * under downloadListener are verified and unpacked without notifying the view.
         */
        private boolean notifyOnFinish;

        public VideoVerifyTask(String path, int resourceId, String expectedMd5, Context context, boolean notifyOnFinish) {
            filePath = path;
            this.resourceId = resourceId;
            this.expectedMd5 = expectedMd5;
            contextRef = new WeakReference(context);
            this.notifyOnFinish = notifyOnFinish;
        }

        protected Boolean verifyAndUnzip(Void... params) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "mPath temp=" + filePath);
            }
            boolean result;
            String mPath = filePath;
            // Turns the temp name into the archive name, e.g. baseDir/My_Theme_7.temp becomes
            // baseDir/My_Theme_7.vs. Every ".temp" in the path is replaced.
            mPath = mPath.replace(".temp", ".vs");
            if (!TextUtils.isEmpty(filePath)) {
                result = true;
                File oldFile = new File(filePath);
                if (!TextUtils.isEmpty(mPath)) {
                    File newFile = new File(mPath);
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "old_name formal=" + filePath + "  &&&mPath formal=" + mPath);
                    }
                    // If the rename fails, result is false and both the MD5 check and the unzip
                    // are skipped.
                    result = oldFile.renameTo(newFile);
                    if (result) {
                        String fileMd5 = FileUtil.computeMd5(newFile);
                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "service md5=" + expectedMd5 + "  file_md5 = " + fileMd5);
                        }
                        // An empty expected MD5 skips the check. A null or different digest
                        // deletes the archive and fails.
                        if (!TextUtils.isEmpty(expectedMd5)) {
                            if (fileMd5 == null || !fileMd5.equals(expectedMd5)) {
                                FileUtil.deleteFile(mPath);
                                return Boolean.FALSE;
                            }
                        }
                    }
                }
                if (result) {
                    // The local broadcast goes out before unzipping, so receivers are told even
                    // when the unzip then fails.
                    if (getContext() != null) {
                        Intent intent = new Intent("com.transsion.theme.broadcast_video");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                    // Unpacks into the same extension-less folder that the download task deletes
                    // and the scan task reads.
                    int endIndex = mPath.lastIndexOf(".");
                    String unzipPath = mPath.substring(0, endIndex);
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "unzip_path=" + unzipPath);
                    }
                    try {
                        String iconPath = ZipUtil.unzipArchive(mPath, unzipPath);
                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "icon_path=" + iconPath);
                        }
                        // A null result from unzipArchive counts as failure and the archive is
                        // deleted. An exception only sets false and keeps the archive.
                        if (iconPath == null) {
                            FileUtil.deleteFile(mPath);
                            return Boolean.FALSE;
                        }
                        ArrayList videoFiles = new ArrayList();
                        File unzipDir = new File(unzipPath);
                        VideoShowUtils.collectVideoFiles(videoFiles, unzipDir);
                        if (videoFiles.size() > 0) {
                            videoPath = ((File) videoFiles.get(0)).getAbsolutePath();
                        }
                    } catch (Exception e) {
                        result = false;
                    }
                }
                // True even when the archive held no video, in which case videoPath stays null.
                return result;
            }
            return Boolean.FALSE;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return verifyAndUnzip((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onVerified((Boolean) o);
        }

        /**
         * Runs on the main thread. Nothing is reported unless notifyOnFinish is set and the
         * callback is still alive. Failure is reported as error code -1.
         */
        protected void onVerified(Boolean success) {
            ResourceDetailView callback = getCallback();
            if (callback != null && notifyOnFinish) {
                if (success) {
                    callback.onDownloadComplete(videoPath);
                    if (getContext() != null) {
                        // A new ThemeNetControlImp replaces the field on each success. Only the
                        // latest one is released in showPreviewLoading.
                        netControl = new ThemeNetControlImp(getContext());
                        netControl.recordDownload(resourceId);
                    }
                } else {
                    callback.onDownloadError(-1);
                }
            }
        }

        private Context getContext() {
            if (contextRef != null) {
                return (Context) contextRef.get();
            }
            return null;
        }
    }

    /**
     * Listener attached by showPreviewError. It finishes and verifies downloads but never calls
     * the view's callback.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onComplete(DownloadItem downloadInfo) {
            // The task is finished before verification starts. The id was built from an int
            // resource id, so parsing it restores that id.
            downloadManager.getClient().finishTask(downloadInfo.getId());
            int resId = Integer.parseInt(downloadInfo.getId());
            String filePath = downloadInfo.getFilePath();
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "file_path=" + filePath);
            }
            String checkMd5 = "";
            // The item's key carries the expected MD5 when it is a String. Any other key leaves it
            // empty, which skips the check.
            Serializable extData = downloadInfo.getKey();
            if (extData instanceof String) {
                checkMd5 = (String) extData;
            }
            startVideoVerify(filePath, resId, checkMd5, false);
        }

        @Override
        public void onProgress(DownloadItem d) {
            // The progress fraction is scaled and truncated, e.g. 0.456 gives 45. A value outside
            // 0..100 removes the task.
            int per = (int) (d.getProgress() * 100.0F);
            if (per < 0 || per > 100) {
                downloadManager.getClient().removeTask(d.getId(), true);
            }
        }

        @Override
        public void onError(DownloadItem downloadInfo, String str, Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "DownloadListener onError=" + e);
            }
            // The task is removed when the error has no exception or progress is below 1.0.
            if (e == null || (downloadInfo != null && downloadInfo.getProgress() < 1.0F)) {
                downloadManager.getClient().removeTask(downloadInfo.getId(), true);
            }
        }
    };
    /**
     * Listener used whenever the view should see progress. It is attached by the download task and
     * by showPreviewItem.
     */
    private DownloadListener forceDownloadListener = new DownloadListener() {
        @Override
        public void onComplete(DownloadItem downloadItem) {
            downloadManager.getClient().finishTask(downloadItem.getId());
            int resId = Integer.parseInt(downloadItem.getId());
            String filePath = downloadItem.getFilePath();
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "file_path=" + filePath);
            }
            String checkMd5 = "";
            Serializable object = downloadItem.getKey();
            if (object instanceof String) {
                checkMd5 = (String) object;
            }
            startVideoVerify(filePath, resId, checkMd5, true);
        }

        @Override
        public void onProgress(DownloadItem d) {
            int per = (int) (d.getProgress() * 100.0F);
            // A valid percent is forwarded with the item's state. An out-of-range value reports -1
            // and removes the task.
            if (per >= 0 && per <= 100) {
                int state = d.getState();
                ResourceDetailView callback = getCallback();
                if (callback != null) {
                    callback.onDownloadProgress(per, state);
                }
            } else {
                ResourceDetailView callback = getCallback();
                if (callback != null) {
                    callback.onDownloadError(-1);
                }
                downloadManager.getClient().removeTask(d.getId(), true);
            }
        }

        @Override
        public void onError(DownloadItem downloadItem, String str, Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "force DownloadListener onError=" + e);
            }
            ResourceDetailView callback = getCallback();
            if (callback != null && downloadItem != null) {
                // Error code 1 is sent only for an exception while progress is strictly between 0
                // and 1, and the task is kept. For example, progress 0.5 with an exception gives
                // 1, while progress 0.0 gives -1 and removes the task.
                if (e == null || !(downloadItem.getProgress() > 0.0F) || !(downloadItem.getProgress() < 1.0F)) {
                    callback.onDownloadError(-1);
                    downloadManager.getClient().removeTask(downloadItem.getId(), true);
                } else {
                    callback.onDownloadError(1);
                }
            }
        }
    };

    /**
     * baseDir is computed once here from the given context.
     */
    public ThemeResourceManager(ResourceDetailView callback, Context context) {
        callbackRef = new WeakReference(callback);
        contextRef = new WeakReference(context);
        downloadManager = new ThemeDownloadManager();
        baseDir = VideoShowUtils.getVideoDir(context);
    }

    /**
     * Spaces become underscores, e.g. "My Theme" with id 7 gives "My_Theme_7.temp". This name is
     * what the download is enqueued under.
     */
    private String getTempFileName() {
        return (resourceName + "_" + resourceId + ".temp").replace(" ", "_");
    }

    /**
     * Same name as getTempFileName, prefixed with the current baseDir. The download task tests it
     * to choose between resume and enqueue.
     */
    private String getTempFilePath() {
        String tempName = (resourceName + "_" + resourceId + ".temp").replace(" ", "_");
        return baseDir + File.separator + tempName;
    }

    private ResourceDetailView getCallback() {
        if (callbackRef != null) {
            return (ResourceDetailView) callbackRef.get();
        }
        return null;
    }

    /**
     * Uses the HTTP client's app context, not contextRef, so verification can still run after the
     * view is released. With no app context, nothing runs and no callback is made.
     */
    private void startVideoVerify(String path, int resourceId, String expectedMd5, boolean notifyOnFinish) {
        Context app = HttpClient.getAppContext();
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "context=" + app);
        }
        if (app != null) {
            VideoVerifyTask task = new VideoVerifyTask(path, resourceId, expectedMd5, app, notifyOnFinish);
            task.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    private Context getContext() {
        if (contextRef != null) {
            return (Context) contextRef.get();
        }
        return null;
    }

    /**
     * Built from the outer name and id, so it depends on showPreviewTitle and setPreviewProgress
     * having run.
     */
    private String buildVsFilePath() {
        String vsName = (resourceName + "_" + resourceId + ".vs").replace(" ", "_");
        return baseDir + File.separator + vsName;
    }

    @Override
    public void showPreviewLoading() {
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        if (netControl != null) {
            netControl.onDestroy();
        }
    }

    @Override
    public void showPreviewSuccess(int id, String picUrl) {
        DownloadItem down = downloadManager.getTheme("" + id);
        if (down != null && down.getState() == 2) {
            downloadManager.getClient().pause("" + id);
        }
    }

    @Override
    public void showPreviewError(int id, String info) {
        DownloadItem down = downloadManager.getTheme("" + id);
        // Switches an item in state 2 to the silent listener, so further progress no longer
        // reaches the view.
        if (down != null && down.getState() == 2) {
            down.clearListeners();
            down.addListener(downloadListener);
        }
    }

    @Override
    public void showPreviewItem(int resourceId, String s) {
        DownloadItem down = downloadManager.getTheme("" + resourceId);
        // Switches an item in state 2 back to the listener that reports to the view.
        if (down != null && down.getState() == 2) {
            down.clearListeners();
            down.addListener(forceDownloadListener);
        }
    }

    @Override
    public void showPreviewTitle(String title) {
        this.resourceName = title;
    }

    @Override
    public void setPreviewProgress(int progress) {
        // Stores its argument as the resource id used in file names and download keys.
        this.resourceId = progress;
    }

    @Override
    public void showPreviewMessage(String path) {
        // The "default_path" sentinel skips the existence checks and goes straight to an
        // apply-mode scan.
        if ("default_path".equals(path)) {
            new ResourceScanTask(path, "", true, this).executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
            return;
        }
        String targetPath = path;
        // Falls back to the .vs archive path. If neither path exists, nothing is reported.
        if (!FileUtil.isPathExisting(targetPath)) {
            targetPath = buildVsFilePath();
        }
        if (FileUtil.isPathExisting(targetPath)) {
            new ResourceScanTask(targetPath, "", true, this).executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    private void notifyState(int state, String info) {
        ResourceDetailView callback = getCallback();
        if (callback != null) {
            callback.onPreviewLoaded(state, info);
        }
    }

    @Override
    public void showPreviewResult(String path, String nextPath) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "readFile path=" + path);
        }
        String targetPath = path;
        if (!FileUtil.isPathExisting(targetPath)) {
            targetPath = buildVsFilePath();
        }
        // Scans in preview mode when a file exists. Otherwise the state comes from the download
        // item instead.
        if (FileUtil.isPathExisting(targetPath)) {
            new ResourceScanTask(targetPath, nextPath, false, this).executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        } else {
            notifyCurrentState();
        }
    }

    private void notifyCurrentState() {
        // Reports 2 by default, or 1 when the item for this resource is in state 3, always with an
        // empty path.
        int blStatus = 2;
        String itemId = "" + resourceId;
        DownloadItem down = downloadManager.getTheme(itemId);
        if (down != null) {
            int downloadState = down.getState();
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "DataTask state=" + downloadState);
            }
            if (3 == downloadState) {
                blStatus = 1;
            }
        }
        ResourceDetailView callback = getCallback();
        if (callback != null) {
            callback.onPreviewLoaded(blStatus, "");
        }
    }

    @Override
    public void showPreviewDetails(int resourceId, String url, String s) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "downloadResource url=" + url);
        }
        // An empty URL or a missing client is reported at once as error -1.
        if (TextUtils.isEmpty(url) || downloadManager.getClient() == null) {
            ResourceDetailView callback = getCallback();
            if (callback != null) {
                callback.onDownloadError(-1);
            }
            return;
        }
        // Without a live context no download starts and nothing is reported.
        if (getContext() != null) {
            new ResourceDownloadTask(getContext(), url, resourceId, s)
                    .executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    @Override
    public void updatePreview(int id, String url, String s) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "restartDownload url=" + url);
        }
        // Only the URL is checked before the download task starts.
        if (TextUtils.isEmpty(url)) {
            ResourceDetailView callback = getCallback();
            if (callback != null) {
                callback.onDownloadError(-1);
            }
            return;
        }
        if (getContext() != null) {
            new ResourceDownloadTask(getContext(), url, id, s).executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }
}
