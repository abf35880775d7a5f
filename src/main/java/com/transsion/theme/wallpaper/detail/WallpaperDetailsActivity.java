/*
 * Shows one wallpaper in full-screen preview, drives its download, apply or select action, and
 * lists related wallpapers in a grid below it. A wallpaper arrives either from a deep-link URI
 * parsed in handleIntent or from a sticky MessageEvent delivered through EventBus to Event. Both
 * paths store the WallpaperBean and the event, and pass the event to presenter.forwardMessage; the
 * screen draws the preview in onMessageReceived, one of the WallpaperDetailCallback methods. The
 * action button's tag ("download", "apply" or "select") decides what a click does, and download
 * progress, failure and completion callbacks move the controls between idle, downloading and
 * cancelled states. On finish, the list position last shown is posted back as a scroll event
 * picked by parentName.
 */
package com.transsion.theme.wallpaper.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import app.analytics.AnalyticsReporter;
import app.apps.ThemeUtils;
import app.base2.BaseActivity;
import app.dialog.AppDialog;
import app.dialog.LoadingDialogBuilder;
import permission.ThemePermissionHelper;
import app.recycler2.ThemeDialog;
import app.recycler2.ToastUtils;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.thread.ActivityStack;
import app.wallpaper.ui.WallpaperSetter;
import wallpaper.download.WallpaperDetailCallback;
import wallpaper.download.WallpaperDetailsPresenter;
import wallpaper.topic.WallpaperGridAdapter;
import setting.WallpaperSettingManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;
import com.transsion.theme.wallpaper.model.WallpaperModel;

import account.AccountManager;
import image.ImageLoader;
import event.AllScrollEvent;
import event.PositionEvent;
import event.ScrollEvent;
import event.SortScrollEvent;
import event.TopicScrollEvent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter-backed screen that also listens to WallpaperSettingManager, so it can show a blocking
 * "setting wallpaper" dialog while it is resumed.
 */
