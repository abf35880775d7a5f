/*
 * Runs the app's main screen: a bottom bar of four tabs whose selection swaps fragments in one
 * container, plus a bound external font service, a privacy consent dialog, deep links and account
 * profile loading. onCreate prepares the window and views, resolves which tab to show into
 * currentTabName, and starts the permission flow. The permission helper's callback then calls
 * syncTabSelection, which turns the name into an index and calls selectTab and switchToTab to show
 * the fragment. currentTabName is written by saved state, intents, LauncherPackage.pendingTabName
 * and the tab bar. The font service binding is rebuilt on later resumes and released in onDestroy.
 */
package com.transsion.theme;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import account.AccountManager;
import account.AccountSession;

import app.recycler2.BaseThemeFragmentActivity;
import app.recycler2.ThemeDialog;
import app.recycler2.ToastUtils;

import com.bumptech.glide.Glide;
import com.transsion.theme.local.view.UserAgreeMentActivity;
import com.transsion.theme.mine.MineFragment;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;
import com.transsion.widgetslib.widget.FootOperationBar;

import font.FontManager;

import fontservice.FontService;

import font.loader.FontLoadFragment;

import app.font.FontUtils;

import app.config.FontState;

import gdpr.GdprCallback;
import gdpr.GdprHelper;

import app.theme.ui.ThemeAllFragment;
import app.theme.ui.WeeklyFragment;

import java.util.List;

import app.theme.manager.ThemeObserver;
import app.theme.manager.VideoShowUtils;

import permission.ThemePermissionHelper;

import app.brironex.BriroNexHelper;

import app.analytics.AnalyticsReporter;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.ListenerHolder;
import app.resources.StringRes;
import app.resources.ThemeInfoRunnable;
import app.resources.ThemeManager;

import stats.AnalyticsUtil;

import app.thread.ThreadUtils;

import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.LauncherPackage;
import app.util.ThemeUtilities;

import app.wallpaper.ui.WallpaperAllFragment;

