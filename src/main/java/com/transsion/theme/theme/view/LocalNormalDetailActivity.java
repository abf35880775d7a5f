/*
 * Shows the detail page for a locally stored theme: preview images in a horizontal list, a title,
 * and one main button whose tag ("apply", "download" or "upgrade") decides what a tap does. Before
 * the views are built, onCreate may rewrite the intent extras from the first running global theme
 * package (type "AOD") or from the installed package on recreation; initViews then reads those
 * extras, works out whether the theme is already applied and labels the button. Previews are
 * attached only through the storage-permission callback set up in setupPresenter. Applying goes
 * through the global theme service when a uuid is known, and otherwise through ThemeServiceManager
 * with the theme file path. Downloads are driven by OnlineThemeDownloader, whose callbacks swap
 * the main button for the progress layout and back.
 */
package com.transsion.theme.theme.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeInfo;
import app.apps.ThemeUtils;
import app.view.ThemeDetailView;
import app.dialog.AppDialog;
import app.dialog.LoadingDialogBuilder;
import org.greenrobot.eventbus.EventBus;
import app.recycler2.BaseThemeActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.PreferenceUtils;
import app.recycler2.ThemeDownloadManager;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;
import app.theme.online.OnlineThemeDownloader;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ThemeUtilities;
import app.weekly.PreviewAdapter;

import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemeFilesProvider;
import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.theme.model.ThemeBean;