public class WallpaperDetailsActivity extends BaseActivity<WallpaperDetailsPresenter>
    implements WallpaperDetailCallback, WallpaperSettingManager.Listener {
    private static final String TAG = "WpDetails";
    /**
     * Request and result codes shared with WallpaperScrollDetailActivity; onActivityResult acts
     * only when both match.
     */
    private static final int REQUEST_CODE_SCROLL = 1001;
    private static final int RESULT_SCROLL_DETAIL = 1002;
    private ImageView previewImage;            // 预览图
    private Button actionButton;
    private ThemeDialog optionsDialog;
    private WallpaperBean wallpaperBean;
    private ThemePermissionHelper permissionHelper;
    /**
     * True once a download has been started; preview taps and action-button clicks are ignored
     * while it is set, and setBusy(false) on failure or completion clears it.
     */
    private boolean busy;
    /**
     * Taken from the MessageEvent; "diyWpReplace" or "diyThemeActivity" turns a cached wallpaper's
     * button into select mode, and an empty value allows the related-list fetch.
     */
    private String comeFrom;
    /**
     * Position at which the MessageEvent arrived; finish posts a scroll event only when the
     * event's current position differs from it.
     */
    private int lastPosition;
    /**
     * The list and position currently shown; it is shared with the presenter and reposted to the
     * scroll-detail screen.
     */
    private MessageEvent messageEvent;
    private boolean isDeepLink;        // 是否从deeplink启动
    private RecyclerView recyclerView;
    private WallpaperGridAdapter adapter;
    /**
     * Gates the single related-wallpaper fetch in updateRecyclerView; onActivityResult sets it
     * again when the user comes back on a different wallpaper.
     */
    private boolean firstLoad = true;
    /**
     * Decides which scroll event type finish posts to the list screen the user came from.
     */
    private String parentName;
    private ImageLoader imageLoader;
    //控制视图
    private ProgressBar loadingProgress;
    private AppDialog settingDialog;
    private ProgressBar downloadProgress;
    private TextView progressText;
    private ImageView cancelView;
    private ImageView retryView;
    private Group progressGroup;

    /**
     * Id shown when the scroll-detail screen was opened; used as the analytics id when
     * wallpaperBean is null, and to tell whether the user moved to another wallpaper there.
     */
    private int scrollDetailWallpaperId;
    private boolean fromMyEsc;        //是否从myesc启动
    /**
     * Once set, Event ignores sticky MessageEvents, including the one this screen reposts itself
     * before opening scroll detail.
     */
    private boolean isOpeningScrollDetail;
    /**
     * Set in onCreate according to the locale; onDownloadProgress uses it for the progress label.
     */
    private NumberFormat percentFormat;

    /**
     * onSettingWallpaper shows the setting dialog only while this is true.
     */
    private boolean isResumed=false;// 标识当前activity可见

    /**
     * Listens on the local broadcast registered in onCreate; a missing "isDownload" extra counts
     * as true.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.transsion.theme.broadcast_wallpaper".equals(intent.getAction())
                && intent.getBooleanExtra("isDownload", true)) {
                int id = intent.getIntExtra("downloadId", -1);
                // A finished download of the wallpaper on screen is handled like a completed
                // apply: controls reset and the preview is redrawn from the local file.
                if (wallpaperBean != null && id == wallpaperBean.getId()) {
                    onWallpaperApplied(0);
                }
                if(adapter!=null){
                    ArrayList<WallpaperModel> wallpaperModels = adapter.getWallpapers();
                    if(wallpaperModels!=null && !wallpaperModels.isEmpty()){
                        // The whole grid is redrawn for each related item whose id matches the
                        // finished download, so it picks up its new cached state.
                        for(WallpaperModel model:wallpaperModels){
                            if(model.getWallpaperId()==id){
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Restored from saved state after recreation; Event compares it with the incoming wallpaper's
     * URL.
     */
    private String wpUrl;
    /**
     * Copied from the MessageEvent; onBackPressed reads it together with isDeepLink and fromMyEsc.
     */
    private boolean isLocalWp;
    /**
     * When true, finish posts no scroll event back to the list screen.
     */
    private boolean suppressPostEvent=false;

    /**
     * Any exception from dismiss is logged and swallowed; the field is nulled either way, so the
     * next showSettingDialog builds a new dialog.
     */
    private void cancelSettingDialog() {
        try {
            if (settingDialog != null && settingDialog.isShowing()) {
                settingDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "cancelSettingDialog: e = " + e);
        }
        Log.d(TAG, "cancelSettingDialog: cancelSettingDialog ");
        settingDialog = null;
    }

    /**
     * Shows the no-network toast and returns false when there is no connection; callers then stop.
     */
    private boolean checkNetworkAvailable() {
        if (!AppEnvironment.isNetworkConnected(this)) {
            ToastUtils.showToastDuration(StringRes.noNetwork);
            return false;
        }
        return true;
    }

    /**
     * Wraps the single bean in a one-item list at position 0, reusing any existing event, so the
     * deep-link path renders through the same presenter route as list launches; with no bean the
     * screen closes.
     */
    private void loadWallpaper() {
        if (wallpaperBean != null) {
            setPreviewVisible(true);
            ArrayList<WallpaperBean> temp = new ArrayList<>();
            temp.add(wallpaperBean);
            if (messageEvent == null) {
                messageEvent = new MessageEvent();
            }
            messageEvent.setList(temp);
            messageEvent.setPosition(0);
            presenter.forwardMessage(messageEvent);
        } else {
            finish();
        }
    }

    /**
     * On mobile data a confirmation dialog is built whose "yes" label, placed on the negative
     * button, starts the download, while "no" does nothing; on other networks the download starts
     * at once.
     */
    private void startDownload(final WallpaperBean wallpaperBean, final int position) {
        if (AppEnvironment.isMobileConnected(this)) {
            optionsDialog = new ThemeDialog.Builder(this)
                .setTitle(StringRes.mobileDataTitle)
                .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Progress controls are shown and busy is set before the request, so no
                        // second click can start a parallel download.
                        progressGroup.setVisibility(View.VISIBLE);
                        setBusy(true);
                        presenter.restartDownload(wallpaperBean, position);
                    }
                })
                .setPositiveButton(android.R.string.no, null)
                .setMessageRes(StringRes.mobileDataMessage)
                .create();
        } else {
            progressGroup.setVisibility(View.VISIBLE);
            setBusy(true);
            presenter.restartDownload(wallpaperBean, position);
        }
    }

    /**
     * Binds the views and click listeners; must run after setContentView and before handleIntent,
     * which may toggle preview visibility.
     */
    private void initViews() {
        ((ImageView) findViewById(IdRes.backButton)).setOnClickListener(
            this);
        ((ImageView) findViewById(IdRes.scrollDetailButton)).setOnClickListener(this);
        loadingProgress = (ProgressBar) findViewById(IdRes.loadingProgress);
        progressText = (TextView) findViewById(IdRes.progressText);
        progressGroup = (Group) findViewById(IdRes.progressGroup);
        downloadProgress = (ProgressBar) findViewById(IdRes.downloadProgress);
        cancelView = (ImageView) findViewById(IdRes.cancelDownload);
        retryView = (ImageView) findViewById(IdRes.retryDownload);
        actionButton = (Button) findViewById(IdRes.actionButton);
        previewImage = (ImageView) findViewById(IdRes.previewImage);
        actionButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        retryView.setOnClickListener(this);
        // The window is laid out under the status bar (see setFullscreenUi), so the title bar is
        // pushed down by the status bar height to stay tappable.
        View toolbarContainer = findViewById(IdRes.titleBar);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarContainer.getLayoutParams();
        int statusBarHeight = AppEnvironment.getStatusBarHeight();
        params.topMargin = statusBarHeight;
        toolbarContainer.setLayoutParams(params);
        recyclerView = (RecyclerView) findViewById(IdRes.recyclerView);
        // Three-column grid; the header item that onListLoaded inserts at index 0 uses view type 1
        // and spans the full row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 spans the whole row
                if (adapter.getItemViewType(position) == 1) {
                    // Returns the full span count, so a type-1 item fills all three columns alone.
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Reads only the deep-link form of the intent; a launch without a URI leaves the screen
     * waiting for a sticky MessageEvent.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("preScreen");
        // Marks a launch from myesc; onBackPressed then skips opening the main screen.
        if ("pre_myesc".equals(type)) {
            fromMyEsc = true;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "uri.getQuery() =" + uri.getQuery());
            }
            String wpId = uri.getQueryParameter("wpId");
            String wpUrl = uri.getQueryParameter("wpUrl");
            String wpThumbUrl = uri.getQueryParameter("wpThumbnail");
            String wpMd5 = uri.getQueryParameter("wpMd5");
            String tag = uri.getQueryParameter("tag");
            String wpType = uri.getQueryParameter("type");
            String author = uri.getQueryParameter("author");
            // wpId, wpUrl and wpThumbnail are required; an empty wpId passes this check but fails
            // the integer parse below.
            if (wpId == null || TextUtils.isEmpty(wpUrl) || TextUtils.isEmpty(wpThumbUrl)) {
                finish();
                return;
            }
            // Set before the id is parsed; it also keeps onCreate from registering with EventBus
            // and makes Event ignore sticky events, so the URI wallpaper is never replaced.
            isDeepLink = true;

            WallpaperBean wallpaperBean = new WallpaperBean();
            int wpIdInt;
            try {
                wpIdInt = Integer.parseInt(wpId);
            } catch (NumberFormatException e) {
                finish();
                return;
            }
            wallpaperBean.setId(wpIdInt);
            wallpaperBean.setWpUrl(wpUrl);
            wallpaperBean.setThumbnailUrl(wpThumbUrl);
            wallpaperBean.setWpMd5(wpMd5);
            wallpaperBean.setTag(tag);
            wallpaperBean.setType(wpType);
            wallpaperBean.setAuthor(author);
            this.wallpaperBean = wallpaperBean;
            // Without storage permission the preview and title are hidden until the helper's
            // callback loads the wallpaper; onResume also retries once the permission dialog has
            // been accepted.
            if (permissionHelper.ensureStoragePermission(this)) {
                loadWallpaper();
            } else {
                setPreviewVisible(false);
                permissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult() {
                        loadWallpaper();
                    }
                });
            }
        }
    }

    /**
     * Reads the current bean when the net-config check answers, which may be after a later change,
     * and returns silently if none is set.
     */
    private void onDownloadRequested(int position, boolean isNetConfigChecked) {
        final WallpaperBean wallpaperBean = this.wallpaperBean;
        if (wallpaperBean == null) return;
        downloadWallpaper(wallpaperBean, position);
    }

    /**
     * The chosen option index goes to the presenter; for analytics the scroll-detail id stands in
     * when no bean is held.
     */
    private void onWallpaperSetChosen(DialogInterface dialog, int which) {
        presenter.showSetWallpaperDialog(which);
        int appliedId = wallpaperBean != null ? wallpaperBean.getId() : scrollDetailWallpaperId;
        AnalyticsReporter.INSTANCE.logPaperApply(appliedId, "wallpaper", null, null, null, "1", 0);
    }

    @Override
    protected WallpaperDetailsPresenter createPresenter() {
        return new WallpaperDetailsPresenter(this);
    }

    /**
     * The tag set here is what onSingleClick dispatches on: a cached wallpaper gets "apply", or
     * "select" in the DIY flows, and an uncached one always gets "download", with a different
     * label while the presenter reports it as downloading.
     */
    private void updateActionButton() {
        if (wallpaperBean != null) {
            if (ThemeUtils.isWallpaperCached(wallpaperBean.getId())) {
                String tagBtn;
                if ("diyWpReplace".equals(comeFrom) || "diyThemeActivity".equals(comeFrom)) {
                    actionButton.setText(getResources().getText(StringRes.select));
                    tagBtn = "select";
                } else {
                    actionButton.setText(getResources().getText(StringRes.apply));
                    tagBtn = "apply";
                }
                actionButton.setTag(tagBtn);
            } else {
                if (presenter.isDownloading(wallpaperBean.getId())) {
                    actionButton.setTag("download");
                    actionButton.setText(getResources().getString(StringRes.downloadedLabel));
                } else {
                    actionButton.setText(getResources().getText(StringRes.download));
                    actionButton.setTag("download");
                }
            }
        }
        // With no bean the button is still shown, keeping whatever label and tag it had.
        actionButton.setVisibility(View.VISIBLE);   //always show button
    }

    private void setPreviewVisible(boolean visible) {
        previewImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(IdRes.titleBar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * State 0 is idle (button shown, progress hidden), 2 is downloading (progress and cancel
     * shown), and 1 is cancelled (progress kept, retry shown); any other value changes nothing.
     */
    private void setProgressState(int state) {
        switch (state) {
            case 1:
                downloadProgress.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                cancelView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.VISIBLE);
                // Case 1 returns here so it skips the shared retry-hiding step after the switch,
                // which cases 0 and 2 reach through break.
                return;
            case 2:
                downloadProgress.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                break;
            case 0:
                downloadProgress.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.INVISIBLE);
                break;
            default:
                return;
        }
        retryView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the busy flag; the loading spinner is hidden whichever value is passed.
     */
    private void setBusy(boolean show) {
        busy = show;
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Adds layout flags to the existing ones so content draws behind a transparent status bar
     * while the bar stays visible.
     */
    private void setFullscreenUi() {
        View decor = getWindow().getDecorView();
        int ui = decor.getSystemUiVisibility();
        ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(ui);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Creates the non-cancelable dialog only once and shows it only if hidden, so repeated setting
     * callbacks or a restore after rotation never stack dialogs.
     */
    private void showSettingDialog() {
        Log.d(TAG, "showSettingDialog: -----------");
        if (settingDialog == null) {
            settingDialog = new LoadingDialogBuilder(this)
                .setMessageRes(StringRes.settingWallpaper)
                .createDialog();
            settingDialog.setCancelable(false);
            settingDialog.setCanceledOnTouchOutside(false);
        }
        if (!settingDialog.isShowing()) {
            settingDialog.show();
        }
    }

    /**
     * A cached wallpaper is shown from its local file, otherwise from the thumbnail URL; the
     * button and related list are refreshed afterwards.
     */
    private void showWallpaper(WallpaperBean wpbean) {
        if (ThemeUtils.isWallpaperCached(wpbean.getId())) {    //local wallpaper
            File wpFile = new File(ThemeUtils.getWallpaperFilePath(wpbean.getId()));
            imageLoader.load(wpFile, previewImage, Priority.HIGH);
        } else {
            imageLoader.load(wpbean.getThumbnailUrl(), previewImage, Priority.HIGH);
        }

        updateActionButton();
        updateRecyclerView(wpbean);
    }

    /**
     * Runs only on the first render and only when comeFrom is empty; a tag is preferred over a
     * type, and with neither nothing is fetched but firstLoad is still cleared.
     */
    private void updateRecyclerView(WallpaperBean wallpaperBean) {
        if (firstLoad && TextUtils.isEmpty(comeFrom)) {
            if (!TextUtils.isEmpty(wallpaperBean.getTag())) {
                // TAG is the request key that onDestroy later passes to cancelRequests.
                presenter.fetchWallpapers(TAG, 1, 4, "", wallpaperBean.getTag(), wallpaperBean.getId());
            } else if (!TextUtils.isEmpty(wallpaperBean.getType())) {
                presenter.fetchWallpapers(TAG, 1, 4, wallpaperBean.getType(), "", wallpaperBean.getId());
            }
            firstLoad = false;
        }
    }

    /**
     * @param messageEvent 功能描述：MessageEvent接收函数
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Sticky events can arrive on registration and again on later posts, so they are dropped
        // while the grid adapter is opening an item, for deep links, and once scroll detail is
        // being opened.
        if ((adapter != null && adapter.isOpening()) || isDeepLink || isOpeningScrollDetail
            || messageEvent == null) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "Event getWallpaper return");
            }
            return;
        }
        ArrayList<WallpaperBean> list = messageEvent.getList();
        if (list != null && !list.isEmpty()) {
            int position = messageEvent.getPosition();
            WallpaperBean bean = list.get(messageEvent.getPosition());
            // wpUrl is non-empty only after recreation; if it was saved as URL A and the sticky
            // event now points to URL B, the screen closes instead of showing B.
            if (!TextUtils.isEmpty(wpUrl) && !wpUrl.equals(bean.getWpUrl())) {
                // means item has already changed
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "diff item, return");
                }
                finish();
                return;
            }

            // Stores the event's context before forwarding it, so later callbacks and finish see
            // the same list, position and parent.
            this.messageEvent = messageEvent;
            lastPosition = position;
            isLocalWp = messageEvent.isLocalWp();
            parentName = messageEvent.getParentName();
            comeFrom = messageEvent.getComeFrom();
            wallpaperBean = bean;
            presenter.forwardMessage(messageEvent);
            presenter.setDownloadId(wallpaperBean.getId());
            updateActionButton();
        }
    }

    /**
     * Returns the controls to idle and clears busy so the user can try again.
     */
    @Override
    public void onDownloadFailed(int errcode) {
        updateActionButton();
        setProgressState(0);
        setBusy(false);
        ToastUtils.showToastDuration(StringRes.downloadFailed);
    }

    @Override
    public void setWallpaperResult(boolean result) {
        Log.d(TAG, "setWallpaperResult: result = " + result);
        // Visibility is read before cancelSettingDialog nulls the field; a result that arrives
        // while no dialog is showing produces no toast.
        boolean toShowToast = (settingDialog != null && settingDialog.isShowing());
        cancelSettingDialog();
        if (toShowToast) {
            ToastUtils.showToastDuration(result ? StringRes.setWallpaperSuccess : StringRes.setWallpaperFailed);
        }
    }

    @Override
    public void onWallpaperApplied(int wallpaperAppliedNum) {
        if (ThemeUtilities.isActivityAlive(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets to idle, redraws from the current event so a freshly cached file
                    // replaces the thumbnail, then refreshes the button to apply or select.
                    setProgressState(0);
                    onMessageReceived(messageEvent);
                    setBusy(false);

                    updateActionButton();
                }
            });
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if ((messageEvent != null) && ThemeUtilities.isActivityAlive(this)) {
            ArrayList<WallpaperBean> list = messageEvent.getList();
            int pos = messageEvent.getPosition();
            WallpaperBean wp = list.get(pos);
            showWallpaper(wp);
        }
    }

    /**
     * Needs storage permission first; "apply" passes the bean's path, or its cached file path when
     * the path is empty and the id is positive, to the presenter and opens the chooser, while
     * "select" returns the cached file path to the caller with RESULT_OK.
     */
    public void onActionClick(String tag, WallpaperBean wp) {
        if (permissionHelper.ensureStoragePermission(this)) {
            if ("apply".equals(tag)) {
                presenter.setTitle(wp.getPath());
                if (TextUtils.isEmpty(wp.getPath()) && wp.getId() > 0) {
                    presenter.setTitle(ThemeUtils.getWallpaperFilePath(wp.getId()));
                }
                presenter.setDownloadId(wp.getId());
                showOptionsDialog();

            } else if ("select".equals(tag)) {

                Intent intent = new Intent();
                intent.putExtra("path", ThemeUtils.getWallpaperFilePath(wp.getId()));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!suppressPostEvent){
            if (messageEvent != null){
                int position = messageEvent.getPosition();
                if (position > -1 && position != lastPosition){
                    Object event = null;
                    if ("WpAllFg".equals(parentName)) {
                        event = new AllScrollEvent();
                        ((AllScrollEvent) event).setPosition(position);

                    } else if ("WpTopic".equals(parentName)) {
                        event = new TopicScrollEvent();
                        ((TopicScrollEvent) event).setPosition(position);

                    } else if ("WpSort".equals(parentName)) {
                        event = new SortScrollEvent();
                        ((SortScrollEvent) event).setPosition(position);

                    }else if ("WpRank".equals(parentName)){
                        event = new ScrollEvent();
                        ((ScrollEvent) event).setPosition(position);
                    }else if ("WpSearch".equals(parentName)){
                        event = new PositionEvent();
                        ((PositionEvent) event).setPosition(position);
                    }
                    if (event != null){
                        EventBus.getDefault().post(event);
                    }
                }
            }
        }

    }

    @Override
    public void onListLoaded(ArrayList wallpapers) {
        if (wallpapers != null && !wallpapers.isEmpty()) {
            WallpaperModel model = new WallpaperModel();
            model.setWallpaperType(1);
            wallpapers.add(0, model);
            // The adapter is created on the first result and reused afterwards, with the new list
            // swapped in.
            if (adapter == null) {
                adapter = new WallpaperGridAdapter(this, imageLoader);
                adapter.setData(wallpapers);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(wallpapers);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks run in order: storage permission, free storage, then network; the first that fails
     * stops the download before the presenter is told the id.
     */
    public void downloadWallpaper(final WallpaperBean wallpaperBean, final int position) {
        if (permissionHelper.ensureStoragePermission(this)) {
            if (!AppEnvironment.hasEnoughStorage()) {
                ToastUtils.showToastDuration(StringRes.storageNotEnough);
                return;
            }
            if (checkNetworkAvailable()) {
                presenter.setDownloadId(wallpaperBean.getId());
                startDownload(wallpaperBean, position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCROLL && resultCode == RESULT_SCROLL_DETAIL && data != null) {

            int position = data.getIntExtra("position", -1);
            if (position > -1 && messageEvent != null && position < messageEvent.getList().size()) {
                wallpaperBean = messageEvent.getList().get(position);
                boolean isSelectImage = data.getBooleanExtra("selected", false);
                // A wallpaper selected in scroll detail is returned to this screen's caller the
                // same way as a "select" click.
                if (isSelectImage) {
                    Intent intent = new Intent();
                    intent.putExtra("path", ThemeUtils.getWallpaperFilePath(wallpaperBean.getId()));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    messageEvent.setPosition(position);
                    // The related list reloads only if the user moved: opened on id 42 and
                    // returned on 42 leaves firstLoad false, while returning on another id sets it
                    // true.
                    firstLoad = false;
                    if (messageEvent.getList().get(messageEvent.getPosition()).getId() != scrollDetailWallpaperId) {
                        firstLoad = true;
                    }

                    presenter.forwardMessage(messageEvent);
                    updateActionButton();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isDeepLink && !isLocalWp && !fromMyEsc) {
            ThemeUtilities.startThemeMainActivity(this, true);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The options dialog is dismissed on configuration change, so the chooser is not left open
        // after it.
        super.onConfigurationChanged(newConfig);
        if (optionsDialog != null) {
            optionsDialog.dismissDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: start");
        ActivityStack.pushActivity(this);
        permissionHelper = new ThemePermissionHelper();
        imageLoader = new ImageLoader(Glide.with(this));
        setFullscreenUi();
        setContentView(LayoutRes.activityWallpaperDetails);
        initViews();
        handleIntent();

        WallpaperSettingManager.getInstance().addListener(this);
        // The fa_IR locale uses a pattern with a leading percent sign, which also scales by 100,
        // so 0.42 prints as "%42"; other locales use the standard percent format.
        percentFormat = Locale.getDefault().toString().contains("fa_IR")
            ? new DecimalFormat("%##")
            : NumberFormat.getPercentInstance();
        // Restores the URL that Event checks against, and re-shows the setting dialog if it was
        // visible when a configuration change began.
        if(savedInstanceState!=null){
            wpUrl=savedInstanceState.getString(KEY_WP_URL,"");
            boolean isShowSettingDialog=savedInstanceState.getBoolean(SETTING_DIALOG_SHOW,false);
            Log.d(TAG, "onCreate: isShowSettingDialog = "+isShowSettingDialog);
            if(isShowSettingDialog){
                showSettingDialog();
            }
        }
        // Registration delivers any sticky MessageEvent to Event right away; deep links skip it so
        // the URI wallpaper stays.
        if (!isDeepLink) {
            EventBus.getDefault().register(this);
        }

        ThemeUtilities.updateNavBarVisibility(findViewById(IdRes.rootView), this);
        // Download broadcasts are received through LocalBroadcastManager; onDestroy unregisters
        // the same receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.transsion.theme.broadcast_wallpaper");
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(downloadReceiver, intentFilter);
        ThemeUtilities.applyNavigationBarColorDefault(this);
        Log.d(TAG, "onCreate: end");
        // Starts with the idle control layout: button visible, progress hidden.
        setProgressState(0);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: start ");
        WallpaperSettingManager.getInstance().removeListener(this);
        ActivityStack.popActivity(this);
        wpUrl=null;
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        Glide.get(this).clearMemory();
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }
        if (presenter != null) {
            presenter.cancelRequests(TAG);
            if (wallpaperBean != null) {
                presenter.cancelDownload(wallpaperBean);
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (optionsDialog != null) {
            optionsDialog.dismissDialog();
        }
        cancelSettingDialog();
        Log.d(TAG, "onDestroy: start ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: -----");
        // Once paused, onSettingWallpaper no longer shows the setting dialog.
        isResumed=false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        setProgressState(0);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed=true;
        Log.d(TAG, "onResume: mDeepLink = " + isDeepLink);
        if (isDeepLink && permissionHelper != null && permissionHelper.isDialogAccepted()) {
            if (permissionHelper.ensureStoragePermission(this)) {
                loadWallpaper();
            }
            permissionHelper.setDialogAccepted(false);
        }
        String type = null;
        String tag = null;
        int shownId = scrollDetailWallpaperId;
        if (wallpaperBean != null) {
            shownId = wallpaperBean.getId();
            type = wallpaperBean.getType();
            tag = wallpaperBean.getTag();
        }
        AnalyticsReporter.INSTANCE.logDetailShow(shownId, null, "wallpaper", type, tag);
    }
    /**
     * Bundle keys for the saved wallpaper URL and the setting-dialog flag read back in onCreate.
     */
    private final static String KEY_WP_URL="key_wp_url";
    private final static String SETTING_DIALOG_SHOW="setting_dialog_show";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(wallpaperBean!=null && !TextUtils.isEmpty(wallpaperBean.getWpUrl())){
            outState.putString(KEY_WP_URL,wallpaperBean.getWpUrl());
        }

        // The dialog flag is written only during a configuration change, so the dialog comes back
        // after rotation but not after other recreation.
        if (isChangingConfigurations()) {
            if (settingDialog != null && settingDialog.isShowing()) {
                outState.putBoolean(SETTING_DIALOG_SHOW, true);
                Log.d(TAG, "onSaveInstanceState: true");
            } else {
                outState.putBoolean(SETTING_DIALOG_SHOW, false);
                Log.d(TAG, "onSaveInstanceState: false");
            }
        } else {
            Log.i(TAG, "onSaveInstanceState: isChangingConfigurations false");
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSingleClick(final View view) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        int id = view.getId();
        if (IdRes.backButton == id) {
            onBackPressed();
        } else if (IdRes.previewImage == id || IdRes.scrollDetailButton == id) {
            if (busy) {
                return;
            }
            if(messageEvent!=null){
                // Set before the sticky repost below, so this screen's own Event subscriber
                // ignores the event it is about to post.
                isOpeningScrollDetail = true;
                Intent intent = new Intent(WallpaperDetailsActivity.this, WallpaperScrollDetailActivity.class);
                scrollDetailWallpaperId = messageEvent.getList().get(messageEvent.getPosition()).getId();
                // Marks the event's parent so the scroll-detail screen can tell where it was
                // opened from; this activity's own parentName field is not changed.
                messageEvent.setParentName("WpDetail");
                EventBus.getDefault().postSticky(messageEvent);
                startActivityForResult(intent, REQUEST_CODE_SCROLL);
            }

        } else if (IdRes.actionButton == id) {
            if (busy) {
                return;
            }
            Object tag = view.getTag();
            if (tag instanceof String) {
                String tagString = (String) tag;
                if ("download".equalsIgnoreCase(tagString)) {
                    // Position 0 stands in when no event is held, as on some deep-link paths.
                    int position = messageEvent != null ? messageEvent.getPosition() : 0;
                    // The download starts only from the net-config callback, which may answer
                    // later.
                    AccountManager.getInstance().checkNetConfig(
                        isNetConfigChecked -> onDownloadRequested(position, isNetConfigChecked)
                    );
                } else {
                    onActionClick(tagString, wallpaperBean);
                }
            }

        } else if (id == IdRes.cancelDownload) {
            // Cancelling leaves the progress visible and swaps cancel for retry (state 1).
            presenter.cancelDownload(wallpaperBean);
            setProgressState(1);

        } else if (id == IdRes.retryDownload) {
            // Retry shows cancel, hides retry and restarts at the current position without
            // changing busy.
            cancelView.setVisibility(View.VISIBLE);

            if (presenter != null) {
                retryView.setVisibility(View.INVISIBLE);

                int position = messageEvent != null ? messageEvent.getPosition() : 0;
                presenter.restartDownload(wallpaperBean, position);
            }
        }
    }

    @Override
    public void onSettingWallpaper() {
        if (isResumed) {
            showSettingDialog();
        }
    }

    @Override
    public void onDownloadProgress(int progress, int localSize) {
        downloadProgress.setProgress(progress);
        String format = percentFormat.format(progress / 100.0);
        progressText.setText(format);
        setProgressState(2);

    }

    /**
     * The chooser's selection is routed to onWallpaperSetChosen; the dialog is kept in
     * optionsDialog so configuration changes and onDestroy can dismiss it.
     */
    public void showOptionsDialog() {
        optionsDialog = WallpaperSetter.createChooserDialog(this,
            (dialog, which) -> onWallpaperSetChosen(dialog, which));
    }
}
