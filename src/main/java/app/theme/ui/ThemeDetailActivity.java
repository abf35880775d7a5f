/*
 * Shows the detail screen for one theme and runs its download, purchase, install, apply and praise
 * flows from a single action button. readIntentExtras picks the theme id, then loadThemeModel
 * (cached JSON) and showThemeDetail (fresh data from the presenter) fill themeModel and call
 * bindThemeDetails. Presenter results arrive through the ThemeDetailView callbacks and mostly end
 * in updateStateView, which turns a numeric state code into the button's tag, text and background.
 * The click listener reads that tag back in handleActionTag. Many steps are deferred through
 * AccountManager login callbacks, so each one runs only once the login state is known.
 */
package app.theme.ui;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import permission.ThemePermissionHelper;

import app.analytics.AnalyticsReporter;

import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import app.util.TypefaceHolder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.common.FlowLayout;
import com.transsion.theme.common.customview.RefreshView;
import com.transsion.theme.pay.ThemePayConfig;
import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.uiengine.theme.common.ProductConfig;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.json.JsonAnalysis;

import app.dialog.AppDialog;
import app.dialog.LoadingDialogBuilder;

import app.weekly.RecommendThemeAdapter;
import app.weekly.ZoomPreviewAdapter;

import app.apps.ThemeInfo;
import app.apps.ThemeUtils;

import presenter.ResourceListView;

import app.theme.online.OnlineThemeDownloadPresenter;
import app.theme.online.OnlineThemeDownloader;
import app.theme.online.ThemeDetailPresenter;

import app.download.DownloadItem;

import app.view.ThemeDetailView;

import util.pool.TrialResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.theme.trial.TrialHistoryParser;

import app.theme.manager.ThemeObserver;

import account.AccountManager;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import image.ImageLoader;

import app.resources.BoolRes;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;

import app.recycler2.BaseThemeFragmentActivity;
import app.recycler2.DebouncedClickListener;
import app.recycler2.PreferenceUtils;
import app.recycler2.ThemeDialog;
import app.recycler2.ThemeDownloadManager;
import app.recycler2.ToastUtils;

import app.thread.ActivityStack;
import app.thread.ResourceIntegers;

/**
 * Subclasses implement setupPresenter, which onCreate calls before initViews, and setupLayout,
 * called right after it. The presenter has to be set by then, because readIntentExtras calls
 * presenter.setProgress straight afterwards.
 */
public abstract class ThemeDetailActivity extends BaseThemeFragmentActivity implements ThemeDetailView {
    private static final String TAG = "ThemeDetailActivity";
    private static final String KEY_DATA = "data";
    private static final String KEY_PRAISE_COUNT = "praiseCount";
    private static final String KEY_DOWNLOAD_COUNT = "downloadCount";
    /**
     * Message code that ThemeUrlObserver.onChange posts to themeHandler three seconds after the
     * watched content URI changes.
     */
    private static final int HANDLER_RECEIVE_URL = 1;
    /**
     * Message code for the pay-result poll: onPayResultChecked sends it with a 15 s delay, and
     * ThemeHandler answers it by calling requestPayOrder.
     */
    private static final int HANDLER_CHECK_PAY_RESULT = 0;
    protected static final String KEY_MORE_THEME_JSON = "moreThemeJson";
    protected static final String KEY_RECOMMEN_THEME_JSON = "recommenThemeJson";
    protected static final String KEY_IS_VISBLE_DOWN_BTN = "mIsVisableDownBotton";
    /**
     * The current account's open id is appended to this prefix to form the default
     * SharedPreferences key that holds that account's praise-record JSON.
     */
    private static final String KEY_LOGIN_PREFIX = "user_json_praise";

