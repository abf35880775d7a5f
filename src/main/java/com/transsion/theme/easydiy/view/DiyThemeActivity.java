/*
 * Runs a three-step customization screen: step 1 picks a lock-screen wallpaper, step 2 a launcher
 * wallpaper, and step 3 an icon pack fetched page by page from a server. When the user applies,
 * the edit directory is packed into a .zth file and applied. diyStep holds the current step. It
 * gates the tab clicks and the next button, and it decides which preview a HeadLoadTask renders.
 * Preview JPEGs under diyDir/preview decide whether steps 2 and 3 may be entered. Worker threads
 * (local scans, icon downloads, preview rendering, zipping) report back through MainHandler
 * messages on the main thread. initViews runs only once storage access is settled, because it
 * builds the list and starts the first system-wallpaper preview.
 */
package com.transsion.theme.easydiy.view;

import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import account.AccountManager;
import app.analytics.AnalyticsReporter;
import app.download.DownloadItem;
import app.download.DownloadListener;
import app.download.ThemeSdk;
import request.GetRequest;
import app.apps.ThemeUtils;
import app.diy.DiyItem;
import app.diy.DiyListAdapter;
import app.dialog.ProgressDialogs;
import image.ImageLoader;
import app.recycler2.BaseThemeActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.LoadImageTask;
import app.recycler2.ThemeDownloadManager;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.ImagePickerCallback;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;
import app.server.ThemeDataParser;
import app.thread.ResourceIntegers;
import app.thread.ThreadUtils;
import app.util.AppFlags;
import app.util.BitmapUtils;
import com.transsion.uiengine.theme.utils.XBitmapUtils;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.HttpUrlUtils;
import app.util.ImageUtils;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import app.util.Zip4jUtil;
import app.util.ZipUtil;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.HttpParams;
import com.spinkit.SpinKitView;
import com.transsion.theme.MainActivity;
import com.transsion.theme.local.view.DIYZipActivity;

import permission.ThemePermissionHelper;
import theme.wallpaper.EasyDiyUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as click listener for the next button and the zip entry, as touch listener for the icon
 * list, and as the image-picker callback that receives a picked file path.
 */
