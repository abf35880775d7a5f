/*
 * Controls an online theme detail screen: it loads a theme's detail JSON, finishes its download,
 * reports install and apply state, and forwards payment and account requests, passing each result
 * to the attached ThemeDetailView. Download listeners registered in the constructor send completed
 * items to onDownloadComplete. That method parses the item's key and hands the file to a
 * background task, which checks its MD5 against the cached detail JSON and turns the ".temp" file
 * into an ".xth" one. The task then notifies the view, a local broadcast and ThemeObserver.
 * onNetworkChanged resolves the downloaded archive's package name off the main thread and then
 * applies the theme. Inherited fields manager, themeNet, netControl and requestId are shared
 * across these paths, and each view call is guarded by a null check on getView().
 */
package app.theme.online;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.apps.ThemeInfo;
import app.apps.ThemeUtils;
import app.json.JsonAnalysis;
import app.recycler2.PreferenceUtils;
import app.resources.ThemeManager;
import app.resources.ThemeServiceManager;
import app.server.ParseCallback;
import app.server.ThemeDataParser;
import app.theme.manager.ThemeObserver;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.HttpUrlUtils;

import account.AccountManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.download.DownloadItem;
import app.download.DownloadListener;
import http.HttpClient;
import app.view.ThemeDetailView;

import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.pay.PayRequestManager;
import com.transsion.theme.pay.ThemePayConfig;
import com.transsion.theme.theme.model.ThemeBean;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @brief 主题在线预览主要逻辑处理控制器
 */
public class OnlineThemeDownloader extends ThemeDetailPresenter {

    /**
     * Last detail JSON received in onProgressUpdate, returned as is by getConfigJson; empty until
     * a non-empty response arrives.
     */
    private String configJson = "";

    /**
     * Sets up the cache directory under the theme dir, creating it first, before registering
     * listeners, so downloads have a place to write.
     */
    public OnlineThemeDownloader(ThemeDetailView view, Context context) {
        super(view, context);
        setFileSuffix(".xth");
        String themeDir = ThemeUtils.getThemeDir(context);
        FileUtil.createDirectory(themeDir);
        setCacheDirectory(themeDir);
        // Two listeners: the main one drives the view, and the fail callback only finishes
        // completed items without telling the view (tellView false).
        registerDownloadListeners();
    }

    private void registerDownloadListeners() {
        setCallback(new DownloadListener() {
            @Override
            public void onComplete(DownloadItem downloadItem) {
                onDownloadComplete(downloadItem, true);
            }

            @Override
            public void onProgress(DownloadItem downloadItem) {
                // Progress is a 0..1 fraction scaled to a whole percent, e.g. 0.427 becomes 42
                // after the int cast truncates.
                int progress = (int) (downloadItem.getProgress() * 100);// 转换为百分比
                int code = downloadItem.getState();
                if (DebugConfig.debugEnabled) {
                    Log.d("NTOnlineCompl", "progress =" + progress);
                }
                if (getView() != null) {
                    getView().updateProgress(progress, code);
                }
            }

            @Override
            public void onError(DownloadItem downloadItem, String errorMsg, Exception ex) {
                // The task is removed, with the true flag, only when the reported progress is
                // above 1.0.
                if (downloadItem.getProgress() > 1.0f) {
                    manager.getClient().removeTask(downloadItem.getId(), true);
                }
                if (DebugConfig.debugEnabled) {
                    Log.d("NTOnlineCompl", "errorMsg =" + errorMsg + "   e=" + ex);
                }
                if (getView() != null) {
                    // Error code 1 is sent for a download that stopped part way (progress strictly
                    // between 0 and 1), and -1 for one that never started or had reached the end.
                    if (downloadItem.getProgress() > 0.0f && downloadItem.getProgress() < 1.0f) {
                        getView().onDownloadError(1);
                    } else {
                        getView().onDownloadError(-1);
                    }// 取消下载加载动画
                }
            }
        });
        setFailCallback(new DownloadListener() {
            @Override
            public void onComplete(DownloadItem downloadItem) {
                onDownloadComplete(downloadItem, false);
            }

            @Override
            public void onError(DownloadItem downloadItem, String errorMsg, Exception ex) {

            }

            @Override
            public void onProgress(DownloadItem downloadItem) {

            }
        });
    }

