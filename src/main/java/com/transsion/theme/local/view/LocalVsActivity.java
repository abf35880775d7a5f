/*
 * Shows the video-show resources stored under the app's video directory as a grid, and lets the
 * user import a picked video, select and delete items, or open the online catalogue. After
 * onCreate registers the broadcast receivers, checkStoragePermission starts LoadVideosTask once
 * storage access is held, and its list reaches the adapter through updateVideoList. An import runs
 * from the add button through the optional tips dialog and the system picker to onActivityResult.
 * ImportVideoTask then writes the video track, audio track and a preview frame into a "_temp"
 * folder and renames it, and scanFolder turns that folder into a new item and opens its detail
 * screen. The import task, scanFolder and CleanupTask all share currentPath, while the importing
 * and importPending flags decide when the loading overlay and the settings hint are shown or
 * cleared.
 */
package com.transsion.theme.local.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.PreferenceUtils;
import app.recycler2.ThemeDialog;
import app.recycler2.ToastUtils;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeManager;
import app.theme.list.LocalVideoAdapter;
import app.theme.list.ThemeItemAnimator;
import app.theme.manager.VideoShowUtils;
import app.theme.resource.VideoResourceInfo;
import app.thread.ResourceIntegers;
import app.thread.ThreadUtils;
import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.MediaUtils;
import app.util.ThemeUtilities;
import app.util.ZipUtil;
import com.transsion.theme.MainActivity;
import com.transsion.theme.videoshow.VideoShowOnlineActivity;
import com.transsion.theme.videoshow.view.ResourceDetailActivity;
import com.transsion.widgetslib.view.OSLoadingView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;

import stats.AnalyticsUtil;
import permission.ThemePermissionHelper;
import theme.wallpaper.EasyDiyUtils;

public class LocalVsActivity extends BaseThemeActivity {

    private static final String TAG = "LocalVsActivity";
    /**
     * Result codes of ImportVideoTask, where 0 means success; showImportError has no message of
     * its own for SHOW_ERROR_FILE_SIZE, so that code gets the generic import-failed text.
     */
    private static final int SHOW_ERROR_STORAGE = 1;
    private static final int SHOW_ERROR_FILE_SIZE = 2;
    private static final int SHOW_ERROR_SUFFIX = 3;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, compared with the "_size" column of the picked item;
     * the tips dialog formats the literal 100 on its own, so a new limit must be changed in both
     * places.
     */
    private static final long IMPORT_MEDIA_MAX_SIZE = 100 * 1024 * 1024;  //100M
    /**
     * Request code for the picker started by openFilePicker; onActivityResult ignores every other
     * code.
     */
    private static final int REQUEST_CODE_IMPORT = 42;

    private View loadingContainer;
    private View addButton;
    private View onlineButton;
    private FrameLayout bottomBar;
    private View selectAllItem, unselectAllItem;
    private LinearLayout menuLayout;
    private TextView titleText;
    private TextView permissionHint;
    private TextView emptyText;
    private TextView countText;
    private ImageView playButton;
    private ProgressBar progressBar;
    private OSLoadingView pullLoadingView;
    private RecyclerView recyclerView;
    private LocalVideoAdapter adapter;
    /**
     * Held so a back press (resetLoadingState(true)) or onDestroy can cancel a running import,
     * which then deletes its partial folder through onCancelled.
     */
    private ImportVideoTask importTask;
    private ThemeDialog dialog;
    private PopupWindow popupWindow;
    private LoadVideosTask loadTask;

    /**
     * Set by onNewIntent so the next onResume keeps the fromSettings value read from the new
     * intent instead of reading getIntent() again, which still returns the launching intent.
     */
    private boolean newIntentReceived;
    /**
     * Read from the "isSettings" extra; together with ThemeManager.isThemeReady() it decides
     * whether permissionHint is shown.
     */
    private boolean fromSettings;
    /**
     * True from onCreate until the end of the first onResume, so that resume does not start a
     * second load after checkStoragePermission.
     */
    private boolean initialLoad = false;
    /**
     * True between showImporting and resetLoadingState; while set, onResume and onNewIntent leave
     * permissionHint hidden.
     */
    private boolean importing;
    /**
     * Set once an imported item has been added and its detail screen started; onStop then clears
     * the overlay so the list is visible again on return.
     */
    private boolean importPending;
    /**
     * Mirrors the tips-dialog checkbox; it is only written to preferences when OK is pressed.
     */
    private boolean dontShowAgain;
    private int columnCount;
    /**
     * rootPath is the video directory, and currentPath is the folder of the latest import, first
     * with and then without the "_temp" suffix.
     */
    private String rootPath, currentPath;
    private CheckedTextView dontShowCheckBox;
    private SharedPreferences prefs;