public class DiyThemeActivity extends BaseThemeActivity implements View.OnClickListener
        , View.OnTouchListener, ImagePickerCallback {

    private static final String TAG = "DiyThemeActivity";
    /**
     * Message codes understood by MainHandler. Worker threads send these so list, preview and
     * apply work happens on the main thread.
     */
    private final int msgRefreshList = 2;
    private final int msgUnzip = 3;
    private final int msgError = 4;
    private final int msgApplyTheme = 5;
    private final int msgSetIconList = 6;
    private TextView lockscreenStepTab;
    private TextView launcherStepTab;
    private TextView iconStepTab;
    private ListView iconListView;
    private TextView nextButton;
    private DiyListAdapter iconAdapter;
    private SharedPreferences prefs;
    private ImageLoader imageCache;
    private SpinKitView loadingView;
    private View listHeaderView;
    private PreviewHeadView previewHeadView;
    /**
     * Y of the last ACTION_DOWN on the list, compared in onTouch to tell a tap from a drag.
     */
    private float touchDownY;
    /**
     * Furthest the preview header may move up, in pixels. Scroll-driven translation is clamped to
     * minus this value.
     */
    private int headerHeightLimit;
    /**
     * Top offset used when positioning the list selection, and added to the header's Y to get the
     * preview's bottom edge.
     */
    private int headerOffset;
    /**
     * Status bar height, filled lazily by getDefaultPadding. Zero means not fetched yet.
     */
    private int defaultPadding;
    /**
     * Edit directory from EasyDiyUtils.createEditDir. It holds the preview, wallpaper and icon
     * files and is the folder zipped on apply.
     */
    private String diyDir;
    /**
     * 1 = lock-screen wallpaper, 2 = launcher wallpaper, 3 = icons. It is written only by
     * setDiyStep, which keeps the three tabs' selected state in step.
     */
    private int diyStep;
    /**
     * Step restored from saved state. While positive, applySelectedIcon and setPreviewPath use it
     * instead of diyStep, and setPreviewPath then resets it to 0.
     */
    private int pendingTabIndex;
    /**
     * True while a preview or icon pack is being prepared (set in onCreate and onItemSelected).
     * While it is true, apply in step 3 is refused with an icon-loading toast; showResult clears
     * it.
     */
    private boolean themeReady;
    /**
     * Prevents a second page request while one is in flight. Both IconJsonCallback paths clear it.
     */
    private boolean loadingNextPage;
    /**
     * Makes the no-more-data toast appear only once.
     */
    private boolean endReached;
    /**
     * Last scroll state reported by the list. onScroll uses it to skip work when idle with the
     * header at rest.
     */
    private int scrollState;
    /**
     * Page count reported by the parser. Paging stops once loadedPage is above it.
     */
    private int totalPage;
    /**
     * Set by loadIconJson. Only a request started with true retries after a 401 token refresh, and
     * the retry passes false, so a second 401 does not loop.
     */
    private boolean refreshing;
    /**
     * 1-based page number of the current or last request. It is raised before a next-page request
     * and lowered again on error.
     */
    private int loadedPage;
    /**
     * Step to fall back to when entering step 3 fails with no cached icon JSON.
     */
    private int savedDiyStep;
    /**
     * Camera photo path, deleted when the crop activity returns.
     */
    private String savedImagePath;
    /**
     * Gallery list: two fixed entries (gallery, online) followed by local wallpaper files, rebuilt
     * by fillIconList.
     */
    private ArrayList iconList = new ArrayList();
    /**
     * Online icon packs accumulated across pages, indexed by the adapter's selected index. Page 1
     * replaces its contents; later pages append.
     */
    private ArrayList diyIconList = new ArrayList();
    /**
     * Image waiting to become a wallpaper. HeadLoadTask copies it into diyDir/wallpaper and then
     * empties it, so each crop is applied once.
     */
    private String cropFilePath = "";
    /**
     * Icon id, as a string, of the current pack download. Download callbacks for any other id are
     * ignored.
     */
    private String previewDownloadId;
    private ThemeDownloadManager downloadManager;
    /**
     * Nulled in onDestroy, which is why every poster checks it for null first.
     */
    private MainHandler mainHandler = new MainHandler(this);
    private IconJsonCallback iconJsonCallback = new IconJsonCallback(this);
    private HeadLoadTask headLoadTask;
    private String unzipPath;
    private String expectedChecksum;
    /**
     * Crop output size. It starts at 9 by 16 and is replaced by the real display size in onCreate
     * when a WindowManager is available.
     */
    private int screenWidth = 9;
    private int screenHeight = 16;
    /**
     * True between showProgress and dismissProgress. It blocks pack selection and repeated apply
     * clicks.
     */
    private boolean progressShowing;
    private ProgressDialog progressDialog;
    private boolean firstLaunch = true;
    private boolean permissionDenied = false;
    /**
     * Selects the analytics family used by reportEvent and reportStepShown. Any other value logs
     * nothing.
     */
    private int actionType = 0; // 0: 锁屏 1：桌面 2：图标
    /**
     * Opens the system picker for any image with request code 1, handled in onActivityResult. If
     * no picker can start, the exception is caught and a toast is shown.
     */
    private DebouncedClickListener galleryClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            try {
                Intent galleryIntent = new Intent("android.intent.action.GET_CONTENT");
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 1);
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e(TAG, "galleryClick error = " + e);
                }
                ToastUtils.showToastDuration(StringRes.galleryOpenFailed);
            }
        }
    };
    /**
     * Lists the files directly in the wallpaper directory on a worker thread and sends their image
     * paths as msgSetIconList with TYPE_LOCAL. If listFiles returns null (missing or unreadable
     * directory), nothing is sent and the list keeps its old content.
     */
    private final Runnable localScanRunnable = new Runnable() {
        @Override
        public void run() {
            File dir = new File(ThemeUtils.getWallpaperDir());
            File[] files = dir.listFiles();
            if (files != null) {
                ArrayList imagePaths = new ArrayList();
                String path;
                for (File file : files) {
                    if (file.isFile() && !file.isDirectory()) {
                        path = file.getPath();
                        if (FileUtil.isImageFile(path)) {
                            imagePaths.add(path);
                        }
                    }
                }
                // 将图片文件路径用消息传递出去
                if (mainHandler != null) {
                    Message message = mainHandler.obtainMessage();
                    message.what = msgSetIconList;
                    message.obj = imagePaths;
                    message.arg1 = DiyItem.TYPE_LOCAL;
                    mainHandler.sendMessage(message);
                } else {
                    Log.e(TAG, "run: mSyncHandler is null");
                }
            }
        }
    };

    /**
     * Builds diyDir/preview/preview_lockscreen_0.jpg or preview_launcher_0.jpg. Whether these
     * files exist is what gates moving to steps 2 and 3.
     */
    private String getPreviewPath(boolean isLockscreen) {
        String path = "";
        if (isLockscreen) {
            path = diyDir + File.separator + "preview" + File.separator + "preview_lockscreen_0.jpg";
        } else {
            path = diyDir + File.separator + "preview" + File.separator + "preview_launcher_0.jpg";
        }
        return path;
    }

    /**
     * Reads dimensions and starts a system-wallpaper HeadLoadTask so the header shows the current
     * wallpaper at once. It then widens the list margins, builds the list and wires the three step
     * tabs.
     */
    private void initViews() {
        getDefaultPadding();
        headerHeightLimit = getResources().getDimensionPixelSize(DimenRes.previewSlideDistance);
        headerOffset = getResources().getDimensionPixelSize(DimenRes.listTopOffset);
        iconListView = findViewById(IdRes.iconList);
        // Keeps the header view already looked up in onCreate.
        if (this.previewHeadView == null) {
            this.previewHeadView = findViewById(IdRes.previewHead);
        }
        headLoadTask = new HeadLoadTask(this);
        headLoadTask.setSystemSource(true);
        headLoadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        iconListView.setOnTouchListener(this);
        // The waterfall edge size is added to the layout's existing start and end margins; for
        // example, 16 px plus an edge of 8 px gives 24 px on each side.
        int sideMargin = ThemeUtilities.getWaterfallEdgeSize(this);
        ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) iconListView.getLayoutParams();
        layoutParams.setMarginStart(layoutParams.getMarginStart() + sideMargin);
        layoutParams.setMarginEnd(layoutParams.getMarginEnd() + sideMargin);
        iconListView.setLayoutParams(layoutParams);
        initIconList();
        this.previewHeadView.setCellClickListener(new PreviewHeadView.CellClickListener() {
            @Override
            public void onSecondButtonClick() {
                // The launcher tab responds only from steps 1 and 3.
                if (diyStep != 1 && diyStep != 3) {
                    return;
                }
                actionType = 1;
                reportStepShown();
                switchStep(2);
            }

            @Override
            public void onThirdButtonClick() {
                actionType = 2;
                reportStepShown();
                // With cached icon JSON, the step can be entered only from steps 1 or 2, and the
                // list is served from memory or the cache. Without a cache, a network connection
                // is required and page 1 is fetched. savedDiyStep is recorded first so a failed
                // first fetch can return to this step.
                String jsonResource = prefs.getString("diy_icon_json", "");
                savedDiyStep = diyStep;
                if (!TextUtils.isEmpty(jsonResource)) {
                    if (diyStep != 1 && diyStep != 2) {
                        return;
                    }
                    if (!hasLockscreenPreview()) {
                        ToastUtils.showToastDuration(isPermissionDenied() ? StringRes.lockscreenPreviewDenied : StringRes.loading);
                        return;
                    }
                    if (hasLauncherPreview()) {
                        // The spinner is shown before switching. showIconList hides it again if
                        // packs are already in memory.
                        loadingView.setVisibility(View.VISIBLE);
                        switchStep(3);
                        return;
                    } else if (!isPermissionDenied()) {
                        Log.e(TAG, "iconClick: error 2---------");
                        return;
                    } else {
                        ToastUtils.showToastDuration(StringRes.launcherPreviewDenied);
                        return;
                    }
                } else if (!AppEnvironment.isNetworkConnected(DiyThemeActivity.this)) {
                    ToastUtils.showToastDuration(StringRes.networkUnavailable);
                    return;
                } else if (!hasLockscreenPreview()) {
                    ToastUtils.showToastDuration(isPermissionDenied() ? StringRes.lockscreenPreviewDenied : StringRes.loading);
                    return;
                } else if (hasLauncherPreview()) {
                    loadingView.setVisibility(View.VISIBLE);
                    switchStep(3);
                    loadFirstIconPage();
                    return;
                } else if (!isPermissionDenied()) {
                    Log.e(TAG, "iconClick: error 1---------");
                    return;
                } else {
                    ToastUtils.showToastDuration(StringRes.launcherPreviewDenied);
                    return;
                }
            }

            @Override
            public void onFirstButtonClick() {
                // Going back to lock-screen editing is allowed only from steps 2 or 3.
                if (diyStep == 2 || diyStep == 3) {
                    actionType = 0;
                    reportStepShown();
                    switchStep(1);
                }
            }
        });
    }

    /**
     * Uses the current loadedPage, so the scroll listener also calls this for later pages after
     * raising loadedPage.
     */
    private void loadFirstIconPage() {
        loadIconJson(true);
    }

    /**
     * Cancels any request tagged with the icon-list URL, so an older page request does not deliver
     * after a newer one. The page is clamped to at least 1; for example, 0 after a failed page 1
     * becomes 1. Each page asks for 15 items.
     */
    private void loadIconJson(boolean refresh) {
        refreshing = refresh;
        com.lzy.okgo.OkGo.getInstance().cancelTag(HttpUrlUtils.getIconListUrl());
        HttpParams requestParams = new HttpParams();
        if (DebugConfig.debugEnabled) {
            Log.e(TAG, "loadIconJson pageNum =" + loadedPage);
        }
        if (loadedPage < 1) {
            loadedPage = 1;
        }
        requestParams.put("pageNum", loadedPage);
        requestParams.put("pageSize", 15);
        String requestUrl = HttpUrlUtils.getIconListUrl();
        com.lzy.okgo.request.GetRequest getRequest = com.lzy.okgo.OkGo.get(requestUrl).tag(requestUrl);
        getRequest.params(requestParams).execute(iconJsonCallback);
    }

    /**
     * Runs after a successful crop. It chooses lock screen or launcher from the restored tab, or
     * else from the current step. It asks the adapter to select item 0 for that screen, jumps the
     * list to the top with a pending selection so onScroll slides the header, and hands the
     * cropped file to setPreviewPath.
     */
    private void applySelectedIcon() {
        boolean showLockscreen;
        if (pendingTabIndex > 0) {
            showLockscreen = pendingTabIndex == 1;
        } else {
            showLockscreen = diyStep == 1;
        }
        if (iconListView != null) {
            iconAdapter.chooseItemWithFlag(0, showLockscreen);
            iconAdapter.setPendingSelection(true);
            // Keeps the selection offset non-negative.
            int offset = Math.max(headerOffset, 0);
            iconListView.setSelectionFromTop(0, offset);
        }
        setPreviewPath(cropFilePath);
    }

    /**
     * An empty path is ignored. If an online pack is selected, the pack is prepared again, which
     * re-renders the launcher preview through msgUnzip. Otherwise a HeadLoadTask writes the image
     * into the wallpaper slot of the restored tab or the current step.
     */
    private void setPreviewPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        cropFilePath = path;
        if (iconAdapter.getSelectedIndex() != -1) {
            DiyItem item = (DiyItem) diyIconList.get(iconAdapter.getSelectedIndex());
            prepareDownload(item.getDownloadUrl(), item.getIconId(), item.getChecksum());
        } else {
            headLoadTask = new HeadLoadTask(this);
            headLoadTask.setUpdateTab(pendingTabIndex <= 0 ? diyStep : pendingTabIndex);
            pendingTabIndex = 0;
            headLoadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    private void initIconList() {
        // The header row takes list position 0. getHeaderHeight adds its height once the list has
        // scrolled past it.
        listHeaderView = getLayoutInflater().inflate(LayoutRes.diyListHeader, iconListView, false);
        iconListView.addHeaderView(listHeaderView);
        iconAdapter.setListOffset(headerOffset);
        iconAdapter.setStatusBarHeight(defaultPadding);
        iconAdapter.setPreviewHead(previewHeadView);
        iconAdapter.setListView(iconListView);
        iconAdapter.setPendingSelection(false);
        iconAdapter.setListener(new DiyListAdapter.SelectionListener() {
            @Override
            public void onOnlineClicked() {
                // Opens the main screen's wallpaper tab with request code 3. A returned "path"
                // extra goes through onCropResult; no data only rescans local files.
                reportEvent("online", null);
                Intent onlineIntent = new Intent(DiyThemeActivity.this, MainActivity.class);
                onlineIntent.putExtra("current_tab_name", "wallpaper");
                onlineIntent.putExtra("comeFrom", "diyThemeActivity");
                startActivityForResult(onlineIntent, 3);
            }

            @Override
            public void onLocalPicked(String filePath) {
                // With an online pack selected, that pack is prepared again so the new wallpaper
                // is drawn with its icons. Otherwise a default HeadLoadTask copies the picked file
                // for the current step. In both cases the source id is logged.
                cropFilePath = filePath;
                if (iconAdapter.getSelectedIndex() != -1) {
                    DiyItem selectedItem = (DiyItem) diyIconList.get(iconAdapter.getSelectedIndex());
                    prepareDownload(selectedItem.getDownloadUrl(), selectedItem.getIconId(), selectedItem.getChecksum());
                    reportEvent("source", selectedItem.getIconId());
                } else {
                    reportEvent("source", findWallpaperId(filePath));
                    headLoadTask = new HeadLoadTask(DiyThemeActivity.this);
                    headLoadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
                }
            }

            @Override
            public void onItemSelected(String downloadUrl, int iconId, String checksum) {
                // Ignored while the apply dialog is up or when the URL is empty or does not start
                // with "http" (https also passes).
                if (progressShowing || TextUtils.isEmpty(downloadUrl) || !downloadUrl.startsWith("http")) {
                    return;
                }
                expectedChecksum = checksum;
                // Pauses the previous pack download and hides its overlay, so only the newest
                // selection keeps downloading.
                if (!TextUtils.isEmpty(previewDownloadId)) {
                    if (downloadManager.getClient() != null) {
                        downloadManager.getClient().pause(previewDownloadId);
                    }
                    previewHeadView.setOverlayVisible(false);
                }
                // A running preview task is cancelled so its stale bitmap cannot replace the new
                // pack's preview.
                if (headLoadTask != null && headLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    headLoadTask.cancel(true);
                    headLoadTask = null;
                }
                // Blocks apply until the new pack's preview finishes.
                themeReady = true;
                prepareDownload(downloadUrl, iconId, checksum);
                reportEvent("source", iconId);
            }

            @Override
            public void onGalleryClicked() {
                reportEvent("gallery", null);
                galleryClickListener.onClick(null);
            }

            @Override
            public int getMaxCount() {
                return getPreviewBottom();
            }

            @Override
            public void onLimitReached() {
                // Slides the header back by its current upward offset; for example, a header at Y
                // -120 slides by 120.
                previewHeadView.slideDownBy(defaultPadding, -previewHeadView.getY());
            }
        });
        iconListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && previewHeadView.getY() == 0.0F) {
                    return;
                }
                float translationY = -getHeaderHeight();
                translationY = Math.max(translationY, -headerHeightLimit);
                if (!iconAdapter.isPendingSelection()) {
                    // Reaching the fully collapsed position straight from Y 0 goes through
                    // slideDownAndSetTranslation instead of a direct set.
                    if (translationY == -headerHeightLimit && previewHeadView.getY() == 0.0F) {
                        previewHeadView.slideDownAndSetTranslation(defaultPadding, translationY);
                    } else {
                        previewHeadView.cancelSlide();
                        previewHeadView.setTranslationY(translationY);
                    }
                }
                // After a programmatic jump, the header is not tracked once; it slides by its
                // recorded move distance and the flag is cleared.
                if (iconAdapter.isPendingSelection()) {
                    iconAdapter.setPendingSelection(false);
                    previewHeadView.slideDownByMoveDistance(defaultPadding);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollStateVal) {
                scrollState = scrollStateVal;
                if (scrollStateVal == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the header's clamped offset is stored as its move
                    // distance for later slides.
                    int translation = -getHeaderHeight();
                    translation = Math.max(translation, -headerHeightLimit);
                    previewHeadView.setMoveDistance(-translation);
                    boolean isLastItem = view.getLastVisiblePosition() == view.getCount() - 1;
                    boolean isOnlineStep = diyStep == 3;
                    if (isLastItem && isOnlineStep) {
                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "mLoadedPage = " + loadedPage + ", mTotalPage = " + totalPage);
                        }
                        // Idle at the last row in step 3 asks for the next page while loadedPage
                        // has not passed totalPage; for example, loadedPage 2 with totalPage 3
                        // requests page 3. Past the end, a one-time toast is shown.
                        if (loadedPage <= totalPage) {
                            if (AppEnvironment.isNetworkConnected(DiyThemeActivity.this)) {
                                if (!loadingNextPage) {
                                    loadedPage = loadedPage + 1;
                                    loadFirstIconPage();
                                    loadingNextPage = true;
                                }
                            } else {
                                ToastUtils.showToastDuration(StringRes.networkUnavailable);
                            }
                        } else if (!endReached) {
                            ToastUtils.showToastDuration(StringRes.noMoreData);
                            endReached = true;
                        }
                    }
                }
            }
        });
    }

    private void scanLocalDiyFiles() {
        ThreadUtils.executeOnCachedPool(localScanRunnable);
    }

    /**
     * Fills step 3: packs in memory are shown directly, otherwise the cached JSON is parsed and
     * shown later through msgRefreshList. The launcher preview comes from its saved file, or a new
     * HeadLoadTask renders it.
     */
    private void showIconList() {
        if (diyIconList == null || diyIconList.isEmpty()) {
            loadIconsFromCache();
        } else {
            iconAdapter.setOnlineItems(diyIconList);
            iconAdapter.setMode(2);
            iconListView.setAdapter(iconAdapter);
            loadingView.setVisibility(View.GONE);
        }
        // An empty pack list hides the list with INVISIBLE, keeping its layout, until
        // msgRefreshList or switchStep shows it again.
        if (diyIconList != null && diyIconList.isEmpty()) {
            iconListView.setVisibility(View.INVISIBLE);
        } else {
            iconListView.setVisibility(View.VISIBLE);
        }
        if (hasLauncherPreview()) {
            previewHeadView.setPreviewImage(BitmapFactory.decodeFile(getPreviewPath(false)));
        } else {
            headLoadTask = new HeadLoadTask(this);
            headLoadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    /**
     * Shows the gallery list for step 1. Without a saved lock-screen preview and with no wallpaper
     * marked as used, the preview is rendered from the system wallpaper.
     */
    private void showLockscreenIcons() {
        iconAdapter.setGalleryItems(iconList);
        iconAdapter.setMode(0);
        iconListView.setAdapter(iconAdapter);
        if (hasLockscreenPreview()) {
            previewHeadView.setPreviewImage(BitmapFactory.decodeFile(getPreviewPath(true)));
        } else {
            headLoadTask = new HeadLoadTask(this);
            if (TextUtils.isEmpty(iconAdapter.getUsedPath())) {
                headLoadTask.setSystemSource(true);
            }
            headLoadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    /**
     * Shows the gallery list for step 2. Without a saved launcher preview, the selected pack (if
     * its index is within diyIconList) is prepared again so the rendered preview includes its
     * icons.
     */
    private void showLauncherIcons() {
        iconAdapter.setGalleryItems(iconList);
        iconAdapter.setMode(1);
        iconListView.setAdapter(iconAdapter);
        if (hasLauncherPreview()) {
            previewHeadView.setPreviewImage(BitmapFactory.decodeFile(getPreviewPath(false)));
        } else {
            headLoadTask = new HeadLoadTask(this);
            if (iconAdapter.getUsedPath() == null) {
                headLoadTask.setSystemSource(true);
            }
            if (iconAdapter.getSelectedIndex() != -1 && diyIconList != null && iconAdapter.getSelectedIndex() < diyIconList.size()) {
                DiyItem item = (DiyItem) diyIconList.get(iconAdapter.getSelectedIndex());
                prepareDownload(item.getDownloadUrl(), item.getIconId(), item.getChecksum());
            }
            headLoadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    /**
     * hasLauncherPreview and hasLockscreenPreview only test that the preview JPEG exists, not that
     * it decodes.
     */
    private boolean hasLauncherPreview() {
        return FileUtil.isPathExisting(getPreviewPath(false));
    }

    private boolean hasLockscreenPreview() {
        return FileUtil.isPathExisting(getPreviewPath(true));
    }

    private void prepareDownload(String downloadUrl, int iconId, String checksum) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The overlay is hidden first; downloadIcon turns it back on only when a real download
            // starts.
            previewHeadView.setOverlayVisible(false);
            // The file name is the last URL segment. For example, ".../icons/pack.zip" is stored
            // as <easy diy dir>/Download/<iconId>/pack.zip.
            String[] urlParts = downloadUrl.split("/");
            String fileName = urlParts[urlParts.length - 1];
            if (fileName != null) {
                // Each directory level is created in turn, so the per-icon folder exists before
                // the download manager or the unzip step uses it.
                String downloadDir = ThemeUtils.getEasyDiyDir(this);
                FileUtil.createDirectory(downloadDir);
                downloadDir = downloadDir + File.separator + "Download";
                FileUtil.createDirectory(downloadDir);
                downloadDir = downloadDir + File.separator + iconId;
                FileUtil.createDirectory(downloadDir);
                String target = downloadDir + File.separator + fileName;
                // A file already on disk whose MD5 equals the checksum skips the download and goes
                // straight to unzip. A null or different checksum makes it download again.
                if (FileUtil.isPathExisting(target)) {
                    String md5 = FileUtil.computeMd5(new File(target));
                    if (md5 != null && md5.equals(checksum)) {
                        sendUnzipMessage(downloadDir, target);
                        return;
                    }
                }
                downloadIcon(downloadUrl, downloadDir, fileName, iconId);
            }
        }
    }

    /**
     * Pauses any earlier pack download and starts one into the per-icon directory, keyed by icon
     * id. Callbacks act only when their id still equals previewDownloadId, so a replaced download
     * cannot change the current selection.
     */
    private void downloadIcon(String downloadUrl, String unzipPath, String fileName, int iconId) {
        ThemeSdk manager = downloadManager.getClient();
        if (manager != null && !TextUtils.isEmpty(downloadUrl)) {
            cancelPreviewDownload();
            GetRequest request = new GetRequest(downloadUrl);
            manager.setDownloadDir(unzipPath);
            previewDownloadId = "" + iconId;
            previewHeadView.setOverlayVisible(true);
            manager.enqueue(fileName, "" + iconId, request, new DownloadListener() {
                @Override
                public void onError(DownloadItem downloadItem, String response, Exception e) {
                    if (previewDownloadId.equals(downloadItem.getId()) && mainHandler != null) {
                        // msgError makes the handler restore the previous selection and show a
                        // download-failed toast.
                        mainHandler.sendEmptyMessage(msgError);
                    }
                    previewHeadView.setOverlayVisible(false);
                }

                @Override
                public void onProgress(DownloadItem item) {
                }

                @Override
                public void onComplete(DownloadItem downloadItem) {
                    // The finished task is removed from the SDK before its result is checked.
                    ThemeSdk.getInstance().removeTask(downloadItem.getId(), false);
                    if (previewDownloadId.equals(downloadItem.getId())) {
                        String saveDir = downloadItem.getSaveDir();
                        String path = downloadItem.getFilePath();
                        String computedMd5 = FileUtil.computeMd5ForPath(path);
                        boolean md5Ok = true;
                        // The MD5 check runs only when both the expected and the computed values
                        // are non-empty. A mismatch deletes the file and reports an error; an
                        // empty expected checksum accepts the file as is.
                        if (!TextUtils.isEmpty(expectedChecksum) && !TextUtils.isEmpty(computedMd5) && !expectedChecksum.equals(computedMd5)) {
                            md5Ok = false;
                            FileUtil.deleteFile(path);
                        }
                        if (md5Ok) {
                            sendUnzipMessage(saveDir, downloadItem.getFilePath());
                            return;
                        }
                        if (previewDownloadId.equals(downloadItem.getId()) && mainHandler != null) {
                            mainHandler.sendEmptyMessage(msgError);
                        }
                        previewHeadView.setOverlayVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Packs the directory and the archive path into the Bundle keys that msgUnzip reads. Nothing
     * is sent once onDestroy has cleared the handler.
     */
    private void sendUnzipMessage(String path, String zipPath) {
        Handler handler = mainHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = msgUnzip;
            Bundle data = new Bundle();
            data.putString("unzipPath", path);
            data.putString("filePath", zipPath);
            msg.setData(data);
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * The reference is dropped only when a showing dialog is dismissed; otherwise showProgress
     * reuses the existing instance.
     */
    private void dismissProgress() {
        progressShowing = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Crop output matches the full display size, and request code 2 brings the result back to
     * onActivityResult. createTempUri also points cropFilePath at the output file.
     */
    private void cropImage(Uri imageUri) {
        int width = screenWidth;
        int height = screenHeight;
        Uri tempUri = createTempUri();
        ThemeUtilities.startCropActivity(this, imageUri, tempUri, width, height, 2);
    }

    /**
     * Pausing alone would leave the listener attached. Clearing listeners keeps a late callback
     * from touching this screen's preview or selection.
     */
    private void cancelPreviewDownload() {
        if (previewDownloadId != null && downloadManager.getClient() != null) {
            downloadManager.getClient().pause(previewDownloadId);
            DownloadItem downloadItem = downloadManager.getClient().getDownloadItem(previewDownloadId);
            if (downloadItem != null) {
                downloadItem.clearListeners();
            }
        }
    }

    /**
     * The header's Y is zero or negative as it slides up; for example, Y -100 with a 400 px offset
     * gives 300.
     */
    private int getPreviewBottom() {
        return (int) (previewHeadView.getY() + headerOffset);
    }

    /**
     * Estimates how far the list has scrolled, assuming every row has the first visible child's
     * height. The header row's height is added once position 0 is off screen. For example, first
     * position 2, child top -30, row height 200 and header 150 give 30 + 400 + 150 = 580.
     */
    public int getHeaderHeight() {
        View firstChild = iconListView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        } else {
            int firstVisiblePos = iconListView.getFirstVisiblePosition();
            int topScroll = firstChild.getTop();
            int extraHeight = firstVisiblePos >= 1 ? listHeaderView.getHeight() : 0;
            return -topScroll + firstVisiblePos * firstChild.getHeight() + extraHeight;
        }
    }

    /**
     * Caches the status bar height on first use. A zero result would be fetched again on the next
     * call.
     */
    public int getDefaultPadding() {
        if (defaultPadding != 0) {
            return defaultPadding;
        } else {
            return defaultPadding = AppEnvironment.getStatusBarHeight();
        }
    }

    /**
     * Rebuilds the gallery list with gallery and online always as the first two entries. The given
     * paths follow with the given item type; null or empty input leaves just those two.
     */
    public void fillIconList(ArrayList localPaths, int itemType) {
        iconList.clear();
        DiyItem galleryItem = new DiyItem();
        galleryItem.itemType = DiyItem.TYPE_GALLERY;
        galleryItem.localPath = "gallery";
        iconList.add(galleryItem);
        DiyItem onlineItem = new DiyItem();
        onlineItem.itemType = DiyItem.TYPE_ONLINE;
        onlineItem.localPath = "online";
        iconList.add(onlineItem);
        if (localPaths != null && !localPaths.isEmpty()) {
            Iterator iterator = localPaths.iterator();
            while (iterator.hasNext()) {
                String path = (String) iterator.next();
                DiyItem diyItem = new DiyItem();
                diyItem.itemType = itemType;
                diyItem.localPath = path;
                iconList.add(diyItem);
            }
        }
        iconAdapter.setGalleryItems(iconList);
        iconListView.setAdapter(iconAdapter);
    }

    /**
     * Set when reading the wallpaper throws SecurityException. Step-gating toasts then say the
     * preview is blocked by permission instead of still loading.
     */
    public void setPermissionDenied(boolean denied) {
        permissionDenied = denied;
        Log.d(TAG, "setPermissionDenied: permissionDenied = " + denied);
    }

    public boolean isPermissionDenied() {
        return permissionDenied;
    }

    @Override
    public void onImagePicked(String selectedPath, boolean fromCamera) {
        if (FileUtil.isPathExisting(selectedPath)) {
            if (fromCamera) {
                savedImagePath = selectedPath;
            }
            File imageFile = new File(selectedPath);
            Uri fileUri = FileProvider.getUriForFile(this, "com.transsion.theme.shareprovider.fileprovider", imageFile);
            cropImage(fileUri);
        }
    }

    /**
     * Replaces the pack list with the cached page-1 JSON and its page count, then sends
     * msgRefreshList to show it. Nothing happens when no JSON has been cached yet.
     */
    private void loadIconsFromCache() {
        ThemeDataParser parser = new ThemeDataParser();
        String cached = prefs.getString("diy_icon_json", "");
        if (!TextUtils.isEmpty(cached)) {
            diyIconList = parser.parseIcons(cached);
            totalPage = parser.getPageCount();
            if (diyIconList != null && mainHandler != null) {
                Message message = mainHandler.obtainMessage();
                message.what = msgRefreshList;
                mainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Reuses temp.jpg in the avatar cache as crop output and points cropFilePath at it so the
     * cropped image is read from there. It returns null if the file cannot be created.
     */
    private Uri createTempUri() {
        String cacheDir = FileUtil.getAvatarCacheDir(this);
        File tempFile = new File(cacheDir, "temp.jpg");
        if (!tempFile.exists()) {
            boolean created = false;
            try {
                created = tempFile.createNewFile();
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "getTempUri error= " + e);
                }
            }
            if (!created) {
                return null;
            }
        }
        cropFilePath = tempFile.getPath();
        return FileProvider.getUriForFile(this, "com.transsion.theme.shareprovider.fileprovider", tempFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the gallery picker, 2 the cropper and 3 the online wallpaper screen.
        if (requestCode == 1) {
            if (data != null && data.getData() != null) {
                handlePickedImage(data);
            }
        } else if (requestCode == 2) {
            // The camera photo is deleted whatever the crop result.
            FileUtil.deleteFile(savedImagePath);
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(cropFilePath)) {
                if (diyStep == 1) {
                    AnalyticsReporter.instance.logDiscoveryDiyLockscreenGallerySave();
                }
                if (diyStep == 2) {
                    AnalyticsReporter.instance.logDiscoveryDiyWallpaperGallerySave();
                }
                applySelectedIcon();
            }
        } else if (requestCode == 3) {
            if (data == null) {
                scanLocalDiyFiles();
                return;
            }
            onCropResult(data);
        }
    }

    /**
     * Handles the online wallpaper result: the list jumps to position 1 with a pending selection
     * so onScroll slides the header. The returned path becomes the new wallpaper and is marked as
     * used, and local files are rescanned so it appears in the list.
     */
    private void onCropResult(Intent data) {
        iconAdapter.setPendingSelection(true);
        iconListView.setSelectionFromTop(1, headerOffset);
        String resultPath = data.getStringExtra("path");
        setPreviewPath(resultPath);
        iconAdapter.setWpUsedPath(resultPath);
        scanLocalDiyFiles();
    }

    private void handlePickedImage(Intent data) {
        // LoadImageTask gets this activity both as its context and as the ImagePickerCallback.
        LoadImageTask task = new LoadImageTask(this, this, data);
        task.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
    }

    /**
     * The only writer of diyStep. The matching tab is selected and the other two are cleared.
     */
    private void setDiyStep(int newStep) {
        diyStep = newStep;
        lockscreenStepTab.setSelected(newStep == 1);
        launcherStepTab.setSelected(newStep == 2);
        iconStepTab.setSelected(newStep == 3);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The zip entry opens DIYZipActivity. The next button advances steps 1 to 2 and 2 to 3,
        // and applies in step 3.
        if (viewId == IdRes.diyZipEntry) {
            startActivity(new Intent(this, DIYZipActivity.class));
            return;
        } else if (viewId == IdRes.nextStep) {
            int currentStep = diyStep;
            if (currentStep == 1) {
                actionType = 0;
                reportEvent("next", null);
                switchStep(2);
                return;
            } else if (currentStep == 2) {
                actionType = 1;
                reportEvent("next", null);
                // Same rule as the icon tab: a cached list needs no network, while an uncached one
                // needs a connection and fetches page 1. In both cases switchStep still refuses
                // step 3 without both previews.
                String cachedJson = prefs.getString("diy_icon_json", "");
                savedDiyStep = diyStep;
                if (!TextUtils.isEmpty(cachedJson)) {
                    switchStep(3);
                    if (hasLauncherPreview()) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        Log.d(TAG, "onClick: mDiyStep is DIY_WALLPAPER_SELECT, preview not exist");
                    }
                } else if (AppEnvironment.isNetworkConnected(this)) {
                    switchStep(3);
                    if (hasLauncherPreview()) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadFirstIconPage();
                    } else {
                        Log.d(TAG, "onClick: mDiyStep is DIY_WALLPAPER_SELECT, preview not exist");
                    }
                } else {
                    ToastUtils.showToastDuration(StringRes.networkUnavailable);
                }
            } else if (currentStep == 3) {
                if (progressShowing) {
                    return;
                }
                actionType = 2;
                reportEvent("apply", null);
                // Apply needs a selected pack and a finished preview; each missing condition gets
                // its own toast.
                if (iconAdapter.getSelectedIndex() == -1 || themeReady) {
                    if (iconAdapter.getSelectedIndex() == -1) {
                        ToastUtils.showToastDuration(StringRes.selectIconFirst);
                        return;
                    } else if (themeReady) {
                        ToastUtils.showToastDuration(StringRes.iconLoading);
                        return;
                    }
                    return;
                }
                // Derives the archive path beside the edit directory; for example, /a/edit/diy1
                // gives name diy1 and /a/edit/diy1.zth.
                String themeName = diyDir.substring(diyDir.lastIndexOf("/") + 1, diyDir.length());
                String parentPath = diyDir.substring(0, diyDir.lastIndexOf("/"));
                unzipPath = parentPath + File.separator + themeName + ".zth";
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "mThemeDiyDir = " + diyDir + ", mUnZipPath = " + unzipPath + ", name = " + themeName);
                }
                if (!TextUtils.isEmpty(diyDir)) {
                    // The dialog stays up until the activity finishes and onDestroy dismisses it.
                    // While it shows, progressShowing blocks further selections and apply clicks.
                    showProgress();
                    ThreadUtils.executeOnCachedPool(new ThemeUnzipRunnable(this, unzipPath, diyDir));
                }
            }
        }
    }

    private void showProgress() {
        progressShowing = true;
        if (progressDialog == null) {
            // Created once and kept until dismissProgress drops it.
            progressDialog = ProgressDialogs.create(DiyThemeActivity.this, getResources().getString(StringRes.loading));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Changes step only when its preview files allow it. Step 2 needs the lock-screen preview;
     * step 3 needs both. A refused switch only shows a toast or a log line and leaves diyStep
     * unchanged, and 0 or unknown targets do nothing.
     */
    private void switchStep(int targetStep) {
        if (iconListView == null) {
            return;
        }
        // A hidden list from an empty pack load is shown again whenever the step changes.
        if (iconListView.getVisibility() == View.INVISIBLE) {
            iconListView.setVisibility(View.VISIBLE);
        }
        switch (targetStep) {
            case 2:
                if (!hasLockscreenPreview()) {
                    ToastUtils.showToastDuration(isPermissionDenied() ? StringRes.lockscreenPreviewDenied : StringRes.loading);
                    return;
                } else {
                    setDiyStep(2);
                    showLauncherIcons();
                    nextButton.setText(getResources().getText(StringRes.next));
                    return;
                }
            case 1:
                setDiyStep(1);
                showLockscreenIcons();
                nextButton.setText(getResources().getText(StringRes.next));
                return;
            case 0:
            default:
                return;
            case 3:
                if (!hasLockscreenPreview()) {
                    ToastUtils.showToastDuration(isPermissionDenied() ? StringRes.lockscreenPreviewDenied : StringRes.loading);
                    return;
                } else if (!hasLauncherPreview()) {
                    if (!isPermissionDenied()) {
                        Log.e(TAG, "resetView: error ---------");
                        return;
                    } else {
                        ToastUtils.showToastDuration(StringRes.launcherPreviewDenied);
                        return;
                    }
                } else {
                    setDiyStep(3);
                    showIconList();
                    nextButton.setText(getResources().getText(StringRes.apply));
            }
        }
    }

    /**
     * Looks up the cached wallpaper JSON for the entry whose downloadPath equals the file and
     * returns its mId. It returns null when nothing matches or the JSON fails to parse, and 0 when
     * the entry has no mId.
     */
    private Integer findWallpaperId(String filePath) {
        Integer wallpaperId = null;
        try {
            String jsonStr = prefs.getString("diy_wallpaper_json", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
                    if (jsonObj.optString("downloadPath").equals(filePath)) {
                        wallpaperId = jsonObj.optInt("mId");
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return wallpaperId;
    }

    /**
     * Logs a click event in the analytics family chosen by actionType, with an optional id value.
     */
    private void reportEvent(String eventName, Integer value) {
        switch (actionType) {
            case 0:
                AnalyticsReporter.instance.logDiscoveryDiyLockscreenClick(eventName, value);
                break;
            case 1:
                AnalyticsReporter.instance.logDiscoveryDiyWallpaperClick(eventName, value);
                break;
            case 2:
                AnalyticsReporter.instance.logDiscoveryDiyIconClick(eventName, value);
                break;
        }
    }

    /**
     * Logs the screen-shown event for the family chosen by actionType. onStart and the tab
     * handlers call it after setting actionType.
     */
    private void reportStepShown() {
        switch (actionType) {
            case 0:
                AnalyticsReporter.instance.logDiscoveryDiyLockscreenShow();
                break;
            case 1:
                AnalyticsReporter.instance.logDiscoveryDiyWallpaperShow();
                break;
            case 2:
                AnalyticsReporter.instance.logDiscoveryDiyIconShow();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.diyThemeActivity);
        ThemeUtilities.applyCutoutInsets(this);
        adjustTopPadding();
        if (savedInstanceState != null) {
            pendingTabIndex = savedInstanceState.getInt("selected_tab_index");
            cropFilePath = savedInstanceState.getString("crop_file_path");
        }
        storagePermissionHelper.setForceRationale(false);
        bindIconAndText(DrawableIds.backArrow, StringRes.diyTitle);
        iconView.setOnClickListener(backClickListener);
        lockscreenStepTab = findViewById(IdRes.stepLockscreen);
        launcherStepTab = findViewById(IdRes.stepLauncher);
        iconStepTab = findViewById(IdRes.stepIcon);
        nextButton = findViewById(IdRes.nextStep);
        nextButton.setOnClickListener(this);
        findViewById(IdRes.diyZipEntry).setOnClickListener(this);
        WindowManager windowManager = (WindowManager) getSystemService("window");
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            screenWidth = realSize.x;
            screenHeight = realSize.y;
        }
        setDiyStep(1);
        // Apply stays blocked until the first preview render completes.
        themeReady = true;
        imageCache = new ImageLoader(Glide.with(this));
        diyDir = EasyDiyUtils.createEditDir(this);
        iconAdapter = new DiyListAdapter(this, imageCache, ResourceIntegers.getDiyListColumnCount());
        downloadManager = new ThemeDownloadManager();
        loadingView = findViewById(IdRes.loadingView);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Page numbering starts at 1 before the first request.
        loadedPage = 1;
        if (AppEnvironment.isNetworkConnected(this)) {
            loadFirstIconPage();
        }
        previewHeadView = findViewById(IdRes.previewHead);
        previewHeadView.setFooterVisible(true);
        storagePermissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
            @Override
            public void onResult() {
                // Runs after the permission flow. On Android 11 and later, media permissions must
                // also be granted before the screen is built.
                if (!AppFlags.isAtLeastR || storagePermissionHelper.requestMediaPermissions(DiyThemeActivity.this)) {
                    nextButton.setEnabled(true);
                    initViews();
                    scanLocalDiyFiles();
                }
            }
        });
        if (storagePermissionHelper.hasStoragePermissions(this)) {
            // On the first pass on Android 11 and later, missing all-files access shows a
            // rationale dialog instead of building the screen. onResume continues once that dialog
            // is accepted.
            if (AppFlags.isAtLeastR && firstLaunch) {
                if (storagePermissionHelper.requestMediaPermissions(this)) {
                    if (!Environment.isExternalStorageManager()) {
                        storagePermissionHelper.showRationaleDialog(this);
                    } else {
                        initViews();
                        scanLocalDiyFiles();
                    }
                }
                firstLaunch = false;
            } else {
                initViews();
                scanLocalDiyFiles();
            }
        } else {
            nextButton.setEnabled(false);
        }
        // Adjusts navigation-bar visibility for the root view.
        ThemeUtilities.updateNavBarVisibility(findViewById(IdRes.rootView), this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking keeps only the action code. A tap is an up event
        // that moved less than 5 px from its down point and lands above the preview's bottom edge.
        // It slides the header back down and returns true, so the list never sees that tap as an
        // item click.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownY = motionEvent.getY();
        } else if (action == MotionEvent.ACTION_UP && motionEvent.getY() != 0.0F
                && motionEvent.getY() < (float) getPreviewBottom()
                && Math.abs(motionEvent.getY() - touchDownY) < 5.0) {
            previewHeadView.slideDownBy(defaultPadding, -previewHeadView.getY());
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        cancelPreviewDownload();
        if (previewHeadView != null) {
            previewHeadView.resetSlide();
        }
        if (imageCache != null) {
            imageCache.release();
        }
        if (headLoadTask != null && headLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            headLoadTask.cancel(true);
            headLoadTask = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the permission helper, whose callback may then build the screen.
        storagePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the user accepted the rationale dialog, media permissions are checked again and
        // the screen is built if they pass. The flag is reset so this runs once per acceptance.
        if (AppFlags.isAtLeastR && storagePermissionHelper.isDialogAccepted()) {
            if (storagePermissionHelper.requestMediaPermissions(this)) {
                nextButton.setEnabled(true);
                initViews();
                scanLocalDiyFiles();
            }
            storagePermissionHelper.setDialogAccepted(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The step is saved under selected_tab_index; onCreate reads it back into pendingTabIndex.
        if (!TextUtils.isEmpty(cropFilePath)) {
            outState.putString("crop_file_path", cropFilePath);
        }
        outState.putInt("selected_tab_index", diyStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        reportStepShown();
    }

    /**
     * Receives icon list pages from the HTTP client. As an inner class it updates the activity's
     * fields directly; the weak reference is only checked before UI work.
     */
    private class IconJsonCallback extends com.lzy.okgo.callback.StringCallback {

        private WeakReference activityRef;

        public IconJsonCallback(DiyThemeActivity activity) {
            activityRef = new WeakReference(activity);
        }

        private DiyThemeActivity getActivity() {
            if (activityRef != null) {
                return (DiyThemeActivity) activityRef.get();
            }
            return null;
        }

        @Override
        public void onSuccess(String jsonResponse, Call call, Response response) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "onSuccess json=" + jsonResponse);
            }
            // The in-flight guard is released on every response, even an empty one.
            loadingNextPage = false;
            if (!TextUtils.isEmpty(jsonResponse)) {
                ThemeDataParser parser = new ThemeDataParser();
                ArrayList parsedList = parser.parseIcons(jsonResponse);
                if (parsedList != null && !parsedList.isEmpty()) {
                    // Page 1 is cached in preferences and replaces the list; later pages append.
                    // For example, two 15-item pages leave 30 packs, and the next page-1 response
                    // resets to 15.
                    if (loadedPage == 1) {
                        if (prefs != null) {
                            prefs.edit().putString("diy_icon_json", jsonResponse).apply();
                        }
                        if (!diyIconList.isEmpty()) {
                            diyIconList.clear();
                        }
                    }
                    totalPage = parser.getPageCount();
                    diyIconList.addAll(parsedList);
                }
                // The list is redrawn only when the user is on step 3; otherwise the packs wait in
                // diyIconList for showIconList.
                if (diyStep == 3 && getActivity() != null && diyIconList != null && mainHandler != null) {
                    Message message = mainHandler.obtainMessage();
                    message.what = msgRefreshList;
                    mainHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception exception) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "onError e=" + exception);
            }
            loadingNextPage = false;
            loadedPage = loadedPage - 1;
            if (getActivity() != null && prefs != null) {
                if (TextUtils.isEmpty(prefs.getString("diy_icon_json", "")) && diyStep == 3) {
                    loadingView.setVisibility(View.GONE);
                    switchStep(savedDiyStep);
                    ToastUtils.showToastDuration(StringRes.loadFailed);
                }
            }
            // A 401 on a request started with refresh=true refreshes the account token and asks
            // again with refresh=false.
            if (response != null && response.code() == 401 && refreshing) {
                AccountManager accountManager = AccountManager.getInstance();
                accountManager.refreshToken(new Runnable() {
                    @Override
                    public void run() {
                        loadIconJson(false);
                    }
                });
            }
            HttpUrlUtils.closeResponse(response);
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and every message runs there.
     */
    private class MainHandler extends Handler {

        private WeakReference activityRef;

        public MainHandler(DiyThemeActivity activity) {
            activityRef = new WeakReference(activity);
        }

        private DiyThemeActivity getActivity() {
            if (activityRef != null) {
                return (DiyThemeActivity) activityRef.get();
            }
            return null;
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Shows the online packs. The adapter is only notified when already in mode 2;
            // otherwise it switches to mode 2 and is reattached.
            if (what == msgRefreshList) {
                if (iconListView.getVisibility() == View.INVISIBLE) {
                    iconListView.setVisibility(View.VISIBLE);
                }
                iconAdapter.setOnlineItems(diyIconList);
                if (iconAdapter.getMode() == 2) {
                    iconAdapter.notifyDataSetChanged();
                } else {
                    iconAdapter.setMode(2);
                    iconListView.setAdapter(iconAdapter);
                }
                loadingView.setVisibility(View.GONE);
            } else if (what == msgUnzip) {
                Bundle bundleData = message.getData();
                String unzipTarget = bundleData.getString("unzipPath");
                String zipSource = bundleData.getString("filePath");
                headLoadTask = new HeadLoadTask(DiyThemeActivity.this);
                headLoadTask.setIconPath(unzipTarget);
                headLoadTask.setZipFilePath(zipSource);
                headLoadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
            } else if (what == msgError) {
                // Falls back to the selection made before the failed pack.
                iconAdapter.selectItem(iconAdapter.getPreviousIndex());
                ToastUtils.showToastDuration(StringRes.downloadFailed);
            } else if (what == msgApplyTheme) {
                // Applies the packed theme only if the activity is still alive, posts "diy" on the
                // EventBus, and closes the screen.
                Bundle data = message.getData();
                String themePath = data.getString("themePath");
                DiyThemeActivity activity = getActivity();
                if (!ThemeUtilities.isActivityAlive(activity)) {
                    return;
                }
                if (!TextUtils.isEmpty(themePath)) {
                    ThemeServiceManager.getInstance().applyDiyTheme(activity, themePath, false);
                }
                org.greenrobot.eventbus.EventBus.getDefault().post("diy");
                getActivity().finish();
            } else if (what == msgSetIconList) {
                // Delivers the local wallpaper paths found by localScanRunnable.
                ArrayList paths = (ArrayList) message.obj;
                int itemType = message.arg1;
                fillIconList(paths, itemType);
            }
        }
    }

    /**
     * Renders the header preview on a pooled thread. With systemSource it reads the current home
     * and lock wallpapers; otherwise it copies cropFilePath into the wallpaper slot for updateTab.
     * It then builds the lock-screen preview in step 1, or else the launcher preview, with an icon
     * pack when iconPath and zipFilePath are set. List clicks stay locked from onPreExecute until
     * showResult or onCancelled.
     */
    class HeadLoadTask extends AsyncTask {

        /**
         * Defaults to the step current at construction. It picks which wallpaper file a crop
         * replaces, and showResult compares it to decide whether to draw.
         */
        private int updateTab;
        private String iconPath;
        private String zipFilePath;
        private boolean systemSource;
        private int width;
        private int height;
        private WeakReference activityRef;

        public HeadLoadTask(DiyThemeActivity activity) {
            activityRef = new WeakReference(activity);
            updateTab = diyStep;
        }

        private DiyThemeActivity getActivity() {
            if (activityRef != null) {
                return (DiyThemeActivity) activityRef.get();
            }
            return null;
        }

        /**
         * The step is checked again on the main thread, because the user may have switched steps
         * while the bitmap was being decoded.
         */
        private void showOnLockscreenStep(Bitmap previewImage) {
            if (diyStep == 1) {
                previewHeadView.setPreviewImage(previewImage);
            }
        }

        private void showOnLauncherStep(Bitmap previewImage) {
            if (diyStep == 2) {
                previewHeadView.setPreviewImage(previewImage);
            }
        }

        public void setUpdateTab(int tab) {
            updateTab = tab;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            iconAdapter.setClickLocked(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute: mDiyStep = " + diyStep);
            iconAdapter.setClickLocked(true);
            Context context = getActivity();
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                Display display = windowManager.getDefaultDisplay();
                Point realSize = new Point();
                display.getRealSize(realSize);
                width = realSize.x;
                height = realSize.y;
            }
        }

        /**
         * Returns the preview bitmap or null. Any wallpaper bitmap not handed to the main thread
         * is recycled before returning.
         */
        protected Bitmap loadBitmap(Void[] voids) {
            Bitmap bitmap = null;
            Bitmap headBitmap = null;
            Bitmap lockscreenBitmap = null;
            Bitmap postedBitmap = null;
            Log.d(TAG, "doInBackground: isSystem = " + systemSource + "   mDiyStep = " + diyStep);
            if (systemSource) {
                WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    Drawable wallpaperDrawable;
                    WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
                    // A live wallpaper contributes its thumbnail; otherwise the static wallpaper
                    // drawable is used.
                    if (wallpaperInfo != null) {
                        wallpaperDrawable = wallpaperInfo.loadThumbnail(ThemeUtilities.getAppPackageManager(DiyThemeActivity.this));
                    } else {
                        wallpaperDrawable = manager.getDrawable();
                    }
                    if (getActivity() != null) {
                        // On Android 13 and later, both media permissions are needed; older
                        // releases need external storage read access.
                        // Without these permissions, the lock wallpaper is skipped and
                        // lockscreenBitmap stays null.
                        boolean hasPermissions = AppFlags.isAtLeastT
                                ? ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED
                                : ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                        if (hasPermissions) {
                            ParcelFileDescriptor pfd = manager.getWallpaperFile(WallpaperManager.FLAG_LOCK);
                            if (pfd != null) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    lockscreenBitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                                    // Only a bitmap whose size differs from the display is
                                    // center-cropped, with RTL layout passed along; for example,
                                    // 1440x2560 on a 1080x2400 display.
                                    if (lockscreenBitmap != null && !lockscreenBitmap.isRecycled() && width > 0 && height > 0 && (lockscreenBitmap.getWidth() != width || lockscreenBitmap.getHeight() != height)) {
                                        lockscreenBitmap = BitmapUtils.centerCropBitmap(lockscreenBitmap, width, height, ThemeUtilities.isRtlLayout());
                                    }
                                } catch (Exception | OutOfMemoryError e) {
                                    if (DebugConfig.debugEnabled) {
                                        Log.e(TAG, "HeadLoadTask get lock wallpaper error=" + e);
                                    }
                                } finally {
                                    // The descriptor is closed whether decoding worked or failed.
                                    pfd.close();
                                }
                            }
                        }
                    }
                    if (getActivity() != null) {
                        headBitmap = XBitmapUtils.drawableToBmp(getActivity(), wallpaperDrawable);
                        if (headBitmap != null && !headBitmap.isRecycled() && width > 0 && height > 0 && (headBitmap.getWidth() != width || headBitmap.getHeight() != height)) {
                            headBitmap = BitmapUtils.centerCropBitmap(headBitmap, width, height, ThemeUtilities.isRtlLayout());
                        }
                    }
                    // Without a valid home wallpaper bitmap, nothing is posted or saved, though a
                    // preview may still be built from files already in diyDir.
                    if (ImageUtils.isBitmapValid(headBitmap)) {
                        if (diyStep == 1) {
                            // The lock-screen step prefers the lock wallpaper and falls back to
                            // the home wallpaper when none could be read.
                            Bitmap finalBitmap = ImageUtils.isBitmapValid(lockscreenBitmap) ? lockscreenBitmap : headBitmap;
                            postedBitmap = finalBitmap;
                            ThreadUtils.postToMain(() -> {
                                showOnLockscreenStep(finalBitmap);
                            });
                        } else if (diyStep == 2) {
                            Bitmap finalBitmap = headBitmap;
                            postedBitmap = finalBitmap;
                            ThreadUtils.postToMain(() -> {
                                showOnLauncherStep(finalBitmap);
                            });
                        }
                        // The wallpapers are saved before the bitmaps not shown in the preview are
                        // recycled at the end of this method.
                        EasyDiyUtils.saveWallpapers(diyDir, headBitmap, lockscreenBitmap);
                    }
                } catch (SecurityException e) {
                    // Flags denied permission on a live activity so showResult resets the preview
                    // and later toasts name the permission.
                    Log.e(TAG, "doInBackground: SecurityException e = " + e);
                    if (activityRef != null) {
                        DiyThemeActivity activity = (DiyThemeActivity) activityRef.get();
                        if (ThemeUtilities.isActivityAlive(activity)) {
                            activity.setPermissionDenied(true);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    if (DebugConfig.debugEnabled) {
                        Log.e(TAG, "HeadLoadTask error=" + e);
                    }
                }
            } else {
                // Tab 1 replaces wallpaper/lockscreen_wallpaper.jpg and tab 2 replaces
                // wallpaper.jpg. Any other tab copies nothing, but cropFilePath is still cleared.
                if (!TextUtils.isEmpty(cropFilePath)) {
                    String wallpaperPath = diyDir + File.separator + "wallpaper";
                    boolean isSourceExists;
                    if (FileUtil.createDirectory(wallpaperPath)) {
                        if (updateTab == 1) {
                            wallpaperPath = wallpaperPath + File.separator + "lockscreen_wallpaper.jpg";
                            isSourceExists = FileUtil.isPathExisting(wallpaperPath);
                            if (isSourceExists) {
                                FileUtil.deleteFile(wallpaperPath);
                            }
                            FileUtil.copyFileByPath(cropFilePath, wallpaperPath);
                        } else if (updateTab == 2) {
                            wallpaperPath = wallpaperPath + File.separator + "wallpaper.jpg";
                            isSourceExists = FileUtil.isPathExisting(wallpaperPath);
                            if (isSourceExists) {
                                FileUtil.deleteFile(wallpaperPath);
                            }
                            FileUtil.copyFileByPath(cropFilePath, wallpaperPath);
                        }
                    }
                    cropFilePath = "";
                }
            }
            Log.d(TAG, "doInBackground: mDiyStep = " + diyStep + "   mUpdateTab = " + updateTab);
            if (diyStep == 1) {
                // lockscreenBitmap is null unless a system-source run read the lock wallpaper.
                bitmap = EasyDiyUtils.createLockscreenPreview(diyDir, lockscreenBitmap, DiyThemeActivity.this);
            } else {
                // An existing subdirectory of iconPath counts as an already unpacked pack (the
                // last one listed wins); otherwise the archive is unzipped there. The pack's icons
                // are copied into diyDir before the launcher preview is drawn.
                if (!TextUtils.isEmpty(iconPath) && !TextUtils.isEmpty(zipFilePath)) {
                    File iconDir = new File(iconPath);
                    File[] files = iconDir.listFiles();
                    String unzipedPath = null;
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                unzipedPath = file.getPath();
                            }
                        }
                    }
                    if (unzipedPath == null) {
                        unzipedPath = ZipUtil.unzipArchive(zipFilePath, iconPath);
                    }
                    if (unzipedPath != null) {
                        EasyDiyUtils.copyIconFiles(diyDir, unzipedPath);
                        iconAdapter.setTitle(EasyDiyUtils.getIconsDir(diyDir));
                        bitmap = EasyDiyUtils.createLauncherPreview(diyDir, headBitmap, DiyThemeActivity.this, unzipedPath);
                    }
                } else {
                    // Draws the launcher preview with no pack directory, using whatever diyDir
                    // already holds.
                    bitmap = EasyDiyUtils.createLauncherPreview(diyDir, headBitmap, DiyThemeActivity.this, null);
                }
            }
            // The bitmap posted to the preview is kept alive; every other valid wallpaper bitmap
            // is recycled here.
            if (headBitmap != postedBitmap && ImageUtils.isBitmapValid(headBitmap)) {
                ImageUtils.recycleBitmap(headBitmap);
            }
            if (lockscreenBitmap != postedBitmap && ImageUtils.isBitmapValid(lockscreenBitmap)) {
                ImageUtils.recycleBitmap(lockscreenBitmap);
            }
            return bitmap;
        }

        /**
         * Drops the result if the activity is gone or the task was cancelled. A valid bitmap is
         * shown when its tab matches the current step, or in steps 2 and 3; for example, updateTab
         * 2 finishing while on step 1 is not shown.
         */
        protected void showResult(Bitmap result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute: available = " + ImageUtils.isBitmapValid(result) + "   mDiyStep = " + diyStep + "   mUpdateTab = " + updateTab);
            if (getActivity() == null || isCancelled()) {
                Log.d(TAG, "onPostExecute: return");
                return;
            } else {
                if (ImageUtils.isBitmapValid(result)) {
                    if (updateTab == diyStep || diyStep == 2 || diyStep == 3) {
                        previewHeadView.setPreviewImage(result);
                    }
                } else if (getActivity().isPermissionDenied()) {
                    previewHeadView.resetPreviewImage();
                }
                previewHeadView.setOverlayVisible(false);
                previewHeadView.setFooterVisible(false);
                // Clearing themeReady is what lets apply proceed in step 3.
                themeReady = false;
                iconAdapter.setClickLocked(false);
            }
        }

        public void setZipFilePath(String zipPath) {
            zipFilePath = zipPath;
        }

        public void setSystemSource(boolean use) {
            this.systemSource = use;
        }

        public void setIconPath(String iconDir) {
            iconPath = iconDir;
        }

        /**
         * Bridges the raw AsyncTask signature to loadBitmap and showResult.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Bitmap) result);
        }
    }

    /**
     * Calls Zip4jUtil.toZip with the .zth path and the edit directory on a pooled thread, then
     * sends msgApplyTheme carrying the .zth path.
     */
    private class ThemeUnzipRunnable implements Runnable {

        private String unzipTarget;
        private String sourceDir;
        private WeakReference activityRef;

        public ThemeUnzipRunnable(DiyThemeActivity activity, String target, String source) {
            activityRef = new WeakReference(activity);
            unzipTarget = target;
            sourceDir = source;
        }

        private DiyThemeActivity getActivity() {
            if (activityRef != null) {
                return (DiyThemeActivity) activityRef.get();
            }
            return null;
        }

        @Override
        public void run() {
            Zip4jUtil.toZip(unzipTarget, sourceDir);
            // If the activity has been collected, the archive stays on disk but no apply message
            // is sent.
            if (getActivity() == null) {
                return;
            }
            if (mainHandler != null) {
                Message message = mainHandler.obtainMessage();
                message.what = msgApplyTheme;
                Bundle bundle = new Bundle();
                bundle.putString("themePath", unzipTarget);
                message.setData(bundle);
                mainHandler.sendMessage(message);
            }
        }
    }
}