    private ThemeDownloadManager downloadManager;
    private ZoomPreviewAdapter detailAdapter;
    private ResourceListView presenter;
    private OnlineThemeDownloader payPresenter;
    private SharedPreferences prefs;
    private ThemePermissionHelper permissionHelper;
    /**
     * Whether the full description is shown; ExpandTextListener sets it and its click handler
     * flips it.
     */
    private boolean descExpanded;
    /**
     * Becomes true once any detail, cached or fresh, has been displayed. After that, load failures
     * keep the content instead of switching to the error view.
     */
    private boolean emptyViewShow;
    private boolean isPraised;
    /**
     * Set when the cached model is a paid theme. showThemeDetail then does a full rebind rather
     * than the count-only refresh.
     */
    private boolean paidModel;
    protected int themeId;
    /**
     * The last state code passed to updateStateView; onResume compares it against 3.
     */
    protected int state;
    public ImageLoader imageLoader;
    public ThemeInfo themeModel;
    private String praiseJson;
    private ThemeDialog themeDialog;
    /**
     * Chooses the detail JSON parser and enables the similar-themes grid. It must be set before
     * onCreate reaches loadThemeModel.
     */
    private boolean useNewFormat;
    private float normalTextSize;
    private float selectedTextSize;
    /**
     * Last non-empty order id from onOrderCreated, which submits it when the order followed a pay
     * click.
     */
    private String ariesOrder;
    private boolean isPaid;
    private String uriScheme;
    private Typeface typeface;
    private TextView downloadCountView;
    private RecyclerView similarList;
    private TextView countView;
    private RecommendThemeAdapter recommendThemeAdapter;
    private TextView sizeView;
    /**
     * Value received through showCoinBalance, passed on to TrialHistoryParser.findTrialStatus when
     * account info arrives.
     */
    private long themeSizeP;
    private ProgressDialog installProgressDialog;
    private TextView descView;
    private TextView expandView;
    private TextView authorView;
    private TextView progressText;
    /**
     * True when the launching extra named the pre_fcm source; back navigation then opens the main
     * theme screen first.
     */
    private boolean fromPreFcm;
    private ImageView retryIcon;
    private NumberFormat percentFormat;
    private ImageView purchaseIcon;
    private String preScreen;
    private RelativeLayout infoLayout;
    /**
     * Set at the end of onCreate so the first onResume skips the installed-theme check.
     */
    private boolean skipOnResume;
    private RelativeLayout progressLayout;
    private ThemeUrlObserver themeUrlObserver;
    private PullToRefreshScrollView refreshScrollView;
    private ProgressBar downloadProgress;
    private LinearLayout cellsLayout;
    private RecyclerView detailList;
    private AppDialog mInstallDialog;
    private RefreshView errorView;
    /**
     * Package info for this theme's resource uuid, read in bindThemeDetails. Its version drives
     * the update check in showThemeDetail.
     */
    private TranThemePackageInfo installedThemeInfo;
    private FlowLayout tagsLayout;
    private Button actionButton;
    private Button paidButton;
    private View secondaryButton;
    private View tertiaryButton;
    private View loadingLayout;
    /**
     * Whether this theme is the running resource of its type; it controls the preview overlay.
     */
    private boolean installed;
    private ExpandTextListener expandTextListener;
    /**
     * Set by startLogin; the next onResume clears it and refreshes the praise state through
     * handleFavoriteResult.
     */
    private boolean favorInProgress = false;
    private boolean pendingLogin = false;
    /**
     * payClickFlag marks a purchase query started from the pay action. downloadType marks one
     * started from the paid download button. Pull-to-refresh clears both, so a plain reload is not
     * treated as a purchase.
     */
    private boolean payClickFlag = false;
    private boolean downloadType = false;
    /**
     * True only after updateStateView receives 8, or after the re-download dialog is accepted.
     * handleActionTag then skips the purchase step, and the value goes to the presenter and
     * applyTheme as the overwrite flag.
     */
    private boolean mNeedApply = false;
    /**
     * Set when state 7 or 9 showed the pay button. Later pay failures then return to state 9
     * instead of 2.
     */
    private boolean mNeedPay = false;
    private ThemeHandler themeHandler = new ThemeHandler(this);
    private boolean mSimilarLoaded = false;
    private boolean isPaused = false;
    /**
     * Set the first time download progress is drawn; the apply analytics then report a download
     * apply rather than a local apply.
     */
    private boolean downloadStarted = false;
    private boolean isUpdate = false;
    /**
     * Copy of the last state code. showThemeDetail replays it after isUpdate changes so the button
     * text is redrawn.
     */
    private int stateCode = 0;
    /**
     * JSON for the similar and more-themes lists. It is saved in onSaveInstanceState and parsed
     * again by the refresh methods, so the grid survives recreation.
     */
    private String moreThemeJson = "";
    private String recommenThemeJson = "";
    private ArrayList moreThemes = new ArrayList<>();
    private ArrayList recommendThemes = new ArrayList<>();
    /**
     * The adapter's list: recommendThemes followed by moreThemes, rebuilt from both every time
     * either part changes.
     */
    private ArrayList mergedThemes = new ArrayList<>();
    /**
     * Single listener for the title bar, action button, pay button and download pause/resume
     * icons. onSafeClick routes by view id.
     */
    private DebouncedClickListener mClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View v) {
            int id = v.getId();
            String categoryName = null;
            String action;
            Integer resourceId;
            // The action button's tag ("apply", "download" or "pay") was set by updateStateView
            // and decides the flow in handleActionTag.
            if (IdRes.actionButton == id) {
                String tag = (String) v.getTag();
                handleActionTag(tag);
                // Only the apply tag is logged as apply; both pay and download tags are logged as
                // download.
                action = "apply".equals(tag) ? "apply" : "download";
                resourceId = themeId;
                if (themeModel.getTags() != null && !themeModel.getTags().isEmpty()) {
                    categoryName = String.join(",", themeModel.getTags());
                }
            } else {
                // Pause icon: it disables itself until updateDownloadProgress re-enables it for
                // the next downloading status.
                if (IdRes.downloadPause == id) {
                    presenter.showSuccess(themeModel.getResourceId(), themeModel.getFileUrl());
                    retryIcon.setEnabled(false);
                    return;
                }
                // Resume icon: it disables itself first. checkAndDownload, or the mobile-data
                // dialog's No button, turns it back on when the resume does not go ahead.
                if (IdRes.downloadResume == id) {
                    purchaseIcon.setEnabled(false);
                    checkAndDownload(ThemeDetailActivity.this, true);
                    return;
                }
                if (IdRes.titleBack == id) {
                    onBackPressed();
                    return;
                }
                if (IdRes.titlePraise == id) {
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "onClick praise_image");
                    }
                    startDownloadCheck();
                    // The second argument is 1 when this click is about to praise and 0 when it
                    // withdraws a praise, since isPraised has not flipped yet.
                    AnalyticsReporter.instance.logDetailClick("favoriate", !isPraised ? 1 : 0, "theme", themeId,
                            themeModel.getTags() != null && !themeModel.getTags().isEmpty()
                                    ? String.join(",", themeModel.getTags()) : categoryName,
                            themeModel.getCategoryName());
                    return;
                }
                // Only the share button falls through to the shared analytics call below. The paid
                // button starts the login-for-download flow, and any other id is ignored.
                if (IdRes.titleShare != id) {
                    if (IdRes.paidButton == id) {
                        observeLoginForDownload();
                    }
                    return;
                }
                onShare("" + authorView.getText());
                action = "share";
                resourceId = themeId;
                if (themeModel.getTags() != null && !themeModel.getTags().isEmpty()) {
                    categoryName = String.join(",", themeModel.getTags());
                }
            }
            // Shared analytics for the action button and share clicks. categoryName stays null
            // when the theme has no tags.
            AnalyticsReporter.instance.logDetailClick(action, null, "theme", resourceId, categoryName,
                    themeModel.getCategoryName());
        }
    };

    /**
     * Redraws the recommendation grid when the local theme broadcast arrives, but only in the new
     * format, while the activity is alive and after the grid adapter exists.
     */
    private final BroadcastReceiver mThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (useNewFormat && ThemeUtilities.isActivityAlive(ThemeDetailActivity.this)
                    && recommendThemeAdapter != null) {
                recommendThemeAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Loads the preview pictures and then decides whether this theme is the currently running
     * resource of its module type. That decision turns the preview overlay on or off.
     */
    private void bindDetailAdapter() {
        List pictures = themeModel.getPictures();
        detailAdapter.setData(pictures, themeId, themeModel.getTags() != null && !themeModel.getTags().isEmpty()
                ? String.join(",", themeModel.getTags()) : null);
        ThemeInfo model = themeModel;
        if (model != null) {
            String moduleCode = model.getModuleCode();
            // resource type passed to the global theme service
            int restype = 3;
            switch (moduleCode) {
                case "aod":
                    restype = 4;
                    break;
                case "font":
                    break;
                case "lockScreen":
                    restype = 9;
                    break;
                case "theme":
                default:
                    restype = 0;
                    break;
            }
            TranThemePackageInfo runningThemeInfo = ThemeUtils.getRunningThemeInfo(restype);
            boolean running;
            // AOD and lock-screen resources count as running only when their extra check is false,
            // meaning the global-theme AOD is not disabled or the lock wallpaper does not come
            // from another app.
            if (restype == 4) {
                running = !ThemeUtils.isAodFromGlobalThemeDisabled(this) && runningThemeInfo != null
                        && runningThemeInfo.id != null;
            } else if (restype == 9) {
                running = !ThemeUtils.isLockWallpaperFromOtherApp(this) && runningThemeInfo != null
                        && runningThemeInfo.id != null;
            } else {
                running = runningThemeInfo != null && runningThemeInfo.id != null;
            }
            if (running) {
                // The theme counts as installed when the running resource id equals
                // getResourceUuid(). If the model is null, installed keeps its previous value.
                installed = themeModel.getResourceUuid().equals(runningThemeInfo.id);
            } else {
                installed = false;
            }
        }
        // The overlay flag is set before the adapter is attached, so the first bind already uses
        // it.
        detailAdapter.setShowOverlay(installed);
        detailList.setAdapter(detailAdapter);
    }

    /**
     * Paid-button path: once the login state is known, handleLoginForDownload queries the purchase
     * with the download flags set.
     */
    private void observeLoginForDownload() {
        AccountManager.getInstance().addLoginCallback(loggedIn -> handleLoginForDownload(loggedIn));
    }

    /**
     * Praise toggle: it needs a network connection, then waits for the login state before
     * handleLikeLogin sends the request.
     */
    private void startDownloadCheck() {
        if (!AppEnvironment.isNetworkConnected(this)) {
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
        } else {
            AccountManager.getInstance().addLoginCallback(loggedIn -> handleLikeLogin(loggedIn));
        }
    }

    /**
     * Resume path of checkAndDownload: asks the presenter to continue the download with the paid
     * and apply flags.
     */
    private void loadPaidStatus() {
        presenter.updateState(themeModel.getResourceId(), themeModel.getFileUrl(), themeModel.isPaid(), mNeedApply);
    }

    /**
     * Shows the praise icon at once from the praise JSON cached for the current account, then
     * refreshes it from the server through the login callback.
     */
    private void loadPraiseState() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "setClickable praise_image false");
        }
        praiseJson = prefs.getString(KEY_LOGIN_PREFIX + AccountManager.getInstance().getProfile().accountOpenId, "");
        updatePraiseState(praiseJson);
        AccountManager.getInstance().addLoginCallback(loggedIn -> updatePraiseLoginState(loggedIn));
    }

    /**
     * Runs from ThemeHandler 15 s after a pending pay result. The answer comes back in
     * onPayResultChecked, which can schedule this again, so a pending payment is polled until it
     * settles.
     */
    private void requestPayOrder() {
        payPresenter.checkPayResult(AccountManager.getInstance().getProfile().accountOpenId, themeId, "theme");
    }

    /**
     * Builds the similar-themes grid once per activity, and only in the new format. It first draws
     * any restored JSON, then asks the presenter for themes that share the first tag.
     */
    private void loadSimilarThemes() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "requestSimilarList mSimilarLoaded=" + mSimilarLoaded);
        }
        if (useNewFormat && !mSimilarLoaded) {
            mSimilarLoaded = true;
            int mGridCol = ResourceIntegers.getSimilarThemesColumnCount();
            // The second argument is !useNewFormat, which is false here because this branch
            // requires useNewFormat.
            recommendThemeAdapter = new RecommendThemeAdapter(this, !useNewFormat, mGridCol, imageLoader);
            final GridLayoutManager manager = new GridLayoutManager(this, mGridCol);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // header items take the whole row
                    if (recommendThemeAdapter.getItemViewType(position) != 1
                            && recommendThemeAdapter.getItemViewType(position) != 3) {
                        return 1;
                    }
                    return manager.getSpanCount();
                }
            });
            similarList.setLayoutManager(manager);
            similarList.setAdapter(recommendThemeAdapter);
            refreshRecommendList();
            refreshMoreThemeList();
            ArrayList themeNames = new ArrayList<>();
            themeNames.add(themeModel.getTitle());
            List labelList = themeModel.getTags();
            // Without tags no similar-theme request is made, so onListLoaded and onListAppended
            // never fire for this theme.
            if (labelList != null && labelList.size() > 0) {
                presenter.showList((String) labelList.get(0), themeNames, ResourceIntegers.getSimilarThemesColumnCount());
            }
        }
    }

    /**
     * Turns a state code into the action area. 0, 3 and 8 give apply, or update when isUpdate is
     * set. 1 gives resume download, 6 gives a disabled pay-pending button, and 7 or 9 give a pay
     * button with the price. Any other code, such as 2, gives download, or pay when the theme is
     * paid but not yet purchased.
     */
    private void updateStateView(int state) {
        stateCode = state;
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "state=" + state);
        }
        this.state = state;
        // Every call first resets the area: button row visible, progress bar and both icons
        // hidden, pay mode off. Any later progress update redraws the progress view.
        loadingLayout.setVisibility(View.VISIBLE);
        setPayButtonMode(false);
        progressLayout.setVisibility(View.INVISIBLE);
        retryIcon.setVisibility(View.INVISIBLE);
        purchaseIcon.setVisibility(View.INVISIBLE);
        if (state != 0 && state != 8 && state != 3) {
            if (state == 1) {
                actionButton.setEnabled(true);
                actionButton.setTag("download");
                actionButton.setText(getResources().getString(StringRes.resumeDownload));
            } else if (state == 6) {
                actionButton.setEnabled(false);
                actionButton.setBackground(getResources().getDrawable(DrawableIds.buttonDisabledBg));
                actionButton.setText(getResources().getString(StringRes.payPending));
            } else if (state == 7 || state == 9) {
                actionButton.setEnabled(true);
                actionButton.setBackground(getResources().getDrawable(DrawableIds.buttonEnabledBg));
                actionButton.setTag("pay");
                // The price text joins getPriceValue and the subtitle. For example 0.99 followed
                // by a currency subtitle, passed into the buyWithPrice string.
                String result = getResources().getString(StringRes.buyWithPrice,
                        getPriceValue() + themeModel.getSubtitle());
                actionButton.setText(result);
                setPayButtonMode(false);
                if (downloadType) {
                    ToastUtils.showToastDuration(StringRes.payRequired);
                }
                mNeedPay = true;
            } else {
                actionButton.setEnabled(true);
                actionButton.setBackground(getResources().getDrawable(DrawableIds.buttonEnabledBg));
                // Paid but not purchased: the early return keeps the "pay" tag and the smaller
                // pay-mode text size.
                if (themeModel.isPaid() && !themeModel.isPurchased()) {
                    actionButton.setTag("pay");
                    String result = getResources().getString(StringRes.buyWithPrice,
                            getPriceValue() + themeModel.getSubtitle());
                    actionButton.setText(result);
                    setPayButtonMode(true);
                    return;
                }
                actionButton.setTag("download");
                actionButton.setText(getResources().getString(StringRes.download));
            }
        } else {
            actionButton.setBackground(getResources().getDrawable(DrawableIds.buttonEnabledBg));
            actionButton.setEnabled(true);
            actionButton.setTag("apply");
            // An update keeps the "download" tag, so the click downloads the new version instead
            // of applying the old one.
            if (isUpdate) {
                actionButton.setTag("download");
                actionButton.setText(getResources().getString(StringRes.update));
            } else {
                actionButton.setText(getResources().getString(StringRes.apply));
            }
            mNeedApply = state == 8;
        }
    }

    /**
     * Writes the new counts into the cached detail JSON stored under "ThemeDetail" plus the id in
     * the "xConfig" preferences, so the next cached load shows them. If the JSON has no data
     * object, the exception is caught and nothing is saved.
     */
    private void saveCounts(int praiseCount, int downloadCnt) {
        String configName = "ThemeDetail" + themeId;
        // Only the online presenter keeps the detail JSON; the DIY detail saves no counts.
        String json = payPresenter != null ? payPresenter.getConfigJson() : null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data = jsonObject.getJSONObject(KEY_DATA);
                data.put(KEY_PRAISE_COUNT, praiseCount);
                data.put(KEY_DOWNLOAD_COUNT, downloadCnt);
                jsonObject.put(KEY_DATA, data);
                PreferenceUtils.putPreference(this, "xConfig", configName, jsonObject.toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows or hides the detail content and title bar. For any module other than "theme" the
     * similar grid and share button stay hidden, and share appears only with the online downloader
     * presenter.
     */
    private void setCellsVisible(boolean visible) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "setCellsVisibility flag=" + visible);
        }
        if (visible) {
            cellsLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            ThemeInfo model = themeModel;
            if (model != null && !model.getModuleCode().equals("theme")) {
                similarList.setVisibility(View.GONE);
                shareView.setVisibility(View.GONE);
            } else {
                similarList.setVisibility(View.VISIBLE);
                if (presenter instanceof OnlineThemeDownloader) {
                    shareView.setVisibility(View.VISIBLE);
                }
            }
            backView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            secondIconView.setVisibility(View.VISIBLE);
        } else {
            similarList.setVisibility(View.GONE);
            cellsLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            secondIconView.setVisibility(View.GONE);
        }
    }

    /**
     * The theme counts as praised when the decimal id text appears anywhere in the praise JSON
     * string. An empty JSON leaves isPraised as it was but shows the normal icon.
     */
    private void updatePraiseState(String json) {
        if (!TextUtils.isEmpty(json)) {
            if (json.contains("" + themeId)) {
                isPraised = true;
                updatePraiseIcon(true);
                return;
            }
            isPraised = false;
        }
        updatePraiseIcon(false);
    }

    /**
     * With a resource uuid, an already installed package is enabled right away. Otherwise the
     * local file is looked up and installed first, and enabled only when the install result is 0.
     * Without a uuid, every running global resource is disabled and the presenter applies the
     * theme the older way.
     */
    private void applyTheme(boolean overwrite) {
        ThemeInfo model = themeModel;
        if (model != null && !TextUtils.isEmpty(model.getResourceUuid())) {
            Log.d(TAG, "applyTheme ResourceUuid : " + themeModel.getResourceUuid());
            if (GlobalThemeServiceManager.getInstance().getPackageInfo(this, themeModel.getResourceUuid()) != null) {
                Log.d(TAG, "applyTheme install success");
                enableTheme(themeModel.getResourceUuid());
            } else {
                String path = ThemeUtils.findThemeFilePath(themeModel.getTitle(), themeModel.getResourceId());
                Log.d(TAG, "applyTheme install failed path : " + path);
                if (!TextUtils.isEmpty(path)) {
                    GlobalThemeServiceManager.getInstance().install(this, new File(path),
                            new GlobalThemeServiceManager.InstallThemeCallback() {
                                @Override
                                public void onInstallThemeCallback(int result) {
                                    // The install callback can arrive off the main thread, so
                                    // enabling or the failure toast is posted to the UI thread.
                                    runOnUiThread(() -> {
                                        if (result == 0) {
                                            enableTheme(themeModel.getResourceUuid());
                                        } else {
                                            ToastUtils.showToastRes(StringRes.applyFailed);
                                        }
                                    });
                                }
                            });
                }
            }
        } else {
            List<TranThemePackageInfo> currentRunningPackageInfoList = GlobalThemeServiceManager.getInstance()
                    .getCurrentRunningPackageInfoList(this);
            if (currentRunningPackageInfoList != null) {
                for (TranThemePackageInfo info : currentRunningPackageInfoList) {
                    GlobalThemeServiceManager.getInstance().disable(this, info.id);
                    Log.d(TAG, "apply old theme, disable global resource id = " + info.id);
                }
            }
            presenter.updateItem(themeId, "normal_theme", overwrite);
        }
    }

    /**
     * Pay mode shows the paid button, hides the two secondary views and uses the smaller text
     * size. Normal mode does the opposite.
     */
    private void setPayButtonMode(boolean payMode) {
        float textSize;
        if (payMode) {
            paidButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
            tertiaryButton.setVisibility(View.GONE);
            textSize = selectedTextSize;
        } else {
            paidButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            tertiaryButton.setVisibility(View.VISIBLE);
            textSize = normalTextSize;
        }
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Starts the purchase with the account id, user name and the price from getPriceValue narrowed
     * to float. The progress dialog stays up until a later callback dismisses it.
     */
    private void buyPaidTheme() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "buyPaidTheme mAriesOrder=" + ariesOrder);
        }
        showProgressDialog();
        payPresenter.purchaseTheme(AccountManager.getInstance().getProfile().accountOpenId,
                AccountManager.getInstance().getProfile().username, themeId, "theme", (float) getPriceValue(),
                themeModel.getSubtitle());
    }

    /**
     * A praised theme shows the selected icon only once the login callback reports a login;
     * otherwise the icon stays normal.
     */
    private void updatePraiseIcon(boolean praised) {
        if (praised) {
            AccountManager.getInstance().addLoginCallback(loggedIn -> showPraiseIcon(loggedIn));
        } else {
            secondIconView.setImageDrawable(getResources().getDrawable(DrawableIds.praiseNormal));
        }
    }

    /**
     * Checks run in order: environment ready, then network, then mobile data. An early return
     * re-enables the resume icon that the resume click disabled. On mobile data a non-cancelable
     * dialog asks first, and Yes takes the same resume or fresh-download branch as Wi-Fi.
     */
    private void checkAndDownload(Context context, final boolean resume) {
        if (!AppEnvironment.isEnvironmentReady()) {
            AppEnvironment.showEnvironmentTip(this);
            if (!purchaseIcon.isEnabled()) {
                purchaseIcon.setEnabled(true);
            }
            return;
        }
        if (!AppEnvironment.isNetworkConnected(this)) {
            ToastUtils.showToastDuration(StringRes.networkUnavailable);
            if (!purchaseIcon.isEnabled()) {
                purchaseIcon.setEnabled(true);
            }
            return;
        }
        if (AppEnvironment.isMobileData(context)) {
            themeDialog = new ThemeDialog.Builder(this).setTitle(StringRes.mobileDataTitle)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (resume) {
                                loadPaidStatus();
                            } else {
                                startDownload();
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            purchaseIcon.setEnabled(true);
                        }
                    }).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setMessageRes(StringRes.mobileDataMessage).create();
        } else if (resume) {
            loadPaidStatus();
        } else {
            startDownload();
        }
    }

    /**
     * Keeps at most one progress dialog; dismissProgressDialog clears the field so the next call
     * can create a new one.
     */
    private void showProgressDialog() {
        if (installProgressDialog == null) {
            installProgressDialog = ProgressDialog.show(this, null, getResources().getText(StringRes.loading), true,
                    false);
        }
    }

    /**
     * Builds one single-line, ellipsized tag chip with the shared typeface, when one was loaded,
     * and the given size, color and background.
     */
    private TextView createTagView(String text, int textSizeRes, int colorRes, Drawable background) {
        TextView view = new TextView(this);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        view.setText(text);
        view.setHeight(getResources().getDimensionPixelOffset(DimenRes.tagHeight));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSizeRes));
        view.setTextColor(getResources().getColor(colorRes));
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setBackground(background);
        return view;
    }

    /**
     * Asks before downloading again. Yes sets mNeedApply so the finished download is treated as
     * apply-ready, then runs the normal download checks.
     */
    private void showDownloadConfirmDialog() {
        themeDialog = new ThemeDialog.Builder(this).setTitle(StringRes.redownloadTitle)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNeedApply = true;
                        requestDownload();
                    }
                }).setNegativeButton(android.R.string.no, null).setMessageRes(StringRes.redownloadMessage).create();
    }

    /**
     * Negative progress is clamped to 0. The percent text uses progress/100, so 45 becomes 0.45,
     * shown as 45% by the percent format. Status 3 (paused) shows the resume icon, and status 2
     * (downloading) shows an enabled pause icon.
     */
    private void updateDownloadProgress(int progress, int status) {
        if (progress < 0) {
            progress = 0;
        }
        if (loadingLayout.getVisibility() != View.GONE) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        downloadProgress.setMax(100);
        downloadProgress.setProgress(progress);
        progressText.setText(percentFormat.format(progress / 100.0));
        if (status == 3) {
            progressText.setText(getResources().getText(StringRes.downloadPaused));
            retryIcon.setVisibility(View.INVISIBLE);
            purchaseIcon.setVisibility(View.VISIBLE);
            purchaseIcon.setEnabled(true);
        } else if (status == 2) {
            if (retryIcon.getVisibility() != View.VISIBLE) {
                retryIcon.setVisibility(View.VISIBLE);
            }
            if (purchaseIcon.getVisibility() == View.VISIBLE) {
                purchaseIcon.setVisibility(View.INVISIBLE);
            }
            if (!retryIcon.isEnabled()) {
                retryIcon.setEnabled(true);
            }
        }
        downloadStarted = true;
    }

    /**
     * A paid, unpurchased theme goes to the purchase flow unless mNeedApply is set. Every other
     * path needs storage permission first. A non-apply tag then downloads, through a login check
     * for paid themes, and the apply tag calls applyTheme.
     */
    private void handleActionTag(String tag) {
        if (themeModel.isPaid()) {
            if (!themeModel.isPurchased() && !mNeedApply) {
                AccountManager.getInstance().addLoginCallback(loggedIn -> handlePurchaseLogin(loggedIn));
                return;
            }
            if (!permissionHelper.ensureStoragePermission(this)) {
                return;
            }
            if (!"apply".equals(tag)) {
                AccountManager.getInstance().addLoginCallback(loggedIn -> handleDownloadLogin(loggedIn));
                return;
            }
        } else {
            if (!permissionHelper.ensureStoragePermission(this)) {
                return;
            }
            if (!"apply".equals(tag)) {
                requestDownload();
                return;
            }
        }
        applyTheme(mNeedApply);
    }

    /**
     * Redraws a download that is already running. The item's progress is a fraction, so 0.375
     * becomes 37 percent.
     */
    private void restoreDownloadProgress() {
        DownloadItem item = downloadManager.getTheme("" + themeId);
        if (item != null) {
            int progress = (int) (item.getProgress() * 100.0F);
            updateDownloadProgress(progress < 0 ? 0 : progress, item.getState());
        }
    }

    /**
     * Shows 0% in the downloading status before the presenter starts, so the button row is
     * replaced at once.
     */
    private void startDownload() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "mThemeModel.getThemeId()=" + themeModel.getResourceId());
        }
        updateDownloadProgress(0, 2);
        presenter.updateStatus(themeModel.getResourceId(), themeModel.getFileUrl(), themeModel.isPaid(), mNeedApply);
    }

    /**
     * Count-only redraw. For example, 1234 praises formats as "1,234" in an English locale,
     * followed by a space and the praise suffix.
     */
    private void updateCountsView() {
        int downloadCount = themeModel.getDownloadCount();
        downloadCountView.setText(getResources().getString(StringRes.downloadCountPrefix) + downloadCount);
        String praiseCount = NumberFormat.getNumberInstance().format((double) themeModel.getPraiseCount());
        StringBuilder countText = new StringBuilder(praiseCount).append(" ").append(getString(StringRes.praiseSuffix));
        countView.setText(countText.toString());
    }

    private void requestDownload() {
        checkAndDownload(this, false);
    }

    /**
     * An active download only needs its progress redrawn. Otherwise the presenter looks up the
     * state, and isTrial and verified come from the trial check in showAccountInfo.
     */
    private void startDownloadOrResume(boolean isTrial, boolean verified) {
        if (isDownloading()) {
            setCellsVisible(true);
            restoreDownloadProgress();
        } else {
            presenter.showDetails(themeModel.getResourceId(), themeModel.isPaid(), isTrial, verified,
                    themeModel.getResourceUuid());
        }
    }

    /**
     * Shows a loading dialog and, one second later, enables the resource and applies its
     * wallpaper. The enable result alone logs analytics, shows the toast and closes the dialog;
     * the wallpaper result is only logged.
     */
    private void enableTheme(final String resourceUuid) {
        mInstallDialog = new LoadingDialogBuilder(this).setMessage(getResources().getString(StringRes.applying))
                .show();
        themeHandler.postDelayed(new Runnable() {
            private void onEnableResult(int result) {
                Log.d(TAG, "enable onInstallThemeCallback result : " + result);
                String category = TextUtils.isEmpty(themeModel.getCategoryName()) ? themeModel.getCategory()
                        : themeModel.getCategoryName();
                AnalyticsReporter.instance.logApply(themeModel.getResourceId(), themeModel.getModuleCode(),
                        category, downloadStarted ? "download apply" : "local apply", themeModel.getResourceVersion(),
                        result == 0 ? "1" : "0", result);
                ToastUtils.showToastRes(result == 0 ? StringRes.applySuccess : StringRes.applyFailed);
                if (mInstallDialog != null && mInstallDialog.isShowing()) {
                    mInstallDialog.dismiss();
                }
            }

            @Override
            public void run() {
                GlobalThemeServiceManager.getInstance().enable(ThemeDetailActivity.this, resourceUuid,
                        result -> onEnableResult(result));
                GlobalThemeServiceManager.getInstance().applyWallpaper(ThemeDetailActivity.this, resourceUuid, false,
                        result -> Log.d(TAG, "applyWallpaper onInstallThemeCallback result + " + result));
            }
        }, 1000L);
    }

    /**
     * Fades in only from alpha 0, so repeated calls do not restart the animation.
     */
    private void fadeInActionButton() {
        if (actionButton.getAlpha() == 0.0F) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(actionButton, "alpha", new float[]{0.0F, 1.0F});
            animator.setDuration(500L);
            animator.start();
        }
    }

    private void dismissProgressDialog() {
        if (installProgressDialog != null) {
            installProgressDialog.dismiss();
            installProgressDialog = null;
        }
    }

    /**
     * Rebuilds the more-themes section and puts a header in front of it. The header status is 1
     * when the adapter is still empty, so it acts as the first section, and 2 when recommendations
     * come before it.
     */
    private void refreshMoreThemeList() {
        moreThemes.clear();
        if (!TextUtils.isEmpty(moreThemeJson)) {
            ArrayList list = (ArrayList) new Gson().fromJson(moreThemeJson,
                    new TypeToken<ArrayList<ThemeInfo>>() {}.getType());
            if (list != null && list.size() > 0) {
                ThemeInfo header = new ThemeInfo();
                header.setStatus(recommendThemeAdapter.getItemCount() == 0 ? 1 : 2);
                header.setTitle(getResources().getString(StringRes.moreThemes));
                list.add(0, header);
            }
            moreThemes.addAll(list);
        }
        mergedThemes.clear();
        mergedThemes.addAll(recommendThemes);
        mergedThemes.addAll(moreThemes);
        recommendThemeAdapter.setItems(mergedThemes);
        recommendThemeAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the similar section with a status-1 header when its JSON is non-empty. An empty
     * JSON clears recommendThemes but leaves the adapter list untouched.
     */
    private void refreshRecommendList() {
        recommendThemes.clear();
        if (!TextUtils.isEmpty(recommenThemeJson)) {
            ArrayList list = (ArrayList) new Gson().fromJson(recommenThemeJson,
                    new TypeToken<ArrayList<ThemeInfo>>() {}.getType());
            ArrayList themeNames = new ArrayList<>();
            themeNames.add(themeModel.getTitle());
            if (list != null && list.size() > 0) {
                for (ThemeInfo item : (ArrayList<ThemeInfo>) list) {
                    themeNames.add(item.getTitle());
                }
                ThemeInfo header = new ThemeInfo();
                header.setStatus(1);
                header.setTitle(getResources().getString(StringRes.similarThemes));
                list.add(0, header);
            }
            recommendThemes.addAll(list);
            mergedThemes.clear();
            mergedThemes.addAll(recommendThemes);
            mergedThemes.addAll(moreThemes);
            recommendThemeAdapter.setItems(mergedThemes);
            recommendThemeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the id, paid flag and source from the extras and resets the flag of any download item
     * with this id. A data URI can override the id: the screen-type-specific query parameter wins,
     * then "themeId", and a parse failure keeps the id from the extra.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        themeId = intent.getIntExtra("resourceId", 0);
        isPaid = intent.getBooleanExtra("isPaid", false);
        preScreen = intent.getStringExtra("preScreen");
        if (downloadManager.getClient() != null) {
            DownloadItem item = downloadManager.getTheme("" + themeId);
            if (item != null) {
                item.setFlag(0);
            }
        }
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "source =" + preScreen + " >> mPaidTheme >> " + isPaid);
        }
        if ("pre_fcm".equals(preScreen)) {
            fromPreFcm = true;
        }
        // A negative id hides the download count, the praise count and the praise icon.
        if (themeId < 0) {
            downloadCountView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            secondIconView.setVisibility(View.GONE);
        }
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "mThemeId =" + themeId);
        }
        Uri data = intent.getData();
        if (data != null) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "uri.getQuery() =" + data.getQuery());
            }
            try {
                String queryParameter = data.getQueryParameter(
                        AppEnvironment.getScreenType(this) == 1 ? "themeFhdId" : "themeHdId");
                if (queryParameter == null) {
                    queryParameter = data.getQueryParameter("themeId");
                }
                if (queryParameter != null) {
                    themeId = Integer.parseInt(queryParameter);
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.e(TAG, "parseInt themeId error =" + e);
                }
            }
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "uri mThemeId =" + themeId);
            }
        }
        presenter.setProgress(themeId);
    }

    /**
     * A positive rating is used as the discounted price. Rating 0.99 with price 1.99 gives 0.99,
     * and rating 0 gives 1.99.
     */
    private double getPriceValue() {
        double discountPrice = themeModel.getRating();
        return discountPrice > 0.0 ? themeModel.getRating() : themeModel.getPrice();
    }

    /**
     * Picks the watched content URI from the product config flags; the fallback is the same URI as
     * the first branch.
     */
    private String getProviderUri() {
        if (ProductConfig.isHiOS()) {
            return "content://themes.launcher.example/theme";
        }
        if (ProductConfig.isXOS()) {
            return "content://themes.oslauncher.example/theme";
        }
        return "content://themes.launcher.example/theme";
    }

    /**
     * Shows the detail cached under "ThemeDetail" plus the id right away, marking the view as
     * filled, then starts the pull-to-refresh so fresh data replaces it.
     */
    private void loadThemeModel() {
        String key = "ThemeDetail" + themeId;
        String json = (String) PreferenceUtils.getPreference(this, "xConfig", key, "");
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "key=" + key + "   + json=" + json);
        }
        if (!TextUtils.isEmpty(json)) {
            emptyViewShow = true;
            themeModel = useNewFormat ? JsonAnalysis.parseThemeDetail(json) : JsonAnalysis.parseDetail(json);
            if (themeModel.isPaid()) {
                paidModel = true;
            }
            themeModel.setResourceId(themeId);
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "mThemeModel.getThemeName()=" + themeModel.getTitle()
                        + " mThemeModel.getResourceUuid() : " + themeModel.getResourceUuid());
            }
            presenter.showTitle(themeModel.getTitle());
            presenter.setCount(themeModel.getResourceVersion());
            presenter.showMessage(themeModel.getResourceUuid());
            bindThemeDetails();
        }
        refreshScrollView.setRefreshing();
    }

    /**
     * With the compact flag the praise count aligns to the parent's end and its icon is hidden;
     * otherwise the count sits after the icon.
     */
    private void initCountView() {
        countView = (TextView) findViewById(IdRes.praiseCount);
        View icon = findViewById(IdRes.praiseCountIcon);
        boolean compact = getResources().getBoolean(BoolRes.compactPraise);
        icon.setVisibility(compact ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) countView.getLayoutParams();
        if (compact) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            layoutParams.addRule(RelativeLayout.END_OF, IdRes.praiseCountIcon);
        }
    }

    /**
     * Looks up and configures the views and wires the listeners, then starts with the content
     * hidden until a detail or state arrives.
     */
    private void initViews(Bundle savedInstanceState) {
        initCountView();
        initTitleBar(DrawableIds.titleBarStart, 0, 0, DrawableIds.titleBarEnd);
        backView.setOnClickListener(mClickListener);
        refreshScrollView = (PullToRefreshScrollView) findViewById(IdRes.detailScrollView);
        cellsLayout = (LinearLayout) findViewById(IdRes.cellsLayout);
        infoLayout = (RelativeLayout) findViewById(IdRes.infoLayout);
        sizeView = (TextView) findViewById(IdRes.themeSize);
        downloadCountView = (TextView) findViewById(IdRes.downloadCount);
        detailList = (RecyclerView) findViewById(IdRes.detailList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        detailList.setLayoutManager(manager);
        detailAdapter = new ZoomPreviewAdapter(this, imageLoader);
        descView = (TextView) findViewById(IdRes.themeDescription);
        expandView = (TextView) findViewById(IdRes.descriptionExpand);
        expandView.setVisibility(View.GONE);
        tagsLayout = (FlowLayout) findViewById(IdRes.tagsLayout);
        authorView = (TextView) findViewById(IdRes.themeAuthor);
        actionButton = (Button) findViewById(IdRes.actionButton);
        paidButton = (Button) findViewById(IdRes.paidButton);
        secondaryButton = findViewById(IdRes.secondaryButton);
        tertiaryButton = findViewById(IdRes.tertiaryButton);
        loadingLayout = findViewById(IdRes.buttonLayout);
        similarList = (RecyclerView) findViewById(IdRes.similarList);
        downloadProgress = (ProgressBar) findViewById(IdRes.downloadProgress);
        progressText = (TextView) findViewById(IdRes.downloadProgressText);
        progressLayout = (RelativeLayout) findViewById(IdRes.downloadProgressLayout);
        retryIcon = (ImageView) findViewById(IdRes.downloadPause);
        purchaseIcon = (ImageView) findViewById(IdRes.downloadResume);
        errorView = (RefreshView) findViewById(IdRes.refreshView);
        errorView.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppEnvironment.isNetworkConnected(ThemeDetailActivity.this)) {
                    refreshScrollView.setRefreshing();
                } else {
                    ToastUtils.showToastDuration(StringRes.networkUnavailable);
                }
            }
        });
        // If the action button was visible before recreation, it is faded back in.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_VISBLE_DOWN_BTN, false)) {
            fadeInActionButton();
        }
        secondIconView.setOnClickListener(mClickListener);
        paidButton.setOnClickListener(mClickListener);
        actionButton.setOnClickListener(mClickListener);
        retryIcon.setOnClickListener(mClickListener);
        purchaseIcon.setOnClickListener(mClickListener);
        shareView.setOnClickListener(mClickListener);
        setCellsVisible(false);
    }

    /**
     * Fills every detail view from themeModel. Free themes start the download-state lookup here,
     * while paid themes wait for the purchase query started in showThemeDetail. The method ends by
     * requesting the similar themes.
     */
    private void bindThemeDetails() {
        AccountManager.getInstance().addLoginCallback(loggedIn -> onLoginForPayConfig(loggedIn));
        int downloadCount = themeModel.getDownloadCount();
        downloadCountView.setText(getResources().getString(StringRes.downloadCountPrefix) + downloadCount);
        titleView.setText(themeModel.getTitle());
        if (themeModel.getSize() > 0L) {
            // The byte size is converted to megabytes and rounded to two decimals. For example
            // 5,452,595 bytes gives 520.0 after scaling, which rounds to 5.2.
            float size = Math.round((float) (themeModel.getSize() * 1.0 / 1024.0 / 1024.0) * 100.0F) / 100.0F;
            String sizeText = NumberFormat.getNumberInstance().format(size)
                    + getResources().getString(StringRes.sizeUnit);
            sizeView.setText(sizeText);
        }
        if (themeModel != null) {
            installedThemeInfo = GlobalThemeServiceManager.getInstance().getPackageInfo(this,
                    themeModel.getResourceUuid());
        }
        bindDetailAdapter();
        if (!TextUtils.isEmpty(themeModel.getIntro())) {
            // The listener is kept in a field so onDestroy can remove it if layout never ran.
            descView.getViewTreeObserver().addOnGlobalLayoutListener(expandTextListener = new ExpandTextListener());
            descView.setText(themeModel.getIntro());
        }
        if (AppEnvironment.isRtl()) {
            authorView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(DrawableIds.authorIcon), null);
        } else {
            authorView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(DrawableIds.authorIcon),
                    null, null, null);
        }
        authorView.setText(themeModel.getAuthorName());
        bindTags();
        loadPraiseState();
        String praiseCount = NumberFormat.getNumberInstance().format((double) themeModel.getPraiseCount());
        StringBuilder countText = new StringBuilder(praiseCount).append(" ").append(getString(StringRes.praiseSuffix));
        countView.setText(countText.toString());
        // Free themes check download state right away. Paid themes wait for the purchase query
        // started in showThemeDetail.
        if (!themeModel.isPaid()) {
            setPayButtonMode(false);
            startDownloadOrResume(false, false);
        }
        presenter.showItem(themeModel.getResourceId(), themeModel.getFileUrl());
        loadSimilarThemes();
    }

    /**
     * Replaces the chips with one per tag, each carrying its label as the view tag for
     * TagClickListener. With no tags the layout is left as it was.
     */
    private void bindTags() {
        List tagList = themeModel.getTags();
        if (tagList != null && tagList.size() > 0) {
            tagsLayout.removeAllViews();
            TagClickListener listener = new TagClickListener();
            for (String tagName : (List<String>) tagList) {
                View tagView = createTagView(tagName, DimenRes.tagTextSize, ColorRes.tagTextColor,
                        getResources().getDrawable(DrawableIds.tagBackground));
                tagView.setTag(tagName);
                tagView.setOnClickListener(listener);
                tagsLayout.addView(tagView);
            }
            tagsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A download counts as active only when the client exists and this id's item has state 2.
     */
    private boolean isDownloading() {
        boolean downloading = false;
        if (downloadManager.getClient() != null) {
            DownloadItem item = downloadManager.getTheme("" + themeId);
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "downloadInfo=" + item);
            }
            if (item != null) {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "downloadInfo.getState()=" + item.getState());
                }
                if (item.getState() == 2) {
                    downloading = true;
                }
            }
        }
        return downloading;
    }

    /**
     * Needs a network connection and a ready environment. It then sets favorInProgress so the next
     * onResume reloads the praise state after the login screen returns.
     */
    private void startLogin() {
        if (!AppEnvironment.isNetworkConnected(this)) {
            ToastUtils.showToastRes(StringRes.networkUnavailable);
            return;
        }
        if (!AppEnvironment.isEnvironmentReady()) {
            AppEnvironment.showEnvironmentDialog(this);
            return;
        }
        favorInProgress = true;
        pendingLogin = true;
        AccountManager.getInstance().login(this, null);
    }

    /**
     * Logged in: run the download checks. Otherwise: start a login.
     */
    private void handleDownloadLogin(boolean loggedIn) {
        if (loggedIn) {
            requestDownload();
        } else {
            startLogin();
        }
    }

    private void handlePurchaseLogin(boolean loggedIn) {
        if (payPresenter != null && actionButton != null) {
            if (loggedIn) {
                if (AppEnvironment.isNetworkConnected(this)) {
                    payPresenter.payForTheme(AccountManager.getInstance().getProfile().accountOpenId, themeId,
                            "theme");
                    // These flags mark the next purchase-state result as coming from a pay click.
                    // onPayResult, showAccountInfo and onOrderCreated branch on them.
                    payClickFlag = true;
                    downloadType = false;
                    showProgressDialog();
                    actionButton.setEnabled(false);
                } else {
                    ToastUtils.showToastDuration(StringRes.networkUnavailable);
                }
            } else {
                startLogin();
            }
        }
    }

    /**
     * For a paid theme with a logged-in user, points the pay presenter at the account's cache
     * directory.
     */
    private void onLoginForPayConfig(boolean loggedIn) {
        ThemeInfo model = themeModel;
        if (model != null && payPresenter != null && model.isPaid() && loggedIn) {
            String config = ThemePayConfig.getOrCreateAccountDir();
            payPresenter.setCacheDirectory(config);
        }
    }

    /**
     * Logged in: queries the purchase, and onPayResult continues the flow. Logged out: shows the
     * content with the download state and ends the refresh.
     */
    private void handleSubscribeResult(boolean loggedIn) {
        OnlineThemeDownloader downloader = payPresenter;
        if (downloader != null && refreshScrollView != null) {
            if (loggedIn) {
                downloader.payForTheme(AccountManager.getInstance().getProfile().accountOpenId, themeId,
                        "theme");
            } else {
                setCellsVisible(true);
                updateStateView(2);
                refreshScrollView.onRefreshComplete();
            }
        }
    }

    /**
     * Posts the themeDown event and shows the installed state, 8 when the download was flagged for
     * applying and 0 otherwise.
     */
    private void onInstallSuccess(boolean applyNow) {
        if (isUpdate) {
            isUpdate = false;
        }
        EventBus.getDefault().post("themeDown");
        int downloadCount = themeModel.getDownloadCount() + 1;
        downloadCountView.setText(getResources().getString(StringRes.downloadCountPrefix) + downloadCount);
        // The download count shown and saved is one more than the model's getDownloadCount(). The
        // praise count is stored unchanged.
        saveCounts(themeModel.getPraiseCount(), downloadCount);
        updateStateView(applyNow ? 8 : 0);
    }

    private void onInstallFailed(String category) {
        updateStateView(2);
        ToastUtils.showToastDuration(StringRes.downloadFailed);
        AnalyticsReporter.instance.logDetailDownloadResult(themeId, themeModel.getModuleCode(), category, "0", 1,
                "download");
    }

    /**
     * Runs from the install callback, so both outcomes move to the UI thread. The installed file
     * is then registered with ThemeObserver, by uuid when there is one and by file name otherwise.
     */
    private void onInstallResult(boolean applyNow, String category, String path, int result) {
        Log.d(TAG, "onDownloadFinished install result : " + result);
        if (result == 0) {
            runOnUiThread(() -> onInstallSuccess(applyNow));
            AnalyticsReporter.instance.logDetailDownloadResult(themeId, themeModel.getModuleCode(), category,
                    result == 0 ? "1" : "0", result, "download");
        } else {
            runOnUiThread(() -> onInstallFailed(category));
        }
        if (!TextUtils.isEmpty(themeModel.getResourceUuid())) {
            ThemeObserver.getInstance().setXthFile(true, themeModel.getResourceUuid());
        } else {
            ThemeObserver.getInstance().updateFile(new File(path).getName(), true);
        }
    }

    /**
     * Runs after returning from a login. It points the pay presenter at the account cache for paid
     * themes and then redraws the praise icon; a logged-in user also gets a praise-record refresh.
     */
    private void handleFavoriteResult(boolean loggedIn) {
        ThemeInfo model = themeModel;
        if (model != null && model.isPaid() && loggedIn) {
            if (pendingLogin) {
                pendingLogin = false;
            }
            String config = ThemePayConfig.getOrCreateAccountDir();
            ThemeDetailPresenter detailPresenter = payPresenter;
            if (detailPresenter != null) {
                detailPresenter.setCacheDirectory(config);
            }
        }
        ImageView view = secondIconView;
        if (view != null && presenter != null) {
            if (loggedIn) {
                int drawableRes = isPraised ? DrawableIds.praiseSelected : DrawableIds.praiseNormal;
                view.setImageDrawable(getResources().getDrawable(drawableRes));
                presenter.refresh();
            } else {
                view.setImageDrawable(getResources().getDrawable(DrawableIds.praiseNormal));
            }
        }
    }

    /**
     * Queries the purchase for the paid download button. downloadType true with payClickFlag false
     * sends the result down the account-info and re-download path in onPayResult.
     */
    private void handleLoginForDownload(boolean loggedIn) {
        if (payPresenter == null) {
            return;
        }
        if (loggedIn) {
            if (AppEnvironment.isNetworkConnected(this)) {
                showProgressDialog();
                payPresenter.payForTheme(AccountManager.getInstance().getProfile().accountOpenId, themeId,
                        "theme");
                downloadType = true;
                payClickFlag = false;
            } else {
                ToastUtils.showToastDuration(StringRes.networkUnavailable);
            }
        } else {
            startLogin();
        }
    }

    /**
     * Disables the praise icon until onPraiseResult turns it back on, preventing double requests.
     * The position argument is 1 to praise and 0 to withdraw.
     */
    private void handleLikeLogin(boolean loggedIn) {
        View view = secondIconView;
        if (view != null && presenter != null) {
            if (loggedIn) {
                view.setClickable(false);
                presenter.setPosition(!isPraised ? 1 : 0);
            } else {
                startLogin();
            }
        }
    }

    /**
     * Logged in: re-fetches the praise record and keeps the icon disabled until
     * onPraiseRecordResult. Logged out: the icon stays clickable so a tap leads to login.
     */
    private void updatePraiseLoginState(boolean isLogin) {
        ResourceListView detailPresenter = presenter;
        if (detailPresenter != null) {
            View view = secondIconView;
            if (view != null) {
                if (isLogin) {
                    detailPresenter.refresh();
                    secondIconView.setClickable(false);
                } else {
                    view.setClickable(true);
                }
            }
        }
    }

    private void showPraiseIcon(boolean loggedIn) {
        ImageView view = secondIconView;
        if (view == null) {
            return;
        }
        int drawableRes = loggedIn ? DrawableIds.praiseSelected : DrawableIds.praiseNormal;
        view.setImageDrawable(getResources().getDrawable(drawableRes));
    }

    @Override
    public void onListAppended(ArrayList themes) {
        moreThemeJson = new Gson().toJson(themes);
        refreshRecommendList();
        refreshMoreThemeList();
    }

    @Override
    public void updateThemeState(int newState) {
        setCellsVisible(true);
        updateStateView(newState);
    }

    @Override
    public void onPraiseResult(String json, int code) {
        ThemeInfo model = themeModel;
        if (model == null) {
            return;
        }
        if (code == 200) {
            int praiseCnt = model.getPraiseCount();
            if (isPraised) {
                isPraised = false;
                praiseCnt--;
                updatePraiseIcon(false);
            } else {
                isPraised = true;
                praiseCnt++;
                updatePraiseIcon(true);
            }
            if (!TextUtils.isEmpty(json)) {
                praiseJson = json;
                prefs.edit().putString(KEY_LOGIN_PREFIX + AccountManager.getInstance().getProfile().accountOpenId,
                        praiseJson).apply();
            }
            themeModel.setPraiseCount(praiseCnt);
            String praiseCount = NumberFormat.getNumberInstance().format((double) praiseCnt);
            StringBuilder countTxtNew = new StringBuilder(praiseCount).append(" ")
                    .append(getString(StringRes.praiseSuffix));
            countView.setText(countTxtNew.toString());
            saveCounts(praiseCnt, themeModel.getDownloadCount());
        } else {
            ToastUtils.showToastText(getText(StringRes.requestFailed));
        }
        secondIconView.setClickable(true);
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "setClickable praise_image true");
        }
    }

    public void setUseNewFormat(boolean value) {
        useNewFormat = value;
    }

    @Override
    public void onOrderSubmitted() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "onPayOrderUploadFinish");
        }
        actionButton.setEnabled(true);
    }

    /**
     * Also stores an online downloader as payPresenter; every pay-related call and the counts
     * cache depend on it. setPaid receives true for that presenter and false for the other.
     */
    public void setPresenter(ResourceListView presenter) {
        this.presenter = presenter;
        ThemeDetailPresenter detailPresenter;
        boolean paid;
        if (presenter instanceof OnlineThemeDownloader) {
            payPresenter = (OnlineThemeDownloader) presenter;
            detailPresenter = (OnlineThemeDownloader) presenter;
            paid = true;
        } else {
            // Any presenter that is not an OnlineThemeDownloader must be an OnlineThemeDownloadPresenter,
            // or this cast throws. Only the online one becomes payPresenter.
            detailPresenter = (OnlineThemeDownloadPresenter) presenter;
            paid = false;
        }
        detailPresenter.setPaid(paid);
    }

    @Override
    public void onDownloadDone(final boolean success, final String path) {
        ThemeInfo model = themeModel;
        if (model != null && !TextUtils.isEmpty(model.getResourceUuid()) && !TextUtils.isEmpty(path)) {
            final String category = TextUtils.isEmpty(themeModel.getCategoryName()) ? themeModel.getCategory()
                    : themeModel.getCategoryName();
            Log.d(TAG, "onDownloadFinished path : " + path + " resourceUuid : " + themeModel.getResourceUuid());
            File downloadFile = new File(path);
            if (downloadFile.exists()) {
                GlobalThemeServiceManager.getInstance().install(this, downloadFile,
                        result -> onInstallResult(success, category, path, result));
            } else {
                Log.e(TAG, "onDownloadFinished file not exist : " + path);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int downloadCount = themeModel.getDownloadCount() + 1;
                    downloadCountView.setText(getResources().getString(StringRes.downloadCountPrefix) + downloadCount);
                    EventBus.getDefault().post("themeDown");
                    saveCounts(themeModel.getPraiseCount(), downloadCount);
                    updateStateView(success ? 8 : 0);
                    AnalyticsReporter.instance.logDetailDownloadResult(themeId, themeModel.getModuleCode(), null, "1",
                            0, "download");
                }
            });
        }
    }

    /**
     * Each pull resets the purchase flags so the reload is not taken as a pay action. Offline, it
     * ends the refresh and shows error type -3 unless some detail is already on screen.
     */
    public void bindDownloadListeners() {
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                payClickFlag = false;
                downloadType = false;
                if (AppEnvironment.isNetworkConnected(ThemeDetailActivity.this)) {
                    reloadDetail();
                } else {
                    refreshScrollView.onRefreshComplete();
                    ToastUtils.showToastDuration(StringRes.networkUnavailable);
                    if (!emptyViewShow) {
                        showErrorView(-3);
                    }
                }
            }
        });
    }

    /**
     * Replaces the scroll content with the error view; its retry button starts a new refresh when
     * online.
     */
    public void showErrorView(int type) {
        refreshScrollView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setTextInfo(type);
    }

    @Override
    public void onThemeDetailError(int type) {
        actionButton.setEnabled(true);
        refreshScrollView.onRefreshComplete();
        if (!emptyViewShow) {
            showErrorView(type);
        }
        fadeInActionButton();
    }

    /**
     * Empty hook that subclasses may override; it receives the author text as the shared content.
     */
    protected void onShare(String content) {
    }

    @Override
    public void showThemeDetail(ThemeInfo model) {
        if (model == null) {
            fadeInActionButton();
            return;
        }
        themeModel = model;
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "onDetailLoaded mThemeModel.getThemeName()=" + themeModel.getTitle()
                    + "  mThemeId : " + themeId + " mThemeModel.getResourceVersion() : "
                    + themeModel.getResourceVersion() + " mThemeModel.getResourceUuid() : "
                    + themeModel.getResourceUuid() + " category : " + themeModel.getCategory()
                    + "category Name: " + themeModel.getCategoryName() + " label: " + themeModel.getTags());
        }
        themeModel.setResourceId(themeId);
        presenter.showTitle(themeModel.getTitle());
        presenter.setCount(themeModel.getResourceVersion());
        presenter.showMessage(themeModel.getResourceUuid());
        if (emptyViewShow && !paidModel) {
            updateCountsView();
        } else {
            bindThemeDetails();
        }
        emptyViewShow = true;
        if (themeModel.isPaid()) {
            payPresenter.fetchCoinBalance();
            AccountManager.getInstance().addLoginCallback(loggedIn -> handleSubscribeResult(loggedIn));
        } else {
            actionButton.setEnabled(true);
            refreshScrollView.onRefreshComplete();
            // A stored version of 0 skips the update check. Otherwise the theme shows "update"
            // when the loaded getResourceVersion() is greater than the installed version.
            if (installedThemeInfo != null && installedThemeInfo.version != 0) {
                isUpdate = themeModel.getResourceVersion() > installedThemeInfo.version;
                updateStateView(stateCode);
            }
        }
        fadeInActionButton();
    }

    @Override
    public void onPayResult(int resultCode) {
        if (resultCode == -2 && payClickFlag) {
            dismissProgressDialog();
            actionButton.setEnabled(true);
            ToastUtils.showToastDuration(AppEnvironment.isNetworkConnected(this) ? StringRes.requestFailed
                    : StringRes.networkUnavailable);
        } else {
            boolean progress = false;
            if (resultCode == 2) {
                updateStateView(6);
                payPresenter.checkPayResult(AccountManager.getInstance().getProfile().accountOpenId, themeId,
                        "theme");
            } else if (resultCode == 0) {
                themeModel.setPurchased(true);
                startDownloadOrResume(false, false);
            } else {
                if (!payClickFlag) {
                    if (!isPaused) {
                        payPresenter.fetchAccountInfo(AccountManager.getInstance().getProfile().accountOpenId);
                    }
                    return;
                }
                if (isPaused) {
                    updateStateView(2);
                } else {
                    buyPaidTheme();
                    progress = true;
                }
            }
            setCellsVisible(true);
            refreshScrollView.onRefreshComplete();
            // When buyPaidTheme ran, its progress dialog and disabled button must stay until the
            // order callbacks.
            if (!progress) {
                dismissProgressDialog();
                if (payClickFlag && resultCode != 2) {
                    actionButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void updateProgress(int progress, int status) {
        updateDownloadProgress(progress, status);
    }

    @Override
    public void onDownloadError(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (res == 1) {
                    updateStateView(1);
                    ToastUtils.showToastDuration(StringRes.downloadSuccess);
                } else {
                    updateStateView(2);
                    ToastUtils.showToastDuration(StringRes.downloadFailed);
                    AnalyticsReporter.instance.logDetailDownloadResult(themeId, themeModel.getModuleCode(), null, "0",
                            1, "download");
                }
            }
        });
    }

    @Override
    public void showCoinBalance(long size) {
        themeSizeP = size;
    }

    @Override
    public void showAccountInfo(String response) {
        dismissProgressDialog();
        TrialResult trialResult = TrialHistoryParser.findTrialStatus(response, themeId, themeSizeP);
        boolean isTrial = trialResult != null && trialResult.trial != null && (Boolean) trialResult.trial;
        if (trialResult != null) {
            if (trialResult.status == null || (Boolean) trialResult.status) {
                startDownloadOrResume(isTrial, true);
                setCellsVisible(true);
                refreshScrollView.onRefreshComplete();
                return;
            }
        }
        if (downloadType) {
            if (!isPaused) {
                showDownloadConfirmDialog();
            }
        } else {
            updateStateView(2);
        }
        setCellsVisible(true);
        refreshScrollView.onRefreshComplete();
    }

    @Override
    public void onPayResultChecked(int errorCode) {
        int msgResId;
        if (errorCode == 0) {
            themeModel.setPurchased(true);
            startDownloadOrResume(false, false);
            msgResId = StringRes.paySuccess;
        } else {
            if (errorCode == 2 || errorCode == -2) {
                updateStateView(6);
                if (themeHandler != null) {
                    themeHandler.removeCallbacksAndMessages(null);
                    themeHandler.sendEmptyMessageDelayed(HANDLER_CHECK_PAY_RESULT, 15000L);
                }
                return;
            }
            updateStateView(mNeedPay ? 9 : 2);
            msgResId = StringRes.payFailed;
        }
        ToastUtils.showToastDuration(msgResId);
    }

    @Override
    public void onPraiseRecordResult(String response, int code) {
        if (code == 200) {
            updatePraiseState(response);
            praiseJson = response;
            prefs.edit().putString(KEY_LOGIN_PREFIX + AccountManager.getInstance().getProfile().accountOpenId,
                    response).apply();
        }
        secondIconView.setClickable(true);
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "setClickable praise_image true");
        }
    }

    @Override
    public void onListLoaded(ArrayList latestThemes) {
        recommenThemeJson = new Gson().toJson(latestThemes);
        refreshRecommendList();
        ArrayList themeNames = new ArrayList<>();
        presenter.appendList(themeModel.getAuthorName(), themeNames, ResourceIntegers.getSimilarThemesColumnCount());
    }

    protected abstract void setupPresenter();

    protected abstract void setupLayout();

    @Override
    public void onApplyFailed(int type) {
        if (5 == type) {
            ToastUtils.showToastDuration(StringRes.storageNotEnough);
        } else if (4 == type) {
            ToastUtils.showToastDuration(StringRes.downloadFileError);
        }
        updateStateView(2);
    }

    @Override
    public void onBackPressed() {
        if (fromPreFcm) {
            ThemeUtilities.startThemeMainActivity(this, false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        setContentView(LayoutRes.activityThemeDetail);
        if (savedInstanceState != null) {
            moreThemeJson = savedInstanceState.getString(KEY_MORE_THEME_JSON, "");
            recommenThemeJson = savedInstanceState.getString(KEY_RECOMMEN_THEME_JSON, "");
        }
        try {
            // uriScheme must be set before the observer is built, because the observer's uri field
            // parses it during construction. A failure only skips the observer.
            uriScheme = getProviderUri();
            themeUrlObserver = new ThemeUrlObserver(this, themeHandler);
            themeUrlObserver.register();
        } catch (Exception e) {
            Log.e(TAG, "registerObserver error : " + e);
        }
        // The fa_IR locale gets a fixed percent pattern; other locales use the standard percent
        // format.
        percentFormat = Locale.getDefault().toString().contains("fa_IR") ? new DecimalFormat("%##")
                : NumberFormat.getPercentInstance();
        downloadManager = new ThemeDownloadManager();
        imageLoader = new ImageLoader(Glide.with(this));
        permissionHelper = new ThemePermissionHelper();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        typeface = TypefaceHolder.getTypeface(this);
        normalTextSize = getResources().getDimensionPixelSize(DimenRes.buttonTextSize);
        selectedTextSize = getResources().getDimensionPixelSize(DimenRes.buttonTextSizeSmall);
        setupPresenter();
        initViews(savedInstanceState);
        setupLayout();
        readIntentExtras();
        // The cached detail loads only when the permission check is turned off or storage
        // permission is already held.
        if (!AppFlags.permissionCheckEnabled || permissionHelper.ensureStoragePermission(this)) {
            loadThemeModel();
        }
        ThemeUtilities.updateNavBarVisibility(findViewById(IdRes.detailRoot), this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.transsion.theme.broadcast_theme");
        LocalBroadcastManager.getInstance(this).registerReceiver(mThemeReceiver, iFilter);
        skipOnResume = true;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.popActivity(this);
        if (presenter != null && themeModel != null) {
            presenter.showResult(themeModel.getResourceId(), themeModel.getFileUrl());
        }
        if (mInstallDialog != null && mInstallDialog.isShowing()) {
            mInstallDialog.dismiss();
        }
        super.onDestroy();
        if (themeUrlObserver != null) {
            themeUrlObserver.unregister();
            themeUrlObserver = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeReceiver);
        dismissProgressDialog();
        if (themeDialog != null && themeDialog.getDialog().isShowing()) {
            themeDialog.getDialog().dismiss();
        }
        if (themeHandler != null) {
            themeHandler.removeCallbacksAndMessages(null);
            themeHandler = null;
        }
        if (descView != null) {
            descView.getViewTreeObserver().removeOnGlobalLayoutListener(expandTextListener);
            expandTextListener = null;
        }
        refreshScrollView.clearOnRefreshListener();
        presenter.hideAll();
        if (payPresenter != null) {
            payPresenter.clearPayState();
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        presenter.showEmpty();
        if (themeModel != null) {
            presenter.showError(themeModel.getResourceId(), themeModel.getFileUrl());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        isPaused = false;
        try {
            super.onResume();
        } catch (Throwable e) {
            if (DebugConfig.debugEnabled) {
                Log.e(TAG, "onResume error=" + e);
            }
        }
        if (favorInProgress) {
            favorInProgress = false;
            AccountManager.getInstance().addLoginCallback(loggedIn -> handleFavoriteResult(loggedIn));
        }
        if (skipOnResume) {
            skipOnResume = false;
        } else if (state == 3 && presenter instanceof ThemeDetailPresenter) {
            ThemeBean bean = ThemeServiceManager.getInstance().getUsingThemeInfo(this);
            String path;
            if (bean != null) {
                path = bean.getPath();
            } else {
                path = "";
            }
            String fileName = ((ThemeDetailPresenter) presenter).getFileName();
            if (!TextUtils.isEmpty(path) && !path.contains(fileName)) {
                if (themeModel != null && TextUtils.isEmpty(themeModel.getResourceUuid())) {
                    updateStateView(0);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(moreThemeJson)) {
            outState.putString(KEY_MORE_THEME_JSON, moreThemeJson);
        }
        if (!TextUtils.isEmpty(recommenThemeJson)) {
            outState.putString(KEY_RECOMMEN_THEME_JSON, recommenThemeJson);
        }
        outState.putBoolean(KEY_IS_VISBLE_DOWN_BTN, actionButton.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    /**
     * For a pay click the button returns to pay or download state and pending polls are cancelled,
     * whether or not an order id exists.
     */
    @Override
    public void onOrderCreated(String order) {
        // An empty order shows a failure toast but keeps any earlier order. With payClickFlag set,
        // a non-empty order is submitted and the button stays disabled until onOrderSubmitted.
        if (!TextUtils.isEmpty(order)) {
            this.ariesOrder = order;
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "onPayOrderLoaded mAriesOrder=" + ariesOrder);
            }
        } else {
            ToastUtils.showToastDuration(StringRes.payFailed);
        }
        dismissProgressDialog();
        if (payClickFlag) {
            updateStateView(mNeedPay ? 9 : 2);
            payPresenter.clearPayState();
            if (!TextUtils.isEmpty(ariesOrder)) {
                actionButton.setEnabled(false);
                payPresenter.submitOrder(ariesOrder, 1);
            }
            themeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Disables the action button until showThemeDetail or onThemeDetailError re-enables it, then
     * asks the presenter for this id's detail.
     */
    public void reloadDetail() {
        refreshScrollView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        actionButton.setEnabled(false);
        presenter.showIndex(themeId);
    }

    /**
     * Holds the activity weakly, so delayed messages such as the 15 s pay poll do not keep a
     * finished activity alive.
     */
    private static class ThemeHandler extends Handler {
        private WeakReference activityRef;

        public ThemeHandler(ThemeDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private ThemeDetailActivity getActivity() {
            return activityRef != null ? (ThemeDetailActivity) activityRef.get() : null;
        }

        /**
         * Acts on the pay-check code: it asks for the pay result again if the activity is still
         * reachable.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_CHECK_PAY_RESULT) {
                ThemeDetailActivity activity = getActivity();
                if (activity != null) {
                    activity.requestPayOrder();
                }
            }
        }
    }

    /**
     * Watches the product's theme content URI and posts a delayed message to themeHandler on each
     * change.
     */
    public class ThemeUrlObserver extends ContentObserver {
        /**
         * Parsed from the outer uriScheme while the observer is built, so onCreate assigns
         * uriScheme first.
         */
        private Uri uri = Uri.parse(uriScheme);
        private ContentResolver resolver;
        private Handler handler;

        private ThemeUrlObserver(Context context, Handler handler) {
            super(handler);
            resolver = context.getContentResolver();
            this.handler = handler;
        }

        private void register() {
            try {
                // Reads uri through the outer themeUrlObserver field, so register must be called
                // after that field is assigned. Failures are rethrown unchecked and caught by
                // onCreate.
                resolver.registerContentObserver(themeUrlObserver.uri, false, this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private void unregister() {
            try {
                resolver.unregisterContentObserver(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Each change posts a message three seconds later; several changes post several messages.
         */
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "URL change");
            handler.sendEmptyMessageDelayed(HANDLER_RECEIVE_URL, 3000L);
        }
    }

    /**
     * One-shot layout check that collapses a long description to two lines. Example: if the second
     * line ends at index 120, the text becomes its first 116 characters plus "...", and a show
     * more/less toggle appears. When that end index is 4 or less, no toggle is added.
     */
    public class ExpandTextListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            descView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (descView.getLineCount() > 2) {
                int lineEndIndex = descView.getLayout().getLineEnd(1);
                if (lineEndIndex <= 4) {
                    expandView.setVisibility(View.GONE);
                    descExpanded = true;
                    return;
                }
                expandView.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
                final String text = descView.getText().toString();
                final String textShow = text.substring(0, lineEndIndex - 4) + "...";
                descView.setText(textShow);
                expandView.setText(getResources().getText(StringRes.showMore));
                descExpanded = false;
                expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!descExpanded) {
                            expandView.setText(getResources().getText(StringRes.showLess));
                            descView.setText(text);
                            descExpanded = true;
                        } else {
                            expandView.setText(getResources().getText(StringRes.showMore));
                            descView.setText(textShow);
                            descExpanded = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Online only: logs the label click and opens the theme list activity by class name, sorted by
     * the clicked chip's label.
     */
    public class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!AppEnvironment.isNetworkConnected(ThemeDetailActivity.this)) {
                ToastUtils.showToastDuration(StringRes.networkUnavailable);
                return;
            }
            AnalyticsReporter.instance.logDetailClick("label", null, "theme", themeId,
                    themeModel.getTags() != null && !themeModel.getTags().isEmpty()
                            ? String.join(",", themeModel.getTags()) : null,
                    themeModel.getCategoryName());
            String label = (String) v.getTag();
            String pkg = getPackageName();
            ThemeUtilities.startActivityWithSortLabel(ThemeDetailActivity.this, pkg,
                    "com.transsion.theme.theme.view.ThemeListActivity", label);
        }
    }
}
