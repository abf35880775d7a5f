/*
 * Downloads a theme package into a cache directory and finalizes it, fetches and caches a theme's
 * detail JSON, reports the local state of the theme file, and applies the theme. Two download
 * listeners are registered. The main one forwards progress and errors to the view. The second
 * finalizes silently. Both rename the finished ".temp" file to ".zth" and pass it to handleFinish.
 * handleFinish checks the file against an MD5 taken from detail JSON cached in the "xConfig"
 * preferences under "ThemeDetail" plus the id. On success it broadcasts completion; on failure it
 * deletes the file.
 */
package app.theme.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.apps.ThemeInfo;
import app.apps.ThemeUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.download.DownloadItem;
import app.download.DownloadListener;
import http.HttpClient;
import app.recycler2.PreferenceUtils;
import app.resources.ThemeServiceManager;
import app.json.JsonAnalysis;
import app.server.ParseCallback;
import app.theme.manager.ThemeObserver;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.HttpUrlUtils;
import app.util.ThemeUtilities;
import app.view.ThemeDetailView;

import java.io.File;
import java.util.ArrayList;

public class OnlineThemeDownloadPresenter extends ThemeDetailPresenter {
    private static final String TAG = "DTOnlineCompl";

    /**
     * Sets the suffix and creates the cache directory before registering it, then binds the
     * listeners, so downloads started later find the directory configured.
     */
    public OnlineThemeDownloadPresenter(ThemeDetailView detailView, Context mContext) {
        super(detailView, mContext);

        String suffix = ".zth";
        setFileSuffix(suffix);
        String cacheDir = ThemeUtils.getDiyDir(mContext);
        FileUtil.createDirectory(cacheDir);
        setCacheDirectory(cacheDir);
        bindDownloadListeners();
    }

    /**
     * Registers the full-download listener through setCallback and the temp-file listener through
     * setFailCallback; both share the rename-then-handleFinish path.
     */
    private void bindDownloadListeners() {//完整下载
        setCallback(new DownloadListener() {

            @Override
            public void onComplete(DownloadItem task) {
                // Marks the task finished in the download client before the file is touched, using
                // the same id that is parsed below.
                manager.getClient().finishTask(task.getId());
                String id = task.getId();
                String old_name = task.getFilePath();
                // Builds the final path by replacing each ".temp" occurrence, so ".../57.temp"
                // becomes ".../57.zth"; a path without ".temp" stays unchanged.
                String mPath = old_name.replace(".temp", ".zth");

                if (!TextUtils.isEmpty(old_name)) {
                    File oldFile = new File(old_name);
                    if (!TextUtils.isEmpty(mPath)) {
                        File newFile = new File(mPath);

                        if (DebugConfig.debugEnabled) {
                            Log.e(TAG, "old_name formal=" + old_name + "  &&&mPath formal=" + mPath);
                        }
                        // The rename result is not checked here. If the rename fails, mPath does
                        // not exist, handleFinish treats that as a failure and deletes it.
                        oldFile.renameTo(newFile);
                    }
                }

                if (!TextUtils.isEmpty(id)) {
                    // The task id must be a decimal integer; Integer.parseInt throws
                    // NumberFormatException otherwise.
                    int themeId = Integer.parseInt(id);
                    // showTip is true, so the view is told about success or failure.
                    finishDownload(mPath, themeId, true, ThemeUtilities.getThemeNameFromKey(task));
                }
            }

            @Override
            public void onProgress(DownloadItem task) {
                // Scales the 0..1 fraction to a whole percent by truncation, e.g. 0.537 becomes
                // 53.
                int progress = (int) (task.getProgress() * 100);
                // The task state is passed as the second argument of updateProgress.
                int listSeat = task.getState();
                if (getView() != null) {
                    getView().updateProgress(progress, listSeat);
                }
            }

            @Override
            public void onError(DownloadItem task, String errorMsg, Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e(TAG, "errorMsg =" + errorMsg + "   e=" + e);
                }
                if (getView() != null) {
                    final int errorType;
                    // A failure part-way through, with progress strictly between 0 and 1 such as
                    // 0.4, is reported as 1. No progress (0), a complete task (1) or a null task
                    // is reported as -1.
                    if (task != null && task.getProgress() > 0 && task.getProgress() < 1) {
                        getView().onDownloadError(1);
                    } else {
                        errorType = -1;
                        getView().onDownloadError(errorType);
                    }
                }
            }
        });