public class MainActivity extends BaseThemeFragmentActivity implements FontManager.FontListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private FootOperationBar footBar;
    private FragmentManager fragmentManager;
    private View containerView;
    private View statusBarView;

    /**
     * Requested tab, stored as the fragment tag; it is saved across recreation and may be set by
     * intents or a pending launcher tab before it is shown.
     */
    private String currentTabName = "weekly";
    /**
     * Tab last shown by switchToTab; it starts empty so the first switch always runs, and
     * switchToTab returns early when asked for this same name.
     */
    private String loadedTabName = "";
    /**
     * Set in onCreate so the first onResume skips bindFontService, because initViews has already
     * bound it when the font app is installed.
     */
    private boolean firstResume;
    /**
     * True until the first syncTabSelection completes; while it is true, selectTab skips analytics
     * so the initial programmatic selection is not logged as a bottom-bar click.
     */
    private boolean initializing = true;

    /**
     * The order fixes the tab indices used by selectTab and syncTabSelection: 0 weekly, 1
     * wallpaper, 2 theme, 3 mine.
     */
    private int[] tabIds = {
            DrawableIds.tabWeekly, DrawableIds.tabWallpaper,
            DrawableIds.tabTheme, DrawableIds.tabMine};

    private int[] tabTitles = {
            StringRes.tabWeekly, StringRes.tabWallpaper,
            StringRes.tabTheme, StringRes.tabMine};

    private ThemePermissionHelper permissionHelper;

    private ServiceConnection fontServiceConnection;

    private MessageQueue.IdleHandler idleHandler;

    private int statusBarColor;
    private int normalColor;

    /**
     * Static flag that is true from onCreate until onDestroy, visible to other classes.
     */
    public static boolean running;

    private SharedPreferences.OnSharedPreferenceChangeListener analyticsPrefListener;
    private GdprCallback agreementListener;

    private int waterfallEdgeSize;
    private AccountSession profileLoader;
    private SharedPreferences defaultPrefs;
    private ThemeDialog themeDialog;
    private SharedPreferences analyticsPrefs;

    /**
     * Set by onFontStatusChanged; when true, switchToTab tells the font service about each tab
     * switch.
     */
    private boolean onlineFontSupported;
    private boolean fontSupported;

    private FontService fontService;
    /**
     * Holds the return value of bindService; it is cleared in onDestroy and whenever
     * bindFontService drops a binding that has no live interface.
     */
    private boolean fontServiceBound;
    private boolean fontServiceDisconnected;
    /**
     * True once the font app's start activity has launched; bindFontService binds only after this
     * succeeds.
     */
    private boolean fontActivityStarted;

    /**
     * The permission helper invokes this when its flow finishes, so the visible tab is synced only
     * after permissions are handled.
     */
    private ThemePermissionHelper.PermissionCallback tabChangeListener =
            new ThemePermissionHelper.PermissionCallback() {
        @Override
        public void onResult() {
            syncTabSelection();
        }
    };

    public MainActivity() {
        // On connect, keeps the service interface and, if the font tab is current and views exist,
        // opens the permission activity. On disconnect, clears the reference so null checks
        // elsewhere skip service calls, and reopens the online font list if the font tab is still
        // current.
        this.fontServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MainActivity.this.fontService =
                        FontService.Stub.fromBinder(service);
                if (MainActivity.this.fontService != null
                        && "font".equals(currentTabName)
                        && containerView != null) {
                    applyFontConfig();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                fontService = null;
                fontServiceDisconnected = true;
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "ServiceConnection onServiceDisconnected");
                }
                if (currentTabName.equals("font")) {
                    if (ThemeUtilities.isActivityAlive(MainActivity.this)) {
                        FontUtils.startMagicFontOnlineList(MainActivity.this);
                    }
                }
            }
        };

        // Reacts to a single preference key and reports analytics immediately when reporting is
        // for this app itself.
        this.analyticsPrefListener =
                (sp, key) -> {
                    if ("sp_key_analytics_status_0716".equals(key)) {
                        boolean reportForSelf = AnalyticsUtil.isReportForSelf(MainActivity.this);
                        if (DebugConfig.debugEnabled) {
                            Log.d(TAG, "onSharedPreferenceChanged report_for_self = " + reportForSelf);
                        }
                        if (reportForSelf) {
                            AnalyticsUtil.report(MainActivity.this);
                        }
                    }
        };
    }

    /**
     * Reuses the fragment tagged with the name, or creates and adds one, hides every other
     * fragment, then shows it. For example, going from "weekly" to "theme" for the first time adds
     * a new ThemeAllFragment, hides the weekly fragment and shows the theme one.
     * commitNowAllowingStateLoss runs synchronously and does not throw after state has been saved.
     */
    private void switchToTab(String name) {
        if (loadedTabName.equals(name)) {
            return;
        }
        // The font service is notified before the fragment changes.
        if (onlineFontSupported) {
            notifyTabSwitched();
        }
        if (this.fragmentManager == null) {
            this.fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction =  fragmentManager.beginTransaction();
        Fragment fragment =  fragmentManager.findFragmentByTag(name);
        if (fragment == null) {
            fragment = createTabFragment(name);
            transaction.add( IdRes.fragmentContainer, fragment, name);
        }
        if( fragmentManager.getFragments() != null
                && fragmentManager.getFragments().size() != 0) {
            for (Fragment other : (List<Fragment>) fragmentManager.getFragments()) {
                if (other != null && !name.equals(other.getTag())) {
                    transaction.hide(other);
                }
            }
        }
        // Both names are updated before the commit, so a repeated call for the same tab returns at
        // the top.
        loadedTabName = name;
        currentTabName = name;
        transaction.show(fragment);
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Runs after setContentView, and restoreTabState later depends on footBar and permissionHelper
     * set here. The font listener is registered before startFontCheck so it is in place when the
     * check reports.
     */
    private void initViews() {
        containerView =  findViewById(IdRes.fragmentContainer);
        normalColor =  getResources().getColor(ColorRes.normal);
        // This colour is applied only by selectTab's fallback branch, for an index outside 0 to 3.
        statusBarColor =  getResources().getColor(
                ThemeUtilities.isLcdScreen() ?
                        ColorRes.statusBarLcd : ColorRes.statusBarDefault);
        statusBarView =  findViewById(IdRes.statusBar);
        footBar =  findViewById(IdRes.footOperationBar);
        initFootBar();
        FontManager.getInstance().addFontListener(this);
        FontManager.getInstance().startFontCheck();
        boolean installed = FontUtils.isMagicFontInstalled(this);
        if (installed) {
            bindFontService();
        }
        permissionHelper = new ThemePermissionHelper();
        permissionHelper.setCallback(tabChangeListener);
        // waterfallEdgeSize must already hold the waterfall edge size, which onCreate sets before
        // calling initViews.
        ThemeUtilities.addHorizontalPadding(statusBarView, waterfallEdgeSize);
        ThemeUtilities.addHorizontalPadding(containerView, waterfallEdgeSize);
    }

    /**
     * Opens the font service's window over the fragment area. The params reuse this window's
     * token, match the container's size and start below the status bar. Any exception, including
     * one from a missing service, is caught and logged only in debug builds.
     */
    private void startFontPreview() {
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
            dialogParams.token = params.token;
            dialogParams.width = containerView.getWidth();
            dialogParams.height = containerView.getHeight();
            dialogParams.y =  AppEnvironment.getStatusBarHeight();
            fontService.showWindow(dialogParams);
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "startFont end");
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "startFont error =" + e);
            }
        }
    }

    /**
     * Calls the service only while it is both bound and connected, and swallows remote errors.
     */
    private void notifyTabSwitched() {
        if (fontServiceBound && fontService != null) {
            try {
                fontService.onTabSwitched();
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e(TAG, "tabSwitch error =" + e);
                }
            }
        }
    }

    /**
     * Intents without data are ignored; otherwise the "type" query parameter picks the handling.
     */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String uriType = uri.getQueryParameter("type");
            openDeepLinkTheme(uri, uriType);
        }
    }

    /**
     * Only type "AOD" is handled. With a themePath it opens the detail screen, defaulting a
     * missing name to "" and missing sizes to "0", so "?type=AOD&themePath=p" sends PreWidth "0".
     * The activity finishes even when no path is given; any other type does nothing.
     */
    private void openDeepLinkTheme(Uri uri, String type) {
        Log.d(TAG, "deepLinkParams: " + uri.getQuery());
        if (type != null) {
            switch (type) {
                case "AOD":
                    String themePath = uri.getQueryParameter("themePath");
                    String themeName = uri.getQueryParameter("themeName");
                    String preWidth = uri.getQueryParameter("preWidth");
                    String preHeight = uri.getQueryParameter("preHeight");
                    if (!TextUtils.isEmpty(themePath)) {
                        Intent intentDetail = new Intent(this, LocalNormalDetailActivity.class);
                        intentDetail.putExtra("normalThemePath", themePath);
                        intentDetail.putExtra("ThemeName", TextUtils.isEmpty(themeName) ? "" : themeName);
                        intentDetail.putExtra("PreWidth", TextUtils.isEmpty(preWidth) ? "0" : preWidth);
                        intentDetail.putExtra("PreHeight", TextUtils.isEmpty(preHeight) ? "0" : preHeight);
                        startActivity(intentDetail);
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Maps the five known tag names to new fragments; any other name yields null.
     */
    private Fragment createTabFragment(String name) {
        Fragment fragment = null;
        if ("weekly".equals(name)) {
            fragment = new WeeklyFragment();
        } else if ("theme".equals(name)) {
            fragment = new ThemeAllFragment();
        } else if ("wallpaper".equals(name)) {
            fragment = new WallpaperAllFragment();
        } else if ("font".equals(name)) {
            fragment = new FontLoadFragment();
        } else if ("mine".equals(name)) {
            fragment = new MineFragment();
        }
        return fragment;
    }

    /**
     * Saved state takes priority; an empty or "font" saved name falls back to "weekly", so the
     * font tab is never restored. Otherwise an explicit intent extra is used, and failing that a
     * pending launcher tab, which is consumed only when it differs from the current name.
     */
    private void restoreTabState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentTabName = savedInstanceState.getString("TabName");
            if (TextUtils.isEmpty(currentTabName)
                    || "font".equals(currentTabName)) {
                currentTabName = "weekly";
            }
        } else {
            String requestedTab = getIntent().getStringExtra("current_tab_name");
            if (TextUtils.isEmpty(requestedTab)) {
                if (!TextUtils.isEmpty(LauncherPackage.pendingTabName)) {
                    if (!LauncherPackage.pendingTabName.equals(currentTabName)) {
                        currentTabName = LauncherPackage.pendingTabName;
                        LauncherPackage.pendingTabName = null;
                    }
                }
            } else {
                currentTabName = requestedTab;
            }
        }
        syncTabSelection();
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "onCreate mCurrentTabName=" + currentTabName + " Theme version = 15.1.2.034");
        }
    }

    private void applyFontConfig() {
        FontUtils.startPermissionActivity(this);
    }

    /**
     * Runs ThemeInfoRunnable on a cached thread pool, off the main thread.
     */
    private void postContextEvent(Context context) {
        ThreadUtils.executeOnCachedPool(new ThemeInfoRunnable(context));
    }

    /**
     * The clicked item's index goes straight to selectTab, using the same index order as tabIds.
     */
    private void initFootBar() {
        this.footBar.setTabItems(tabIds, tabTitles);
        this.footBar.setOnFootOptBarClickListener(itemIndex -> selectTab(itemIndex));
    }

    /**
     * A profile is fetched only when the login observer reports a signed-in state.
     */
    private void requestProfile(boolean loggedIn) {
        if (loggedIn) {
            profileLoader.fetchProfile(new ProfileCallback(this));
        }
    }

    /**
     * The handler runs once when the main queue first goes idle after onCreate, which keeps this
     * work out of startup. Returning false removes it after that run, and BriroNex opens only if
     * storage permissions are held.
     */
    private void registerIdleHandler() {
        idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                postContextEvent(getApplicationContext());
                if (permissionHelper.checkStoragePermissions(MainActivity.this)) {
                    BriroNexHelper.openBriroNex(MainActivity.this);
                }
                ThemeObserver.getInstance().init();
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * The callback is registered with GdprHelper before the dialog is shown. Each link formats the
     * current locale language into its URL template. Agreeing stores "privacy_agree", so later
     * onCreate calls skip the dialog, and enables the tracker; refusing finishes the activity.
     */
    private void showPrivacyDialog() {
        agreementListener = new GdprCallback() {
            @Override
            public void onUserAgreementClicked(View target) {
                Intent intent = new Intent(MainActivity.this, UserAgreeMentActivity.class);
                intent.putExtra("title", getResources().getString(StringRes.userAgreement));
                intent.putExtra("webUrl", String.format(AppFlags.agreementUrlType2,
                        getResources().getConfiguration().locale.getLanguage()));
                startActivity(new Intent(intent));
            }

            @Override
            public void onPrivacyPolicyClicked(View target) {
                Intent intent = new Intent(MainActivity.this, UserAgreeMentActivity.class);
                intent.putExtra("title", getResources().getString(StringRes.privacyPolicy));
                intent.putExtra("webUrl", String.format(AppFlags.agreementUrlType1,
                        getResources().getConfiguration().locale.getLanguage()));
                startActivity(new Intent(intent));
            }

            @Override
            public void onAgree(Activity activity) {
                AnalyticsReporter reporter = AnalyticsReporter.instance;
                reporter.logPrivacyPolicyClick(getResources().getConfiguration().locale.getLanguage());
                defaultPrefs.edit().putBoolean("privacy_agree", true).apply();
                com.transsion.ga.Tracker.setEnabled(true);
            }

            @Override
            public void onRefuse(Activity activity) {
                finish();
            }
        };
        GdprHelper.setCallback(agreementListener);
        GdprHelper.GdprConfig config = new GdprHelper.GdprConfig();
        config.setTitle(getResources().getString(StringRes.privacyDialogTitle));
        // The two link names are inserted into the message and also passed as the highlighted
        // spans.
        config.setAnnouncement(String.format(getResources().getString(StringRes.privacyDialogMessage), new Object[]{
                getResources().getString(StringRes.userAgreement),
                getResources().getString(StringRes.privacyPolicy)}));
        config.setFirstHighlight(getResources().getString(StringRes.userAgreement));
        config.setSecondHighlight(getResources().getString(StringRes.privacyPolicy));
        config.setAgreeText(getResources().getString(StringRes.privacyAgree));
        config.setRejectText(getResources().getString(StringRes.privacyReject));
        config.setBody(getResources().getString(StringRes.privacyBody));
        GdprHelper.show(getFragmentManager(), true, config);
    }

    /**
     * The results return through onRequestPermissionsResult to the helper, which then triggers
     * tabChangeListener and a tab sync.
     */
    private void checkFontPermission() {
        permissionHelper.requestAllPermissions(this);
    }

    /**
     * "font" and unknown names fall to index 0 (weekly); for example, "mine" gives 3, so
     * selectTab(3) shows MineFragment and the bar marks item 3. initializing is cleared only after
     * selectTab, so this first selection is never logged.
     */
    private void syncTabSelection() {
        int tabIndex;
        switch (currentTabName) {
            case "theme":
                tabIndex = 2;
                break;
            case "wallpaper":
                tabIndex = 1;
                break;
            case "mine":
                tabIndex = 3;
                break;
            case "weekly":
            default:
                tabIndex = 0;
                break;
        }
        selectTab(tabIndex);
        footBar.setItemSelectState(tabIndex);
        initializing = false;
    }

    /**
     * Each valid index switches tabs and, after initialization, logs the click; an index outside 0
     * to 3 only sets the status bar colour.
     */
    private void selectTab(int index) {
        String tabName;
        switch (index) {
            case 1:
                tabName = "wallpaper";
                switchToTab(tabName);
                if (initializing) {
                    return;
                }
                break;
            case 2:
                tabName = "theme";
                switchToTab(tabName);
                if (initializing) {
                    return;
                }
                break;
            case 3:
                tabName = "mine";
                switchToTab(tabName);
                if (initializing) {
                    return;
                }
                break;
            case 0:
                tabName = "weekly";
                switchToTab(tabName);
                if (initializing) {
                    return;
                }
                break;
            default:
                getWindow().setStatusBarColor(statusBarColor);
                return;
        }
        AnalyticsReporter.instance.logBtmClick(tabName);
    }

    /**
     * fontSupported ends true if either path qualifies. For example, systemSupport true but the
     * tab unsupported, with onLineSupport true and the flag set, gives true for both fields.
     */
    @Override
    public void onFontStatusChanged(boolean systemSupport, boolean onLineSupport) {
        Log.d(TAG, "onFontSupport: systemSupport = " + systemSupport + "   onLineSupport = " + onLineSupport);
        fontSupported = systemSupport
                && FontUtils.isFontTabSupported();
        onlineFontSupported = onLineSupport
                && FontUtils.isMagicFontFlagSet();
        fontSupported = fontSupported || onlineFontSupported;
    }

    /**
     * Only RESULT_OK is handled: request code 1012 passes its data back to this activity's caller
     * and finishes, and 1111 starts the font preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1012:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 1111:
                    startFontPreview();
            }
        }
    }

    /**
     * waterfallEdgeSize is read before initViews, and restoreTabState runs after initViews because
     * syncTabSelection uses footBar. The privacy dialog appears only while "privacy_agree" is
     * unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.applyTheme = false;
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: start --------------");
        setContentView(LayoutRes.activityMain);
        ThemeUtilities.applyCutoutInsets(this);
        ThemeUtilities.applyNavigationBarThemeColor(this);
        waterfallEdgeSize = ThemeUtilities.getWaterfallEdgeSize(this);
        running = true;
        this.firstResume = true;
        AppEnvironment.initConfigFlags();
        ThemeManager.loadThemeInBackground(this);
        initViews();
        // Adding and then clearing the flag leaves translucency off, so the transparent colour and
        // fullscreen layout below let content draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Dark status bar icons are used in day mode and light icons in night mode.
        ViewCompat.getWindowInsetsController(getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode());
        restoreTabState(savedInstanceState);
        checkFontPermission();
        registerIdleHandler();
        handleDeepLink(getIntent());
        profileLoader = AccountManager.getInstance();
        profileLoader.observeLogin(loggedIn -> requestProfile(loggedIn));
        defaultPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
        boolean privacyAgreed =  defaultPrefs.getBoolean("privacy_agree", false);
        if (!privacyAgreed) {
            showPrivacyDialog();
        }
        Log.d(TAG, "onCreate: end --------------");
    }

    /**
     * Tears down in order: the font listener, the service callback and binding, the consent
     * callback, then the static state, idle handler, image cache and analytics listener. A final
     * analytics report is sent at the end.
     */
    @Override
    protected void onDestroy() {
        FontManager.getInstance().removeFontListener(this);
        try {
            if (this.fontService != null) {
                this.fontService.onDestroy();
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, " onDestroy error=" + e);
            }
        }
        try {
            // unbindService throws IllegalArgumentException when nothing is bound, which the catch
            // absorbs.
            unbindService(this.fontServiceConnection);
        } catch (Exception e2) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, " unbindService error=" + e2);
            }
        }
        this.fontServiceBound = false;
        // The GdprHelper callback is cleared only if the consent dialog was set up in this
        // instance.
        if (agreementListener != null) {
            GdprHelper.clearCallback();
        }
        ThemeUtilities.fixInputMethodManagerLeak(this);
        super.onDestroy();
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "onDestroy");
        }
        running = false;
        FontUtils.resetFontCheck();
        ListenerHolder.getInstance().clearAll();
        if (idleHandler != null) {
            // Covers the case where the main queue never went idle before destruction.
            Looper.myQueue().removeIdleHandler(idleHandler);
        }
        Glide.get(this).clearMemory();
        if (tabChangeListener != null) {
            tabChangeListener = null;
        }
        if (permissionHelper != null) {
            permissionHelper = null;
        }
        if (fragmentManager != null) {
            fragmentManager = null;
        }
        if (AppFlags.videoShowSupported) {
            VideoShowUtils.stopFuture();
        }
        if (analyticsPrefs != null) {
            SharedPreferences.OnSharedPreferenceChangeListener listener = analyticsPrefListener;
            if (listener != null) {
                analyticsPrefs.unregisterOnSharedPreferenceChangeListener(listener);
            }
        }
        AnalyticsUtil.report(this);
        if (themeDialog != null) {
            themeDialog.dismissDialog();
        }
    }

    /**
     * Deep links are handled first. A tab named in the intent then replaces currentTabName; with
     * storage granted it goes through the permission flow, whose callback syncs the tab, and
     * otherwise it syncs directly. Without an extra, a pending launcher tab is consumed the same
     * way, but only if it differs from the current tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
        String preferredTab = intent.getStringExtra("current_tab_name");
        if (preferredTab != null) {
            currentTabName = preferredTab;
            if (permissionHelper.isStorageGranted()) {
                checkFontPermission();
            } else {
                syncTabSelection();
            }
        } else if (TextUtils.isEmpty(LauncherPackage.pendingTabName)) {
        } else {
            if (!LauncherPackage.pendingTabName.equals(currentTabName)) {
                currentTabName = LauncherPackage.pendingTabName;
                LauncherPackage.pendingTabName = null;
                if (permissionHelper.isStorageGranted()) {
                    checkFontPermission();
                } else {
                    syncTabSelection();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper may finish its flow here and fire tabChangeListener.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Later resumes rebind the font service and tell it the screen resumed. A pending launcher tab
     * that differs from the current one is adopted. A consent dialog accepted in the meantime
     * restarts the permission flow and resets its flag; otherwise a changed tab is routed as in
     * onNewIntent.
     */
    @Override
    protected void onResume() {
        boolean tabChanged = false;
        super.onResume();
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "onResume: start ");
        }
        if (!firstResume) {
            bindFontService();
        } else {
            firstResume = false;
        }
        if (fontServiceBound && fontService != null) {
            try {
                fontService.onResumed();
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e(TAG, "onResume error=" + e);
                }
            }
        }
        if (!(TextUtils.isEmpty(LauncherPackage.pendingTabName) || LauncherPackage.pendingTabName.equals(currentTabName))) {
            currentTabName = LauncherPackage.pendingTabName;
            LauncherPackage.pendingTabName = null;
            tabChanged = true;
        }
        if (this.permissionHelper.isDialogAccepted()) {
            checkFontPermission();
            this.permissionHelper.setDialogAccepted(false);
        } else if (tabChanged) {
            if (this.permissionHelper.isStorageGranted()) {
                checkFontPermission();
            } else {
                syncTabSelection();
            }
        }
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "onResume: end ");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // restoreTabState turns a saved "font" back into "weekly".
        outState.putString("TabName", currentTabName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        ToastUtils.init();
    }

    /**
     * Works only when the font app is installed. Without a live interface, the started flag is
     * reset and any stale binding is dropped, so the sequence starts over. The font app's activity
     * must launch before binding; for example, a first call with nothing bound launches it, sets
     * fontActivityStarted, then binds. The connection callback fills fontService later.
     */
    public void bindFontService() {
        if (FontUtils.isMagicFontInstalled(this)) {
            String str;
            if (DebugConfig.debugEnabled) {
                str = TAG;
                Log.d(str, "initFontService mStartActivity =" + this.fontActivityStarted);
            }
            if (this.fontService == null) {
                this.fontActivityStarted = false;
                if (this.fontServiceBound) {
                    unbindService(this.fontServiceConnection);
                    this.fontServiceBound = false;
                }
            }
            if (!this.fontActivityStarted) {
                try {
                    Intent intent = new Intent("ACTION_TOSTARTSERVICE_FONT");
                    intent.setPackage(FontState.pkgName);
                    startActivity(intent);
                    this.fontActivityStarted = true;
                } catch (Exception e) {
                    this.fontActivityStarted = false;
                    if (DebugConfig.debugEnabled) {
                        str = TAG;
                        Log.e(str, "startServiceActivity error =" + e);
                    }
                }
            }
            if (this.fontActivityStarted && (!this.fontServiceBound || this.fontService == null)) {
                try {
                    Intent serviceIntent = new Intent("com.transsion.fantasyfont.showintheme");
                    serviceIntent.setPackage(FontState.pkgName);
                    // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not
                    // running.
                    this.fontServiceBound = bindService(serviceIntent, this.fontServiceConnection, 1);
                } catch (Exception e2) {
                    if (DebugConfig.debugEnabled) {
                        str = TAG;
                        Log.e(str, "bindService error=" + e2);
                    }
                }
            }
        }
    }

    public boolean isNightMode() {
        // Only the night bits of uiMode are compared, so other mode bits do not affect the result.
        int nightFlag = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightFlag == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }
}