    /**
     * Needs a non-empty numeric id; Integer.parseInt throws NumberFormatException on any other id.
     * A null item or empty id does nothing.
     */
    private void onDownloadComplete(DownloadItem downloadItem, boolean tellView) {
        if (downloadItem != null) {
            String id = downloadItem.getId();
            Serializable tag = downloadItem.getKey();
            String path = downloadItem.getFilePath();
            if (!TextUtils.isEmpty(id)) {
                // The task is finished in the client before post-processing starts, whatever the
                // file check later decides.
                manager.getClient().finishTask(id);
                boolean paid = false;
                boolean trial = false;
                String name = "";
                // Worked key parse: "paid_theme$Ocean" sets paid, leaves name empty, finds "$" at
                // index 10 and takes "Ocean"; "trial_paid_theme$X" sets both trial and paid; a
                // plain "Ocean" becomes the name itself and skips the "$" lookup.
                if (tag instanceof String) {
                    String curTag = (String) tag;
                    // The trial prefix must be tested first, since "trial_paid_theme" does not
                    // start with "paid_theme" and would otherwise fall into the plain-name branch.
                    if (curTag.startsWith("trial_paid_theme")) {
                        trial = true;
                        paid = true;
                    } else if (curTag.startsWith("paid_theme")) {
                        paid = true;
                    } else {
                        name = curTag;
                    }

                    if (TextUtils.isEmpty(name)) {
                        // index > 0 means a "$" at position 0 yields no name, and a key without
                        // "$" leaves name empty.
                        int index = curTag.indexOf("$");
                        //获取主题名称
                        if (index > 0) {
                            name = curTag.substring(index + 1, curTag.length());
                        }
                    }
                }
                int themeId = Integer.parseInt(id);
                executeDownloadDone(path, themeId, tellView, paid, trial, name);
                Log.d("NTOnlineCompl", "file_path \uff1a " + path + " id : " + themeId + " name : " + name);
            }
        }
    }

    /**
     * Runs the file check and rename on the shared cached thread pool so disk and MD5 work stay
     * off the caller's thread.
     */
    private void executeDownloadDone(final String path, final int id, final boolean tellView, final boolean paid, final boolean trial, final String name) {
        new ThemeDownloadDoneTask(path, id, tellView, paid, trial, name).executeOnExecutor(ThreadUtils.getCachedPool());
    }

    /**
     * doInBackground verifies and renames the file; onPostExecute, on the main thread, reports the
     * outcome.
     */
    private class ThemeDownloadDoneTask extends AsyncTask<Void, Void, Boolean> {
        private String downloadPath;
        private int downloadId;
        private boolean notifyOnDone;
        private boolean copyInsteadOfRename;
        private boolean paid;
        private String themeName;
        private String fileName;