        //临时文件下载
        setFailCallback(new DownloadListener() {
            @Override
            public void onComplete(DownloadItem task) {
                // Mirrors the full listener, except that the id is checked before the rename and
                // nothing is reported to the view.
                manager.getClient().finishTask(task.getId());
                String id = task.getId();

                if (!TextUtils.isEmpty(id)) {
                    int resId = Integer.parseInt(id);
                    String old_name = task.getFilePath();
                    String mPath = old_name.replace(".temp", ".zth");

                    if (!TextUtils.isEmpty(old_name)) {
                        File oldFile = new File(old_name);
                        if (!TextUtils.isEmpty(mPath)) {
                            File newFile = new File(mPath);

                            if (DebugConfig.debugEnabled) {
                                Log.e(TAG, "old_name formal=" + old_name + "  &&&mPath formal=" + mPath);
                            }
                            oldFile.renameTo(newFile);
                        }
                    }

                    // showTip is false, so the view gets no done/error call, but a successful file
                    // is still broadcast and recorded.
                    finishDownload(mPath, resId, false, ThemeUtilities.getThemeNameFromKey(task));
                }
            }

            // Progress and errors of this listener are ignored.
            @Override
            public void onProgress(DownloadItem task) {

            }

            @Override
            public void onError(DownloadItem task, String errorMsg, Exception e) {

            }
        });
    }

    /**
     * Only delegates to handleFinish with the same arguments.
     */
    private void finishDownload(String vip_path, int themeId, boolean showTip, String errorMsg) {
        handleFinish(vip_path, themeId, showTip, errorMsg);
    }

    private void handleFinish(String formalPath, int themeId, boolean showTip, String errorMsg) {
        // Starts false, so a missing file at formalPath always goes to the failure branch.
        boolean md5Valid = false;
        // Preference key of the cached detail JSON, e.g. themeId 57 gives "ThemeDetail57".
        String thisTheme = "ThemeDetail" + themeId;
        if (FileUtil.isPathExisting(formalPath)) {

            // 校验下载的文件MD5是否匹配
            String context = HttpClient.getAppContext() != null ? (String) PreferenceUtils.getPreference(HttpClient.getAppContext(),
                    "xConfig", thisTheme, "") : "";
            String value = TextUtils.isEmpty(context) ? "" : JsonAnalysis.parseMd5(context);
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "setThemeDownLoadDone md5=" + value);
            }
            boolean hasMd5 = !TextUtils.isEmpty(value);
            // With no MD5 in the cached detail, the file is accepted unchecked. Otherwise the
            // computed digest must equal it exactly, as a case-sensitive string compare.
            if (hasMd5) {
                String md5 = FileUtil.computeMd5(new File(formalPath));
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "setThemeDownLoadDone file_md5=" + md5);
                }
                md5Valid = md5 != null && value.equals(md5);
            } else {
                md5Valid = true;
            }
        }

        if (md5Valid) {
            if (showTip && getView() != null) {
                getView().onDownloadDone(false, formalPath);
            }

            //通知下载完成
            File file = new File(formalPath);
            // The broadcast, the observer update and the download record all happen only when an
            // app context is available.
            Context mContext = HttpClient.getAppContext();
            if (mContext != null) {
                Intent broadcast = new Intent("com.transsion.theme.DIY_THEME_DOWNLOAD_FINISH");
                // Receivers read the theme id from the "downloadId" extra.
                broadcast.putExtra("downloadId", themeId);
                // The observer is keyed by file name only, e.g. "57.zth", not by the full path.
                ThemeObserver.getInstance().updateFile(file.getName(), true);
                LocalBroadcastManager.getInstance(HttpClient.getAppContext()).sendBroadcast(broadcast);

                // netControl may be absent, in which case the download is not recorded.
                if (netControl != null) {
                    netControl.recordDownload(themeId);
                }
            }
        } else {//下载失败处理
            // Deletes the rejected or missing file and reports -1 only when a tip was requested.
            FileUtil.deleteFile(formalPath);
            if (showTip && getView() != null) {
                getView().onDownloadError(-1);
            }
        }
    }

    /**
     * 线上明细用到，请求资源明细并缓存
     *
     * @param mSeatId 资源id
     */
    @Override
    protected void onProgressUpdate(final int mSeatId) {
        // Caches the raw detail response in "xConfig" under getTag(), then parses it and shows it.
        // An empty response or a missing context leaves the view untouched and reports no error.
        ParseCallback callback = new ParseCallback() {
            @Override
            public void onParsed(String response) {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "onSuccess json=" + response);
                }
                if (!TextUtils.isEmpty(response) && getContext() != null) {
                    String key = getTag();
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "key=" + key);
                    }
                    PreferenceUtils.putPreference(getContext(), "xConfig", key, response);

                    //分析数据
                    ThemeInfo themeInfo = JsonAnalysis.parseDetail(response);
                    if (getView() != null) {
                        getView().showThemeDetail(themeInfo);
                    }
                }
            }

            @Override
            public void onCount(int errorCode) {
                // Network or parse failures forward their error code to the view, if one is still
                // attached.
                if (getView() != null) {
                    getView().onThemeDetailError(errorCode);
                }
            }

        };

        // Queries one resource by seat id, tagged with requestId; the result arrives through the
        // callback above.
        themeNet.querySingleResource(mSeatId, requestId, callback);
    }

    @Override
    protected void onDownloadResult(int themeId, boolean picture, boolean event, boolean code, String phoneTag) {
        int intType;
        if (FileUtil.isPathExisting(getFilePath())) {
            String appliedPath = ThemeServiceManager.getInstance().getUsingThemePath(getContext());
            // A substring match, so the applied path only needs to contain the file name.
            if (!TextUtils.isEmpty(appliedPath) && appliedPath.contains(getFileName())) {
                //判断是否是使用中
                intType = 3;
            } else {
                intType = 0;
            }
        } else if (FileUtil.isPathExisting(getCacheDir() + File.separator + getTempFileName())) {
            //存在未完成的下载文件
            intType = 1;
        } else {
            intType = 2;
        }
        if (getView() != null) {
            getView().updateThemeState(intType);
        }
    }

    @Override
    protected void onLoad() {
        if (themeNet != null) {
            themeNet.cancelRequests(HttpUrlUtils.getSingleResourceUrl());
            themeNet.cancelRequests(HttpUrlUtils.getSearchResourceUrl());
            themeNet = null;
        }
    }

    @Override
    public void showList(String title, ArrayList list, int position) {
    }

    @Override
    public void appendList(String title, ArrayList list, int position) {
    }

    @Override
    protected void onNetworkChanged(boolean state) {
        if (!FileUtil.isPathExisting(getFilePath())) {
            //显示网络异常
            if (getView() != null) {
                getView().onApplyFailed(5);
            }
            return;
        }

        final Activity activity = (Activity) getContext();
        if (ThemeUtilities.isActivityAlive(activity)) {
            ThemeServiceManager.getInstance().applyDiyTheme(getContext(), getFilePath(), false);
            activity.finish();
        }

    }
}