    /**
     * Both storageReceiver registrations and prefsListener must be undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityLocalVs);
        fromSettings = getIntent().getBooleanExtra("isSettings", false);
        // One receiver gets two registrations: the in-app action through LocalBroadcastManager,
        // and the system media events through the context.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.transsion.theme.broadcast_video");
        LocalBroadcastManager.getInstance(this).registerReceiver(storageReceiver, iFilter);
        iFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // The media intents carry a file data Uri, and an IntentFilter with no data scheme does
        // not match intents that have data, so the "file" scheme is required for them to arrive.
        iFilter.addDataScheme("file");
        registerReceiver(storageReceiver, iFilter);
        // initViews must run first because checkStoragePermission may hide addButton and
        // loadVideoList shows progressBar.
        initViews();
        initialLoad = true;
        checkStoragePermission();
        rootPath = VideoShowUtils.getVideoDir(this);
        prefs = AnalyticsUtil.getPrefs(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Releases the adapter items, the dialog, Glide's memory cache, any running tasks, both
     * receiver registrations and the popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (prefs != null && prefsListener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        AnalyticsUtil.report(this);
        if (adapter != null) {
            adapter.clearItems();
        }
        if (dialog != null) {
            dialog.dismissDialog();
            dialog = null;
        }
        com.bumptech.glide.Glide.get(LocalVsActivity.this).clearMemory();
        // Cancelling the import makes its onCancelled queue CleanupTask, which removes the
        // half-written folder.
        if (importTask != null && importTask.getStatus() == AsyncTask.Status.RUNNING) {
            importTask.cancel(true);
            importTask = null;
        }
        // Only a RUNNING task is cancelled; a load that has already finished needs nothing.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pullLoadingView.stopLoadingAnimation();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(storageReceiver);
        unregisterReceiver(storageReceiver);
        dismissPopup();
    }

    /**
     * Back first leaves selection mode, then cancels an import that is showing the overlay, and
     * only then closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isSelectMode()) {
            setSelectionMode(false, null);
            return;
        }
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            resetLoadingState(true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The new extra is not stored with setIntent, so newIntentReceived stops the following
     * onResume from replacing it with the old intent's value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.fromSettings = intent.getBooleanExtra("isSettings", false);
        this.newIntentReceived = true;
        if (fromSettings && !ThemeManager.isThemeReady()) {
            // The hint stays hidden during selection or an import, but its click listener is
            // attached in every case so it works once it is shown later.
            if (adapter != null && !adapter.isSelectMode() && !importing) {
                permissionHint.setVisibility(View.VISIBLE);
            }
            permissionHint.setOnClickListener(clickListener);
        }
    }

    /**
     * Every resume refreshes the in-use marker; a permission flow that has just returned also
     * triggers a reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.newIntentReceived) {
            this.newIntentReceived = false;
        } else {
            this.fromSettings = getIntent().getBooleanExtra("isSettings", false);
            if (adapter != null && !adapter.isSelectMode() && !importing && !ThemeManager.isThemeReady()) {
                permissionHint.setVisibility(fromSettings ? View.VISIBLE : View.GONE);
            }
        }
        // This runs after the user returns from the permission dialog or settings (accepted or
        // granted), never on the resume that directly follows onCreate; the flag is cleared so it
        // fires once per request.
        if (storagePermissionHelper != null && (storagePermissionHelper.isDialogAccepted() || storagePermissionHelper.isStorageGranted()) && !initialLoad) {
            // With permissions now held the list is reloaded; otherwise the request is made again
            // through checkStoragePermission.
            if (storagePermissionHelper.checkStoragePermissions(this)) {
                loadVideoList();
            } else {
                checkStoragePermission();
            }
            storagePermissionHelper.setDialogAccepted(false);
        }
        initialLoad = false;
        // RefreshCacheTask only asks an existing adapter to re-read the current in-use path, and
        // it does nothing before the first load has created the adapter.
        refreshVideoList();
    }

    /**
     * The detail screen started by addImportedVideo covers this activity, so stopping is the point
     * at which the finished import's overlay is removed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (importPending) {
            resetLoadingState(false);
            importPending = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so storagePermissionHelper can run the callback set in checkStoragePermission.
        storagePermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Binds views and listeners; the add button starts disabled until updateVideoList has shown a
     * loaded list.
     */
    private void initViews() {
        // Grid span, also passed to LocalVideoAdapter so item sizing matches the layout.
        columnCount = ResourceIntegers.getLocalResourceColumnCount();
        titleText = findViewById(IdRes.titleText);
        titleText.setText(StringRes.localVideoTitle);
        permissionHint = findViewById(IdRes.permissionHint);
        permissionHint.setText(StringRes.goToThemeText);
        emptyText = findViewById(IdRes.emptyText);
        if (fromSettings && !ThemeManager.isThemeReady()) {
            permissionHint.setVisibility(View.VISIBLE);
            permissionHint.setOnClickListener(clickListener);
        }
        FrameLayout backButton = (FrameLayout) findViewById(IdRes.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(clickListener);
        }
        loadingContainer = findViewById(IdRes.loadingContainer);
        if (ThemeUtilities.isLcdScreen()) {
            loadingContainer.setBackgroundColor(getResources().getColor(ColorRes.loadingBackground));
        }
        pullLoadingView = findViewById(IdRes.loadingView);
        // A pull percent of 1 draws the loading view fully, without any pull gesture.
        pullLoadingView.setPullPercent(1f);
        addButton = findViewById(IdRes.addButton);
        // Must run before the first layout pass, because it edits the existing layout params in
        // place.
        adjustBottomMargin(addButton);
        addButton.setOnClickListener(clickListener);
        addButton.setEnabled(false);
        progressBar = findViewById(IdRes.progressBar);
        bottomBar = findViewById(IdRes.bottomBar);
        if (bottomBar != null) {
            bottomBar.setOnClickListener(clickListener);
        }
        playButton = findViewById(IdRes.playButton);
        menuLayout = findViewById(IdRes.menuLayout);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        countText = findViewById(IdRes.countText);
        onlineButton = findViewById(IdRes.onlineButton);
        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsReporter.instance.logVideoshowLocalClick("VDSbtn");
                Intent intent = new Intent(LocalVsActivity.this, VideoShowOnlineActivity.class);
                startActivity(intent);
            }
        });
        recyclerView = findViewById(IdRes.recyclerView);
        // GridLayoutManager extends LinearLayoutManager, so the vertical orientation is set
        // through that type.
        LinearLayoutManager lm = new GridLayoutManager(this, columnCount);
        lm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setItemAnimator(new ThemeItemAnimator());
        recyclerView.setLayoutManager(lm);
    }

    /**
     * The callback is set before the request so a grant reported later through
     * onRequestPermissionsResult also loads the list; if access is already held, the load starts
     * at once.
     */
    private void checkStoragePermission() {
        storagePermissionHelper.setCallback(new ThemePermissionHelper.PermissionCallback() {
            @Override
            public void onResult() {
                loadVideoList();
            }
        });
        if (storagePermissionHelper.ensureStoragePermission(this)) {
            loadVideoList();
        } else {
            // Without storage access no import is possible, so the add button stays hidden until
            // updateVideoList shows it again.
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Every call creates a new task and overwrites loadTask, so onDestroy can only cancel the most
     * recent one.
     */
    private void loadVideoList() {
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new LoadVideosTask(this);
        loadTask.executeOnExecutor(ThreadUtils.getCachedPool());
    }

    /**
     * While the activity is alive, LoadVideosTask always returns at least the default entry, so
     * the empty branch only catches a missing list.
     */
    private void updateVideoList(ArrayList files) {
        progressBar.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setEnabled(true);
        if (files == null || files.isEmpty()) {
            emptyText.setVisibility(View.GONE);
            return;
        }
        emptyText.setVisibility(View.VISIBLE);
        AnalyticsReporter.instance.logVideoshowLocalShow(files.size());
        // The first load creates the adapter; later loads, such as those from the in-app
        // broadcast, replace its items.
        if (adapter != null) {
            adapter.setItems(files);
        } else {
            adapter = new LocalVideoAdapter(this, files, columnCount);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Lists the images and videos of an imported folder off the UI thread, then adds the item on
     * the UI thread unless the activity is finishing or destroyed.
     */
    private void scanFolder(final String path) {
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    final File finalFile = file;
                    ArrayList<File> imageFile = new ArrayList<>();
                    ArrayList<File> videoFile = new ArrayList<>();
                    VideoShowUtils.collectImageFiles(imageFile, file);
                    VideoShowUtils.collectVideoFiles(videoFile, file);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isDestroyed()) {
                                addImportedVideo(videoFile, imageFile, finalFile);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while scanning clears the overlay on the UI thread with no error
                    // dialog.
                    Log.e(TAG, "addNewItem error", e);
                    runOnUiThread(() -> resetLoadingState(false));
                }
            }
        });
    }

    /**
     * Builds one item from a freshly imported folder, using the same naming and in-use rules
     * LoadVideosTask applies to plain folders.
     */
    private void addImportedVideo(ArrayList videoFile, ArrayList imageFile, File folder) {
        if (videoFile.size() > 0) {
            // The first video file names the item, without its extension; for example "beach.mp4"
            // becomes "beach".
            String fileName = ((File) videoFile.get(0)).getName();
            int indexOfPoint = fileName.lastIndexOf(".");
            if (indexOfPoint != -1) {
                fileName = fileName.substring(0, indexOfPoint);
            }
            VideoResourceInfo downInfo = new VideoResourceInfo();
            downInfo.setDescription(folder.getAbsolutePath());
            downInfo.setName(fileName);
            if (imageFile.size() > 0) {
                downInfo.setIconUrl(((File) imageFile.get(0)).getAbsolutePath());
            }
            String videoShowPath = VideoShowUtils.getVideoUsingPath(this);
            // The item is marked in use only when the in-use path equals this folder's absolute
            // path exactly.
            if (!TextUtils.isEmpty(videoShowPath) && videoShowPath.equals(folder.getAbsolutePath())) {
                downInfo.setFavorite(true);
            }
            adapter.addItem(downInfo);
            openVideoDetail(downInfo);
            // From here the overlay stays up until onStop, while the detail screen takes over.
            importPending = true;
        } else {
            // A folder with no video is not added; the overlay is simply cleared.
            resetLoadingState(false);
        }
    }

    /**
     * The delete bar and play button are enabled only while at least one item is selected; for
     * example, a count of 0 disables both.
     */
    public void updateCountText() {
        countText.setText(adapter.getSelectedCount() + " " + getResources().getString(StringRes.selectedLabel));
        bottomBar.setEnabled(adapter.getSelectedCount() > 0);
        playButton.setEnabled(adapter.getSelectedCount() > 0);
    }

    /**
     * Entering selection hides the title, hint and add button and shows the menu and delete bar;
     * leaving restores the title and add button and shows the hint only under the settings
     * condition.
     */
    public void setSelectionMode(boolean enable, VideoResourceInfo info) {
        adapter.setSelectMode(enable, info);
        if (enable) {
            titleText.setVisibility(View.GONE);
            if (fromSettings) {
                permissionHint.setVisibility(View.GONE);
            }
            addButton.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateCountText();
        } else {
            titleText.setVisibility(View.VISIBLE);
            if (fromSettings && !ThemeManager.isThemeReady()) {
                permissionHint.setVisibility(View.VISIBLE);
            }
            addButton.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * In selection mode a loading header shows the title in place of the menu and delete bar, and
     * a non-loading header does the reverse; the title text is set in both modes.
     */
    public void updateHeader(int title, boolean loading) {
        if (adapter != null && adapter.isSelectMode()) {
            titleText.setVisibility(loading ? View.VISIBLE : View.GONE);
            menuLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            bottomBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
        titleText.setText(title);
    }

    /**
     * The in-app "broadcast_video" action reloads the whole list unless its "isDelete" extra is
     * true; media unmount, eject and removal events only refresh the in-use marker.
     */
    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "action = " + action);
            }
            if ("com.transsion.theme.broadcast_video".equals(action)) {
                boolean isDeleting = intent.getBooleanExtra("isDelete", false);
                if (isDeleting) return;
                loadVideoList();
            } else {
                refreshVideoList();
            }
        }
    };

    /**
     * Reacts only to the analytics-status key and sends a report when AnalyticsUtil says this app
     * should report for itself.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("sp_key_analytics_status_0716".equals(key)) {
                boolean needReportForSelf = AnalyticsUtil.isReportForSelf(LocalVsActivity.this);
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "onSharedPreferenceChanged report_for_self = " + needReportForSelf);
                }
                if (needReportForSelf) AnalyticsUtil.report(LocalVsActivity.this);
            }
        }
    };

    /**
     * Handles both popup items, then closes the popup whichever item was chosen.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.selectAllItem) {
                adapter.selectAll();
            } else if (id == IdRes.unselectAllItem) {
                adapter.clearSelection();
            }
            dismissPopup();
        }
    };

    /**
     * onSafeClick is the DebouncedClickListener hook that handles clicks on the back button, hint,
     * add button and delete bar.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            int id = v.getId();
            if (id == IdRes.backButton) {
                onBackPressed();
            } else if (id == IdRes.permissionHint) {
                openMainScreen();
            } else if (id == IdRes.addButton) {
                // The "show_tips" flag in "xTheme_pref" defaults to true, so the tips dialog
                // appears until the user checks "don't show again" and confirms with OK.
                boolean showTips = (Boolean) PreferenceUtils.getPreference(LocalVsActivity.this,
                        "xTheme_pref", "show_tips", Boolean.valueOf(true));
                if (showTips) {
                    showTipsDialog();
                } else {
                    openFilePicker();
                }
            } else if (id == IdRes.bottomBar) {
                // The OK label sits in the negative slot and is the only button that calls
                // adapter.startDelete; cancel has no listener and just closes the dialog.
                new ThemeDialog.Builder(LocalVsActivity.this)
                        .setPositiveButton(android.R.string.cancel, null)
                        .setNegativeButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter.startDelete();
                                    }
                                })
                        .setMessageRes(StringRes.deleteConfirmMessage)
                        .create();
            }
        }
    };

    private void openMainScreen() {
        // After the splash, the main screen is started with SINGLE_TOP and this activity finishes.
        // Otherwise the package's launch intent is used, and nothing happens if there is none.
        if (AppFlags.splashStarted) {
            Intent launchHome = new Intent(this, MainActivity.class);
            launchHome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchHome);
            finish();
            return;
        }
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    /**
     * Each call starts a new RefreshCacheTask on the shared cached pool.
     */
    private void refreshVideoList() {
        new RefreshCacheTask(this).executeOnExecutor(ThreadUtils.getCachedPool());
    }

    /**
     * Opens a GET_CONTENT chooser limited to video MIME types; if starting it throws, for example
     * when no app can handle the intent, a toast is shown.
     */
    public void openFilePicker() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_CODE_IMPORT);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "performVideoSearch error = " + e);
            }
            ToastUtils.showToastDuration(StringRes.noFilePickerMessage);
        }
    }

    /**
     * Maps SHOW_ERROR_STORAGE and SHOW_ERROR_SUFFIX to their own messages and every other code to
     * the generic failure text; the dialog is kept in the field so onDestroy can dismiss it.
     */
    private void showImportError(int errorType) {
        int tip = StringRes.importFailedMessage;
        if (errorType == SHOW_ERROR_STORAGE) {
            tip = StringRes.importStorageErrorMessage;
        } else if (errorType == SHOW_ERROR_SUFFIX) {
            tip = StringRes.importFormatErrorMessage;
        }
        dialog = new ThemeDialog.Builder(this)
                .setMessageRes(tip)
                .setNegativeButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Imports one picked video into a new folder under rootPath and returns one of the SHOW_ERROR
     * codes, or 0 on success; the activity is held through a WeakReference, which does not keep it
     * from being garbage-collected while the task runs.
     */
    private static class ImportVideoTask extends AsyncTask<Void, Integer, Integer> {

        private Uri mMediaUri;
        public WeakReference<LocalVsActivity> activityRef;

        public ImportVideoTask(LocalVsActivity activity, Uri uri) {
            this.activityRef = new WeakReference<>(activity);
            mMediaUri = uri;
        }

        private LocalVsActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        protected Integer doInBackground(Void... props) {
            LocalVsActivity activity = getActivity();
            if (activity != null) {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "start import");
                }
                Cursor cursor = null;
                try {
                    // The size check uses the content provider's "_size" column; a null cursor or
                    // any exception skips the check and the import goes on. For example,
                    // 157,286,400 bytes (150 MB) is above 104,857,600 and returns
                    // SHOW_ERROR_FILE_SIZE.
                    cursor = activity.getContentResolver().query(mMediaUri, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "import file size=" + fileSize);
                        }
                        if (fileSize > IMPORT_MEDIA_MAX_SIZE) {
                            return SHOW_ERROR_FILE_SIZE;
                        }
                    }
                } catch (Exception e) {
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "get filesize error =" + e);
                    }
                } finally {
                    FileUtil.closeQuietly(cursor);
                }
                // The Uri is resolved to a File with the cache directory passed as the working
                // location; a null result ends the import with SHOW_ERROR_STORAGE.
                File file = MediaUtils.getFileFromUri(mMediaUri, activity, activity.getCacheDir().toString());
                if (file == null) {
                    return SHOW_ERROR_STORAGE;
                }
                String name = file.getName();
                // The extension check ignores case, so "clip.MP4" passes and "clip.mkv" returns
                // SHOW_ERROR_SUFFIX; a name with no dot skips the check.
                int index = name.lastIndexOf('.');
                if (index != -1) {
                    String suffix = name.substring(index);
                    if (!suffix.equalsIgnoreCase(".mp4") && !suffix.equalsIgnoreCase(".mov") && !suffix.equalsIgnoreCase(".f4v") && !suffix.equalsIgnoreCase(".flv") && !suffix.equalsIgnoreCase(".3gp") && !suffix.equalsIgnoreCase(".avi")) {
                        return SHOW_ERROR_SUFFIX;
                    }
                }
                String fileName = file.getName();
                String pureName = fileName;
                String mediaName = fileName;
                // pureName drops the extension, and mediaName adds a timestamp so repeated imports
                // of the same file get separate folders; for example, "beach.mp4" gives pureName
                // "beach" and mediaName "beach_" plus a timestamp.
                int indexOfPoint = fileName.lastIndexOf(".");
                if (indexOfPoint != -1) {
                    pureName = fileName.substring(0, indexOfPoint);
                    mediaName = fileName.substring(0, indexOfPoint) + "_" + EasyDiyUtils.createTimestamp();
                }
                FileUtil.createDirectory(activity.rootPath);
                // The "_temp" suffix keeps LoadVideosTask from listing the folder while it is
                // being written.
                activity.currentPath = activity.rootPath + File.separator + mediaName + "_temp";
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "activity.mCurrentPath=" + activity.currentPath);
                }
                FileUtil.createDirectory(activity.currentPath);
                // The video keeps its original file name, while the audio and preview take the
                // base name with ".mp3" and ".jpg".
                String videoPath = activity.currentPath + File.separator + fileName;
                String audioPath = activity.currentPath + File.separator + pureName + ".mp3";
                String previewPath = activity.currentPath + File.separator + pureName + ".jpg";
                // extractMedia is called with the "video/" prefix to write videoPath; a false
                // result stops the import before any audio is written.
                boolean isSuccess = MediaUtils.extractMedia(file.getPath(), videoPath, "video/");
                if (!isSuccess) {
                    return SHOW_ERROR_STORAGE;
                }
                // A cancelled task returns early; AsyncTask then calls onCancelled instead of
                // onPostExecute, and onCancelled queues the cleanup.
                if (isCancelled()) {
                    return SHOW_ERROR_STORAGE;
                }
                // The audio step's result does not stop the import; only a cancellation does.
                isSuccess = MediaUtils.extractMedia(file.getPath(), audioPath, "audio/");
                if (isCancelled()) {
                    return SHOW_ERROR_STORAGE;
                }
                // getFrameAtTime() with no argument takes a frame chosen by the retriever, and it
                // is saved as the preview JPEG.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    if (file.exists()) {
                        mmr.setDataSource(file.getAbsolutePath());
                        Bitmap frameBitmap = mmr.getFrameAtTime();
                        if (frameBitmap != null && !frameBitmap.isRecycled()) {
                            ImageUtils.saveBitmapToFile(frameBitmap, previewPath);
                        }
                    }
                    // The resolved file is deleted only when it lies in the cache directory, so a
                    // source file outside the app cache is left untouched.
                    if (file.getPath().startsWith(activity.getCacheDir().toString())) {
                        file.delete();
                    }
                } catch (Exception e) {
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "ImportVideo getPreview error=" + e);
                    }
                } finally {
                    // Throwable is caught so that an Error thrown by close, not only an Exception,
                    // is logged and swallowed.
                    try {
                        mmr.close();
                    } catch (Throwable th) {
                        if (DebugConfig.debugEnabled) {
                            Log.e(TAG, "ImportVideo  mmr.close error--" + th);
                        }
                    }
                }
                // Drop the "_temp" suffix now that the import is complete
                File oldFile = new File(activity.currentPath);
                // For example, "<rootPath>/beach_<timestamp>_temp" becomes
                // "<rootPath>/beach_<timestamp>", and currentPath follows it so scanFolder and
                // CleanupTask use the final folder.
                String targetPath = activity.currentPath.replace("_temp", "");
                File targetFile = new File(targetPath);
                oldFile.renameTo(targetFile);
                activity.currentPath = targetPath;
                if (isCancelled()) {
                    return SHOW_ERROR_STORAGE;
                }
                if (isCancelled()) {
                    return SHOW_ERROR_STORAGE;
                }
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "end import");
                }
            }
            // 0 is also returned when the activity was already gone, but onPostExecute then finds
            // no activity and does nothing.
            return 0;
        }

        /**
         * Runs on the UI thread before the background work, so the overlay and the importing flag
         * are in place first.
         */
        protected void onPreExecute() {
            LocalVsActivity activity = getActivity();
            if (activity != null) {
                activity.showImporting();
            }
        }

        /**
         * Failure codes clear the overlay and show a dialog; only SHOW_ERROR_STORAGE queues
         * CleanupTask. Success scans the renamed folder, which adds the item and opens its detail
         * screen.
         */
        protected void onPostExecute(Integer result) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "onPostExecute result=" + result);
            }
            LocalVsActivity activity = getActivity();
            if (activity != null) {
                if (result != 0) {
                    activity.resetLoadingState(false);
                    activity.showImportError(result);
                    if (result == SHOW_ERROR_STORAGE) {
                        ThreadUtils.executeOnCachedPool(new CleanupTask(activity));
                    }
                } else {
                    activity.scanFolder(activity.currentPath);
                }
            }
        }

        /**
         * Called in place of onPostExecute after cancel, so the partly written folder is removed
         * here.
         */
        protected void onCancelled() {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "onCancelled import");
            }
            LocalVsActivity activity = getActivity();
            if (activity != null) {
                ThreadUtils.executeOnCachedPool(new CleanupTask(activity));
            }
        }
    }

    /**
     * Deletes the folder of the current import and its ".vs" archive.
     */
    private static class CleanupTask implements Runnable {

        /**
         * Reads currentPath from the activity when it runs on the pool, not when it is created.
         */
        public WeakReference<LocalVsActivity> activityRef;

        public CleanupTask(LocalVsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private LocalVsActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        public void run() {
            LocalVsActivity activity = getActivity();
            // A null or empty currentPath means no import folder has been recorded, so nothing is
            // deleted.
            if (activity != null && !TextUtils.isEmpty(activity.currentPath)) {
                File file = new File(activity.currentPath);
                if (FileUtil.fileExists(file)) {
                    VideoShowUtils.deleteRecursive(file);
                }
                // The archive path is the folder path plus ".vs", for example
                // "<rootPath>/beach_<timestamp>.vs".
                File oldFile = new File(activity.currentPath + ".vs");
                if (FileUtil.fileExists(oldFile)) {
                    VideoShowUtils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Builds the list in three steps: one item per ".vs" archive in rootPath, unzipped into a
     * folder of the same name when needed; one item per other folder that holds a video; and a
     * default entry inserted at index 0.
     */
    private static class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<LocalVsActivity> activityRef;
        private ArrayList videos;

        public LoadVideosTask(LocalVsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private LocalVsActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        protected Void doInBackground(Void... vs) {
            LocalVsActivity activity = getActivity();
            if (activity != null) {
                // Ends up true when any archive or folder item was marked in use; the default
                // entry is marked in use only when none was.
                boolean isDefaultUsing = false;
                String videoShowPath = VideoShowUtils.getVideoUsingPath(activity);
                String videoPath = VideoShowUtils.getUsedVideoPath(activity);
                String rootPath = VideoShowUtils.getVideoDir(activity);
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "DataLoadTask path=" + videoShowPath + ";video_path = " + videoPath + ";root_path = " + rootPath);
                }
                // A new list is built on every run; onPostExecute hands it to updateVideoList.
                videos = new ArrayList();
                File rootFile = new File(rootPath);
                if (FileUtil.fileExists(rootFile) && rootFile.isDirectory()) {
                    File[] files = rootFile.listFiles();
                    if (files != null && files.length > 0) {
                        ArrayList imageFile = new ArrayList();
                        ArrayList videoFile = new ArrayList();
                        ArrayList<String> unzipDirs = new ArrayList<>();
                        boolean isVideoUsing = false;
                        for (File file : files) {
                            if (DebugConfig.debugEnabled) {
                                Log.d(TAG, "DataLoadTask file=" + file);
                            }
                            if (!file.isDirectory() && file.getName().endsWith(".vs")) {
                                imageFile.clear();
                                videoFile.clear();
                                String filePath = file.getAbsolutePath();
                                boolean needUnzip;
                                // The archive path minus its suffix names its unzip folder; for
                                // example "<rootPath>/sea.vs" maps to "<rootPath>/sea", with
                                // dirName "sea".
                                int index = filePath.lastIndexOf(".");
                                String filePathNoSuffix = filePath;
                                if (index != -1) {
                                    filePathNoSuffix = filePath.substring(0, index);
                                }
                                // Each unzip folder is recorded so the second pass does not list
                                // it again as a plain folder.
                                unzipDirs.add(filePathNoSuffix);
                                File unzipFile = new File(filePathNoSuffix);
                                String dirName = unzipFile.getName();
                                if (FileUtil.fileExists(unzipFile)) {
                                    VideoShowUtils.collectImageFiles(imageFile, unzipFile);
                                    VideoShowUtils.collectVideoFiles(videoFile, unzipFile);
                                    // An existing folder with no image counts as a failed unzip
                                    // and is extracted again.
                                    needUnzip = imageFile.size() == 0;
                                } else {
                                    needUnzip = true;
                                }
                                // check unzip error
                                if (needUnzip) {
                                    try {
                                        // The old folder is deleted before extraction so leftovers
                                        // from a failed unzip cannot mix with the new files; an
                                        // archive that fails to unzip, or leaves no folder, gets
                                        // no item.
                                        VideoShowUtils.deleteRecursive(unzipFile);
                                        ZipUtil.unzipArchive(filePath, filePathNoSuffix);
                                    } catch (Exception e) {
                                        if (DebugConfig.debugEnabled) {
                                            Log.d(TAG, "doInBackground unzip Error=" + e + "  >> file_path =" + filePath);
                                        }
                                        continue;
                                    }
                                    if (!FileUtil.fileExists(unzipFile)) {
                                        continue;
                                    }
                                    VideoShowUtils.collectImageFiles(imageFile, unzipFile);
                                    VideoShowUtils.collectVideoFiles(videoFile, unzipFile);
                                }
                                VideoResourceInfo downInfo = new VideoResourceInfo();
                                downInfo.setDescription(filePath);
                                downInfo.setName(VideoShowUtils.stripVideoIndex(file.getName()));
                                if (imageFile.size() > 0) {
                                    downInfo.setIconUrl(((File) imageFile.get(0)).getAbsolutePath());
                                }
                                // Archive items match when the in-use path merely contains the
                                // folder name, and only if isValidVideoPath accepts the used video
                                // path.
                                if (!TextUtils.isEmpty(videoShowPath) && videoShowPath.contains(dirName)) {
                                    if (VideoShowUtils.isValidVideoPath(activity, videoPath)) {
                                        downInfo.setFavorite(true);
                                        isVideoUsing = true;
                                    }
                                }
                                if (DebugConfig.debugEnabled) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("DataLoadTask mList add = ");
                                    sb.append(filePath);
                                    Log.d(TAG, sb.toString());
                                }
                                videos.add(downInfo);
                            }
                        }
                        // Second pass: directories are listed only if they are not an archive's
                        // unzip folder and do not end in "_temp", which marks an import still in
                        // progress.
                        for (File file : files) {
                            if (file.isDirectory() && (unzipDirs.isEmpty() || !unzipDirs.contains(file.getAbsolutePath()))) {
                                if (!file.getAbsolutePath().endsWith("_temp")) {
                                    imageFile.clear();
                                    videoFile.clear();
                                    VideoShowUtils.collectImageFiles(imageFile, file);
                                    VideoShowUtils.collectVideoFiles(videoFile, file);
                                    // Folders without a video file are skipped; the item is named
                                    // after the first video, without its extension.
                                    if (videoFile.size() > 0) {
                                        String fileName = ((File) videoFile.get(0)).getName();
                                        int indexOfPoint = fileName.lastIndexOf(".");
                                        if (indexOfPoint != -1) {
                                            fileName = fileName.substring(0, indexOfPoint);
                                        }
                                        VideoResourceInfo downInfo = new VideoResourceInfo();
                                        downInfo.setDescription(file.getAbsolutePath());
                                        downInfo.setName(fileName);
                                        if (imageFile.size() > 0) {
                                            downInfo.setIconUrl(((File) imageFile.get(0)).getAbsolutePath());
                                        }
                                        // Plain folders need an exact path match with the in-use
                                        // path, plus the same isValidVideoPath check used for
                                        // archives.
                                        if (!TextUtils.isEmpty(videoShowPath) && videoShowPath.equals(file.getAbsolutePath())) {
                                            if (VideoShowUtils.isValidVideoPath(activity, videoPath)) {
                                                downInfo.setFavorite(true);
                                                isVideoUsing = true;
                                            }
                                        }
                                        if (DebugConfig.debugEnabled) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("DataLoadTask mList add file = ");
                                            sb.append(file);
                                            Log.d(TAG, sb.toString());
                                        }
                                        videos.add(downInfo);
                                    }
                                }
                            }
                        }
                        isDefaultUsing = isVideoUsing;
                    }
                }
                // The default entry uses "default_path" as its description and stores a drawable
                // id in the version-code field; it is also marked in use when the in-use path is
                // "default_path" itself.
                VideoResourceInfo defaultInfo = new VideoResourceInfo();
                defaultInfo.setDescription("default_path");
                defaultInfo.setName(activity.getResources().getString(StringRes.defaultVideoName));
                defaultInfo.setDownloading(true);
                defaultInfo.setFavorite(!isDefaultUsing);
                defaultInfo.setVersionCode(DrawableIds.defaultDrawableId);
                if ("default_path".equals(videoShowPath)) {
                    defaultInfo.setFavorite(true);
                }
                // Inserting at index 0 keeps the default entry first, ahead of every archive and
                // folder item.
                videos.add(0, defaultInfo);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Nothing is delivered once the activity is gone or the task was cancelled.
         */
        @Override
        protected void onPostExecute(Void result) {
            LocalVsActivity activity = getActivity();
            if (activity != null) {
                if (isCancelled()) {
                    return;
                }
                activity.updateVideoList(videos);
            }
        }
    }

    /**
     * Runs the used-path check of VideoShowUtils off the UI thread, then asks the adapter to
     * refresh its in-use marker on the UI thread.
     */
    private static class RefreshCacheTask extends AsyncTask<Void, Void, Void> {

        public WeakReference<LocalVsActivity> activityRef;

        public RefreshCacheTask(LocalVsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private LocalVsActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        protected Void doInBackground(Void... vs) {
            LocalVsActivity activity = getActivity();
            if (ThemeUtilities.isActivityAlive(activity)) {
                // The boolean result is not read here.
                VideoShowUtils.isValidVideoPath(activity, VideoShowUtils.getUsedVideoPath(activity));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LocalVsActivity activity = getActivity();
            // An adapter exists only after the first load, so a refresh before that changes
            // nothing.
            if (ThemeUtilities.isActivityAlive(activity) && !isCancelled() && activity.adapter != null) {
                activity.adapter.refreshCurrentPath();
            }
        }
    }

    /**
     * Shows the loading state while a video is being imported.
     */
    private void showImporting() {
        pullLoadingView.startLoadingAnimation();
        loadingContainer.setVisibility(View.VISIBLE);
        // Passing true makes updateHeader hide the menu and delete bar if selection mode is on.
        updateHeader(StringRes.importingTitle, true);
        if (fromSettings) {
            permissionHint.setVisibility(View.GONE);
        }
        // Keeps onResume and onNewIntent from showing permissionHint over the overlay.
        importing = true;
    }

    /**
     * Hides the import loading state, optionally cancelling a running import.
     */
    private void resetLoadingState(boolean cancelImport) {
        pullLoadingView.stopLoadingAnimation();
        loadingContainer.setVisibility(View.GONE);
        updateHeader(StringRes.localVideoTitle, false);
        // Only a back press (cancelImport true) cancels a running import. Error and completion paths only
        // hide the overlay.
        if (cancelImport && importTask != null && importTask.getStatus() == AsyncTask.Status.RUNNING) {
            importTask.cancel(cancelImport);
            importTask = null;
        }
        if (fromSettings && !ThemeManager.isThemeReady()) {
            permissionHint.setVisibility(View.VISIBLE);
        }
        // Clearing the flag lets the next resume show permissionHint again.
        importing = false;
    }

    private void showTipsDialog() {
        View view = LayoutInflater.from(this).inflate(LayoutRes.importTipsDialog, null);
        final TextView messageView = view.findViewById(IdRes.tipsMessage);
        Object[] args = new Object[1];
        // The locale's NumberFormat renders 100 in local digits for the message, matching the 100
        // MB limit in IMPORT_MEDIA_MAX_SIZE.
        args[0] = NumberFormat.getInstance().format(100L);
        messageView.setText(getString(StringRes.importTipsMessage, args));
        dontShowCheckBox = view.findViewById(IdRes.dontShowCheckBox);
        dontShowCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckedTextView is toggled here by hand, and the field copies its new state.
                dontShowCheckBox.setChecked(!dontShowCheckBox.isChecked());
                dontShowAgain = dontShowCheckBox.isChecked();
            }
        });
        // OK, placed in the negative slot, opens the picker and stores "show_tips" = false only
        // when the box is checked; cancel leaves the preference as it was.
        dialog = new ThemeDialog.Builder(LocalVsActivity.this)
                .setTitle(StringRes.importTipsTitle)
                .setCustomView(view)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFilePicker();
                        if (dontShowAgain) {
                            PreferenceUtils.putPreference(LocalVsActivity.this, "xTheme_pref",
                                    "show_tips", Boolean.valueOf(false));
                        }
                    }
                })
                .setPositiveButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled pick or a missing intent does nothing.
        if (requestCode == REQUEST_CODE_IMPORT && resultCode == RESULT_OK && resultData != null) {
            // Kept in importTask so a back press or onDestroy can cancel the import.
            importTask = new ImportVideoTask(this, resultData.getData());
            importTask.executeOnExecutor(ThreadUtils.getCachedPool());
        }
    }

    private void showPopupMenu(View view) {
        // The popup is built once and reused. Its width is half the screen, and its height wraps
        // its content.
        if (popupWindow == null) {
            View v = LayoutInflater.from(this).inflate(LayoutRes.selectPopup, null);
            selectAllItem = v.findViewById(IdRes.selectAllItem);
            unselectAllItem = v.findViewById(IdRes.unselectAllItem);
            selectAllItem.setOnClickListener(menuClickListener);
            unselectAllItem.setOnClickListener(menuClickListener);
            popupWindow = new PopupWindow(v, getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // Elevation, focus and outside touch are set again on every show; with outside touch
        // enabled, a tap outside dismisses the popup.
        popupWindow.setElevation(getResources().getDimension(DimenRes.popupElevation));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchored directly below the clicked menu view with no offset.
        popupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Does nothing when the popup has never been built.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only addImportedVideo calls this, so "local" is true and "default" is false; "using" carries
     * the item's in-use flag and "file_path" its folder path.
     */
    private void openVideoDetail(VideoResourceInfo item) {
        Intent intent = new Intent(this, ResourceDetailActivity.class);
        intent.putExtra("local", true);
        intent.putExtra("using", item.isFavorite());
        intent.putExtra("file_path", item.getDescription());
        intent.putExtra("name", item.getName());
        intent.putExtra("default", false);
        intent.putExtra("preview_path", item.getIconUrl());
        startActivity(intent);
    }

    /**
     * The margin is doubled when a navigation bar is present but not tall; for example, a 16 px
     * margin becomes 32 px.
     */
    private void adjustBottomMargin(final View button) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        int margin = getResources().getDimensionPixelSize(DimenRes.addButtonMargin);
        lp.bottomMargin = ThemeUtilities.hasNavigationBar(this) && !ThemeUtilities.isNavBarTall(this)
                ? margin * 2 : margin;
    }
}