        /**
         * copyInsteadOfRename receives the paid flag and the paid field receives the trial flag;
         * later steps use these fields as stored.
         */
        private ThemeDownloadDoneTask(String path, int id, boolean tellView, boolean paid, boolean trial, String name) {
            this.downloadPath = path;
            this.downloadId = id;
            this.notifyOnDone = tellView;
            this.copyInsteadOfRename = paid;
            this.paid = trial;
            this.themeName = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Key under which the detail JSON for this resource is looked up in the "xConfig"
            // preferences to obtain the expected MD5.
            final String tag = "ThemeDetail" + downloadId;
            boolean success = false;
            if (!TextUtils.isEmpty(downloadPath)) {
                File file = new File(downloadPath);
                if (file.exists()) {
                    success = true;
                    String md5 = "";
                    // Without an app context the JSON and thus the MD5 stay empty, and the file is
                    // accepted without a checksum.
                    String json = HttpClient.getAppContext() != null ? (String) PreferenceUtils.getPreference(HttpClient.getAppContext(), "xConfig", tag, "") : "";
                    if (!TextUtils.isEmpty(json)) {
                        md5 = JsonAnalysis.parseMd5(json);
                    }
                    if (DebugConfig.debugEnabled) {
                        Log.d("NTOnlineCompl", "setThemeDownLoadDone md5=" + md5);
                    }
                    // The checksum is compared only when an MD5 was found; on mismatch the file is
                    // deleted and the task reports failure.
                    if (!TextUtils.isEmpty(md5)) {
                        String fileMd5 = FileUtil.computeMd5(file);
                        if (DebugConfig.debugEnabled) {
                            Log.d("NTOnlineCompl", "setThemeDownLoadDone file_md5=" + fileMd5);
                        }
                        if (!md5.equals(fileMd5)) {
                            // md5不同
                            success = false;
                            file.delete();// 删除此文件
                        }
                    }

                    if (success) {
                        String oldName = downloadPath;
                        // Every ".temp" in the path is replaced, e.g. "/themes/12.temp" becomes
                        // "/themes/12.xth"; this new path is also what the view receives.
                        downloadPath = oldName.replace(".temp", ".xth");
                        File newFile = new File(downloadPath);
                        // When copyInsteadOfRename is set, the file is copied through
                        // FileUtil.copyFileWithPaidHeader and the source is deleted whether or not
                        // the copy succeeded; otherwise a plain rename is used.
                        if (copyInsteadOfRename) {
                            success = FileUtil.copyFileWithPaidHeader(file, newFile);
                            file.delete();
                        } else {
                            if (DebugConfig.debugEnabled) {
                                Log.d("NTOnlineCompl", "old_name formal=" + oldName + "  &&&mPath formal=" + downloadPath);
                            }
                            success = file.renameTo(newFile);
                        }
                        // Only the bare file name is kept, for ThemeObserver.updateFile in
                        // onPostExecute.
                        fileName = newFile.getName();
                    }
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On failure only the view hears about it (error -1); no broadcast is sent and no
            // download is recorded.
            if (success) {
                if (notifyOnDone && getView() != null) {
                    getView().onDownloadDone(paid, downloadPath);
                }
                if (HttpClient.getAppContext() != null) {
                    // Local broadcast carrying the numeric download id and isDownload=true, sent
                    // after ThemeObserver is updated with the new file name.
                    Intent intent = new Intent("com.transsion.theme.broadcast_theme");
                    intent.putExtra("downloadId", downloadId);
                    intent.putExtra("isDownload", true);
                    ThemeObserver.getInstance().updateFile(fileName, true);
                    LocalBroadcastManager.getInstance(HttpClient.getAppContext()).sendBroadcast(intent);
                    if (netControl != null) {
                        netControl.recordDownload(downloadId);
                    }
                    // For the flag held in paid, the resource status is requested with the
                    // signed-in account's open id and this download id.
                    if (paid) {
                        long authorId = AccountManager.getInstance().getProfile().accountOpenId;
                        PayRequestManager.getResourceStatus(authorId, downloadId);
                    }
                }
            } else {
                if (notifyOnDone && getView() != null) {
                    getView().onDownloadError(-1);
                }
            }
        }
    }

    /**
     * Requests detail JSON for resourceId, caches it under getTag() in "xConfig", and shows the
     * parsed ThemeInfo; empty content or a missing context is ignored.
     */
    @Override
    protected void onProgressUpdate(final int resourceId) {
        ParseCallback onParseCallback = new ParseCallback() {
            @Override
            public void onParsed(String content) {
                if (!TextUtils.isEmpty(content) && getContext() != null) {
                    String tag = getTag();
                    if (DebugConfig.debugEnabled) {
                        Log.d("NTOnlineCompl", "loadThemeDetail key=" + tag + " resourceId : " + resourceId + " json : " + content);
                    }
                    String json = (String) PreferenceUtils.getPreference(getContext(), "xConfig", tag, "");
                    ThemeInfo item = JsonAnalysis.parseThemeDetail(content);
                    configJson = content;
                    // The preference is written only when the cached copy is missing or differs,
                    // avoiding a rewrite of identical content.
                    if (TextUtils.isEmpty(json) || !json.equals(content)) {
                        PreferenceUtils.putPreference(getContext(), "xConfig", tag, content);
                    }
                    if (getView() != null) {
                        getView().showThemeDetail(item);
                    }
                }
            }

            // A failed request passes its status code to the view as a detail error.
            @Override
            public void onCount(final int statusCode) {
                if (getView() != null) {
                    getView().onThemeDetailError(statusCode);
                }
            }
        };
        themeNet.querySingleResource(resourceId, requestId, onParseCallback);
    }

    /**
     * Reports one state to the view: 1 if the item is in the manager with state 3 or its temp file
     * exists (returning early), otherwise 3 when the theme is applied, else 2 if it is absent and
     * 0 if present.
     */
    @Override
    protected void onDownloadResult(final int downloadId, boolean paid, boolean vip, boolean online, String pkgName) {
        DownloadItem downloadItem = manager.getTheme("" + downloadId);
        if (downloadItem != null) {
            // Temp file path in the cache directory; its presence counts the same as a download in
            // state 3.
            String name = getCacheDir() + File.separator + getTempFileName();// 得到保存本地的名字
            if (3 == downloadItem.getState()
                    || FileUtil.isPathExisting(name)) { // 正在下载或者下载完成后没安装
                if (getView() != null) {
                    getView().updateThemeState(1);
                }
                return;
            }
        }
        boolean applied = false;
        int state = -1;
        Log.d("NTOnlineCompl", "themeUuid : " + pkgName);
        // Empty pkgName takes the file path branch: presence is judged by getFilePath(), and
        // applied requires no current global theme plus a using theme whose file name matches.
        if (TextUtils.isEmpty(pkgName)) {
            // 旧版本主题
            if (!FileUtil.isPathExisting(getFilePath())) {
                state = 2;
            } else {
                state = 0;
            }
            TranThemePackageInfo curUsingGlobalTheme = ThemeUtils.getCurrentGlobalTheme();
            Log.d("NTOnlineCompl", " curUsingGlobalTheme : " + curUsingGlobalTheme);
            ThemeBean oldCurrTheme;
            // Worked case: file exists (state 0), no global theme, using theme path
            // ".../Ocean.xth" and file name "Ocean.xth" match, so applied is true and the view
            // gets 3.
            if (curUsingGlobalTheme == null
                    && (oldCurrTheme = ThemeServiceManager.getInstance().getUsingThemeInfo(getContext())) != null
                    && !TextUtils.isEmpty(oldCurrTheme.getPath())
                    && FileUtil.getFileName(oldCurrTheme.getPath()).equals(ThemeUtils.getFileName(getFilePath()))) {
                applied = true;
            }
            Log.d("NTOnlineCompl", "old theme state : " + (applied ? 3 : state));
        } else {
            // With a package name, presence comes from the global theme service's package info and
            // applied means the current global theme id equals pkgName.
            GlobalThemeServiceManager gm = GlobalThemeServiceManager.getInstance();
            TranThemePackageInfo themePackageInfo = gm.getPackageInfo(getContext(), pkgName);
            Log.d("NTOnlineCompl", "themePackageInfo : " + themePackageInfo);
            if (themePackageInfo == null) {
                state = 2;
            } else {
                state = 0;
            }
            TranThemePackageInfo curUsingGlobalTheme = ThemeUtils.getCurrentGlobalTheme();
            if (curUsingGlobalTheme != null && !TextUtils.isEmpty(pkgName) && pkgName.equals(curUsingGlobalTheme.id)) {
                applied = true;
            }
            Log.d("NTOnlineCompl", "new theme state : " + (applied ? 3 : state));
        }
        if (getView() != null) {
            getView().updateThemeState(applied ? 3 : state);
        }
    }

    /**
     * Cancels pending single-resource and search requests, each keyed by its URL plus requestId,
     * then drops themeNet.
     */
    @Override
    protected void onLoad() {
        if (themeNet != null) {
            themeNet.cancelRequests(HttpUrlUtils.getSingleResourceUrl() + requestId);
            themeNet.cancelRequests(HttpUrlUtils.getSearchResourceUrl() + requestId);
            themeNet = null;
        }
    }

    public String getConfigJson() {
        return configJson;
    }

    /**
     * Queries an order's result and passes the parsed status to onPayResult; a failed request
     * reports -2.
     */
    public void payForTheme(long pId, int pSort, String openId) {
        PayRequestManager.getPayResult(pId, pSort, openId, new ParseCallback() {
            @Override
            public void onParsed(String content) {
                if (getView() != null) {
                    int state = ThemePayConfig.parseOrderStatus(content);
                    getView().onPayResult(state);
                }
            }

            @Override
            public void onCount(int statusCode) {
                int state = -2;
                if (getView() != null) {
                    getView().onPayResult(state);
                }
            }
        });
    }

    /**
     * Creates a pay order for the resource id as a string; the view receives the parsed order
     * number, or an empty string when the request fails.
     */
    public void purchaseTheme(long resId, String authorId, int productType, String description, float pPrice, String pCurrencyCode) {
        ParseCallback purchaseCallback = new ParseCallback() {
            @Override
            public void onParsed(String content) {
                if (getView() != null) {
                    String orderNo = ThemePayConfig.parseOrderNo(content);
                    getView().onOrderCreated(orderNo);
                }
            }

            @Override
            public void onCount(int statusCode) {
                String orderNo = "";
                if (getView() != null) {
                    getView().onOrderCreated(orderNo);
                }
            }
        };
        String resourceId = "" + resId;
        PayRequestManager.getPayOrder(resourceId, authorId, productType, description, pPrice, pCurrencyCode, purchaseCallback);
    }

    /**
     * Same query as payForTheme but reports through onPayResultChecked, again -2 on failure.
     */
    public void checkPayResult(long pId, int pSort, String openId) {
        PayRequestManager.getPayResult(pId, pSort, openId, new ParseCallback() {
            @Override
            public void onParsed(String content) {
                if (getView() != null) {
                    int state = ThemePayConfig.parseOrderStatus(content);
                    getView().onPayResultChecked(state);
                }
            }

            @Override
            public void onCount(int statusCode) {
                int state = -2;
                if (getView() != null) {
                    getView().onPayResultChecked(state);
                }
            }
        });
    }

    /**
     * @brief 获取Coin账户余额
     */
    public void fetchCoinBalance() {
        // The response of getServerTime is parsed as a long and shown as the coin balance; a
        // failed request shows 0.
        PayRequestManager.getServerTime(new ParseCallback() {
            @Override
            public void onParsed(String content) {
                ThemeDetailView view = getView();
                if (view != null) {
                    view.showCoinBalance(JsonAnalysis.parseDataLong(content));
                }
            }

            @Override
            public void onCount(int statusCode) {
                ThemeDetailView view = getView();
                if (view != null) {
                    view.showCoinBalance(0L);
                }
            }
        });
    }

    /**
     * The trial list is fetched for the signed-in account's open id from AccountManager; the
     * authorId argument is not used in the request.
     */
    public void fetchAccountInfo(long authorId) {
        ParseCallback accountInfoCallback = new ParseCallback() {
            @Override
            public void onParsed(String content) {
                if (getView() != null) {
                    int status = JsonAnalysis.parseStatus(content);
                    // Content reaches the view only when its parsed status is 200; any other
                    // status, like a failed request, yields an empty string.
                    String dataJson = (status != 200) ? "" : content;
                    getView().showAccountInfo(dataJson);
                }
            }

            @Override
            public void onCount(int statusCode) {
                if (getView() != null) {
                    getView().showAccountInfo("");
                }
            }
        };
        long openId = AccountManager.getInstance().getProfile().accountOpenId;
        PayRequestManager.getUserTrialList(openId, accountInfoCallback);
    }

    /**
     * @brief 暂停主题下载任务
     */
    public void pauseDownload(String tag) {
        // Does nothing without a manager; otherwise the item, if found, is set to state 2 and the
        // client is refreshed even when no item matched.
        if (manager != null) {
            DownloadItem item = manager.getTheme(tag);
            if (item != null) {
                item.setState(2);
            }
            manager.getClient().refresh();
        }
    }

    /**
     * Cancels every outstanding request in PayRequestManager, not only those made here.
     */
    public void clearPayState() {
        PayRequestManager.cancelAllRequests();
    }

    /**
     * The view gets onOrderSubmitted on both success and failure, so it cannot tell the two apart.
     */
    public void submitOrder(String orderNo, int resultStatus) {
        PayRequestManager.updatePayOrder(orderNo, resultStatus, new ParseCallback() {
            @Override
            public void onParsed(String content) {
                if (getView() != null) {
                    getView().onOrderSubmitted();
                }
            }

            @Override
            public void onCount(int statusCode) {
                if (getView() != null) {
                    getView().onOrderSubmitted();
                }
            }
        });
    }

    /**
     * Search results for the first load; the server page is page + 1, so page 0 asks for page 1,
     * and results are merged with localCaches by ThemeDataParser.
     */
    @Override
    public void showList(final String keyword, final ArrayList localCaches, final int page) {
        ParseCallback onParse = new ParseCallback() {
            @Override
            public void onParsed(String content) {
                ArrayList datas = new ThemeDataParser().parseCustomThemes(content, localCaches, page, false);
                if (getView() != null) {
                    getView().onListLoaded(datas);
                }
            }

            @Override
            public void onCount(int statusCode) {

            }
        };
        // A failed search leaves the view untouched because onCount is empty.
        themeNet.querySearchResources(keyword, "theme", 1, page + 1, requestId, onParse);
    }

    /**
     * Same search as showList but appends; the requested server page is page * 2 + 1, e.g. page 2
     * asks for page 5.
     */
    @Override
    public void appendList(final String keyword, final ArrayList localCaches, final int page) {
        ParseCallback onParse = new ParseCallback() {
            @Override
            public void onParsed(String content) {
                ArrayList datas = new ThemeDataParser().parseCustomThemes(content, localCaches, page, true);
                if (getView() != null) {
                    getView().onListAppended(datas);
                }
            }

            @Override
            public void onCount(int statusCode) {

            }
        };
        themeNet.querySearchResources(keyword, "theme", 1, page * 2 + 1, requestId, onParse);
    }

    /**
     * If the downloaded file is missing the view gets error 5 and nothing else runs; otherwise
     * package resolution and apply happen in ThemeResolveTask.
     */
    @Override
    protected void onNetworkChanged(boolean applied) {
        String filePath = getFilePath();
        if (!FileUtil.isPathExisting(filePath)) {
            // 如果主题不存在，则提示重新下载
            if (getView() != null) {
                getView().onApplyFailed(5);
            }
            return;
        }
        new ThemeResolveTask(this, filePath, applied).executeOnExecutor(ThreadUtils.getCachedPool());
    }

    /**
     * Static, holding the presenter only through a WeakReference, so a pending task does not keep
     * the presenter and its view alive.
     */
    private static class ThemeResolveTask extends AsyncTask<Void, Void, String> {

        private WeakReference<OnlineThemeDownloader> presenterRef;
        private String filePath;
        private String resolvedPath;
        private boolean trial;

        private ThemeResolveTask(OnlineThemeDownloader presenter, String path, boolean applied) {
            this.presenterRef = new WeakReference<>(presenter);
            this.filePath = path;
            this.trial = applied;
        }

        /**
         * Returns null when the presenter has been collected, which makes both phases skip their
         * work.
         */
        private OnlineThemeDownloader getPresenter() {
            return presenterRef != null ? presenterRef.get() : null;
        }

        @Override
        protected String doInBackground(Void... voids) {
            OnlineThemeDownloader presenter = getPresenter();
            String pkgName = null;
            if (presenter != null) {
                Log.d("NTOnlineCompl", "doInBackground: mFilePath = " + filePath);
                // Paid theme files are resolved through their decrypted path; the package name and
                // the path later applied both come from that file.
                if (FileUtil.isPaidTheme(new File(filePath))) {
                    String path = ThemeUtils.getDecryptedThemePath(filePath);
                    pkgName = AppEnvironment.getArchivePackageName(presenter.getContext(), path);
                    resolvedPath = path;
                    Log.d("NTOnlineCompl", "doInBackground: path = " + path + ", pkgName = " + pkgName);
                } else {
                    pkgName = AppEnvironment.getArchivePackageName(presenter.getContext(), filePath);
                    resolvedPath = filePath;
                    Log.d("NTOnlineCompl", "doInBackground: pkgName = " + pkgName);
                }
            }
            Log.d("NTOnlineCompl", "doInBackground: mFilePath = " + filePath + ", mFinalPath = " + resolvedPath);
            // With no package name, both the original and the resolved file are deleted. Nothing
            // is deleted when the presenter is already gone.
            if (presenter != null && TextUtils.isEmpty(pkgName)) {
                // 删除主题文件
                FileUtil.deleteFile(filePath);
                FileUtil.deleteFile(resolvedPath);
            }
            return pkgName;
        }

        /**
         * Empty package name means the file was unusable, so the view gets error 4; otherwise the
         * resolved path is applied with the presenter's theme id.
         */
        @Override
        protected void onPostExecute(String pagName) {
            OnlineThemeDownloader presenter = getPresenter();
            if (presenter != null) {
                if (TextUtils.isEmpty(pagName)) {
                    // 如果主题不存在，则提示重新下载
                    if (presenter.getView() != null) {
                        presenter.getView().onApplyFailed(4);
                    }
                    return;
                } else {
                    Log.d("NTOnlineCompl", "onPostExecute: themeId = " + presenter.getThemeId() + ", mFilePath = " + filePath + ", FinalPath = " + resolvedPath + ", pagName = " + pagName
                            + ", fileName = " + ThemeUtils.getFileName(resolvedPath) + ", mTrial = " + trial);
                    // The trial flag only appears in the log above; the apply call passes false
                    // for both of its boolean arguments.
                    ThemeServiceManager.getInstance().applyTheme(ThemeManager.getContext(), presenter.getThemeId(), resolvedPath, false, false);
                }
            }
        }
    }
}
