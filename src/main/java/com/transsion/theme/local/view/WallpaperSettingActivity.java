/*
 * Lists the device's preset wallpapers followed by the user's local wallpaper files in a grid, and
 * lets the user select several and delete them. onCreate builds the adapter over beanList, wires
 * the top bar and checks storage permission. Once permission is granted, initAndLoad builds the
 * list views, registers with EventBus and calls loadWallpapers. loadWallpapers scans both
 * directories on a single background pool and posts the results to the main thread, where the
 * shared lists are refilled. The column count and side margin depend on the internal_jump extra
 * and on the folding state, and are reapplied on configuration changes and new intents. The
 * adapter drives selection mode through setSelectMode and updateSelectionUi; back or the popup
 * menu end or change it.
 */
package com.transsion.theme.local.view;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.ThemeDialog;
import app.resources.ArrayRes;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.apps.ThemeUtils;
import app.thread.ThreadUtils;
import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.FoldingScreenUtils;
import app.util.ThemeUtilities;
import app.util.WallpaperCfgUtil;
import app.theme.list.ThemeItemAnimator;
import app.theme.list.WallpaperListAdapter;

import com.transsion.theme.common.MyGridLayoutManager;
import com.transsion.theme.wallpaper.model.WallpaperBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.ThemePermissionHelper;

import event.WallpaperPositionEvent;

import wallpaper.WallpaperItem;

public class WallpaperSettingActivity extends BaseThemeActivity implements View.OnClickListener {
    private static final String TAG = "WpSettingActivity";
    /**
     * Column count, 3 or 2, set by updateSpanCount and read by the layout manager and the adapter.
     */
    private int spanCount;
    private int horizontalMargin;
    /**
     * Read from the launching intent. When true it forces 3 columns and the normal margin, shows
     * the header tip and skips the list analytics report.
     */
    private boolean internalJump;
    /**
     * Set at the end of onCreate so the first onResume does not repeat the permission check;
     * onResume clears it.
     */
    private boolean justCreated = false;
    private boolean statsReported = false;
    /**
     * Holds the WallpaperItem covers. This same instance is handed to the adapter constructor, so
     * it must be changed in place with clear and addAll, never replaced.
     */
    private ArrayList beanList = new ArrayList();
    /**
     * Holds the WallpaperBean objects given to the adapter through setWallpapers.
     */
    private ArrayList itemList = new ArrayList();
    private WallpaperListAdapter adapter;
    private TextView titleView;
    private LinearLayout menuLayout;
    private TextView countText;
    private ImageView actionImage;
    /**
     * Count of every entry in the local wallpaper directory, not just images, as sent to
     * analytics.
     */
    private int fileCount = 0;
    /**
     * Becomes true after the first local scan. From then on onStart logs the file count again on
     * each start.
     */
    private boolean directoryReady = false;
    private View internalJumpTip;
    private FrameLayout backButton;
    private FrameLayout bottomBar;
    /**
     * Created lazily by showMoreMenu and reused until onDestroy dismisses it.
     */
    private PopupWindow popupWindow;
    private View selectAllItem;
    private View clearSelectionItem;
    private RecyclerView wallpaperList;
    private ProgressBar loadingBar;

    /**
     * Binds the title, back and delete views. Back goes through onClick, and delete uses the
     * debounced confirmation listener. The two buttons are null-checked, so layouts without them
     * still work.
     */
    private void initTopViews() {
        this.titleView = this.findViewById(IdRes.title_text);
        this.titleView.setText(StringRes.wallpaper_setting_title);
        this.backButton = this.findViewById(IdRes.back_button);
        // The delete bar stays hidden until setSelectMode(true) shows it.
        this.bottomBar = this.findViewById(IdRes.delete_button);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }

