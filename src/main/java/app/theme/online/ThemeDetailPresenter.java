/*
 * Drives a theme detail screen's downloads and praise requests. Interface callbacks store the
 * resource name, theme id, save path and position, and later calls read them. getFileName,
 * getFilePath and getTempFileName build names from resourceName, themeId and fileSuffix, so
 * showTitle, setProgress and setFileSuffix should run before a download starts. Downloads run in
 * ResourceDownloadTask on a cached thread pool, which either resumes an existing DownloadItem from
 * the ThemeDownloadManager or enqueues a new one with the success listener. Praise calls go
 * through ThemeNetControl and report to a weakly held view, while subclasses handle progress,
 * results, loading and network changes.
 */
package app.theme.online;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.apps.ThemeUtils;
import app.download.DownloadListener;
import app.download.DownloadItem;
import app.recycler2.ThemeDownloadManager;
import app.resources.ThemeManager;
import app.server.ServerManager;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.view.ThemeDetailView;

import com.transsion.theme.net.HttpCallBack;
import com.transsion.theme.net.PraiseHttpCallBack;
import com.transsion.theme.net.ThemeNetControl;
import com.transsion.theme.net.ThemeNetControlImp;

import presenter.ResourceListView;
import request.BaseRequest;
import request.GetRequest;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ThemeDetailPresenter implements ResourceListView {
    public ServerManager themeNet;
    private String cacheDir;
    private DownloadListener okCallback;
    private DownloadListener errorCallback;
    private String fileSuffix;
    public ThemeDownloadManager manager;
    private String resourceName;
    private boolean paid;
    /**
     * Set by setProgress and used in file names, the praise request and the tag.
     */
    private int themeId;
    protected String requestId;
    public int position;
    public String savePath;
    /**
     * Held weakly so the presenter does not keep the view or context alive; after showEmpty clears
     * them, getView and getContext return null.
     */
    private WeakReference contextRef;
    private WeakReference viewRef;
    public ThemeNetControl netControl;
    private String tag;

    public ThemeDetailPresenter(ThemeDetailView view, Context context) {
        viewRef = new WeakReference(view);
        contextRef = new WeakReference(context);

        netControl = new ThemeNetControlImp(context);
        // getContext reads the weak reference set a few lines above, so it still yields the passed
        // context here.
        themeNet = new ServerManager(getContext());
        manager = new ThemeDownloadManager();
        // The decimal string of the current time in milliseconds.
        requestId = System.currentTimeMillis() + "";
    }

    protected abstract void onProgressUpdate(int progress);

    protected abstract void onDownloadResult(int code, boolean wallpaper, boolean ring,
                                             boolean tone, String themePath);

    public void setFailCallback(DownloadListener callback) {
        errorCallback = callback;
    }

    public void setFileSuffix(String suffix) {
        fileSuffix = suffix;
    }

    public void setCacheDirectory(String dir) {
        cacheDir = dir;
    }

    public void setCallback(DownloadListener callback) {
        okCallback = callback;
    }

    public String getTag() {
        return tag;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public void setPaid(boolean n) {
        paid = n;
    }

    public int getThemeId() {
        return themeId;
    }

    protected abstract void onLoad();

    public String getFileName() {
        // Example: resourceName "Blue Sky", themeId 42 and fileSuffix ".zip" give "Blue
        // Sky_42.zip", then "Blue_Sky_42.zip". A null name or suffix is appended as the text
        // "null".
        String fileName = resourceName + "_" + themeId + fileSuffix;
        return fileName.replace(" ", "_");
    }

    public String getFilePath() {
        String fileName = resourceName + "_" + themeId + fileSuffix;
        fileName = fileName.replace(" ", "_");
        // Same name as getFileName, placed under cacheDir with the platform separator.
        return cacheDir + File.separator + fileName;
    }

    public String getTempFileName() {
        // Uses ".temp" instead of fileSuffix. ResourceDownloadTask checks for this name in
        // cacheDir when deciding between resume and enqueue.
        String fileName = resourceName + "_" + themeId + ".temp";
        return fileName.replace(" ", "_");
    }

    public ThemeDetailView getView() {
        return (viewRef != null) ? (ThemeDetailView) viewRef.get() : null;
    }

    @Override
    public void showEmpty() {
        // Drops the view and context references and cancels the praise history request before
        // destroying netControl. Pending callbacks then find no view and skip their updates.
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        if (netControl != null) {
            netControl.cancelUserPraiseHistory();
            netControl.onDestroy();
        }
    }

    @Override
    public void showSuccess(int code, String v) {
        // Download items are keyed by the theme code as a string. Only an item in state 2 is
        // paused.
        DownloadItem item = manager.getTheme("" + code);
        if (item != null && item.getState() == 2) {
            manager.getClient().pause("" + code);
        }
    }

    @Override
    public void showError(int code, String v) {
        DownloadItem item = manager.getTheme("" + code);
        if (item != null && item.getState() == 2) {
            // Replaces every listener with errorCallback, so only that listener hears this item's
            // further events.
            item.clearListeners();
            item.addListener(errorCallback);
        }
    }

    @Override
    public void showTitle(String title) {
        resourceName = title;
    }

    @Override
    public void setProgress(int code) {
        themeId = code;
        // Example: code 7 sets themeId 7 and tag "ThemeDetail7".
        tag = "ThemeDetail" + code;
    }

    @Override
    public void showItem(int code, String v) {
        DownloadItem item = manager.getTheme("" + code);
        if (item != null && item.getState() == 2) {
            // Replaces every listener with okCallback, so only the success listener hears further
            // events.
            item.clearListeners();
            item.addListener(okCallback);
        }
    }

    @Override
    public void showDetails(int code, boolean judge, boolean message, boolean info,
                            String detailInfo) {
        onDownloadResult(code, judge, message, info, detailInfo);
    }

    @Override
    public void hideAll() {
        onLoad();
    }

    @Override
    public void setPosition(int code) {
        // Both outcomes go to onPraiseResult only while the view is still attached. A failure
        // passes an empty string with its code.
        PraiseHttpCallBack callback = new PraiseHttpCallBack() {
            @Override
            public void success(Object result, int code) {
                if (getView() != null) {
                    if (DebugConfig.debugEnabled) {
                        Log.d("ThemePresenterCompl", "requestPraise success errorCode="
                                + code);
                    }
                    getView().onPraiseResult((String) result, code);
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (getView() != null) {
                    if (DebugConfig.debugEnabled) {
                        Log.d("ThemePresenterCompl", "requestPraise fail errorCode="
                                + code + ", errorMsg=" + msg);
                    }
                    getView().onPraiseResult("", code);
                }
            }
        };
        netControl.reqPraiseRecord(themeId, code, 0, callback);
    }

    @Override
    public void setCount(int code) {
        position = code;
    }

    @Override
    public void refresh() {
        if (DebugConfig.debugEnabled) {
            Log.d("ThemePresenterCompl", "requestPraiseRecord 1111");
        }
        // The history result string, or an empty string on failure, goes to onPraiseRecordResult
        // if the view is still attached. showEmpty cancels this request.
        HttpCallBack historyCallback = new HttpCallBack() {
            @Override
            public void success(Object result, int code) {
                if (DebugConfig.debugEnabled) {
                    Log.d("ThemePresenterCompl", "requestPraiseRecord success errorCode=" + code);
                }
                if (getView() != null) {
                    getView().onPraiseRecordResult((String) result, code);
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (DebugConfig.debugEnabled) {
                    Log.d("ThemePresenterCompl", "requestPraiseRecord fail errorCode="
                            + code);
                }
                if (getView() != null) {
                    getView().onPraiseRecordResult("", code);
                }
            }
        };
        netControl.reqUserPraiseHistory(historyCallback);
    }

    @Override
    public void updateItem(int code, String v, boolean status) {
        // Ignored while ThemeManager reports a theme loading, and also once showEmpty has dropped
        // the context.
        if (ThemeManager.isThemeLoading()) {
            return;
        }
        if (getContext() != null) {
            onNetworkChanged(status);
        }
    }

    @Override
    public void updateStatus(int code, String url, boolean paid1, boolean paid2) {
        if (DebugConfig.debugEnabled) {
            Log.d("ThemePresenterCompl", "downloadResource url=" + url);
        }
        ResourceDownloadTask task;
        // An empty or null url, or a manager without a client, is reported to the view as state
        // -1. Otherwise the download starts off the main thread.
        if (TextUtils.isEmpty(url) || manager.getClient() == null) {
            if (getView() != null) {
                getView().updateThemeState(-1);
            }
            return;
        } else {
            task = new ResourceDownloadTask(code, url, paid1, paid2);
        }
        task.executeOnExecutor(ThreadUtils.getCachedPool());
    }

    @Override
    public void updateState(int code, String url, boolean paid1, boolean paid2) {
        if (DebugConfig.debugEnabled) {
            Log.d("ThemePresenterCompl", "restartDownload url=" + url);
        }
        ResourceDownloadTask task;
        // Same checks and the same task as updateStatus.
        if (TextUtils.isEmpty(url) || manager.getClient() == null) {
            if (getView() != null) {
                getView().updateThemeState(-1);
            }
            return;
        } else {
            task = new ResourceDownloadTask(code, url, paid1, paid2);
        }
        task.executeOnExecutor(ThreadUtils.getCachedPool());
    }

    @Override
    public void showMessage(String path) {
        savePath = path;
    }

    @Override
    public void showResult(int code, String v) {
        DownloadItem item = manager.getTheme("" + code);
        // Only an item in state 2 is cancelled.
        if (item != null && item.getState() == 2) {
            manager.getClient().cancel("" + code);
        }
    }

    @Override
    public void showIndex(int code) {
        onProgressUpdate(code);
    }


    protected abstract void onNetworkChanged(boolean status);

    public Context getContext() {
        return (contextRef != null) ? (Context) contextRef.get() : null;
    }

    private class ResourceDownloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * These fields shadow the outer themeId and paid. Inside doInBackground, plain themeId and
         * paid are the task's values, while ThemeDetailPresenter.this.paid is the presenter's
         * flag.
         */
        private int themeId;
        private String resourceUrl;
        private boolean paid;
        private boolean trial;

        public ResourceDownloadTask(int themeId, String resourceUrl, boolean paid, boolean trial) {
            this.themeId = themeId;
            this.resourceUrl = resourceUrl;
            this.paid = paid;
            this.trial = trial;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BaseRequest request = new GetRequest(resourceUrl);
            if (DebugConfig.debugEnabled) {
                Log.d("ThemePresenterCompl",
                        "DownloadTask request.getBaseUrl()=" + request.getBaseUrl()
                        + "\nmResourceName=" + resourceName);
            }
            String name = getTempFileName();
            if (DebugConfig.debugEnabled) {
                Log.d("ThemePresenterCompl", "DownloadTask name=" + name);
            }
            // If FileUtil reports cacheDir missing, the presenter's own cacheDir is overwritten
            // with the theme or DIY directory chosen by the presenter's paid flag. Later
            // getFilePath calls see that change.
            if (!FileUtil.isPathExisting(cacheDir)) {
                cacheDir = ThemeDetailPresenter.this.paid ? ThemeUtils.getThemeDir(getContext()) :
                        ThemeUtils.getDiyDir(getContext());
            }
            manager.getClient().setDownloadDir(cacheDir);
            // The tag is the task's theme id as a string, the same key that showSuccess,
            // showError, showItem and showResult look up.
            String tag = themeId + "";
            if (DebugConfig.debugEnabled) {
                Log.d("ThemePresenterCompl", "DownloadTask tag=" + tag);
            }
            DownloadItem item = manager.getTheme(tag);
            if (item != null) {
                item.setRequest(request);
                // An existing task without its temp file is restarted instead of re-added
                if (!FileUtil.isPathExisting(cacheDir + File.separator + name)) {
                    // Before resuming, a vanished save directory is reset to cacheDir and
                    // recreated, and a recorded file path that no longer exists is cleared.
                    if (!TextUtils.isEmpty(item.getFilePath())
                            && !TextUtils.isEmpty(item.getSaveDir())) {
                        if (!FileUtil.isPathExisting(item.getSaveDir())) {
                            item.setSaveDir(cacheDir);
                        }
                        File file = new File(item.getSaveDir());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if (!TextUtils.isEmpty(item.getFilePath())
                                && !FileUtil.isPathExisting(item.getFilePath())) {
                            item.setFilePath("");
                        }
                    }
                    // Replaces the listeners so the resumed download reports only to this
                    // presenter's okCallback.
                    item.clearListeners();
                    item.addListener(okCallback);
                    manager.getClient().resume(tag);
                    return null;
                }
            }
            if (DebugConfig.debugEnabled) {
                Log.d("ThemePresenterCompl",
                        "DownloadTask request.getBaseUrl()=" + request.getBaseUrl());
            }
            // The new download is enqueued under the temp name, then fetched again so its extra
            // can be set.
            manager.getClient().enqueue(name, tag, request, okCallback);
            item = manager.getTheme(tag);
            String type = "";
            if (item != null) {
                // Trial wins over paid: trial and paid both true give "trial_paid_theme". A free,
                // non-trial item gets no extra and the task returns early.
                if (trial) {
                    type = "trial_paid_theme";
                } else if (paid) {
                    type = "paid_theme";
                } else {
                    return null;
                }
                item.setExtra(type);
            }

            return null;
        }
    }
}
