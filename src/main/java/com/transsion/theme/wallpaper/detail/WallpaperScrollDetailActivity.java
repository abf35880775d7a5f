/*
 * Shows wallpapers in a horizontally paging list, one per page, and drives downloading, previewing
 * and applying them through a presenter. Data arrives in one of two ways. A launching intent
 * builds a single WallpaperBean from URI query parameters or a "filePath" extra. Otherwise a
 * sticky EventBus MessageEvent supplies the list. In both cases the data goes through
 * presenter.forwardMessage and comes back in onMessageReceived, which builds the adapter. Download
 * and apply callbacks find the row's view by position and change its widgets directly. Background
 * Runnables decode or save bitmaps and hand results to the UI thread through WallpaperHandler.
 * finish() reports the visible position or a chosen file path back to the caller, depending on
 * comeFrom and parentName.
 */
package com.transsion.theme.wallpaper.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import wallpaper.WallpaperDetailsAdapter;
import app.base2.BaseActivity;
import callback.CallbackManager;
import app.wallpaper.ui.WallpaperSetter;
import app.dialog.AppDialog;
import app.dialog.LoadingDialogBuilder;
import event.WallpaperPositionEvent;
import app.apps.ThemeUtils;
import permission.ThemePermissionHelper;
import wallpaper.download.WallpaperDetailCallback;
import wallpaper.download.WallpaperDetailsPresenter;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.thread.ThreadUtils;
import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.SyncHelper;
import app.util.ThemeUtilities;
import app.recycler2.ThemeDialog;
import app.recycler2.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.transsion.theme.common.CarouselScrollListener;
import com.transsion.theme.common.customview.WrapContentLinearLayoutManager;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallpaperScrollDetailActivity extends BaseActivity<WallpaperDetailsPresenter> implements
        WallpaperDetailCallback, WallpaperDetailsAdapter.OnPressListener, CallbackManager.Callback {
    /**
     * Log tag for every Log call in this class.
     */
    private static final String TAG = "WpDetails";

    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; onMessageReceived clears and refills it in place, and
     * progress callbacks index into it by adapter position.
     */
    private ArrayList wallpapers = new ArrayList<WallpaperBean>();
    /**
     * The last sticky event received; finish() reads its list when no intent-built wallpaperBean
     * exists, and page changes write the selected position into it.
     */
    private MessageEvent messageEvent;
    /**
     * -1 means "not yet positioned"; onMessageReceived only adopts the event's position while it
     * is -1, and finish() compares the final page against it.
     */
    private int currentPosition = -1;
    private ImageView closeButton;
    /**
     * Set by parseIntent when a URI or file path was supplied; it stops EventBus registration and
     * makes the sticky-event handler a no-op.
     */
    private boolean launchedFromIntent;
    /**
     * Set only when a restored instance has lost storage permission, so finish() skips all result
     * reporting.
     */
    private boolean permissionDenied = false;

    private ImageView backButton;



    /**
     * Becomes true when handleDialogAction runs action 2; together with a non-empty comeFrom it
     * makes finish() return the wallpaper path.
     */
    private boolean selected;
    private WallpaperDetailsAdapter adapter;
    private String comeFrom;

    /**
     * True for a single local file or an event flagged local; it hides the close button and is
     * passed to the adapter as its paused flag.
     */
    private boolean localWallpaper;


    private AppDialog loadingDialog;
    private PagerSnapHelper snapHelper;
    private String parentName;

    private NumberFormat percentFormat;

    /**
     * Receives IMAGE_DECODE and SHOW_SAVE_DIALOG from background tasks; onDestroy nulls it, and
     * the tasks check for null before posting.
     */
    private WallpaperHandler handler = new WallpaperHandler(this);
    /**
     * Shared with DecodeImageTask, which writes it off the UI thread; the handler then shows it in
     * imageView, and onDestroy recycles it.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    private ThemePermissionHelper permissionHelper;
    /**
     * Message code for a finished decode; SHOW_SAVE_DIALOG doubles as the action code
     * handleDialogAction checks for.
     */
    private final static int IMAGE_DECODE = 0;
    private final static int SHOW_SAVE_DIALOG = 1;

    //record the current theme of detail application, and take action when it become other theme
    private int uiMode = Configuration.UI_MODE_NIGHT_NO;
    /**
     * Per-wallpaper blur settings keyed by file path; it is saved in and restored from the
     * instance state under "blur_map".
     */
    private HashMap blurInfoMap = new HashMap<String, BlurInfo>();
    private SparseArray sparseCache = new SparseArray();
    /**
     * After each snap to a page, blur is switched off on both neighbours; for example, selecting
     * page 3 clears pages 2 and 4. The selected page is also recorded in messageEvent.
     */
    private CarouselScrollListener scrollListener = new CarouselScrollListener(new CarouselScrollListener.CarouselScrollCallback() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onPageSelected(int position) {
            clearBlurAt(position - 1);
            clearBlurAt(position + 1);
            if (messageEvent != null) {
                messageEvent.setPosition(position);
            }
        }
    });

    /**
     * Turns the blur switch off for the item at position, stores it back and rebinds that row. It
     * does nothing when there is no adapter, item or blur info, or when blur is already off.
     */
    private void clearBlurAt(int position) {
        if (null != adapter) {
            WallpaperBean wallpaperBean = adapter.getItem(position);
            if (null != wallpaperBean) {
                BlurInfo info = getBlurInfo(wallpaperBean.getPath());
                if (null != info && info.isBlurSwitch()) {
                    info.setBlurSwitch(false);
                    putBlurInfo(wallpaperBean.getPath(), info);
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    private ThemeDialog alertDialog;
    /**
     * The single wallpaper built from the launching intent; it stays null when data comes from the
     * sticky event.
     */
    private WallpaperBean wallpaperBean;

    /**
     * 设置当前某张（下载还是暂停）的状态
     *
     * @param state 0 idle, 1 pending, 2 downloading
     */
    private void setItemState(int position, int state) {
        // findViewByPosition returns null for rows that are not laid out, so off-screen items are
        // skipped silently.
        View rootView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (rootView != null) {
            ProgressBar pbDownload = (ProgressBar) rootView.findViewById(IdRes.downloadProgress);
            TextView tvDownload = (TextView) rootView.findViewById(IdRes.downloadText);
            ImageView ivDownload = (ImageView) rootView.findViewById(IdRes.editButton);
            ImageView ivPending = (ImageView) rootView.findViewById(IdRes.cancelButton);
            Button startBtn = (Button) rootView.findViewById(IdRes.applyButton);
            // State 1 leaves the cancel icon visible and returns early. States 0 and 2 fall
            // through and hide it after the switch. Any other value changes nothing.
            switch (state) {
                case 1:
                    pbDownload.setVisibility(View.VISIBLE);
                    tvDownload.setVisibility(View.VISIBLE);
                    startBtn.setVisibility(View.INVISIBLE);
                    ivDownload.setVisibility(View.INVISIBLE);
                    ivPending.setVisibility(View.VISIBLE);
                    return;
                case 0:
                    pbDownload.setVisibility(View.INVISIBLE);
                    tvDownload.setVisibility(View.INVISIBLE);
                    startBtn.setVisibility(View.VISIBLE);
                    ivDownload.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    pbDownload.setVisibility(View.VISIBLE);
                    tvDownload.setVisibility(View.VISIBLE);
                    startBtn.setVisibility(View.INVISIBLE);
                    ivDownload.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
            ivPending.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 状态栏填充页面
     */
    private void setImmersiveStatusBar() {
        View decorView = getWindow().getDecorView();
        // The new flags are ORed onto the existing visibility bits so other flags survive; content
        // is laid out behind the status and navigation bars.
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused. It cannot be cancelled by the back key or by an
        // outside touch, so only dismissLoadingDialog closes it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogBuilder(this).setMessageRes(StringRes.loadingMessage).createDialog();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    /**
     * It reads the outer fields imageView and bitmap directly. For a save it forwards the new bean
     * to handleDialogAction only while the weak reference still holds the activity.
     */
    private class WallpaperHandler extends Handler {
        private WeakReference activityRef;

        public WallpaperHandler(WallpaperScrollDetailActivity activity) {
            activityRef = new WeakReference(activity);
        }

        private WallpaperScrollDetailActivity getActivity() {
            WallpaperScrollDetailActivity activity = null;
            if (activityRef != null) {
                activity = (WallpaperScrollDetailActivity) activityRef.get();
            }
            return activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_DECODE:
                    // Only shows the decode result if the activity is alive and the bitmap passes
                    // ImageUtils.isBitmapValid, so a failed decode (null) leaves the preview
                    // unchanged.
                    if (getActivity() != null && imageView != null && ImageUtils.isBitmapValid(bitmap)) {
                        imageView.setImageBitmap(bitmap);
                    }
                    break;
                case SHOW_SAVE_DIALOG:
                    WallpaperBean bean = (WallpaperBean) msg.obj;
                    if (getActivity() != null) {
                        getActivity().handleDialogAction(SHOW_SAVE_DIALOG, bean);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the cached pool. It decodes the full file at picturePath into the shared bitmap
     * field, then either signals the UI thread or recycles the bitmap if the activity is gone.
     */
    private class DecodeImageTask implements Runnable {
        private WeakReference activityRef;
        private String picturePath;

        public DecodeImageTask(WallpaperScrollDetailActivity activity, String path) {
            activityRef = new WeakReference(activity);
            picturePath = path;
        }

        private WallpaperScrollDetailActivity getActivity() {
            WallpaperScrollDetailActivity activity = null;
            if (activityRef != null) {
                activity = (WallpaperScrollDetailActivity) activityRef.get();
            }
            return activity;
        }

        @Override
        public void run() {
            bitmap = BitmapFactory.decodeFile(picturePath);

            if (getActivity() != null) {
                if (handler != null) {
                    handler.sendEmptyMessage(IMAGE_DECODE);
                }
            } else {
                ImageUtils.recycleBitmap(bitmap);
            }
        }
    }

    /**
     * Writes the bitmap to the app cache off the UI thread. It then posts a copy of the wallpaper
     * that points at the cached file, so the chooser dialog applies that file.
     */
    private class SaveWallpaperTask implements Runnable {
        private WeakReference activityRef;
        private String fileName;
        private Bitmap bitmap;
        private WallpaperBean wallpaper;

        public SaveWallpaperTask(WallpaperScrollDetailActivity activity, String fileName, Bitmap bitmap, WallpaperBean wallpaper) {
            activityRef = new WeakReference(activity);
            this.fileName = fileName;
            this.bitmap = bitmap;
            this.wallpaper = wallpaper;
        }

        private WallpaperScrollDetailActivity getActivity() {
            WallpaperScrollDetailActivity activity = null;
            if (activityRef != null) {
                activity = (WallpaperScrollDetailActivity) activityRef.get();
            }
            return activity;
        }

        @Override
        public void run() {
            if (getActivity() != null) {
                // The cache write happens only while the activity is still referenced; otherwise
                // control drops straight to the recycle at the end.
                String path = FileUtil.saveBitmapToCache(getActivity().getApplicationContext(), fileName, bitmap);
                Log.d(TAG, "run: savePath = " + path);
                if (!TextUtils.isEmpty(path)) {
                    WallpaperBean newWallpaper = new WallpaperBean();
                    newWallpaper.setId(wallpaper.getId());
                    newWallpaper.setAuthor(wallpaper.getAuthor());
                    newWallpaper.setTag(wallpaper.getTag());
                    newWallpaper.setIsDownload(wallpaper.isDownload());
                    newWallpaper.setType(wallpaper.getType());
                    newWallpaper.setWpMd5(wallpaper.getWpMd5());
                    newWallpaper.setThumbnailUrl(wallpaper.getThumbnailUrl());
                    newWallpaper.setWpUrl(wallpaper.getWpUrl());
                    newWallpaper.setSubPath(wallpaper.getSubPath());
                    // The copy keeps the source metadata but always has sysWp false, and its path
                    // is the newly saved cache file.
                    newWallpaper.setSysWp(false);
                    newWallpaper.setPath(path);
                    newWallpaper.setIndex(wallpaper.getIndex());
                    newWallpaper.setBlurRadius(wallpaper.getBlurRadius());
                    Log.d(TAG, "run: new wallpaperBean = " + newWallpaper);
                    if (handler != null) {
                        // Any pending SHOW_SAVE_DIALOG is dropped first, so quick repeated saves
                        // open only one chooser, with the latest bean.
                        handler.removeMessages(SHOW_SAVE_DIALOG);
                        Message msg = handler.obtainMessage();
                        msg.what = SHOW_SAVE_DIALOG;
                        msg.obj = newWallpaper;
                        msg.sendToTarget();
                    }
                    return;
                }
            }
            // Reached when the activity is gone or the save returned an empty path; after a
            // successful post the method returns early and the bitmap is not recycled here.
            ImageUtils.recycleBitmap(bitmap);
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismissDialog();
            alertDialog = null;
        }
    }

    private void dismissLoadingDialog() {
        // dismiss can throw if the window is already gone during teardown, so the exception is
        // logged. The field is cleared regardless, so the next show builds a new dialog.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog = null;
    }

    private boolean checkNetwork() {
        // Returns the availability check unchanged; the toast is just a side effect when there is
        // no network.
        boolean containsNet = AppEnvironment.isNetworkAvailable(this);
        if (!containsNet) {
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
        }
        return containsNet;
    }


    private void dispatchLocalWallpaper() {

        // A local file that no longer exists closes the screen instead of showing an empty pager.
        if (wallpaperBean != null && FileUtil.isPathExisting(wallpaperBean.getPath())) {

            // Wraps the single bean as a one-item list at position 0, so it takes the same
            // presenter path as an event-supplied list.
            MessageEvent event = new MessageEvent();
            ArrayList<WallpaperBean> list = new ArrayList<>();
            list.add(wallpaperBean);
            event.setList(list);
            event.setPosition(0);
            presenter.forwardMessage(event);
        } else {
            finish();
        }

    }

    private void dispatchWallpaper() {
        if (wallpaperBean != null) {

            MessageEvent event = new MessageEvent();
            ArrayList<WallpaperBean> list = new ArrayList<>();
            list.add(wallpaperBean);
            event.setList(list);
            event.setPosition(0);
            presenter.forwardMessage(event);
        } else {
            finish();
        }
    }

    private void showDownloadConfirm(final WallpaperBean bean, final int position) {
        // When confirmation is required, the dialog's "yes" button starts the download. Otherwise
        // the row goes straight to state 2 (downloading) and the download starts.
        if (AppEnvironment.shouldConfirmDownload(this)) {
            alertDialog =
                    new ThemeDialog.Builder(this)
                            .setTitle(StringRes.downloadConfirmTitle)
                            .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    presenter.restartDownload(bean, position);
                                }
                            }).setPositiveButton(android.R.string.no, null).setMessageRes(StringRes.downloadConfirmMessage).create();
        } else {
            setItemState(position, 2);
            presenter.restartDownload(bean, position);
        }

    }

    private int getFirstVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // The result can also be -1 when no row is visible, and callers treat any value below
            // 0 as "no page".
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            return -1;
        }
    }

    @Override
    public void onSetWallpaperResult(boolean success) {
        // finish() runs before the toast, so the result message stays visible after the screen
        // closes.
        presenter.reportSetWallpaper();
        dismissLoadingDialog();
        finish();
        if (success) {
            ToastUtils.showToastDuration(StringRes.setWallpaperSuccess);
        } else {
            ToastUtils.showToastDuration(StringRes.setWallpaperFailed);
        }
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        // The event position is used only on the first delivery. A restored currentPosition
        // survives, and a second sticky event resets it to -1 in Event before arriving here.
        if (currentPosition == -1) {
            currentPosition = event.getPosition();
            dismissAlertDialog();
        }

        wallpapers.clear();
        wallpapers.addAll(event.getList());

        // A new adapter is built on every delivery, replacing any previous one along with its
        // listener and settings.
        adapter = new WallpaperDetailsAdapter(this, wallpapers);
        adapter.setOnPressListener(this);
        adapter.setComeFrom(event.getComeFrom());
        adapter.setPaused(localWallpaper);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        //recyclerView must layout before it can scroll
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.scrollToPosition(currentPosition);
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * A URI must carry wpId, a non-empty wpUrl and a non-empty wpThumbnail, or the screen closes;
     * wpMd5 is optional. A wpId that Integer.parseInt cannot read also closes the screen.
     * Without a URI or a "filePath" extra, neither launch flag is set and the screen waits for the
     * sticky event.
     */
    private void parseIntent() {
        // Example: "?wpId=12&wpUrl=u&wpThumbnail=t" builds a bean with id 12. If wpId is "x",
        // parseInt throws and the screen finishes. If the URI has no wpThumbnail, it finishes as
        // well.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "uri.getQuery() =" + uri.getQuery());
            }
            //拿到后面的参数,URI的schema://authority/path?query
            String wpId = uri.getQueryParameter("wpId");
            String wpUrl = uri.getQueryParameter("wpUrl");
            String wpThumbnail = uri.getQueryParameter("wpThumbnail");
            String wpMd5 = uri.getQueryParameter("wpMd5");
            if (wpId != null && !TextUtils.isEmpty(wpUrl) && !TextUtils.isEmpty(wpThumbnail)) {
                launchedFromIntent = true;
                int id;
                try {
                    id = Integer.parseInt(wpId);
                } catch (NumberFormatException e) {
                    finish();
                    return;
                }
                wallpaperBean = new WallpaperBean();
                wallpaperBean.setId(id);
                wallpaperBean.setWpUrl(wpUrl);
                wallpaperBean.setThumbnailUrl(wpThumbnail);
                wallpaperBean.setWpMd5(wpMd5);
                // If permission is not granted yet, the dispatch is stored as a callback. onResume
                // also retries after the permission dialog is accepted.
                if (permissionHelper.ensureStoragePermission(this)) {
                    dispatchWallpaper();
                } else {
                    permissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
                        @Override
                        public void onResult() {
                            dispatchWallpaper();
                        }
                    });
                }
            } else {
                finish();
                return;
            }
        } else {
            String filePath = intent.getStringExtra("filePath");
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            launchedFromIntent = true;
            localWallpaper = true;
            // A single local file has no list to go back to, so the back arrow is hidden.
            backButton.setVisibility(View.GONE);
            wallpaperBean = new WallpaperBean();
            wallpaperBean.setPath(filePath);
            if (permissionHelper.ensureStoragePermission(this)) {
                dispatchLocalWallpaper();
            } else {
                permissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult() {
                        dispatchLocalWallpaper();
                    }
                });
            }
        }
    }

    private void onDialogOption(DialogInterface dialog, int which) {
        // The chosen option index is passed unchanged to the presenter as both the set type and
        // the dialog selector.
        presenter.setSetType(which);
        presenter.showSetWallpaperDialog(which);
    }

    @Override
    protected WallpaperDetailsPresenter createPresenter() {
        return new WallpaperDetailsPresenter(this);
    }

    /**
     * show=true restores the apply button and operation area and hides the loading spinner;
     * show=false does the reverse. Negative positions and rows that are not laid out are ignored.
     */
    public void setItemLoading(int position, boolean show) {
        if (position < 0) {
            return;
        }
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            View startButton = view.findViewById(IdRes.applyButton);
            if (startButton != null) {
                startButton.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            View operationArea = view.findViewById(IdRes.operationArea);
            if (operationArea != null) {
                operationArea.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            View downloadProgress = view.findViewById(IdRes.loadingProgress);
            if (downloadProgress != null) {
                if (downloadProgress instanceof ProgressBar) {
                    downloadProgress.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses a horizontal WrapContentLinearLayoutManager with a PagerSnapHelper, so each fling
     * settles on one page. The scroll listener gets the same snap helper to report the page it
     * settles on.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(IdRes.wallpaperList);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        scrollListener.setSnapHelper(snapHelper);
        recyclerView.addOnScrollListener(scrollListener);
        backButton = (ImageView) findViewById(IdRes.backButton);
        backButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(IdRes.closeButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onSingleClick(View v) {
        // Both the back arrow and the close button go through onBackPressed, which ends in the
        // overridden finish().
        if (IdRes.backButton == v.getId() || IdRes.closeButton == v.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onSetWallpaperStart() {
        showLoadingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any setup that depends on the base class.
        SyncHelper.startSync(this);
        super.onCreate(savedInstanceState);
        permissionHelper = new ThemePermissionHelper();
        CallbackManager.getInstance().addCallback(this);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (savedInstanceState != null) {
            // A process restored without storage permission closes at once. permissionDenied makes
            // finish() skip the result logic that would read views not yet created.
            if (!permissionHelper.hasStoragePermissions(this)) {
                permissionDenied = true;
                finish();
                return;
            }
            if (savedInstanceState.getBoolean("setting_dialog_show", false)) {
                showLoadingDialog();
            }
            currentPosition = savedInstanceState.getInt("current_position", -1);
            // Replaces the empty map with the saved one, so blur choices survive recreation.
            blurInfoMap = (HashMap<String, BlurInfo>) savedInstanceState.getSerializable("blur_map");
            Log.d(TAG, "onCreate: restore param");
        }
        setImmersiveStatusBar();
        setContentView(LayoutRes.activityWallpaperScrollDetail);
        initViews();
        // parseIntent must run before the registration check below, because it sets
        // launchedFromIntent.
        parseIntent();
        String locale = Locale.getDefault().toString();
        // The Persian locale uses a pattern with a leading percent sign. DecimalFormat multiplies
        // by 100 for '%', so 0.42 prints as "%42". Other locales use the default percent format.
        if (locale.contains("fa_IR")) {
            percentFormat = new DecimalFormat("%##");
        } else {
            percentFormat = NumberFormat.getPercentInstance();
        }
        if (!launchedFromIntent) {
            // The subscriber is sticky with MAIN thread mode. A stored event posted earlier can
            // therefore be delivered during this call and set comeFrom and localWallpaper before
            // the close-button check.
            EventBus.getDefault().register(this);//订阅
        }

        if (localWallpaper || !TextUtils.isEmpty(comeFrom)) {
            closeButton.setVisibility(View.GONE);
        }

        //first record
        uiMode = getResources().getConfiguration().uiMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the downloading flag on every bean, so a later screen sharing these objects does
        // not show stale progress.
        for (WallpaperBean wallpaper : (ArrayList<WallpaperBean>) wallpapers) {
            wallpaper.setmIsDownLoading(false);
        }


        if (presenter != null) {
            presenter.cancelAllDownloads();
        }
        CallbackManager.getInstance().removeCallback(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // A null handler tells still-running background tasks not to post to a destroyed
            // activity.
            handler = null;
        }

        Glide.get(this).clearMemory();

        if (imageView != null) {
            imageView.setImageBitmap(null);
        }

        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }

        // The shared decode bitmap is released after the preview view stops referencing it.
        ImageUtils.recycleBitmap(bitmap);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        dismissAlertDialog();
        dismissLoadingDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so the helper can run any callback stored by parseIntent.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only intent launches retry here. After the user accepts the permission dialog the
        // matching dispatch runs again, and the accepted flag is reset so it happens once.
        if (launchedFromIntent) {
            if (permissionHelper != null && permissionHelper.isDialogAccepted()) {
                if (permissionHelper.ensureStoragePermission(this)) {
                    if (localWallpaper) {
                        dispatchLocalWallpaper();
                    } else {
                        dispatchWallpaper();
                    }
                }
                permissionHelper.setDialogAccepted(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the first visible page, not currentPosition, so recreation reopens on the page the
        // user was looking at.
        outState.putInt("current_position", getFirstVisiblePosition());
        outState.putSerializable("blur_map", blurInfoMap);
        // Records whether the setting-progress dialog was up, so onCreate can show it again after
        // recreation.
        outState.putBoolean("setting_dialog_show", loadingDialog != null && loadingDialog.isShowing());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDownloadFailed(int position) {
        int firstPosition = getFirstVisiblePosition();
        // Only the page on screen gets its buttons restored and a failure toast; any other row is
        // simply rebound by the adapter.
        if (firstPosition > -1 && firstPosition == position) {
            setItemLoading(position, true);
            ToastUtils.showToastDuration(StringRes.downloadFailed);
        } else {
            adapter.notifyItemChanged(position);
        }
    }

    public void downloadWallpaper(int position) {
        if (presenter != null) {
            // Cancels the item's download through the presenter, then puts its row into state 1
            // (pending, cancel icon visible).
            presenter.cancelDownload((WallpaperBean) wallpapers.get(position));
            setItemState(position, 1);
        }
    }


    public void putBlurInfo(String id, BlurInfo info) {
        // The key is a file path; empty keys and null infos are logged and dropped.
        if (TextUtils.isEmpty(id) || null == info) {
            Log.e(TAG, "addBlurInfo: id or blurInfo is null");
            return;
        }
        blurInfoMap.put(id, info);

    }


    public void saveBitmapAsWallpaper(WallpaperBean bean, Bitmap bitmap) {
        // The task always receives the same file name.
        ThreadUtils.executeOnCachedPool(new SaveWallpaperTask(this, "temp_wallpaper_image.jpg", bitmap, bean));
    }

    public void handleDialogAction(int action, WallpaperBean wallpaperBean) {
        // Without storage permission neither action runs.
        if (permissionHelper.ensureStoragePermission(this)) {
            if (action == SHOW_SAVE_DIALOG) {

                presenter.setTitle(wallpaperBean.getPath());
                // Falls back to the downloaded file path by id when the bean has no path; for
                // example, id 0 with an empty path leaves the title empty.
                if (TextUtils.isEmpty(wallpaperBean.getPath()) && wallpaperBean.getId() > 0) {
                    presenter.setTitle(ThemeUtils.getWallpaperFilePath(wallpaperBean.getId()));
                }
                presenter.setDownloadId(wallpaperBean.getId());
                presenter.setUseCache(wallpaperBean.isSysWp());
                presenter.setWallpaperBean(wallpaperBean);
                showAlertDialog();
            } else if (action == 2) {
                // Marks the selection so finish() returns the path to the caller when comeFrom is
                // set.
                selected = true;
                finish();
            }
        }
    }

    public void showAlertDialog() {
        alertDialog = WallpaperSetter.createChooserDialog(this, (dialog, which) -> onDialogOption(dialog, which));
    }

    @Override
    public void onWallpaperApplied(final int position) {
        // Skipped for a dead activity. Otherwise the work is posted to the UI thread because the
        // callback may arrive from elsewhere.
        if (ThemeUtilities.isActivityAlive(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WallpaperBean) wallpapers.get(position)).setmIsDownLoading(false);
                    int firstPosition = getFirstVisiblePosition();
                    // Only the page currently on screen gets a toast, restored buttons, a new
                    // preview and new button text. Other rows are rebound by the adapter.
                    if (firstPosition > -1 && firstPosition == position) {
                        if (!AppFlags.hideDownloadToast) {
                            ToastUtils.showToastDuration(StringRes.downloadComplete);
                        }
                        setItemLoading(position, true);
                        View rootView = recyclerView.getLayoutManager().findViewByPosition(position);
                        if (rootView != null) {
                            View thumbnailVew = rootView.findViewById(IdRes.previewImage);
                            if (thumbnailVew != null) {
                                if (thumbnailVew instanceof ImageView) {
                                    WallpaperBean wallpaperBean = adapter.getItem(position);
                                    if (wallpaperBean != null) {
                                        String path = ThemeUtils.getWallpaperFilePath(wallpaperBean.getId());
                                        // The target view is stored in the shared field so
                                        // WallpaperHandler can place the decoded bitmap into it
                                        // later.
                                        imageView = (ImageView) thumbnailVew;
                                        ThreadUtils.executeOnCachedPool(new DecodeImageTask(WallpaperScrollDetailActivity.this, path));
                                    }
                                }
                            }
                            View startButton = rootView.findViewById(IdRes.applyButton);
                            if (startButton != null) {
                                if (startButton instanceof Button) {
                                    // The two DIY callers pick a wallpaper rather than apply one,
                                    // so the button says "select"; every other caller says
                                    // "apply".
                                    if ("diyWpReplace".equals(comeFrom) || "diyThemeActivity".equals(comeFrom)) {
                                        ((Button) startButton).setText(getResources().getText(StringRes.selectWallpaper));
                                    } else {
                                        ((Button) startButton).setText(getResources().getText(StringRes.applyWallpaper));
                                    }
                                }
                            }

                        }
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                    // Runs for both branches and returns the row to idle.
                    setItemState(position, 0);
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void Event(MessageEvent event) {
        // Intent launches own their data, so events are ignored for them even if they arrive.
        if (!launchedFromIntent) {
            if (messageEvent != null) {
                // A second event resets the position so onMessageReceived adopts the new event's
                // position, not the old one.
                currentPosition = -1;
            }
            messageEvent = event;
            localWallpaper = event.isLocalWp();
            parentName = event.getParentName();
            comeFrom = event.getComeFrom();
            presenter.forwardMessage(event);
        }
    }

    @Override
    public void onListLoaded(ArrayList listIds) {
        //do nothing
    }


    public void startDownload(WallpaperBean bean, int position) {
        if (permissionHelper.ensureStoragePermission(this)) {
            // The checks run in order: storage permission, whether downloading is allowed, then
            // the network. The first one that fails stops the download.
            if (!AppEnvironment.canDownload()) {
                ToastUtils.showToastDuration(StringRes.downloadUnavailable);
                return;
            }
            if (checkNetwork()) {
                presenter.setDownloadId(bean.getId());
                showDownloadConfirm(bean, position);
            }
        }
    }

    public BlurInfo getBlurInfo(String id) {
        // Empty keys return null, the same as an unknown path.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return (BlurInfo) blurInfoMap.get(id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The chooser dialog is closed on every configuration change, including ones that do not
        // change uiMode.
        dismissAlertDialog();
        if (adapter != null && recyclerView != null && uiMode != newConfig.uiMode) {
            //MUST record first
            uiMode = newConfig.uiMode;

            // The snapped view gives the page actually shown. Reattaching the adapter rebinds
            // every row with the new theme's resources, then the list scrolls back to that page.
            View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
            if (view != null) {
                int position = recyclerView.getLayoutManager().getPosition(view);
                Log.d(TAG, "onConfigurationChanged: position = " + position);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(position);
            } else {
                Log.d(TAG, "onConfigurationChanged: view is null");
            }
        }
    }


    @Override
    public void onDownloadProgress(int progress, int currentPosition) {
        // Out-of-range positions and negative progress are ignored so the list lookup below cannot
        // throw.
        if (currentPosition < 0 || currentPosition >= wallpapers.size() ||
                progress < 0) {
            return;
        }
        ((WallpaperBean) wallpapers.get(currentPosition)).setmIsDownLoading(true);
        View rootView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
        if (rootView != null) {
            setItemState(currentPosition, 2);
            ProgressBar pbDownload = (ProgressBar) rootView.findViewById(IdRes.downloadProgress);
            TextView tvDownload = (TextView) rootView.findViewById(IdRes.downloadText);
            pbDownload.setProgress(progress);
            // The progress is a whole percentage; for example, 42 becomes 0.42 and prints as "42%"
            // in the default percent format.
            tvDownload.setText(percentFormat.format(progress / 100.0));
        }
        // Values above 100 are treated as invalid and the item's download is cancelled.
        if (progress > 100) {
            presenter.cancelDownload((WallpaperBean) wallpapers.get(currentPosition));
        }
    }

    @Override
    public void onPressChanged(boolean pressing) {
        // While an item is being pressed, horizontal paging is disabled so the gesture is not
        // taken as a page swipe.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            ((WrapContentLinearLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(!pressing);
        } else {
            Log.e(TAG, "onTouchHotSpot: mWpImageView is null or manager error");
        }
    }

    public boolean isDownloading(int wallpaperId) {
        return presenter.isDownloading(wallpaperId);
    }

    @Override
    public void finish() {
        if (permissionDenied) {
            super.finish();
            return;
        }
        // Every report below depends on a visible page; with -1 the activity just closes.
        int firstVisiblePos = getFirstVisiblePosition();
        if (firstVisiblePos > -1) {
            if (!TextUtils.isEmpty(comeFrom) && selected) {
                String path;
                // Prefers the intent bean. If its path no longer exists, the downloaded file path
                // for its id is used. Without a bean, the event list entry at the visible page is
                // used the same way.
                if (wallpaperBean != null) {
                    if (FileUtil.isPathExisting(wallpaperBean.getPath())) {
                        path = wallpaperBean.getPath();
                    } else {
                        path = ThemeUtils.getWallpaperFilePath(wallpaperBean.getId());
                    }
                } else {
                    path = ((WallpaperBean) messageEvent.getList().get(firstVisiblePos)).getPath();
                    if (!FileUtil.isPathExisting(path)) {
                        path = ThemeUtils.getWallpaperFilePath(((WallpaperBean) messageEvent.getList().get(firstVisiblePos)).getId());
                    }
                }

                setResult(RESULT_OK, new Intent().putExtra("path", path));
            } else if ("WpLocal".equals(parentName)) {
                // Posts a position event only when the user paged away from the start. Downloaded
                // is reported true when the adapter has no item at that page.
                if (firstVisiblePos != currentPosition) {
                    WallpaperPositionEvent updateWallpaperEvent = new WallpaperPositionEvent();
                    updateWallpaperEvent.setPosition(firstVisiblePos);
                    updateWallpaperEvent.setDownloaded(adapter.getItem(firstVisiblePos) == null || adapter.getItem(firstVisiblePos).isDownload());
                    EventBus.getDefault().post(updateWallpaperEvent);
                }
            } else if ("WpDetail".equals(parentName)) {
                Intent intent = new Intent();
                intent.putExtra("position", firstVisiblePos);
                intent.putExtra("selected", selected);
                // Returns the visible page and the selection flag under result code 1002.
                setResult(1002, intent);
            }
        }
        super.finish();
    }

    public void loadItemImage(final String wpUrl, final int position) {
        if (position < 0) {
            return;
        }
        // With no network only a toast is shown; the load still goes ahead.
        if (!AppEnvironment.isNetworkAvailable(this)) {
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
        }
        View rootView = recyclerView.getLayoutManager().findViewByPosition(position);
        if (rootView != null) {
            // The placeholder is hidden and the spinner shown while the image loads; the listener
            // restores one or the other.
            final View gifLabel = rootView.findViewById(IdRes.placeholderView);
            if (gifLabel != null) {
                gifLabel.setVisibility(View.GONE);
            }

            final View wpLoading = rootView.findViewById(IdRes.loadingProgress);
            if (wpLoading != null) {
                wpLoading.setVisibility(View.VISIBLE);
            }
            final View startButton = rootView.findViewById(IdRes.applyButton);
            final View operationArea = rootView.findViewById(IdRes.operationArea);
            if (rootView.findViewById(IdRes.previewImage) != null) {
                if (rootView.findViewById(IdRes.previewImage) instanceof ImageView) {
                    final ImageView imageView = (ImageView) rootView.findViewById(IdRes.previewImage);
                    RequestBuilder<Drawable> imageLoadOption = Glide.with(this).load(wpUrl)
                            .priority(Priority.HIGH);

                    // Both callbacks return false, so Glide still handles the result itself: it
                    // shows the resource on success or its failure handling runs on error.
                    imageLoadOption
                            .centerCrop()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if (wpLoading != null) {
                                        wpLoading.setVisibility(View.GONE);
                                    }
                                    if (gifLabel != null) {
                                        gifLabel.setVisibility(View.VISIBLE);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    if (wpLoading != null) {
                                        wpLoading.setVisibility(View.GONE);
                                    }
                                    if (gifLabel != null) {
                                        gifLabel.setVisibility(View.GONE);
                                    }
                                    // On success the apply button is relabelled "download" and
                                    // shown, along with the operation area, so the user can start
                                    // the download.
                                    if (startButton != null) {
                                        if (startButton instanceof Button) {
                                            ((Button) startButton).setText(getResources().getText(StringRes.download));
                                            startButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if (operationArea != null) {
                                        if (operationArea instanceof RelativeLayout) {
                                            operationArea.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            }
        }
    }

}