        if (this.bottomBar != null) {
            this.bottomBar.setOnClickListener(this.deleteClickListener);
        }

    }

    private void loadIntentExtras() {
        Intent intent = this.getIntent();
        // Defaults to false when the extra is absent. This runs in onCreate and again in
        // onNewIntent.
        this.internalJump = intent.getBooleanExtra("internal_jump", false);
    }

    /**
     * If permission is already held, loading starts at once. Otherwise the helper's onResult
     * callback starts it later, so initAndLoad can run more than once.
     */
    private void checkPermissionAndLoad() {
        this.storagePermissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
            @Override
            public void onResult() {
                WallpaperSettingActivity.this.storagePermissionHelper.setStorageGranted(false);
                WallpaperSettingActivity.this.initAndLoad();
            }
        });
        if (this.storagePermissionHelper.ensureStoragePermission(this)) {
            this.initAndLoad();
        }

    }

    private void dismissPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }

    }

    /**
     * 加载本地壁纸路径
     *
     * @param localList 本地壁纸封面集合
     * @param localBean 本地壁纸对象集合
     * @return 是否加载到
     */
    private boolean loadLocalWallpapers(ArrayList localList, ArrayList localBean) {
        String rootPath = ThemeUtils.getWallpaperDir();
        File localDir = new File(rootPath);
        // listFiles returns null when the path is missing, is not a directory, or cannot be read.
        // In that case fileCount keeps its previous value and the method returns false.
        File[] localFiles = localDir.listFiles();
        if (localFiles != null) {
            this.fileCount = localFiles.length;
        }

        // The analytics count is logged here only on the first scan; later starts re-log it from
        // onStart.
        if (!this.directoryReady) {
            saveLocalFileCount();
            this.directoryReady = true;
        }

        // The section title is added whenever the directory has any entry, even if no image passes
        // the filter. Example: a folder with 2 jpg files and 1 txt gives fileCount 3, the title
        // plus 2 covers in localList, and 2 beans. The title has no bean, so this section's covers
        // sit one position ahead of their beans.
        if (localFiles != null && localFiles.length > 0) {
            String localTitle = this.getResources().getString(StringRes.local_wallpaper_title);
            WallpaperItem loadInfo = new WallpaperItem();
            loadInfo.setTitle(localTitle);
            // 0: section title, 4: local wallpaper
            loadInfo.setId(0);
            localList.add(loadInfo);
            File[] fileArray = localFiles;
            int length = localFiles.length;

            for(int index = 0; index < length; ++index) {
                File localFile = fileArray[index];
                // Subdirectories and non-image files are skipped.
                if (localFile.isFile()) {
                    String path = localFile.getPath();
                    if (FileUtil.isImageFile(path)) {
                        WallpaperItem localInfo = new WallpaperItem();
                        localInfo.setCoverPath(path);
                        localInfo.setId(4);
                        localList.add(localInfo);
                        WallpaperBean bean = new WallpaperBean();
                        bean.setPath(path);
                        bean.setIsDownload(true);
                        localBean.add(bean);
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载壁纸工程目录
     *
     * @param list 壁纸封面集合
     * @param beans 壁纸对象集合
     * @return 壁纸数量
     */
    private int loadProjectWallpapers(final ArrayList list, final ArrayList beans) {
        // Returns 0 and adds nothing when the system theme root is missing.
        String rootPath = ThemeUtilities.getSystemThemeTip();
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "getProjectWallpaper rootPath = " + rootPath);
        }

        if (!FileUtil.isPathExisting(rootPath)) {
            return 0;
        } else {
            String projectWallpaperPath = null;
            int sum = 0;
            // Must run before AppFlags.countryCode is read below.
            ThemeUtilities.initCountryCode();
            // The config is read from the base root before any country override, so the country
            // subfolder only affects the directory-listing fallback.
            List files = WallpaperCfgUtil.getWallpapersFromConfig(rootPath);
            if (!TextUtils.isEmpty(AppFlags.countryCode)) {
                String countryCodePath = rootPath + File.separator + AppFlags.countryCode;
                boolean exist = FileUtil.isPathExisting(countryCodePath);
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "country_path exist =" + exist);
                }

                // rootPath switches to the country folder only when that folder exists on disk.
                if (exist) {
                    rootPath = countryCodePath;
                }
            }

            String countryCodeSubPath;
            boolean exist;
            // On foldables, a file with the same name under the product directory becomes the
            // thumbnail and sub path. The countryCode subfolder there wins if it exists.
            if (FoldingScreenUtils.isFoldableScreenSupported()) {
                String countryCodePath = ThemeUtilities.getProductThemeTip();
                if (FileUtil.isPathExisting(rootPath)) {
                    if (!TextUtils.isEmpty(AppFlags.countryCode)) {
                        countryCodeSubPath = countryCodePath + File.separator + AppFlags.countryCode;
                        exist = FileUtil.isPathExisting(countryCodeSubPath);
                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "country_sub_path exist =" + exist);
                        }

                        if (exist) {
                            projectWallpaperPath = countryCodeSubPath;
                        } else {
                            projectWallpaperPath = countryCodePath;
                        }
                    } else {
                        projectWallpaperPath = countryCodePath;
                    }
                }
            }

            // Lists the directory only when the config gives nothing. The directory is the
            // countryCode subfolder if that exists, otherwise the base root.
            if (files == null || files.size() == 0) {
                File projectDir = new File(rootPath);
                File[] projectFiles = projectDir.listFiles();
                if (projectFiles != null && projectFiles.length > 0) {
                    // Arrays.asList gives a fixed-size list backed by the array. It supports the
                    // in-place sort below.
                    files = Arrays.asList(projectFiles);
                }
            }

            if (files != null) {
                // Directories come before files, and otherwise entries are ordered by
                // case-sensitive name. For example "B.jpg" sorts before "a.jpg" because uppercase
                // letters compare lower.
                Collections.sort(files, new Comparator<File>() {
                    private int compareFiles(File file1, File file2) {
                        if (file1.isDirectory() && file2.isFile()) {
                            return -1;
                        } else if (file1.isFile() && file2.isDirectory()) {
                            return 1;
                        } else {
                            return file1.getName().compareTo(file2.getName());
                        }
                    }

                    @Override
                    public int compare(File file, File t1) {
                        return compareFiles(file,t1);
                    }
                });
                // The device model is checked against the resource array, and the result is passed
                // to the per-file filter.
                String[] specialPhoneArray = this.getResources().getStringArray(ArrayRes.special_phone_models);
                boolean isSpecialPhone = Arrays.asList(specialPhoneArray).contains(AppEnvironment.getDeviceModel());

                Iterator projectFile = files.iterator();
                while(projectFile.hasNext()) {
                    File subFile = (File)projectFile.next();
                    if (subFile.isFile() && ThemeUtilities.isNotSpecialWallpaper(isSpecialPhone, subFile)) {
                        String path = subFile.getPath();
                        WallpaperItem info = new WallpaperItem();
                        info.setCoverPath(path);
                        // 3: project (preset) wallpaper
                        info.setId(3);
                        // Counts only accepted files. The total becomes the adapter offset, where
                        // the local section begins.
                        ++sum;
                        WallpaperBean bean = new WallpaperBean(true);
                        bean.setPath(path);
                        // A sub path is set only when a file with the same name exists in the
                        // product directory chosen above. Example: preset a.jpg with
                        // productDir/a.jpg present gets that file as its thumbnail and sub path.
                        if (projectWallpaperPath != null) {
                            countryCodeSubPath = projectWallpaperPath + File.separator + subFile.getName();
                            if (FileUtil.isPathExisting(countryCodeSubPath)) {
                                info.setThumbnailPath(countryCodeSubPath);
                                bean.setSubPath(countryCodeSubPath);
                            }
                        }

                        list.add(info);
                        beans.add(bean);
                    }
                }
            }

            return sum;
        }
    }

    /**
     * Binds the selection header and the list, then applies margins, the grid layout, the
     * animator, the header and finally the adapter.
     */
    private void initListViews() {
        this.actionImage = this.findViewById(IdRes.action_image);
        this.menuLayout = this.findViewById(IdRes.select_menu);
        // Tapping the selection menu opens the select-all / clear popup anchored to it.
        this.menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
        this.countText = this.findViewById(IdRes.select_count);
        this.wallpaperList = this.findViewById(IdRes.wallpaper_list);
        this.updateListMargins();
        this.loadingBar = this.findViewById(IdRes.loading_progress);
        this.updateLayoutManager();
        this.wallpaperList.setItemAnimator(new ThemeItemAnimator());
        // The header must be given to the adapter before setAdapter attaches it to the list.
        this.addHeaderView(this.wallpaperList);
        this.wallpaperList.setAdapter(this.adapter);
    }

    private void loadWallpapers() {
        // Clears the offset before the background scan; the real offset is set when the results
        // arrive.
        this.adapter.setOffset(0);
        // The task fills its own lists so that beanList and itemList are changed only on the main
        // thread.
        ThreadUtils.executeOnSinglePool(new Runnable() {
            private int offset = 0;
            private ArrayList mList = new ArrayList();
            private ArrayList mBean = new ArrayList();

            @Override
            public void run() {
                // Project wallpapers load first, so their count is the index where the local
                // section starts. Example: 5 presets put the local title at index 5, and setOffset
                // gets 5.
                this.offset = loadProjectWallpapers(this.mList, this.mBean);
                loadLocalWallpapers(this.mList, this.mBean);
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the scan ran; in that case the
                        // results are dropped.
                        if (ThemeUtilities.isActivityAlive(WallpaperSettingActivity.this)) {
                            adapter.setOffset(offset);
                            if (!beanList.isEmpty()) {
                                beanList.clear();
                            }

                            if (!itemList.isEmpty()) {
                                itemList.clear();
                            }

                            // beanList receives the covers (WallpaperItem) that the adapter was
                            // built with, and itemList receives the WallpaperBeans passed through
                            // setWallpapers.
                            beanList.addAll(mList);
                            itemList.addAll(mBean);
                            adapter.notifyDataSetChanged();
                            adapter.setWallpapers(itemList);
                            WallpaperSettingActivity.this.setLoading(false);
                        }
                    }
                });
                // This runs on the background thread right after the post and is skipped when the
                // page was opened by an internal jump.
                if (!internalJump) {
                    WallpaperSettingActivity.this.reportListEvent();
                }
            }
        });
    }

    /**
     * initListViews must run first, because setLoading uses loadingBar and wallpaperList, which it
     * looks up.
     */
    private void initAndLoad() {
        this.initListViews();
        // The guard matters because initAndLoad can run again from onResume, and EventBus rejects
        // a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.setLoading(true);
        this.loadWallpapers();
    }

    private void saveLocalFileCount() {
        AnalyticsReporter.instance.logWallpaperOptionsLocalShow(this.fileCount);
    }

    private void updateListMargins() {
        if (this.wallpaperList != null) {
            // Casts the layout params, so the list's parent must be a FrameLayout. Both side
            // margins get the same value.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.wallpaperList.getLayoutParams();
            params.leftMargin = params.rightMargin = this.horizontalMargin;
        }

    }

    private void updateSpanCount() {
        // Uses 2 columns only when the page was not opened by an internal jump, the device
        // supports folding and isFoldingScreen is true; every other case gives 3.
        this.spanCount = this.internalJump || !FoldingScreenUtils.isFoldableScreenSupported() || !FoldingScreenUtils.isFoldingScreen(this) ? 3 : 2;
    }

    private void addHeaderView(RecyclerView recyclerViewList) {
        // Inflated with the list as parent so layout params resolve, but not attached; the adapter
        // owns the header.
        View headerView = LayoutInflater.from(this).inflate(LayoutRes.wallpaper_list_header, recyclerViewList, false);
        this.internalJumpTip = headerView.findViewById(IdRes.internal_jump_tip);
        this.adapter.setHeaderView(headerView);
        this.updateInternalTip();
    }

    private void updateLayoutManager() {
        if (this.wallpaperList != null) {
            // A new manager is built on every call so a changed spanCount takes effect.
            final GridLayoutManager layoutManager = new MyGridLayoutManager(this, this.spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // view types 0 and 5 take the whole row
                @Override
                public int getSpanSize(int position) {
                    // Full-width items return the manager's current span count. Example: with 3
                    // columns the header returns 3 and each cover returns 1.
                    return adapter.getItemViewType(position) != 0 && adapter.getItemViewType(position) != 5 ? 1 : layoutManager.getSpanCount();
                }
            });
            this.wallpaperList.setLayoutManager(layoutManager);
        }

    }

    /**
     * Shows either the progress bar or the list, never both. It needs initListViews to have run
     * first.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.wallpaperList.setVisibility(View.GONE);
        } else {
            this.loadingBar.setVisibility(View.GONE);
            this.wallpaperList.setVisibility(View.VISIBLE);
        }

    }

    private void showMoreMenu(View v) {
        if (this.popupWindow == null) {
            // Built once and reused. The width is half the screen width at first creation (1080 px
            // gives 540) and is not recomputed later.
            View editView = LayoutInflater.from(this).inflate(LayoutRes.select_popup_menu, null);
            this.selectAllItem = editView.findViewById(IdRes.select_all);
            this.clearSelectionItem = editView.findViewById(IdRes.clear_selection);
            this.selectAllItem.setOnClickListener(this.popupClickListener);
            this.clearSelectionItem.setOnClickListener(this.popupClickListener);
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            this.popupWindow = new PopupWindow(editView, dm.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // Elevation, focus and outside-touch dismissal are reapplied on every show. The popup
        // drops down under the anchor with no offset.
        this.popupWindow.setElevation(this.getResources().getDimension(DimenRes.popup_elevation));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.showAsDropDown(v, 0, 0);
    }

    private void updateInternalTip() {
        // The tip exists only after addHeaderView, and it is visible only for internal jumps.
        if (this.internalJumpTip != null) {
            this.internalJumpTip.setVisibility(this.internalJump ? View.VISIBLE : View.GONE);
        }

    }

    private void updateMarginSize() {
        // Uses the same condition as updateSpanCount. The value is computed in onCreate before the
        // adapter, which receives it.
        int size = this.internalJump || !FoldingScreenUtils.isFoldableScreenSupported() || !FoldingScreenUtils.isFoldingScreen(this) ? DimenRes.list_horizontal_margin : DimenRes.list_horizontal_margin_fold;
        this.horizontalMargin = this.getResources().getDimensionPixelSize(size);
    }

    /**
     * EventBus delivers this on the main thread after initAndLoad has registered the activity, so
     * wallpaperList is already bound.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void Event(WallpaperPositionEvent event) {
        int index = event.getPosition();
        // The scroll target is shifted past the header, and for a downloaded wallpaper also past
        // the title item. For example, index 7 scrolls to position 8, or to 9 when downloaded.
        int toIndex = event.isDownloaded() ? index + 2 : index + 1;
        this.wallpaperList.getLayoutManager().scrollToPosition(toIndex);
    }

    public void setSelectMode(boolean select, WallpaperItem info) {
        // Entering selection shows the delete bar and passes the pressed item to the adapter.
        // Leaving it goes through exitSelectMode, which also restores the title and hides the
        // menu.
        if (select) {
            this.bottomBar.setVisibility(View.VISIBLE);
            this.adapter.setSelectMode(true, info);
        } else {
            this.bottomBar.setVisibility(View.GONE);
            this.adapter.setSelectMode(false, null);
            this.exitSelectMode();
        }

    }

    /**
     * Reverses what updateSelectionUi shows. It is called by back, by setSelectMode(false) and on
     * destroy.
     */
    public void exitSelectMode() {
        this.adapter.setSelectMode(false, null);
        this.bottomBar.setVisibility(View.GONE);
        this.titleView.setVisibility(View.VISIBLE);
        this.menuLayout.setVisibility(View.GONE);
    }

    public void reportListEvent() {
        // The reported num is the size of beanList, which includes section title items. Example: 5
        // presets, a local title and 2 local files report 8.
        if (!this.statsReported) {
            Bundle params = new Bundle();
            params.putString("pg_type", "1");
            params.putString("num", String.valueOf(this.beanList.size()));
            params.putString("entr_type", "0");
            AnalyticsReporter.INSTANCE.logEvent("launcher_staticwp_list_ex", params);
            this.statsReported = false;
        }

    }

    public void launchComponent(String packageName, String className) {
        Intent intent = new Intent();
        // NEW_TASK lets the explicit component start in its own task. startActivity throws
        // ActivityNotFoundException if that component does not exist.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageName, className));
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1012 is forwarded to this activity's caller,
        // which then closes.
        if (resultCode == RESULT_OK && requestCode == 1012) {
            this.setResult(RESULT_OK, data);
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the adapter is deleting. In selection mode it only leaves
        // selection; otherwise it closes the page.
        if (this.adapter.deleting) {
            Log.d(TAG, "onBackPressed: delete wp");
        } else {
            boolean isSelectModel = this.adapter.isSelectingMode();
            Log.d(TAG, "onBackPressed: isSelectModel = " + isSelectModel);
            if (isSelectModel) {
                this.exitSelectMode();
            } else {
                this.finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view routed to this listener.
        if (v.getId() == IdRes.back_button) {
            this.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Order matters: margins, span count and a new layout manager are applied first, then the
        // adapter recomputes item sizes for the new column count. It reloads only if nothing was
        // loaded yet. The margin reused here is the one computed in onCreate.
        super.onConfigurationChanged(newConfig);
        this.updateListMargins();
        this.updateSpanCount();
        this.updateLayoutManager();
        if (this.adapter != null) {
            this.adapter.setColumnCount(this.spanCount);
            this.adapter.computeSizes();
            if (this.beanList.isEmpty()) {
                this.loadWallpapers();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // internalJump must be read before the margin and span count, which depend on it. The
        // adapter must exist before checkPermissionAndLoad, which may load at once.
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_wallpaper_setting);
        this.applyEdgeToEdge(true);
        this.loadIntentExtras();
        this.updateMarginSize();
        this.beanList.clear();
        this.updateSpanCount();
        this.adapter = new WallpaperListAdapter(this, this.beanList, this.spanCount, this.horizontalMargin);
        this.initTopViews();
        this.checkPermissionAndLoad();
        this.justCreated = true;
        this.statsReported = false;
        Log.d(TAG, "onCreate: --------------");
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and leaves selection mode. It then calls clearGlide on the
        // adapter and dismisses the popup so it is not left attached to the destroyed window.
        super.onDestroy();
        Log.d(TAG, "onDestroy: start ---------");
        EventBus.getDefault().unregister(this);
        if (this.adapter != null) {
            if (this.adapter.isSelectingMode()) {
                this.exitSelectMode();
            }

            this.adapter.clearGlide();
        }

        this.dismissPopup();
        Log.d(TAG, "onDestroy: end ---------");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Rereads the extras and reapplies the tip, margins and column layout, but does not reload
        // the wallpapers.
        super.onNewIntent(intent);
        this.loadIntentExtras();
        this.updateInternalTip();
        this.updateListMargins();
        this.updateSpanCount();
        this.updateLayoutManager();
        if (this.adapter != null) {
            this.adapter.setColumnCount(this.spanCount);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ---------------");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper, which can fire the onResult callback set in
        // checkPermissionAndLoad.
        this.storagePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: -------------");
        // Checks again only when the helper's dialog-accepted flag is set and this is not the
        // resume right after onCreate. The flag is reset after the check so it runs once.
        if (this.storagePermissionHelper != null && this.storagePermissionHelper.isDialogAccepted() && !this.justCreated) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "onResume checkStorageAllowed");
            }

            this.checkPermissionAndLoad();
            this.storagePermissionHelper.setDialogAccepted(false);
        }

        this.justCreated = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-logs the local file count from the last scan on each start after the first scan.
        if (this.directoryReady) {
            this.saveLocalFileCount();
        }

    }

    public void updateSelectionUi() {
        this.titleView.setVisibility(View.GONE);
        this.menuLayout.setVisibility(View.VISIBLE);
        // Example: with 3 selected the text is "3 " followed by the suffix and both delete
        // controls are enabled; with 0 selected they are disabled.
        this.countText.setText(this.adapter.getSelectedCount() + " " + this.getResources().getString(StringRes.selected_suffix));
        this.bottomBar.setEnabled(this.adapter.getSelectedCount() > 0);
        this.actionImage.setEnabled(this.adapter.getSelectedCount() > 0);
    }

    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either choice changes the adapter's selection, and the popup is dismissed
            // afterwards.
            int id = v.getId();
            if (id == IdRes.select_all) {
                adapter.selectAllWallpapers();
            } else if (id == IdRes.clear_selection) {
                adapter.clearSelection();
            }

            dismissPopup();
        }
    };
    /**
     * Debounced so a quick double tap builds only one confirmation dialog. Here cancel is placed
     * in the positive slot and ok in the negative slot, and only ok deletes the selected items
     * through the adapter.
     */
    private DebouncedClickListener deleteClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            (new ThemeDialog.Builder(WallpaperSettingActivity.this)).setPositiveButton(android.R.string.cancel, null).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adapter.deleteSelected();
                }
            }).setMessageRes(StringRes.delete_confirm_message).create();
        }
    };
}