import permission.ThemePermissionHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalNormalDetailActivity extends BaseThemeActivity implements ThemeDetailView {
    private static final String LOG_TAG = "LocalNormalDetailActivity";
    /**
     * Read from the "isPremium" extra; when the uuid's package is not installed, it turns the main
     * button into "download".
     */
    private boolean mIsPremium = false;
    /**
     * Waterfall edge size, used as horizontal padding on the preview list and the title.
     */
    private int mEdgeSize;
    private PreviewAdapter mPreviewAdapter;
    /**
     * Lock-screen previews followed by home previews; this combined list is handed to the adapter.
     */
    private ArrayList<String> mCurrentPreview = new ArrayList();
    private RecyclerView mPreviewRecycler;
    /**
     * Replaced by the intent's list in readIntentExtras, so it is null when that extra is absent;
     * loadPreviewsFromPackage clears it and keeps one path.
     */
    private ArrayList<String> mPreviewPaths = new ArrayList();
    private ArrayList<String> mLockPreviewPaths = new ArrayList();
    /**
     * The most recent loading dialog; every apply path replaces it, and the apply callbacks and
     * onDestroy dismiss it.
     */
    private AppDialog mWaitDialog;
    private ThemePermissionHelper mPermissionHelper;
    /**
     * Theme file path from "normalThemePath"; used when there is no uuid, for installing a missing
     * package, and for file-name matching against the theme in use.
     */
    private String mPath;
    /**
     * A non-empty uuid sends applyTheme down the global theme service path instead of the file
     * path.
     */
    private String mThemeUuid;
    private ArrayList<String> mPreviewUrls = new ArrayList();
    /**
     * Formats download progress as a percentage; set up in onCreate according to the locale.
     */
    private NumberFormat mPercentFormat;
    private Button mApplyBtn;

    /**
     * Bound to the looper of the thread that creates the activity; it runs the delayed apply steps
     * and the applyDone runnable.
     */
    private final Handler mMainHandler = new Handler(Looper.myLooper());
    private boolean mIsApplied = false;
    private TextView mTitle;
    /**
     * Bound to the download_pause view; the click handler disables it after a tap, and a
     * running-state progress update enables it again.
     */
    private ImageView mDownloadButton;
    /**
     * Bound to the download_resume view; it is disabled when tapped and enabled again on a paused
     * update or when startDownloadFlow fails.
     */
    private ImageView mApplyButton;

    /**
     * Set on every progress update; the install callback uses it to log "download apply" rather
     * than "local apply".
     */
    private boolean mDownloaded = false;
    /**
     * From saved state if present, else from the intent; cleared once a downloaded file is handed
     * to install, so a recreated page no longer offers "upgrade".
     */
    private boolean mIsUpdatable = false;
    private RelativeLayout mInfoLayout;
    private ThemeDownloadManager mDetailHolder;
    private ProgressBar mProgressBar;
    private OnlineThemeDownloader mPresenter;
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Numeric resource id from the "resourceId" extra, 0 if absent; it keys downloads, analytics
     * and the file-path apply call.
     */
    private int mResourceId;

    /**
     * Replaced by the "themeDownloadUrl" extra, which may be null.
     */
    private String mDownloadUrl = "";
    /**
     * Preview aspect values; together with the item height they give the preview item width.
     */
    private int mPreWidth;
    private int mPreHeight;
    private TextView mProgressText;

    private boolean mPageRecreate = false;
    /**
     * From the "themeType" extra; types 4 and 9 get their own checks when deciding whether the
     * theme is applied.
     */
    private int mThemeType = 0;
    private RelativeLayout mProgressLayout;
    /**
     * Id of the installed package for mThemeUuid, or empty; it is saved under the key
     * "mResourceId" and restored in initViews.
     */
    private String mPackageId = "";
    /**
     * True while an upgrade started from the main button is in progress; it is saved so that a
     * recreated page reloads its previews from the installed package.
     */
    private boolean mUpdatePreView = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_local_normal_detail);


        // For type "AOD", the extras are overwritten with the first running global package's
        // previews, name and id. This must happen before initViews, because readIntentExtras reads
        // these same extras.
        String type = getIntent().getStringExtra("type");
        mThemeType = getIntent().getIntExtra("themeType", 0);
        if (!TextUtils.isEmpty(type) && type.equals("AOD")) {
            List<TranThemePackageInfo> themePackages = GlobalThemeServiceManager.getInstance().getCurrentRunningPackageInfoList(this);
            if (!themePackages.isEmpty()) {
                TranThemePackageInfo themePackageInfo = themePackages.get(0);
                if (themePackageInfo != null ) {
                    ArrayList<String> previewPaths = new ArrayList<String>();
                    List<File> previewFiles = TranThemeFilesProvider.getInstance().getThemePreview(themePackageInfo.id);
                    if (previewFiles != null) {
                        for (File file : previewFiles) {
                            previewPaths.add(file.getAbsolutePath());
                        }
                    }
                    ArrayList<String> lockPreviewPaths = new ArrayList<String>();
                    List<File> lockPreviewFiles = TranThemeFilesProvider.getInstance().getThemeLockPreview(themePackageInfo.id);
                    if (lockPreviewFiles != null) {
                        for (File file : lockPreviewFiles) {
                            lockPreviewPaths.add(file.getAbsolutePath());
                        }
                    }
                    getIntent().putStringArrayListExtra("globalThemePreviewPaths", previewPaths);
                    getIntent().putExtra("globalThemeLockPreviewPaths", lockPreviewPaths);
                    getIntent().putExtra("ThemeName", themePackageInfo.getExtra("name"));
                    getIntent().putExtra("themeUuid", themePackageInfo.id);
                }
            }
        }

        // On recreation with a saved uuid, the extras are refreshed from the installed package, so
        // a package updated while the page was gone shows its current previews.
        if (savedInstanceState != null) {
            mPageRecreate = savedInstanceState.getBoolean("isPageRecreate", false);
            mThemeUuid = savedInstanceState.getString("themeUuid", "");
            if (mPageRecreate && !TextUtils.isEmpty(mThemeUuid)) {
                updatePreViewFromPackage();
            }
        }



        // For the fa_IR locale a pattern with a leading percent sign is used, so 45 becomes "%45";
        // other locales use the standard percent format, where 45 becomes "45%". In both cases
        // DecimalFormat multiplies the 0.45 ratio by 100.
        String currentLanguage = Locale.getDefault().toString();
        if (currentLanguage.contains("fa_IR")) {
            mPercentFormat = new DecimalFormat("%##");
        } else {
            mPercentFormat = NumberFormat.getPercentInstance();
        }

        mEdgeSize = ThemeUtilities.getWaterfallEdgeSize(this);
        ThemeUtilities.applyCutoutInsets(this);
        // The presenter reports back to this activity through the ThemeDetailView callbacks, such
        // as updateProgress, onDownloadDone and updateThemeState.
        mPresenter = new OnlineThemeDownloader(this, this);
        mPresenter.setPaid(true);
        mDetailHolder = new ThemeDownloadManager();
        mPermissionHelper = new ThemePermissionHelper();
        // initViews has to come first, because the permission callback registered in
        // setupPresenter uses the adapter and the views it creates.
        initViews(savedInstanceState);
        setupPresenter();
        Log.d("LocalNormalDetailActivity", "mApplyBtn isEnabled =" + mApplyBtn.isEnabled());
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window is not left attached
        // to a finishing activity.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
        super.onDestroy();
        if (mPreviewAdapter != null) {
            mPreviewAdapter.releaseBitmaps();
            mPreviewAdapter = null;
        }
        if (mPreviewRecycler != null) {
            mPreviewRecycler.removeAllViews();
            mPreviewRecycler = null;
        }
        if (mPermissionHelper != null) {
            mPermissionHelper = null;
        }
        // The download is paused by the resource id turned into a string, e.g. 1203 becomes
        // "1203".
        mPresenter.pauseDownload(mResourceId + "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the helper, which owns the callback that shows the previews.
        mPermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void applyTheme() {
        // There are three routes. A non-empty uuid uses the global theme service. Otherwise the
        // file must exist, and then a ".zth" path is applied as a DIY theme while any other path
        // goes through ThemeServiceManager.applyTheme.
        Log.d("LocalNormalDetailActivity", "applyTheme mPath : " + mPath + " mThemeUuid : " + mThemeUuid);
        if(!TextUtils.isEmpty(mThemeUuid) ) {
            Log.d("LocalNormalDetailActivity", "applyTheme ResourceUuid : " + mThemeUuid);

            // An installed package is enabled straight away. Otherwise mPath is installed first,
            // and onInstallResult, run on the UI thread, enables the package if the result is 0.
            // With no package and an empty path nothing happens.
            if (GlobalThemeServiceManager.getInstance().getPackageInfo(this, mThemeUuid) != null) {
                Log.d("LocalNormalDetailActivity", "applyTheme install success");
                installTheme(mThemeUuid);
            } else {
                Log.d("LocalNormalDetailActivity", "applyTheme install failed path : " + mPath);
                if (!TextUtils.isEmpty(mPath)) {
                    GlobalThemeServiceManager.getInstance().install(this, new File(mPath), result -> runOnUiThread(() -> onInstallResult(result)));
                }
            }
            return;
        }

        if (!FileUtil.isPathExisting(mPath)) {
            ToastUtils.showToastDuration(StringRes.file_not_exist);
            return;
        }

        // Closes the wait dialog and marks the theme as applied after the apply call had time to run.
        Runnable applyDone = new Runnable() {
            @Override
            public void run() {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    ToastUtils.showToastDuration(StringRes.apply_success);
                    mIsApplied = true;
                    if (mPreviewAdapter != null) {
                        mPreviewAdapter.setPreviewVisible(mIsApplied);
                    }
                }
            }
        };
        // applyDone fires 1500 ms after the apply call, which itself runs at 1000 ms. It does
        // nothing unless a wait dialog was created.
        mMainHandler.postDelayed(applyDone, 2500);

        // Every running global package is disabled first, so that none of them stays active over
        // the file-based theme.
        if (mPath.endsWith(".zth")) {
            List<TranThemePackageInfo> beforeThemeInfoList = GlobalThemeServiceManager.getInstance().getCurrentRunningPackageInfoList(this);
            if (beforeThemeInfoList != null) {
                for (TranThemePackageInfo info : beforeThemeInfoList) {
                    if (info != null) {
                        GlobalThemeServiceManager.getInstance().disable(this, info.id);
                        Log.d(LOG_TAG, "apply old theme, disable global resource id = " + info.id);
                    }
                }
            }
            if (!isFinishing() && !isDestroyed()) {
                mWaitDialog = new LoadingDialogBuilder(this).setMessage(getResources().getString(StringRes.loading)).show();
            }
            // The 1000 ms delay lets the loading dialog appear before the apply call runs.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThemeServiceManager.getInstance().applyDiyTheme(LocalNormalDetailActivity.this, mPath, false);
                }
            }, 1000);
        } else {
            // An empty cached path cancels the pending applyDone, so no success toast follows the
            // error toast.
            if (TextUtils.isEmpty(mPreviewAdapter.getCachedPath())) {
                mMainHandler.removeCallbacks(applyDone);
                ToastUtils.showToastDuration(StringRes.theme_path_empty);
                return;
            }
            if (!isFinishing() && !isDestroyed()) {
                mWaitDialog = new LoadingDialogBuilder(this).setMessage(getResources().getString(StringRes.loading)).show();
            }
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // In this branch the running global packages are disabled inside the delayed
                    // task, just before the apply call, not at click time.
                    List<TranThemePackageInfo> beforeThemeInfoList = GlobalThemeServiceManager.getInstance().getCurrentRunningPackageInfoList(LocalNormalDetailActivity.this);
                    if (beforeThemeInfoList != null) {
                        for (TranThemePackageInfo info : beforeThemeInfoList) {
                            if (info != null) {
                                GlobalThemeServiceManager.getInstance().disable(LocalNormalDetailActivity.this, info.id);
                                Log.d(LOG_TAG, "apply old theme, disable global resource id = " + info.id);
                            }
                        }
                    }
                    String cachedPath = null;
                    if (mPreviewAdapter != null) {
                        cachedPath = mPreviewAdapter.getLocalPath();
                    }
                    ThemeServiceManager.getInstance().applyTheme(LocalNormalDetailActivity.this, mResourceId, cachedPath, false, false);
                }
            }, 1000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("LocalNormalDetailActivity", "onSaveInstanceState, mIsUpdatable=" + mIsUpdatable);
        // isPageRecreate is always saved as true, so any restored bundle counts as a recreation in
        // onCreate.
        outState.putBoolean("isUpdatable", mIsUpdatable);
        outState.putBoolean("isPageRecreate", true);
        outState.putString("themeUuid", mThemeUuid);
        outState.putString("mResourceId", mPackageId);
        outState.putBoolean("isUpdatePreView", mUpdatePreView);
        super.onSaveInstanceState(outState);
    }

    /**
     * The debounce base class filters out repeated taps; onSafeClick then picks the action by view
     * id.
     */
    private class MyOnClickListener extends DebouncedClickListener {
        @Override
        protected void onSafeClick(View v) {
            int vId = v.getId();
            if (IdRes.btn_apply == vId) {
                // The main button's tag, set by initViews, updateButtonState or showApplyLabel,
                // chooses apply, download or upgrade.
                String currentButtonType = (String) v.getTag();
                onButtonAction(currentButtonType);
            } else if (IdRes.download_pause == vId) {
                // Hands the resource id and url to the presenter, then disables the pause control
                // until a running-state progress update enables it again.
                mPresenter.showSuccess(mResourceId, mDownloadUrl);
                mDownloadButton.setEnabled(false);
            } else if (IdRes.download_resume == vId) {
                // The resume control is disabled before the flow starts; startDownloadFlow enables
                // it again if storage or the network is not available.
                mApplyButton.setEnabled(false);
                startDownloadFlow(true);
            }
        }
    }

    private final DebouncedClickListener clickListener = new MyOnClickListener();
    @Override
    public void showAccountInfo(String filePath) {

    }

    private void onButtonAction(String currentButtonType) {
        // Without storage permission a tap does nothing. The apply branch checks the permission a
        // second time before applying.
        if (mPermissionHelper.hasStoragePermissions(this)) {
            if ("apply".equals(currentButtonType)) {
                if (mPermissionHelper.hasStoragePermissions(this)) {
                    mUpdatePreView = false;
                    applyTheme();
                }
            } else if ("download".equals(currentButtonType)) {
                downloadThemeAgain();
            } else if ("upgrade".equals(currentButtonType)) {
                // The flag is set before the download starts, so that if the page is recreated
                // meanwhile it reloads previews from the updated package.
                mUpdatePreView = true;
                downloadThemeAgain();
                AnalyticsReporter.instance.logDetailClick("update", null, "theme", mResourceId, null, null);

            }
        }
    }

    @Override
    public void onPayResultChecked(int count) {

    }

    @Override
    public void updateProgress(int progress, int state) {
        // Progress and state come straight from the presenter; the UI is updated on whichever
        // thread calls this.
        updateDownloadProgress(progress, state);
    }

    @Override
    public void onDownloadError(int state) {
        Log.d(LOG_TAG, "onDownloadFailed, state = " + state);
        // Failures are moved to the UI thread because onDownloadFailed changes views.
        runOnUiThread(() -> onDownloadFailed(state));
    }

    @Override
    public void onPayResult(int state) {

    }

    @Override
    public void onThemeDetailError(int resourceId) {

    }

    private void downloadTheme() {
        if (DebugConfig.debugEnabled) {
            Log.d("LocalNormalDetailActivity", "mThemeId=" + mResourceId);
        }
        if (mPresenter != null) {
            // Clears the preference stored under the presenter's tag in "xConfig" before the
            // download starts.
            PreferenceUtils.putPreference(this, "xConfig", mPresenter.getTag(), "");
        }
        // Shows 0% in state 2 at once, which swaps the main button for the progress layout with
        // the pause control visible.
        updateDownloadProgress(0, 2);
        mPresenter.updateStatus(mResourceId, mDownloadUrl, false, false);
    }

    private void downloadThemeAgain() {
        // Uses the non-trial route, so the presenter's updateStatus is called after the storage
        // and network checks.
        startDownloadFlow(false);
    }

    private void downloadTrialTheme() {
        // The trial route, reached from the resume control; it calls updateState instead of
        // updateStatus.
        mPresenter.updateState(mResourceId, mDownloadUrl,false,false);
    }

    private void installTheme(String themeUuid) {
        // When storage is short, the error dialog is shown and the activity finishes; no dialog or
        // enable call happens.
        if(!AppEnvironment.hasEnoughStorage()) {
            AppEnvironment.showErrorDialogAndFinish(this);
            return;
        }
        if (!isFinishing() && !isDestroyed()) {
            mWaitDialog = new LoadingDialogBuilder(this).setMessage(getResources().getString(StringRes.loading)).show();
        }
        // After 1000 ms the package is enabled and its wallpaper is applied; both calls take
        // callbacks.
        mMainHandler.postDelayed(new Runnable() {
            // A result of 0 is success. The package version, or 0 if the package info is gone,
            // goes into the apply analytics with "1" or "0", then a toast is shown and the dialog
            // is closed if the activity is still alive.
            private void onInstallThemeCallback(String uuid, int result) {
                Log.d("LocalNormalDetailActivity", "enable onInstallThemeCallback result : " + result);
                int packageVersion = 0;
                if (GlobalThemeServiceManager.getInstance().getPackageInfo(LocalNormalDetailActivity.this, uuid) != null) {
                    packageVersion = GlobalThemeServiceManager.getInstance().getPackageInfo(LocalNormalDetailActivity.this, uuid).version;
                }
                AnalyticsReporter.instance.logApply(mResourceId, "theme", null,
                        mDownloaded ? "download apply" : "local apply", packageVersion, result == 0 ? "1" : "0", result);

                ToastUtils.showToastRes(result == 0
                        ? StringRes.apply_success
                        : StringRes.apply_failed);
                if (mWaitDialog != null && mWaitDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                    mWaitDialog.dismiss();
                }

            }

            private static void onApplyWallpaperCallback(int result) {
                Log.d("LocalNormalDetailActivity", "applyWallpaper onInstallThemeCallback result + " + result);
            }

            @Override
            public void run() {
                GlobalThemeServiceManager.getInstance().enable(LocalNormalDetailActivity.this, themeUuid, result -> onInstallThemeCallback(themeUuid, result));
                GlobalThemeServiceManager.getInstance().applyWallpaper(LocalNormalDetailActivity.this, themeUuid, false, result -> onApplyWallpaperCallback(result));
            }
        }, 1000);
    }

    private void readIntentExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mIsPremium = intent.getBooleanExtra("isPremium", false);
        // Each of these list extras may be missing, which leaves the matching field null; later
        // code checks for null before using them.
        mPreviewUrls = intent.getStringArrayListExtra("globalThemePreviewUrls");
        mPath = intent.getStringExtra("normalThemePath");
        mPreviewPaths = intent.getStringArrayListExtra("globalThemePreviewPaths");
        mLockPreviewPaths = intent.getStringArrayListExtra("globalThemeLockPreviewPaths");
        mThemeUuid = intent.getStringExtra("themeUuid");


        // Saved state wins over the intent, so an upgrade that finished before recreation
        // (mIsUpdatable cleared) is not offered again.
        if(savedInstanceState != null) {
            mIsUpdatable = savedInstanceState.getBoolean("isUpdatable", false);
            Log.d(LOG_TAG, "getPathFromIntent, mIsUpdatable from savedInstance =" + mIsUpdatable);
        } else {
            mIsUpdatable = intent.getBooleanExtra("isUpdatable", false);
            Log.d(LOG_TAG, "getPathFromIntent, mIsUpdatable from intent =" + mIsUpdatable);
        }
        mDownloadUrl = intent.getStringExtra("themeDownloadUrl");


        String preview = "";

        // The home preview is preferred, then the lock preview; only a home preview is decoded to
        // get its size.
        if (mPreviewPaths != null && !mPreviewPaths.isEmpty()) {
            preview = mPreviewPaths.get(0);
        } else if (mLockPreviewPaths != null && !mLockPreviewPaths.isEmpty()) {
            preview = mLockPreviewPaths.get(0);
        }

        // Falls back to a 9:16 aspect ratio when no preview bitmap can be read.
        int defaultPreviewWidth = 9;
        int defaultPreviewHeight = 16;
        if (!TextUtils.isEmpty(preview) && mPreviewPaths != null && !mPreviewPaths.isEmpty()) {
            // Decodes the full bitmap only to read its size. For example, a 1080x2340 image makes
            // the default 1080:2340.
            Bitmap previewBitmap = BitmapFactory.decodeFile(mPreviewPaths.get(0));
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                defaultPreviewWidth = previewBitmap.getWidth();
                defaultPreviewHeight = previewBitmap.getHeight();
            }
        }

        // Explicit PreWidth and PreHeight extras override the decoded size; a zero in either one
        // falls back to the default pair, so the later division never divides by zero.
        mPreWidth = intent.getIntExtra("PreWidth", defaultPreviewWidth);
        mPreHeight = intent.getIntExtra("PreHeight", defaultPreviewHeight);
        mResourceId = intent.getIntExtra("resourceId", 0);
        if (mPreWidth == 0 || mPreHeight == 0) {
            mPreWidth = defaultPreviewWidth;
            mPreHeight = defaultPreviewHeight;
        }
        if (DebugConfig.debugEnabled) {
            Log.d(LOG_TAG, "getPathFromIntent, PreWidth=" + mPreWidth + " PreHeight=" + mPreHeight);
        }

        String themeName = intent.getStringExtra("ThemeName");
        boolean isCustomTheme = intent.getBooleanExtra("CustomerDiy", false);
        // The name comes from the extra if given, else from the file path for non-DIY themes; a
        // DIY theme without a name gets an empty title.
        if (!TextUtils.isEmpty(themeName)) {
            this.themeName = themeName;
        } else if (!isCustomTheme) {
            this.themeName = FileUtil.getThemeNameFromPath(mPath);
        } else {
            this.themeName = "";
        }

        mPresenter.showTitle(themeName);
        mPresenter.setProgress(mResourceId);

    }

    /**
     * The parameter hides the field of the same name; callers pass the saved package id.
     */
    private void loadPreviewsFromPackage(String mThemeUuid) {

        // Both lists are cleared and each keeps only the first file the provider returns, so at
        // most one home and one lock preview remain.
        mPreviewPaths.clear();
        mLockPreviewPaths.clear();
        List<File> previewFiles = TranThemeFilesProvider.getInstance().getThemePreview(mThemeUuid);
        if (previewFiles == null || previewFiles.isEmpty()) {
            Log.d(LOG_TAG, "transThemePackage2ThemeBean: " + mThemeUuid + " previewFiles is empty~");
        } else {
            List<String> previewPaths = new ArrayList<>();
            for (File file : previewFiles) {
                previewPaths.add(file.getPath());
            }
            if (!previewPaths.isEmpty()) {
                String previewPath = previewPaths.get(0);
                mPreviewPaths.add(previewPath);
            }
        }

        List<File> lockPreviewFiles = TranThemeFilesProvider.getInstance().getThemeLockPreview(mThemeUuid);
        if (lockPreviewFiles == null || lockPreviewFiles.isEmpty()) {
            Log.d(LOG_TAG, "transThemePackage2ThemeBean: " + mThemeUuid + " lockPreviewFiles is empty~");
        } else {
            List<String> lockPreviewPaths = new ArrayList<>();
            for (File file : lockPreviewFiles) {
                lockPreviewPaths.add(file.getPath());
            }
            if (!lockPreviewPaths.isEmpty()) {
                String lockPreviewPath = lockPreviewPaths.get(0);
                mLockPreviewPaths.add(lockPreviewPath);
            }
        }

    }

    private void initViews(Bundle savedInstanceState) {
        bindIconAndText(DrawableIds.title_icon, StringRes.detail_title);
        adjustTopPadding();
        // The extras must be read before the item width is computed, because that uses mPreWidth
        // and mPreHeight.
        readIntentExtras(savedInstanceState);
        final int itemHeight = getResources().getDimensionPixelSize(DimenRes.preview_item_height);
        mItemHeight = itemHeight;
        // Multiplies before dividing to keep integer precision: a height of 600 at 9:16 gives 5400
        // / 16 = 337.
        mItemWidth = itemHeight * mPreWidth / mPreHeight;

        // mPackageId stays empty unless the uuid's package is installed.
        if (!TextUtils.isEmpty(mThemeUuid)) {
            TranThemePackageInfo info = GlobalThemeServiceManager.getInstance().getPackageInfo(this, mThemeUuid);
            if (info != null) {
                mPackageId = info.id;
            }
        }

        // When a global theme is running, the uuid is compared with the running theme for this
        // type. Type 4 only counts as applied if the AOD is not disabled from the global theme,
        // and type 9 only if the lock wallpaper does not come from another app. Without a global
        // theme, the file names of the theme in use and mPath are compared.
        TranThemePackageInfo info = ThemeUtils.getCurrentGlobalTheme();
        if (info != null) {
            TranThemePackageInfo currentThemeInfo = ThemeUtils.getRunningThemeInfo(mThemeType);
            if (mThemeUuid != null
                    && mThemeType == 4) {
                if (!ThemeUtils.isAodFromGlobalThemeDisabled(this)
                        && currentThemeInfo != null
                        && currentThemeInfo.id != null) {
                    mIsApplied = mThemeUuid.equals(currentThemeInfo.id);
                } else {
                    mIsApplied = false;
                }
            } else if (mThemeUuid != null
                    && mThemeType == 9) {
                if (!ThemeUtils.isLockWallpaperFromOtherApp(this)
                        && currentThemeInfo != null
                        && currentThemeInfo.id != null) {
                    mIsApplied = mThemeUuid.equals(currentThemeInfo.id);
                } else {
                    mIsApplied = false;
                }
            } else if (mThemeUuid != null
                    && currentThemeInfo != null
                    && currentThemeInfo.id != null) {
                mIsApplied = mThemeUuid.equals(currentThemeInfo.id);
            }
        } else {
            ThemeBean themeBean = ThemeServiceManager.getInstance().getUsingThemeInfo(this);
            if (themeBean != null) {
                String currentThemeFileName = FileUtil.getFileName(themeBean.getPath());
                String newThemeFileName = FileUtil.getFileName(mPath);
                if (!TextUtils.isEmpty(currentThemeFileName)
                        && !TextUtils.isEmpty(newThemeFileName)) {
                    mIsApplied = currentThemeFileName.equals(newThemeFileName);
                }
            }
        }

        // Lock previews come first, so the combined list starts with lock-screen images.
        mCurrentPreview.clear();
        if (mLockPreviewPaths != null) {
            mCurrentPreview.addAll(mLockPreviewPaths);
        }
        if (mPreviewPaths != null) {
            mCurrentPreview.addAll(mPreviewPaths);
        }
        mPreviewAdapter = new PreviewAdapter(this, mIsApplied, mThemeUuid, mItemWidth, mItemHeight
                , mPath, mPreviewPaths, mLockPreviewPaths, mCurrentPreview, mPreviewUrls, mIsPremium);

        mPreviewRecycler = findViewById(IdRes.preview_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPreviewRecycler.setLayoutManager(layoutManager);

        mApplyBtn = findViewById(IdRes.btn_apply);
        mTitle = findViewById(IdRes.theme_title);
        mInfoLayout = findViewById(IdRes.info_layout);
        mProgressBar = findViewById(IdRes.download_progress);
        mProgressText = findViewById(IdRes.progress_text);
        mProgressLayout = findViewById(IdRes.progress_layout);
        mDownloadButton = findViewById(IdRes.download_pause);
        mApplyButton = findViewById(IdRes.download_resume);

        // True when a uuid is given but its package is not installed on the device.
        boolean isPaidOnline = (mThemeUuid != null && GlobalThemeServiceManager.getInstance().getPackageInfo(this, mThemeUuid) == null);
        // Priority order: upgrade if updatable with a url, then download for a premium theme that
        // is not installed, then apply. The apply label is set explicitly only when this theme
        // matches the current one.
        if (mIsUpdatable && !TextUtils.isEmpty(mDownloadUrl)) {
            mApplyBtn.setTag("upgrade");
            mApplyBtn.setText(StringRes.update);
            mApplyBtn.setEnabled(true);
        } else if (isPaidOnline && mIsPremium) {
            mApplyBtn.setTag("download");
            mApplyBtn.setText(StringRes.download);
            mApplyBtn.setEnabled(true);
        } else {
            mApplyBtn.setTag("apply");
            if (info != null) {
                if (!TextUtils.isEmpty(mThemeUuid) && mThemeUuid.equals(info.id)) {
                    showApplyLabel();
                }
            } else {
                ThemeBean themeBean = ThemeServiceManager.getInstance().getUsingThemeInfo(LocalNormalDetailActivity.this);
                if (themeBean != null && !TextUtils.isEmpty(themeBean.getPath())
                        && FileUtil.getFileName(themeBean.getPath()).equals(ThemeUtils.getFileName(mPath))) {
                    showApplyLabel();
                }
            }
        }

        // Restores the upgrade flag and package id. If an upgrade was in flight, the previews are
        // reloaded from the package and the flag is cleared in the bundle.
        if (savedInstanceState != null) {
            mUpdatePreView = savedInstanceState.getBoolean("isUpdatePreView", false);

            mPackageId = savedInstanceState.getString("mResourceId", "");
            if (!TextUtils.isEmpty(mPackageId) && mUpdatePreView) {
                savedInstanceState.putBoolean("isUpdatePreView",false);
                loadPreviewsFromPackage(mPackageId);
            }

        }

        iconView.setOnClickListener(backClickListener);
        // All three buttons share one debounced listener, which dispatches on the view id.
        mApplyBtn.setOnClickListener(clickListener);
        mDownloadButton.setOnClickListener(clickListener);
        mApplyButton.setOnClickListener(clickListener);
        ThemeUtilities.addHorizontalPadding(mPreviewRecycler, mEdgeSize);
        ThemeUtilities.addHorizontalPadding(mTitle, mEdgeSize);
    }

    private void setupPresenter() {
        // The preview is shown from the permission callback. If permission is already held, it
        // runs at once; otherwise it waits for the helper.
        mPermissionHelper.setCallback(() -> showPreview());
        if (mPermissionHelper.hasStoragePermissions(this)) {
            mPermissionHelper.notifyCallback();
        }
        ThemeUtilities.updateNavBarVisibility(findViewById(IdRes.content_root),this);
    }

    @Override
    public void onPraiseResult(String path, int state) {

    }

    @Override
    public void onApplyFailed(int position) {

    }

    @Override
    public void showCoinBalance(long size) {

    }

    @Override
    public void onPraiseRecordResult(String path, int position) {

    }

    @Override
    public void onListLoaded(ArrayList list) {

    }

    private void showPreview() {
        // An empty name hides the title view instead of showing a blank line.
        if (TextUtils.isEmpty(themeName)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(this.themeName);
        }
        mInfoLayout.setVisibility(View.VISIBLE);
        // The adapter is attached only here, so no previews appear until the storage-permission
        // callback runs.
        mPreviewRecycler.setAdapter(mPreviewAdapter);
    }

    @Override
    public void onListAppended(ArrayList list) {

    }

    private void onInstallResult(int result) {
        // 0 means the install from mPath succeeded, so the now-installed package is enabled; any
        // other code only shows a toast.
        if (result == 0) {
            installTheme(mThemeUuid);
        } else {
            ToastUtils.showToastRes(StringRes.apply_failed);
        }
    }

    private String themeName;

    private void onDownloadFailed(int state) {
        // State 1 is treated as a network failure and offers a retry. Any other state resets the
        // button to download and logs a failed update.
        if (state == 1) {
            updateButtonState(1);
            ToastUtils.showToastDuration(StringRes.download_failed_network);
        } else {
            updateButtonState(2);
            ToastUtils.showToastDuration(StringRes.download_failed);
            AnalyticsReporter.instance.logDetailDownloadResult(mResourceId, "theme", null, "0", 1, "update");
        }
    }

    @Override
    public void showThemeDetail(ThemeInfo themeBean) {
    }

    private void startDownloadFlow(boolean isTrial) {
        if (!AppEnvironment.hasEnoughStorage()) {
            AppEnvironment.showErrorDialogAndFinish(this);
            // startDownloadFlow can be reached after the resume control was disabled by a tap, so
            // each early return enables it again.
            if (!mApplyButton.isEnabled()) {
                mApplyButton.setEnabled(true);
            }
            return;
        }
        if(!AppEnvironment.isNetworkConnected(this)) {
            ToastUtils.showToastDuration(StringRes.network_unavailable);
            if (!mApplyButton.isEnabled()) {
                mApplyButton.setEnabled(true);
            }
            return;
        }
        if (isTrial) {
            downloadTrialTheme();
        } else {
            downloadTheme();
        }
    }

    private void updateButtonState(int state) {
        Log.d(LOG_TAG, "resetDownloadedView, state = " + state);
        if (DebugConfig.debugEnabled) {
            Log.d(LOG_TAG, "state=" + state);
        }
        // Every state brings back the main button and hides the progress layout and both download
        // controls.
        mApplyBtn.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.INVISIBLE);
        mDownloadButton.setVisibility(View.INVISIBLE);
        mApplyButton.setVisibility(View.INVISIBLE);
        // States 0 and 3 give an apply button. State 1 keeps the "upgrade" tag with retry text and
        // the current background. Any other state gives an "upgrade" tag with download text, so a
        // tap downloads again through the upgrade branch.
        if (state == 3 || state == 0) {
            mApplyBtn.setBackground(getResources().getDrawable(DrawableIds.apply_button_bg));
            mApplyBtn.setEnabled(true);
            mApplyBtn.setTag("apply");
            mApplyBtn.setText(getResources().getString(StringRes.apply));
        } else if (state == 1) {
            mApplyBtn.setEnabled(true);
            mApplyBtn.setTag("upgrade");
            mApplyBtn.setText(getResources().getString(StringRes.download_retry));
        } else {
            mApplyBtn.setEnabled(true);
            mApplyBtn.setBackground(getResources().getDrawable(DrawableIds.apply_button_bg));
            mApplyBtn.setTag("upgrade");
            mApplyBtn.setText(getResources().getString(StringRes.download));
        }
    }

    private void updateDownloadProgress(int progress, int state) {
        Log.d(LOG_TAG, "updateDownloadProgress, progress = " + progress + " state = " + state);
        // Negative progress is clamped to 0. Progress is on a 0-100 scale, so 37 is shown as 0.37,
        // i.e. "37%".
        if (progress < 0) {
            progress = 0;
        }
        if (mApplyBtn.getVisibility() != View.GONE) {
            mApplyBtn.setVisibility(View.GONE);
        }
        if (mProgressLayout.getVisibility() != View.VISIBLE) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        mProgressBar.setMax(100);
        mProgressBar.setProgress(progress);
        mProgressText.setText(mPercentFormat.format(((double)progress) / 100));
        // State 3 (paused) replaces the percentage with the paused text and shows the resume
        // control. State 2 (running) shows and enables the pause control. Other states only update
        // the bar and the text.
        if (state == 3) {
            mProgressText.setText(getResources().getText(StringRes.download_paused));
            mDownloadButton.setVisibility(View.INVISIBLE);
            mApplyButton.setVisibility(View.VISIBLE);
            mApplyButton.setEnabled(true);
        } else if (state == 2) {
            if (mDownloadButton.getVisibility() != View.VISIBLE) {
                mDownloadButton.setVisibility(View.VISIBLE);
            }
            if (mApplyButton.getVisibility() == View.VISIBLE) {
                mApplyButton.setVisibility(View.INVISIBLE);
            }
            if (!mDownloadButton.isEnabled()) {
                mDownloadButton.setEnabled(true);
            }
        }
        // Set even for the initial 0% update from downloadTheme, so any started download counts as
        // downloaded for analytics.
        mDownloaded = true;
    }

    private void showApplyLabel() {
        // Does nothing until the button has been bound in initViews.
        if (mApplyBtn != null) {
            mApplyBtn.setText(StringRes.apply);
            mApplyBtn.setEnabled(true);
            mApplyBtn.setTag("apply");
        }
    }

    private void resetToApplyState() {
        // State 0 gives an apply button with the apply background.
        updateButtonState(0);
    }

    @Override
    public void onOrderSubmitted() {

    }

    @Override
    public void onDownloadDone(boolean trial, String path) {
        Log.d(LOG_TAG, "onDownloadFinished, trial = " + trial);
        // Only the button reset is moved to the UI thread; the install below starts on the calling
        // thread.
        runOnUiThread(() -> {
            resetToApplyState();
        });
        if (!TextUtils.isEmpty(path)) {
            Log.d(LOG_TAG, "onDownloadFinished path : " + path + " resourceUuid : " + mThemeUuid);
            File file = new File(path);
            if (file.exists()) {
                // Installs the downloaded file and clears mIsUpdatable, so saved state and later
                // button updates no longer offer the upgrade.
                GlobalThemeServiceManager.getInstance().install(this, file, result -> onInstallFinished(result));
                mIsUpdatable = false;
            } else {
                Log.e(LOG_TAG, "onDownloadFinished, file not exist");
            }
        }
    }

    private void onInstallFinished(int resultCode) {
        // Posts a "refresh" event on the default EventBus, then logs the update result with 1 for
        // code 0 and 0 for any other code.
        EventBus.getDefault().post("refresh");
        Log.d(LOG_TAG, "onDownloadFinished, resourceUuid = " + mThemeUuid + " install result : " + resultCode);
        AnalyticsReporter.instance.logDetailDownloadResult(mResourceId, "theme", null, resultCode == 0 ? "1" : "0", resultCode, "update");
    }

    private void updatePreViewFromPackage() {
        // Does the same as the AOD block in onCreate but for the saved uuid: it rewrites the
        // extras that readIntentExtras reads afterwards. It only logs when the package is not
        // installed.
        TranThemePackageInfo info = GlobalThemeServiceManager.getInstance().getPackageInfo(this, mThemeUuid);
        if (info != null && info.id != null) {

            ArrayList<String> previewPaths = new ArrayList<>();
            List<File> previewFiles = TranThemeFilesProvider.getInstance().getThemePreview(info.id);
            if (previewFiles != null) {
                for (File file : previewFiles) {
                    previewPaths.add(file.getAbsolutePath());
                }

            }

            ArrayList<String> lockPreviewPaths = new ArrayList<>();
            List<File> lockPreviewFiles = TranThemeFilesProvider.getInstance().getThemeLockPreview(info.id);
            if (lockPreviewFiles != null) {
                for (File file : lockPreviewFiles) {
                    lockPreviewPaths.add(file.getAbsolutePath());
                }
            }

            getIntent().putStringArrayListExtra("globalThemePreviewPaths", previewPaths);
            getIntent().putExtra("globalThemeLockPreviewPaths", lockPreviewPaths);
            getIntent().putExtra("ThemeName", info.getExtra("name"));
            getIntent().putExtra("themeUuid", info.id);
        } else {
            Log.e(LOG_TAG, "updatePreView: error with currentThemeBean is null");
        }
    }

    @Override
    public void updateThemeState(int state) {
        Log.d(LOG_TAG, "onGetFileName, state = " + state);
        // Maps the presenter's state straight onto the main button, using the states described at
        // updateButtonState.
        updateButtonState(state);
    }

    @Override
    public void onOrderCreated(String message) {

    }
}
