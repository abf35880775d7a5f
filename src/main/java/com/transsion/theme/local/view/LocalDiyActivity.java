/*
 * Lists the DIY theme archives found in the easy-DIY "Edit" folder as a grid and lets the user
 * select and delete them. Once storage permission is granted, a ThemeFileScanner runs on a cached
 * thread pool, collects matching file paths and posts them to MessageHandler. MessageHandler runs
 * on the main thread and hands the paths to DiyThemeAdapter, or shows the empty layout when there
 * are none. Edit mode and the selection live in the adapter; refreshViewState and resetSelection
 * copy its mode and selection count into the title bar, the delete button and the select menu. A
 * rescan also runs on a "diy" string event from EventBus, and in onResume once an accepted
 * permission dialog leads to a granted permission.
 */
package com.transsion.theme.local.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.common.MyGridLayoutManager;
import com.transsion.theme.easydiy.view.DiyThemeActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeUtils;
import permission.ThemePermissionHelper;
import app.recycler2.BaseThemeActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.ThemeDialog;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;
import app.theme.list.DiyThemeAdapter;
import app.theme.list.ThemeItemAnimator;
import app.thread.ResourceIntegers;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.FileUtil;

public class LocalDiyActivity extends BaseThemeActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private DiyThemeAdapter adapter;
    private FrameLayout deleteContainer;
    private FrameLayout backContainer;
    private LinearLayout menuLayout;
    private ImageView deleteIcon;
    private TextView hintText;

    private TextView countText;
    private LinearLayout emptyLayout;
    private View createButton;
    /**
     * Grid column count from ResourceIntegers, set in initViews; the layout manager and the
     * adapter both use it, so initViews must run before setupAdapter.
     */
    private int spanCount;

    /**
     * Path of the theme currently in use; onResume compares it with a fresh value to tell when the
     * adapter must re-mark the current item.
     */
    private String themePath;
    private TextView emptyText;
    /**
     * Replaced with the list each scan posts; MessageHandler reads it for the empty check and the
     * analytics count.
     */
    private List themeFiles = new ArrayList();
    private PopupWindow popupWindow;
    private View selectAllItem, deselectAllItem;

    /**
     * A Handler built without a looper argument binds to the looper of the thread creating the
     * activity, which is the main thread, so scan results reach the views on the UI thread.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Asks for confirmation before deleting the selected items; OK is wired as the dialog's
     * negative button and cancel as its positive button with no listener.
     */
    private DebouncedClickListener deleteClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            new ThemeDialog.Builder(LocalDiyActivity.this)
                    .setPositiveButton(android.R.string.cancel, null)
                    .setNegativeButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    adapter.deleteSelectedFiles();
                                    // If the adapter is still in edit mode after deleting,
                                    // resetSelection leaves edit mode and hides the delete button
                                    // and the count.
                                    if (adapter.isEditMode()) {
                                        resetSelection();
                                    }
                                }
                            }
                    )
                    .setMessageRes(StringRes.diy_delete_confirm)
                    .create();
        }
    };


    /**
     * Handles both items of the select popup: select all, or clear the selection; the popup is
     * dismissed in either case.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.menu_select_all) {
                adapter.selectAll();
            } else if (id == IdRes.menu_deselect_all) {
                adapter.clearSelection();
            }
            dismissPopup();
        }
    };

    /**
     * Turns off edit mode in the adapter, then syncs the title bar so the title comes back and the
     * select menu and delete button hide.
     */
    private void resetSelection() {
        adapter.setEditMode(false, null);
        refreshViewState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_local_diy);

        // Read before setupAdapter so the adapter can mark the theme in use from the first bind.
        themePath = ThemeServiceManager.getInstance().getUsingThemePath(this);
        // Needed for onMessageEvent to be delivered; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        initViews();
        setupAdapter();
        // Runs last because the scan it may start posts results that need the adapter and views
        // from the two calls above.
        checkStoragePermission();

    }

    /**
     * Applies scan results on the main thread. It holds the activity only weakly, so a pending
     * message does not keep a finished activity alive. what 1 carries the list of found paths in
     * obj; what 2 means the Edit folder is missing or can't be listed.
     */
    private static class MessageHandler extends Handler {

        WeakReference activityRef;

        MessageHandler(LocalDiyActivity activity) {
            activityRef = new WeakReference(activity);
        }

        private LocalDiyActivity getActivity() {
            if (activityRef != null) {
                return (LocalDiyActivity) activityRef.get();
            }
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            LocalDiyActivity act = getActivity();

            switch(msg.what) {

                case 1: //已经读到数据，开始显示在List上
                    if (act != null && act.adapter != null) {

                        // The object is the scanner's foundPaths list, handed over as is.
                        act.themeFiles = (ArrayList<String>)msg.obj;

                        //判断是否有数据
                        if (act.themeFiles.isEmpty()) {
                            act.showEmptyState(true);
                            act.emptyText.setVisibility(View.INVISIBLE);
                        } else {
                            AnalyticsReporter.INSTANCE.logDiyLocalShow(act.themeFiles.size());

                            act.emptyText.setVisibility(View.VISIBLE);
                            act.adapter.setItems(act.themeFiles);
                            act.showEmptyState(false);
                            // A full refresh, because setItems replaces the whole list at once.
                            act.adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 2: //出错处理
                    if (act != null) {
                        act.showEmptyState(true);
                    }
                    break;
            }
        }
    }

    /**
     * Background job that lists the Edit folder and reports to the activity's handler. Each scan
     * creates a new instance, so foundPaths starts empty every run.
     */
    private static class ThemeFileScanner implements Runnable {

        private WeakReference activityRef;
        private ArrayList foundPaths = new ArrayList();

        public ThemeFileScanner(LocalDiyActivity activity) {
            activityRef = new WeakReference(activity);
        }

        //遍历目录下的所有文件，获取以*.zth结尾的文件
        private void collectThemeFiles(File[] files) {

            // A file counts only if it is visible, not a directory, ends in ".zth" and passes
            // FileUtil.isArchiveFile. For example, a hidden ".zth" file or a folder named "x.zth"
            // is skipped.
            for (File file : files) {
                if (!file.isHidden() && !file.isDirectory()
                        && file.getPath().endsWith(".zth") && FileUtil.isArchiveFile(file)) {

                    // The absolute-path check keeps each path in the list only once.
                    if (!foundPaths.contains(file.getAbsolutePath())) {
                        foundPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }

        private LocalDiyActivity getActivity() {
            if (activityRef != null) {
                return (LocalDiyActivity)activityRef.get();
            }
            return null;
        }

        @Override
        public void run() {
            try {
                LocalDiyActivity act = getActivity();
                String dir = ThemeUtils.getEasyDiyDir(act);
                // Scans only the "Edit" subfolder of the easy-DIY directory.
                String path = dir + File.separator + "Edit";

                File f = new File(path);
                // A missing folder, or one that listFiles returns null for, is reported as message
                // 2, which shows the empty state.
                if (!f.exists() || f.listFiles() == null) {
                    if (act != null) {
                        Message msg = act.messageHandler.obtainMessage();
                        msg.what = 2;
                        msg.sendToTarget();
                    }
                    return;
                }

                File[] files = f.listFiles();
                // An empty folder skips collection but still posts message 1 with an empty list,
                // which also leads to the empty state.
                if (files != null && files.length > 0) {
                    collectThemeFiles(files);
                }

                if (act != null) {
                    Message msg = act.messageHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = foundPaths;
                    msg.sendToTarget();
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e("LocalDiyActivity", "initTheme Exception " + e.toString());
                }
            }

        }
    }

    private void setupAdapter() {
        adapter = new DiyThemeAdapter(this, spanCount);
        adapter.setCurrentPath(themePath);
        // Whether the adapter shows its default items depends on whether the current global theme
        // package reports running.
        adapter.setShowDefaultItems(isThemeRunning());
        recyclerView.setAdapter(adapter);
    }

    private boolean isThemeRunning() {
        TranThemePackageInfo themePkg = ThemeUtils.getCurrentGlobalTheme();
        if (themePkg != null && themePkg.running) {
            return true;
        }
        return false;
    }

    /**
     * Each call starts a new scanner. Every finished scan posts its own result, and each result
     * replaces the adapter's items.
     */
    private void scanThemeFiles() {
        ThreadUtils.executeOnCachedPool(new ThemeFileScanner(this));
    }

    private void initViews() {

        recyclerView = (RecyclerView) findViewById(IdRes.diy_recycler_view);
        spanCount = ResourceIntegers.getGridColumnCount();
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new ThemeItemAnimator());

        backContainer = (FrameLayout) findViewById(IdRes.diy_back);
        hintText = (TextView) findViewById(IdRes.diy_title_text);
        deleteContainer = (FrameLayout) findViewById(IdRes.diy_delete);
        deleteIcon = (ImageView)findViewById(IdRes.diy_delete_icon);
        menuLayout = (LinearLayout)findViewById(IdRes.diy_select_menu);
        countText = (TextView)findViewById(IdRes.diy_select_count);
        emptyLayout = (LinearLayout) findViewById(IdRes.diy_empty_layout);
        createButton = findViewById(IdRes.diy_create);
        emptyText = (TextView)findViewById(IdRes.diy_tip_text);


        hintText.setText(StringRes.diy_local_title);

        backContainer.setOnClickListener(this);
        // Delete goes through DebouncedClickListener's onSafeClick; the other three controls share
        // this activity's onClick.
        deleteContainer.setOnClickListener(deleteClickListener);
        menuLayout.setOnClickListener(this);
        createButton.setOnClickListener(this);


    }

    /**
     * The callback is set before the check, so a permission granted later through the request flow
     * still starts a scan. If permission is already held, the scan starts at once.
     */
    private void checkStoragePermission() {
        storagePermissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
            @Override
            public void onResult() {
                scanThemeFiles();
            }
        });
        if (storagePermissionHelper.ensureStoragePermission(this)) {
            scanThemeFiles();
        }
    }

    private void showPopupMenu(View v) {
        // The popup and its two items are inflated once, then reused on later opens.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(LayoutRes.popup_diy_select, null);

            selectAllItem = contentView.findViewById(IdRes.menu_select_all);
            deselectAllItem = contentView.findViewById(IdRes.menu_deselect_all);

            selectAllItem.setOnClickListener(popupClickListener);
            deselectAllItem.setOnClickListener(popupClickListener);

            // The popup is half the screen width, e.g. 540 px on a 1080 px wide display.
            int popupWidth = getResources().getDisplayMetrics().widthPixels / 2;

            popupWindow = new PopupWindow(contentView, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setElevation(getResources().getDimension(DimenRes.popup_elevation));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Toggles between the empty layout and the grid; exactly one of them is visible after each
     * call.
     */
    public void showEmptyState(boolean empty) {
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshViewState() {

        // Delete is enabled only with at least one item selected, and visible only in edit mode.
        deleteContainer.setEnabled(adapter.getSelectedCount() > 0);
        deleteIcon.setEnabled(adapter.getSelectedCount() > 0);
        deleteContainer.setVisibility(adapter.isEditMode() ? View.VISIBLE : View.GONE);

        if (adapter.isEditMode()) {

            // For example, 3 selected items show "3 " followed by the selected-count suffix
            // string.
            String countStr = adapter.getSelectedCount() + " " + getString(StringRes.selected_count_suffix);

            hintText.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            countText.setText(countStr);

        } else {
            hintText.setText(StringRes.diy_local_title);
            hintText.setVisibility(View.VISIBLE);

            menuLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the adapter's deleting flag is set.
        if (adapter.deleting) {
            return;
        }

        // In edit mode, back leaves edit mode instead of closing the screen.
        if (adapter.isEditMode()) {
            resetSelection();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.diy_back) {
            onBackPressed();
        } else if (id == IdRes.diy_select_menu) {
            showPopupMenu(menuLayout);
        } else if (id == IdRes.diy_create) {
            AnalyticsReporter.INSTANCE.logDiyLocalClick("DIYbtn");
            Intent intent = new Intent(this, DiyThemeActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper so its callback can start the scan once permission is
        // granted.
        storagePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs once after the user accepted the permission dialog: scan if storage access is now
        // held, otherwise ask again. The flag is then cleared so later resumes skip this step.
        if (storagePermissionHelper != null && storagePermissionHelper.isDialogAccepted()) {
            if (storagePermissionHelper.checkStoragePermissions(this)) {
                scanThemeFiles();
            } else {
                checkStoragePermission();
            }
            storagePermissionHelper.setDialogAccepted(false);
        }

        String path = ThemeServiceManager.getInstance().getUsingThemePath(this);

        // An empty path is ignored; a changed path re-marks the theme in use across the whole
        // grid.
        if (!TextUtils.isEmpty(path) && !path.equals(themePath)) {

            themePath = path;
            adapter.setCurrentPath(themePath);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves edit mode before releasing the adapter's cache, because resetSelection still
        // needs both the adapter and the views.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (adapter != null) {
            if(adapter.isEditMode()) {
                resetSelection();
            }
            adapter.releaseCache();
            adapter = null;
        }

        if (deleteContainer != null) {
            deleteContainer.removeAllViews();
            deleteContainer = null;
        }

        if (backContainer != null) {
            backContainer.removeAllViews();
            backContainer = null;
        }

        if (hintText != null) {
            hintText = null;
        }

        if (themeFiles != null && themeFiles.size() > 0) {
            themeFiles.clear();
            themeFiles = null;
        }

        if (messageHandler != null) {
            // Drops any scan result still queued, so the handler never touches the views after
            // this point.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        dismissPopup();
    }

    /**
     * Delivered on the main thread; only the exact string "diy" triggers a rescan, and other
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String desc) {

        if (!TextUtils.isEmpty(desc) && desc.equals("diy")) {
            scanThemeFiles();
        }
    }
}
