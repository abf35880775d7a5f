/*
 * Shows the locally installed themes in a grid and lets the user select and delete them. A
 * background task gathers built-in, prebuilt, downloaded and DIY themes into one sectioned list
 * with header rows. View-model observers then mark items that have a newer online version and
 * merge premium online themes into the built-in section. displayedThemes is the shared list the
 * adapter renders, while localThemes and localThemesEnd record the built-in section so online
 * themes can be placed right after it. The view model's built-in flag orders the two loads: online
 * themes that arrive before the local load finishes are held in onlineThemes and inserted once the
 * flag turns true.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountManager;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeUtils;
import app.list.VisibleItemsKt;
import app.recycler2.DebouncedClickListener;
import app.recycler2.PreferenceUtils;
import app.recycler2.ThemeDialog;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ThemeServiceManager;
import app.server.ParseCallback;
import app.theme.list.PlaybackControl;
import app.theme.list.ThemeItemAnimator;
import app.theme.list.ThemeLocalListAdapter;
import app.thread.ResourceIntegers;
import app.thread.ThreadUtils;
import app.util.BitmapCacheHelper;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.ThemeUtilities;

import com.google.gson.Gson;
import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemeFilesProvider;
import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.MainActivity;
import com.transsion.theme.common.MyGridLayoutManager;
import com.transsion.theme.local.pay.PaidThemeActivity;
import com.transsion.theme.net.bean.ResourceInfo;
import com.transsion.theme.pay.PayRequestManager;
import com.transsion.theme.pay.ThemePayConfig;
import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.widgetslib.view.OSBigButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.ThreadMode;

import permission.ThemePermissionHelper;

import theme.viewmodel.LocalNormalThemeViewModel;

public class NormalThemeFragment extends Fragment implements View.OnClickListener, PlaybackControl {

    private static final String TAG = "NormalThemeFragment";
    /**
     * Bundle key for displayedThemes serialized as JSON; the four keys below are written alongside
     * it and only when that list is non-empty, so restore reads them only when this key holds
     * text.
     */
    private static final String KEY_THEME_LIST = "list";

    private static final String HAS_SYS_THEME = "mHasSysTheme";
    private static final String THEME_W = "mSysThemeWidth";
    private static final String THEME_H = "mSysThemeHeight";
    private static final String FROM_WHERE = "from";

    private RecyclerView themeList;
    private FrameLayout backLayout;
    private FrameLayout emptyLayout;
    private ImageView actionIcon;
    private LinearLayout manageLayout;
    private TextView titleText;
    private TextView payEntry;
    private TextView selectedCountText;
    private OSBigButton entryButton;
    private Group emptyGroup;

    /**
     * True once a cached or fetched purchase list has a valid item; refreshSelectionBar relies on
     * it to bring the pay entry back after selection mode hides it.
     */
    private boolean showPayEntry;
    private LoadThemesTask loadTask;
    private ThemeLocalListAdapter themeAdapter;
    /**
     * List the adapter renders, header beans included (type 2 for the built-in header, type 3 for
     * the downloaded header); loadThemes replaces it wholesale and insertOnlineThemes edits it in
     * place.
     */
    private ArrayList<ThemeBean> displayedThemes = new ArrayList<>();
    private MyGridLayoutManager gridLayoutManager;

    private int spanCount;
    /**
     * Set while the delete confirmation dialog is open and cleared by its dismiss listener;
     * isPrepared reports it.
     */
    private boolean dialogShowing;
    /**
     * Size of the first system theme's preview bitmap, measured once in loadThemes; 0 means not
     * measured yet, and both values are passed to the adapter's updateLayout.
     */
    private int sysThemeWidth;
    private int sysThemeHeight;
    private boolean hasSysTheme;
    /**
     * Theme reported by ThemeServiceManager when no global theme is active; null whenever a global
     * theme is running.
     */
    private ThemeBean usingTheme;
    private ThemeDialog confirmDialog;
    /**
     * Launch source read from the "from" argument: 0 shows the entry button, 1 and 2 select the
     * label used in analytics.
     */
    private int fromSource;
    private PopupWindow menuPopup;
    private View menuItemOne;
    private View menuItemTwo;
    /**
     * Keeps loadThemes from reporting the theme count more than once; after the first report,
     * onStart takes over reporting.
     */
    private boolean reportedSource = false;

    private LocalNormalThemeViewModel themeViewModel;
    private ThemePermissionHelper storagePermission;
    /**
     * Last list delivered by the resource-list LiveData, kept so updateThemeUpdatable can
     * recompute update markers on resume and refresh.
     */
    private List<ResourceInfo> onlineResources = new ArrayList<>();
    private boolean updateHintShown = false;
    /**
     * Number of downloaded .xth files plus non-prebuilt global packages found by the last load;
     * DIY archives are not counted.
     */
    private int localThemeCount = 0;


    /**
     * Built-in beans (prebuilt, then system) from the last load; used only to seed the duplicate
     * check in mergeOnlineThemes, so their order does not matter.
     */
    private ArrayList<ThemeBean> localThemes = new ArrayList<>();
    /**
     * Premium online themes not already known locally; kept across calls so flushPendingOnline can
     * insert them after a deferred first attempt.
     */
    private final ArrayList<ThemeBean> onlineThemes = new ArrayList<>();
    /**
     * Index in displayedThemes just past the built-in section, or -1 when no built-in section
     * exists; for example, header + 3 system + 2 prebuilt gives 6.
     */
    private int localThemesEnd = -1;

    /**
     * Set when a refresh event arrives while the fragment is not resumed, so onResume issues the
     * premium request instead.
     */
    private boolean resumeRefresh = false;
    /**
     * Set when insertOnlineThemes had to wait for the local load; flushPendingOnline clears it
     * after inserting.
     */
    private boolean pendingRefresh = false;


    /**
     * Counts every row in displayedThemes, section headers included.
     */
    public int getThemeCount(){
        return displayedThemes.size();
    }

    @Override
    public View onCreateView(
            LayoutInflater  inflater,
            ViewGroup       container,
            Bundle          savedInstanceState
    ) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(
                LayoutRes.fragment_normal_theme,
                container,
                false
        );

        // Registration pairs with the unregister in onDestroy; onMessageEvent is delivered on the
        // main thread.
        EventBus.getDefault().register(this);

        themeList      = rootView.findViewById(IdRes.theme_list);
        entryButton = rootView.findViewById(IdRes.entry_button);
        emptyGroup = rootView.findViewById(IdRes.empty_group);

        themeViewModel = new ViewModelProvider(this)
                .get(LocalNormalThemeViewModel.class);
        spanCount = ResourceIntegers.getGridColumnCount();
        gridLayoutManager = new MyGridLayoutManager(getActivity(), spanCount);
        // View types 2 and 3 span the whole row and every other item takes one cell; with
        // spanCount 3, a header covers 3 columns while themes fill them one at a time. In this
        // file, 2 and 3 are the types given to the section header beans.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(themeAdapter.getItemViewType(position) != 3
                        && themeAdapter.getItemViewType(position) != 2){
                    return 1;
                }else{
                    return gridLayoutManager.getSpanCount();
                }
            }
        });
        themeList.setLayoutManager(gridLayoutManager);
        themeList.setItemAnimator(new ThemeItemAnimator());
        // After recreation the saved list is shown immediately instead of waiting for the
        // background scan; the size and section fields are restored together because they were
        // saved together.
        if (savedInstanceState != null) {
            String serializedList = savedInstanceState.getString(KEY_THEME_LIST);
            if (!TextUtils.isEmpty(serializedList)) {
                Gson gson = new Gson();
                displayedThemes = gson.fromJson(
                        serializedList,
                        new TypeToken<ArrayList<ThemeBean>>() {}.getType());
                sysThemeWidth = savedInstanceState.getInt(THEME_W, 0);
                sysThemeHeight = savedInstanceState.getInt(THEME_H, 0);
                hasSysTheme = savedInstanceState.getBoolean(HAS_SYS_THEME, false);
                fromSource = savedInstanceState.getInt(FROM_WHERE, 0);
            }
        }

        BitmapCacheHelper.initCacheDir(requireContext());

        // Runs after the restore so the adapter starts with the restored list; it needs spanCount
        // and themeViewModel to be set first.
        initAdapter();

        storagePermission = new ThemePermissionHelper();

        Bundle launchArgs = getArguments();
        // The argument value overrides any restored fromSource, so the adapter mode is set again
        // with it.
        fromSource = launchArgs.getInt(FROM_WHERE, 0);
        themeAdapter.setMode(fromSource);
        initViews();
        // Either starts the background load right away or leaves it to the permission callback
        // once storage access is granted.
        checkStoragePermission();

        refreshThemeData();
        observeViewModel();
        setupEntryButton();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // cancel(true) interrupts the running background scan, and a cancelled AsyncTask skips
        // onPostExecute, so the released adapter is never touched afterward.
        LoadThemesTask task = this.loadTask;
        if (task != null
                && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
            this.loadTask = null;
        }
        if (themeAdapter != null) {
            // Selection mode is left before release so the title bar and delete controls return to
            // their normal state.
            if (themeAdapter.isEditMode()) {
                exitSelectMode();
            }
            themeAdapter.release();
            themeAdapter = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismissDialog();
        }
        PayRequestManager.cancelUserBuyList();
        dismissMenu();
    }

    /**
     * PlaybackControl callback from the adapter; it refreshes the selection count and title bar.
     */
    @Override
    public void stop() {
        refreshSelectionBar();
    }

    /**
     * Builds the adapter over displayedThemes, which may be restored or empty. It then marks the
     * theme in use and asks the view model to check updates for each item that has a uuid. Header
     * beans and .xth files get no uuid here, so they are skipped, and no check is requested when
     * the list has none.
     */
    private void initAdapter() {
        themeAdapter = new ThemeLocalListAdapter(
                getActivity(),
                spanCount,
                this
        );
        themeAdapter.setMode(fromSource);
        themeAdapter.setThemes(displayedThemes);
        themeAdapter.setListener(this);
        themeAdapter.updateLayout(hasSysTheme, sysThemeWidth, sysThemeHeight);
        themeList.setAdapter(themeAdapter);
        ArrayList<String> uuids = new ArrayList<>();
        for (ThemeBean bean : displayedThemes) {
            if (!TextUtils.isEmpty(bean.getThemeUuid())) {
                uuids.add(bean.getThemeUuid());
            }
        }
        updateCurrentTheme();
        if (!uuids.isEmpty()) {
            themeViewModel.checkResUpdate(uuids);
        }
    }

    /**
     * Title bar views are looked up in the host activity, not in the fragment's view, so the
     * activity layout must provide every one of these ids.
     */
    private void initViews() {
        Activity activity = getActivity();
        backLayout   = activity.findViewById(IdRes.back_layout);
        titleText    = activity.findViewById(IdRes.title_text);
        titleText.setText(StringRes.local_theme_title);
        payEntry     = activity.findViewById(IdRes.pay_entry);
        observeAccount();
        backLayout.setOnClickListener(this);
        emptyLayout  = activity.findViewById(IdRes.delete_layout);
        actionIcon = activity.findViewById(IdRes.delete_icon);
        // The delete_layout view opens the delete confirmation; it is only made visible while
        // selection mode is on.
        emptyLayout.setOnClickListener(deleteClickListener);
        manageLayout = activity.findViewById(IdRes.manage_layout);
        manageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });
        selectedCountText = activity.findViewById(IdRes.selected_count_text);

    }

    private void observeAccount() {
        // Each login-state callback reloads the pay configuration for the reported state.
        AccountManager.getInstance().addLoginStateListener(loggedIn -> {
            loadPayConfig(loggedIn);
        });
    }

    private void setupEntryButton() {
        // The shortcut to MainActivity appears only when the launch source is 0.
        entryButton.setVisibility(fromSource == 0 ? View.VISIBLE : View.GONE);

        final float radius = getResources().getDimension(DimenRes.entry_button_radius);
        entryButton.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        entryButton.setClipToOutline(true);
        // The debounced listener with 1200 collapses repeated taps. SINGLE_TOP with CLEAR_TOP
        // brings an existing MainActivity to the front and removes activities above it, instead of
        // stacking a new instance.
        entryButton.setOnClickListener(new DebouncedClickListener(1200) {
            @Override
            protected void onSafeClick(View view) {
                if (requireActivity().isFinishing()) {
                    return;
                }
                Intent intent = new Intent(NormalThemeFragment.this.requireContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requireActivity().startActivity(intent);
            }
        });
    }

    /**
     * Linear search of displayedThemes by uuid. A bean without a uuid never counts as a duplicate,
     * so it is always inserted.
     */
    private boolean containsTheme(ThemeBean bean) {
        if (TextUtils.isEmpty(bean.getThemeUuid())) {
            return false;
        }
        for (ThemeBean existing : displayedThemes) {
            if (bean.getThemeUuid().equals(existing.getThemeUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the server's purchase list only for a logged-in user with a network connection; the
     * result arrives in PayStateCallback.
     */
    private void checkPayStatus(boolean loggedIn) {
        if (payEntry == null) {
            return;
        }
        if (!loggedIn || !AppEnvironment.isNetworkConnected(getActivity())) {
            return;
        }
        PayRequestManager.getUserBuyList(
                AccountManager.getInstance().getProfile().accountOpenId,
                "theme",
                new PayStateCallback(this));
    }

    /**
     * Matches every adapter item against every online resource by uuid. When the online version is
     * higher (for example online 5 vs local 3), the item is marked updatable and takes the online
     * download URL and id. An equal or lower version copies only the id. The visibility observer
     * is attached only the first time an update is found, and the list is redrawn only when some
     * item became updatable.
     */
    private void updateOnlineVersions(List<ResourceInfo> resources) {
        onlineResources = resources;
        if (themeAdapter == null) {
            return;
        }
        boolean hasUpdate = false;
        for (int i = 0; i < themeAdapter.getThemesList().size(); i++) {
            ThemeBean localBean = themeAdapter.getThemesList().get(i);
            for (ResourceInfo online : resources) {
                if (localBean != null && online != null
                        && !TextUtils.isEmpty(localBean.getThemeUuid())
                        && localBean.getThemeUuid().equals(online.getResourceUuid())) {
                    Log.d(TAG, "initObserver resId: " + localBean.getThemeUuid()
                            + " online version = " + online.getResourceVersion()
                            + " local version = " + localBean.getResourceVersion());
                    if (online.getResourceVersion() > localBean.getResourceVersion()) {
                        hasUpdate = true;
                        localBean.setUpdatable(true);
                        localBean.setDowanloadUrl(online.getFilePath());
                        localBean.setThemeId(online.getId());
                    } else {
                        localBean.setThemeId(online.getId());
                    }
                }
            }
        }
        if (hasUpdate) {
            if (!updateHintShown) {
                updateHintShown = true;
                attachSwipeHelper();
            }
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts the premium online list into beans, leaving out any uuid already present among
     * built-in or displayed themes.
     */
    private void mergeOnlineThemes(List<ResourceInfo> resources) {
        // Build dedup key set from local + already-inserted online themes
        Set<String> knownUuids = new LinkedHashSet<>();
        for (ThemeBean bean : localThemes) {
            if (!TextUtils.isEmpty(bean.getThemeUuid())) {
                knownUuids.add(bean.getThemeUuid());
            }
        }
        for (ThemeBean bean : displayedThemes) {
            if (!TextUtils.isEmpty(bean.getThemeUuid())) {
                knownUuids.add(bean.getThemeUuid());
            }
        }

        // Clearing makes each premium delivery replace the previous batch instead of accumulating.
        onlineThemes.clear();
        for (ResourceInfo resource : resources) {
            if (knownUuids.contains(resource.getResourceUuid())) {
                Log.d(TAG, "skip duplicate theme: " + resource.getResourceUuid());
                continue;
            }
            ThemeBean converted = convertResource(resource);
            if (converted != null) {
                onlineThemes.add(converted);
            }
        }

        insertOnlineThemes(onlineThemes);
    }

    /**
     * Fires on every built-in flag change but inserts only when the flag is true and an earlier
     * insert was deferred.
     */
    private void flushPendingOnline(Boolean builtInLoaded) {
        if (builtInLoaded && pendingRefresh) {
            insertOnlineThemes(onlineThemes);
            pendingRefresh = false;
        }
    }

    /**
     * Reads the purchase JSON cached in preferences under "user_json_pay" plus the account open
     * id. A valid item shows the pay entry right away; otherwise a server check is requested.
     * Nothing changes for a logged-out user.
     */
    private void loadPayConfig(boolean loggedIn) {
        if (payEntry == null) {
            return;
        }
        if (loggedIn) {
            String userPaidItems = (String) PreferenceUtils.getPreference(
                    getActivity(),
                    "xTheme_pref",
                    "user_json_pay" + AccountManager.getInstance().getProfile().accountOpenId,
                    ""
            );
            showPayEntry = ThemePayConfig.hasValidItem(userPaidItems);

            if (DebugConfig.debugEnabled) {
                android.util.Log.d(TAG, "json = " + userPaidItems + " >> mShowPay=" + showPayEntry);
            }
            if(showPayEntry){
                payEntry.setVisibility(View.VISIBLE);
                payEntry.setOnClickListener(this);
            }else{
                requestPayStatus();
            }
        }
    }

    private void requestPayStatus() {
        // Registers one more login-state listener, so the server check runs on that listener's
        // callbacks rather than immediately.
        AccountManager.getInstance().addLoginStateListener(loggedIn -> {
            checkPayStatus(loggedIn);
        });
    }

    /**
     * Wires the four LiveData streams to their handlers: resource versions, premium themes, the
     * local-load flag and the combined empty state. They are bound to the view lifecycle, so they
     * stop with the view.
     */
    private void observeViewModel() {
        themeViewModel.getResourceList().observe(getViewLifecycleOwner(), list ->
                updateOnlineVersions(list));
        themeViewModel.getPremiumList().observe(getViewLifecycleOwner(), list ->
                mergeOnlineThemes(list));
        themeViewModel.getBuiltInFlagLive().observe(getViewLifecycleOwner(), loaded ->
                flushPendingOnline(loaded));
        themeViewModel.getCombined().observe(getViewLifecycleOwner(), loaded ->
                updateEmptyState(loaded));
    }

    /**
     * Visibility callback for each visible row; it logs an update-shown analytics event for
     * updatable items. The bounds check ignores positions past the end of displayedThemes, and the
     * method always returns true.
     */
    private Boolean onItemUpdate(Integer adapterPosition, RecyclerView.ViewHolder vh) {
        if (adapterPosition < displayedThemes.size() && displayedThemes.get(adapterPosition).isUpdatable()) {
            AnalyticsReporter.instance.logSourceUpdateShow(
                    displayedThemes.get(adapterPosition).getThemeId(), "theme");
        }
        return true;
    }

    private void refreshThemeData() {
        // With no connection, no premium request is made and premium loading is marked finished at
        // once.
        boolean connected = AppEnvironment.isNetworkConnected(requireContext());
        if(connected){
            themeViewModel.requestPremiumTheme();
        } else {
            themeViewModel.setPremiumLoaded(true);
        }
    }

    private void updateEmptyState(Boolean loaded) {
        // true shows the list and hides the empty group; false does the reverse.
        if (loaded) {
            emptyGroup.setVisibility(View.GONE);
            themeList.setVisibility(View.VISIBLE);
        } else {
            emptyGroup.setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);
        }
    }

    /**
     * Places online themes in one of two ways. When a built-in section exists, they go right after
     * it, in order and skipping duplicates. For example, with localThemesEnd 6 and two new items,
     * they land at 6 and 7, and the downloaded header moves to 8. localThemesEnd itself is not
     * advanced.
     */
    private void insertOnlineThemes(ArrayList<ThemeBean> items) {
        if (items.isEmpty()) {
            return;
        }
        if (localThemesEnd != -1 && !localThemes.isEmpty()) {
            // Insert after local themes section
            int insertPos = localThemesEnd;
            for (ThemeBean bean : items) {
                if (!containsTheme(bean)) {
                    displayedThemes.add(insertPos, bean);
                    insertPos++;
                }
            }
        } else {
            // No local section yet: add a header and put the online themes first
            if (!Boolean.TRUE.equals(themeViewModel.getBuiltInFlagLive().getValue())) {
                // Local themes are still loading; insert once they are done
                pendingRefresh = true;
                return;
            }
            // A built-in header is created at index 0 and the online themes follow it, ahead of
            // any downloaded section.
            hasSysTheme = true;
            ThemeBean header = new ThemeBean();
            header.setType(2);
            header.setName(getResources().getString(StringRes.system_theme_header));
            displayedThemes.add(0, header);
            ArrayList<ThemeBean> visible = new ArrayList<>();
            for (ThemeBean bean : items) {
                if (!containsTheme(bean)) {
                    visible.add(bean);
                }
            }
            displayedThemes.addAll(1, visible);
        }
        // The adapter is null after onDestroy, in which case only the list is updated.
        if (themeAdapter != null) {
            themeAdapter.setThemes(displayedThemes);
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a type-0 premium global bean from an online resource; a null resource gives null,
     * which mergeOnlineThemes drops. The detail image path holds a JSON array of strings that
     * becomes the preview URL list. The in-use flag is true only when the running global theme's
     * id equals the resource uuid.
     */
    private ThemeBean convertResource(ResourceInfo resource) {
        if (resource == null) {
            return null;
        }
        ThemeBean bean = new ThemeBean();
        bean.setType(0);
        bean.setGlobalTheme(true);
        bean.setPremium(true);
        bean.setThemeUuid(resource.getResourceUuid());
        bean.setName(resource.getName());
        bean.setThemeId(resource.getId());
        bean.setResourceVersion(resource.getResourceVersion());
        if (!TextUtils.isEmpty(resource.getThumbnailPath())) {
            bean.setThumbnail(resource.getThumbnailPath());
        }
        if (!TextUtils.isEmpty(resource.getDetailImgPath())) {
            Gson gson = new Gson();
            ArrayList<String> urls = gson.fromJson(
                    resource.getDetailImgPath(),
                    new TypeToken<List<String>>() {}.getType());
            bean.setGlobalPreviewUrls(urls);
        }

        TranThemePackageInfo running = ThemeUtils.getRunningThemeInfo(0);
        if (running != null && running.id != null) {
            bean.setUsing(running.id.equals(resource.getResourceUuid()));
        } else {
            bean.setUsing(false);
        }
        bean.setDowanloadUrl(resource.getFilePath());
        return bean;
    }

    /**
     * Maps fromSource 1 and 2 to their labels and any other value to the fallback label, then logs
     * the count from the last load.
     */
    private void reportThemeCount() {
        String source;
        switch (fromSource) {
            case 1:  source = "setting";  break;
            case 2:  source = "xtheme";   break;
            default: source = "未知";     break;
        }
        AnalyticsReporter.instance.logThemeOptionsLocalShow(localThemeCount, source);
    }

    /**
     * Registers a visibility observer on the list, and each reported position and holder goes to
     * onItemUpdate; nothing happens before the list view exists.
     */
    private void attachSwipeHelper() {
        if (themeList != null) {
            VisibleItemsKt.observeVisibility(
                    themeList, null, null,
                    (pos, vh) -> onItemUpdate((Integer) pos, (RecyclerView.ViewHolder) vh));
        }
    }

    private void checkStoragePermission() {
        // The callback is set first so that a later grant, delivered via
        // onRequestPermissionsResult, also starts the load.
        storagePermission.setCallback(() -> loadLocalThemes());
        if (storagePermission.ensureStoragePermission(getActivity())) {
            loadLocalThemes();
        } else {
            Log.d(TAG, "requestStoragePermission  false");
        }
    }

    private void loadLocalThemes() {
        // Each call starts a new task on the cached pool; loadTask keeps only the latest one for
        // cancellation in onDestroy.
        loadTask = new LoadThemesTask(this);
        loadTask.executeOnExecutor(ThreadUtils.getCachedPool());
    }

    /**
     * Runs loadThemes off the main thread and hands the result to the adapter on the main thread.
     * The weak reference lets a destroyed fragment be collected while the task is still pending.
     */
    private static class LoadThemesTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<NormalThemeFragment> fragmentRef;

        private LoadThemesTask(NormalThemeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private NormalThemeFragment getOwner() {
            WeakReference<NormalThemeFragment> ref = this.fragmentRef;
            return ref != null ? ref.get() : null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            NormalThemeFragment fragment = getOwner();
            if (fragment != null) {
                fragment.loadThemes();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            NormalThemeFragment fragment = getOwner();
            // Stops if the fragment is gone, the task was cancelled, or the adapter has already
            // been released.
            if (fragment == null || isCancelled() || fragment.themeAdapter == null) {
                return;
            }
            // Gives the adapter the preview size measured during the scan, then the new list, then
            // requests update checks for every uuid, as initAdapter does.
            fragment.themeAdapter.updateLayout(
                    fragment.hasSysTheme,
                    fragment.sysThemeWidth,
                    fragment.sysThemeHeight);
            fragment.themeAdapter.setThemes(fragment.displayedThemes);
            ArrayList<String> uuids = new ArrayList<>();
            for (ThemeBean bean : fragment.displayedThemes) {
                if (!TextUtils.isEmpty(bean.getThemeUuid())) {
                    uuids.add(bean.getThemeUuid());
                }
            }
            fragment.updateCurrentTheme();
            if (!uuids.isEmpty()) {
                fragment.themeViewModel.checkResUpdate(uuids);
            }
            fragment.themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the fragment directly; onParsed shows the pay entry when the fetched JSON has a valid
     * item and never hides it otherwise. onCount is ignored.
     */
    private static class PayStateCallback implements ParseCallback {

        private final NormalThemeFragment fragment;

        PayStateCallback(NormalThemeFragment f) {
            this.fragment = f;
        }

        @Override
        public void onParsed(String json) {
            fragment.showPayEntry = ThemePayConfig.hasValidItem(json);
            if (fragment.showPayEntry) {
                fragment.payEntry.setVisibility(View.VISIBLE);
                fragment.payEntry.setOnClickListener(fragment);
            }
        }

        @Override
        public void onCount(int count) {
        }
    }

    /**
     * Builds the section list in this order: built-in header, system themes, prebuilt global
     * themes; then the downloaded header, downloaded global packages and .xth files; then DIY
     * archives. The built-in flag is false for the whole scan, so online themes arriving meanwhile
     * are deferred. Setting it true at the end triggers flushPendingOnline.
     */
    private void loadThemes() {
        themeViewModel.setBuiltInFlag(false);
        ArrayList<ThemeBean> themes = new ArrayList<>();
        ArrayList<ThemeBean> builtIn = new ArrayList<>();
        ArrayList<ThemeBean> systemThemes = ThemeUtilities.initAndGetProductTheme(requireContext());
        List<TranThemePackageInfo> globalPackages = GlobalThemeServiceManager.getInstance().getInstalledPackageInfoList(getContext());
        ArrayList<TranThemePackageInfo> prebuiltGlobal = new ArrayList<>();
        ArrayList<TranThemePackageInfo> downloadedGlobal = new ArrayList<>();
        // Only global packages of type 0 are kept. They count as prebuilt when the "feature" extra
        // matches the given value or the "prebuilt" extra is "1"; all others are treated as
        // downloaded.
        if (globalPackages != null && !globalPackages.isEmpty()) {
            for (TranThemePackageInfo pkg : globalPackages) {
                if (pkg != null && pkg.type == 0) {
                    if ("pova7_prebuilt".equals(pkg.getExtra("feature"))
                            || "1".equals(pkg.getExtra("prebuilt"))) {
                        prebuiltGlobal.add(pkg);
                    } else {
                        downloadedGlobal.add(pkg);
                    }
                }
            }
        }
        ArrayList<ThemeBean> prebuiltThemes = convertPackages(prebuiltGlobal, true);
        ArrayList<ThemeBean> downloadedThemes = convertPackages(downloadedGlobal, false);

        // 1. 产品预装 + 系统预制
        if (!systemThemes.isEmpty() || !prebuiltThemes.isEmpty()) {
            hasSysTheme = true;
            ThemeBean builtInHeader = new ThemeBean();
            builtInHeader.setType(2);
            builtInHeader.setName(getResources().getString(StringRes.system_theme_header));
            themes.add(builtInHeader);

            // The preview size is measured only once: "list_preview" is tried first and
            // "idlepreview" is the fallback. Only the width and height are kept, and the bitmap is
            // recycled right after.
            if (sysThemeWidth == 0 || sysThemeHeight == 0) {
                if (!systemThemes.isEmpty()) {
                    Log.d(TAG, "getAllThemes, product_list size = " + systemThemes.size());
                    ThemeBean first = systemThemes.get(0);
                    Bitmap preview = ThemeUtilities.loadThemeBitmap(
                            getActivity(),
                            first.getPath(),
                            AppEnvironment.getArchivePackageName(getActivity(), first.getPath()),
                            "list_preview");
                    if (preview == null) {
                        preview = ThemeUtilities.loadThemeBitmap(
                                getActivity(),
                                first.getPath(),
                                AppEnvironment.getArchivePackageName(getActivity(), first.getPath()),
                                "idlepreview");
                    }
                    if (ImageUtils.isBitmapValid(preview)) {
                        sysThemeWidth = preview.getWidth();
                        sysThemeHeight = preview.getHeight();
                        ImageUtils.recycleBitmap(preview);
                    }
                }
            }
            themes.addAll(systemThemes);
            themes.addAll(prebuiltThemes);
            builtIn.addAll(prebuiltThemes);
            builtIn.addAll(systemThemes);
            // Marks the end of the built-in section; for example, header + 2 system + 1 prebuilt
            // gives 4, so online themes are inserted at index 4.
            localThemesEnd = themes.size();
        }

        // 2. 本地下载
        ArrayList<ThemeBean> downloads = scanDownloadedThemes();
        // One downloaded header covers both .xth files and non-prebuilt global packages; it is
        // added when either is non-empty.
        if (!downloads.isEmpty() || (downloadedThemes != null && !downloadedThemes.isEmpty())) {
            ThemeBean downloadHeader = new ThemeBean();
            downloadHeader.setType(3);
            downloadHeader.setName(getResources().getString(StringRes.downloaded_theme_header));
            themes.add(downloadHeader);
        }

        themes.addAll(downloadedThemes);
        themes.addAll(downloads);
        localThemeCount = downloads.size() + downloadedThemes.size();

        // Only the first scan reports the count; later reports come from onStart.
        if (!reportedSource) {
            reportThemeCount();
            reportedSource = true;
        }

        // 3. diy
        ArrayList<ThemeBean> diyThemes = scanDiyThemes();
        // DIY archives are listed under the downloaded header; this adds it when neither the
        // package scan nor the .xth scan found any.
        if (downloads.isEmpty() && downloadedThemes.isEmpty() && !diyThemes.isEmpty()) {
            ThemeBean downloadHeader = new ThemeBean();
            downloadHeader.setType(3);
            downloadHeader.setName(getResources().getString(StringRes.downloaded_theme_header));
            themes.add(downloadHeader);
        }
        themes.addAll(diyThemes);
        // Replaces the list reference instead of editing it; the adapter sees the new list only
        // when setThemes is called, in onPostExecute or onMessageEvent.
        displayedThemes = themes;
        localThemes = builtIn;
        // Signals the observers that local themes are complete, which releases any deferred online
        // insert.
        themeViewModel.setBuiltInFlag(true);
    }

    /**
     * Converts installed global packages into beans, skipping null packages and any whose root
     * directory is missing. Prebuilt packages become type 0 and the rest type 1. The name comes
     * from the "name" extra, falling back to the description, and themeId is fixed at 1. An empty
     * input gives an empty list, never null.
     */
    private ArrayList<ThemeBean> convertPackages(List<TranThemePackageInfo> packages, boolean prebuilt) {
        Log.d(TAG, "transThemePackage2ThemeBean, isPrebuilt = " + prebuilt);
        if (packages == null || packages.isEmpty()) {
            Log.d(TAG, "transThemePackage2ThemeBean, global theme is empty");
            return new ArrayList<>();
        }

        ArrayList<ThemeBean> result = new ArrayList<>();
        for (TranThemePackageInfo pkg : packages) {
            if (pkg == null) {
                continue;
            }
            File rootDir = pkg.getRootDir();
            Log.d(TAG, "transThemePackage2ThemeBean, previewFiles = "
                    + TranThemeFilesProvider.getInstance().getThemePreview(pkg.id));
            if (rootDir == null || !rootDir.exists()) {
                continue;
            }

            ThemeBean bean = new ThemeBean();
            bean.setGlobalTheme(true);
            if (prebuilt) {
                bean.setType(0);
            } else {
                bean.setType(1);
            }

            String name = pkg.getExtra("name");
            if (TextUtils.isEmpty(name)) {
                name = pkg.description;
            }
            bean.setName(name);
            bean.setThemeUuid(pkg.id);
            bean.setResourceVersion(pkg.version);
            bean.setPath(rootDir.getPath());
            bean.setThemeId(1);

            // Preview and lock-screen preview paths are set only when the provider returns files;
            // otherwise the bean keeps its defaults.
            List<File> preview = TranThemeFilesProvider.getInstance().getThemePreview(pkg.id);
            if (preview == null || preview.isEmpty()) {
                Log.d(TAG, "transThemePackage2ThemeBean: " + pkg.id + " previewFiles is empty~");
            } else {
                ArrayList<String> previewPaths = new ArrayList<>();
                for (File f : preview) {
                    previewPaths.add(f.getPath());
                }
                bean.setGlobalThemePreviewPath(previewPaths);
            }

            List<File> lockPreview = TranThemeFilesProvider.getInstance().getThemeLockPreview(pkg.id);
            if (lockPreview == null || lockPreview.isEmpty()) {
                Log.d(TAG, "transThemePackage2ThemeBean: " + pkg.id + " lockPreviewFiles is empty~");
            } else {
                ArrayList<String> lockPaths = new ArrayList<>();
                for (File f : lockPreview) {
                    lockPaths.add(f.getPath());
                }
                bean.setGlobalThemeLockPreviewPath(lockPaths);
            }

            // The running theme is fetched again for each package, and a package is in use only
            // when its id equals the running theme's id.
            TranThemePackageInfo running = ThemeUtils.getRunningThemeInfo(0);
            if (running != null && running.id != null) {
                bean.setUsing(running.id.equals(pkg.id));
            } else {
                bean.setUsing(false);
            }
            Log.d(TAG, "transThemePackage2ThemeBean: isUsing = " + pkg.running + ", globalTheme path = " + rootDir.getPath());
            result.add(bean);
        }
        return result;
    }

    /**
     * Collects non-paid .xth files from the theme directory as type-1 beans with themeId 1 and no
     * uuid. Directories, other extensions, a missing directory or an empty listing give no
     * entries.
     */
    private ArrayList<ThemeBean> scanDownloadedThemes() {
        ArrayList<ThemeBean> results = new ArrayList<>();
        File dir = new File(ThemeUtils.getThemeDir(getActivity()));
        if (!dir.exists() || !dir.isDirectory()) {
            return results;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            Log.d(TAG, "getDownloadThemes, download dir is empty ");
            return results;
        }
        for (File file : files) {
            if (file.isDirectory() || !file.getName().endsWith(".xth")) {
                continue;
            }
            if (FileUtil.isPaidTheme(file)) {
                continue;
            }
            ThemeBean bean = new ThemeBean();
            bean.setType(1);
            bean.setName(ThemeUtils.getThemeNameFromPath(file.getName()));
            bean.setPath(file.getPath());
            bean.setThemeId(1);
            Log.d(TAG, "getDownloadThemes: path = " + file.getPath());
            results.add(bean);
        }
        return results;
    }

    /**
     * Collects .zth files in the DIY directory that pass isArchiveFile, as type-1 beans flagged
     * DIY; other files are ignored.
     */
    private ArrayList<ThemeBean> scanDiyThemes() {
        ArrayList<ThemeBean> results = new ArrayList<>();
        File dir = new File(ThemeUtils.getDiyDir(getActivity()));
        if (!dir.exists() || !dir.isDirectory()) {
            return results;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length < 1) {
            return results;
        }
        for (File file : files) {
            if (file.isDirectory() || !file.getName().endsWith(".zth")) {
                continue;
            }
            if (FileUtil.isArchiveFile(file)) {
                ThemeBean bean = new ThemeBean();
                bean.setName(ThemeUtils.getThemeNameFromPath(file.getName()));
                bean.setPath(file.getPath());
                bean.setType(1);
                bean.setDiyTheme(true);
                results.add(bean);
            }
        }
        return results;
    }

    private void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * The popup is built once, half the screen width wide and focusable, and reused on later
     * calls; each call reapplies elevation and touch settings before showing it below the anchor.
     */
    private void showMenu(View anchor) {
        if (menuPopup == null) {
            View menuView = LayoutInflater.from(getActivity()).inflate(LayoutRes.popup_select_menu, null);
            menuItemOne = menuView.findViewById(IdRes.menu_select_all);
            menuItemTwo = menuView.findViewById(IdRes.menu_clear_selection);
            menuItemOne.setOnClickListener(menuClickListener);
            menuItemTwo.setOnClickListener(menuClickListener);
            menuPopup = new PopupWindow(menuView, getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        menuPopup.setElevation(getResources().getDimension(DimenRes.popup_elevation));
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Handles the two menu entries, select-all-deletable and clear-selection, and closes the popup
     * after either.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == IdRes.menu_select_all) {
                themeAdapter.selectAllDeletable();
            } else if (id == IdRes.menu_clear_selection) {
                themeAdapter.clearSelection();
            }
            dismissMenu();
        }
    };

    /**
     * An active global theme clears usingTheme; otherwise the legacy theme in use is taken from
     * ThemeServiceManager. Both are passed to the adapter, which decides which row shows as in
     * use.
     */
    private void updateCurrentTheme() {
        TranThemePackageInfo globalInfo = ThemeUtils.getCurrentGlobalTheme();
        if (globalInfo != null) {
            usingTheme = null;
            Log.d(TAG, "updateCurUsingTheme: current using global theme = " + globalInfo.id);
        } else {
            usingTheme = ThemeServiceManager.getInstance().getUsingThemeInfo(getActivity());
            if (usingTheme == null) {
                Log.d(TAG, "updateCurUsingTheme: current using old theme is null ");
            } else {
                Log.d(TAG, "updateCurUsingTheme: current using old theme = " + usingTheme);
            }
        }
        if (themeAdapter != null) {
            themeAdapter.updateUsing(usingTheme, globalInfo);
        } else {
            Log.d(TAG, "mAdapter = null");
        }
    }

    /**
     * Recomputes update markers after installs or updates. It needs stored online resources, a
     * non-empty adapter list and at least one installed global package. Local versions are first
     * refreshed from the installed packages, so a theme just updated from 3 to 4 against an online
     * 4 loses its updatable mark. Unlike updateOnlineVersions, this sets the mark both ways.
     */
    private void updateThemeUpdatable() {
        if (onlineResources.isEmpty()) {
            return;
        }
        if (themeAdapter == null || themeAdapter.getThemesList() == null
                || themeAdapter.getThemesList().isEmpty()) {
            return;
        }
        List<TranThemePackageInfo> globalPackages = GlobalThemeServiceManager.getInstance().getInstalledPackageInfoList(getContext());
        if (globalPackages == null || globalPackages.isEmpty()) {
            return;
        }
        for (ThemeBean localBean : themeAdapter.getThemesList()) {
            if (localBean == null) {
                continue;
            }
            for (TranThemePackageInfo pkg : globalPackages) {
                if (!TextUtils.isEmpty(localBean.getThemeUuid())
                        && localBean.getThemeUuid().equals(pkg.id)) {
                    localBean.setResourceVersion(pkg.version);
                }
            }
        }
        for (ThemeBean localBean : themeAdapter.getThemesList()) {
            for (ResourceInfo online : onlineResources) {
                if (online != null && !TextUtils.isEmpty(localBean.getThemeUuid())
                        && localBean.getThemeUuid().equals(online.getResourceUuid())) {
                    Log.d(TAG, "updateThemesUpdatable resId: " + localBean.getThemeUuid()
                            + " online version = " + online.getResourceVersion()
                            + " local version = " + localBean.getResourceVersion());
                    if (online.getResourceVersion() > localBean.getResourceVersion()) {
                        localBean.setUpdatable(true);
                    } else {
                        localBean.setUpdatable(false);
                    }
                }
            }
        }
        // The visibility observer is attached again only if an update was ever shown.
        if (updateHintShown) {
            attachSwipeHelper();
        }
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the delete confirmation. The button labeled ok, set as the negative button, uninstalls
     * the selected themes and leaves selection mode, while the cancel-labeled button has no
     * action. dialogShowing stays true until the dialog is dismissed.
     */
    private DebouncedClickListener deleteClickListener = new DebouncedClickListener() {
        @Override
        protected void onSafeClick(View view) {
            dialogShowing = true;
            confirmDialog = new ThemeDialog.Builder(getActivity())
                    .setPositiveButton(android.R.string.cancel, null)
                    .setNegativeButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    themeAdapter.uninstallSelected();
                                    if (themeAdapter.isEditMode()) {
                                        exitSelectMode();
                                    }
                                }

                            })
                    .setMessageRes(StringRes.delete_confirm_message)
                    .create();
            confirmDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogShowing = false;
                }
            });
        }
    };

    /**
     * Turns selection mode off, hides the delete control and restores the title bar.
     */
    private void exitSelectMode() {
        themeAdapter.setEditMode(false, null);
        emptyLayout.setVisibility(View.GONE);
        refreshSelectionBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the helper can run the load callback set in
        // checkStoragePermission.
        storagePermission.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole list, headers included, is saved as JSON; nothing is saved when it is empty,
        // so onCreateView then falls back to the arguments and a fresh scan.
        if (displayedThemes != null && !displayedThemes.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(displayedThemes);
            outState.putString(KEY_THEME_LIST, json);
            outState.putInt(THEME_W, sysThemeWidth);
            outState.putInt(THEME_H, sysThemeHeight);
            outState.putBoolean(HAS_SYS_THEME, hasSysTheme);
            outState.putInt(FROM_WHERE, fromSource);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.back_layout) {
            onBackClicked();
        } else if (id == IdRes.pay_entry) {
            Intent intent = new Intent(getActivity(), PaidThemeActivity.class);
            intent.putExtra("paid_list_type", "user_paid_list");
            // Opens the purchased-themes screen with the user-paid list type.
            getActivity().startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        Log.d(TAG, "onMessageEvent: received event = " + event);
        // A "refresh" or "themeDown" event evicts the cached bitmap of the adapter's last theme
        // path, rescans local themes on the main thread, recomputes update markers and rebinds the
        // list. The premium request runs now if the fragment is resumed; otherwise it is postponed
        // to onResume.
        if ("refresh".equals(event) || "themeDown".equals(event)) {
            String lastPath = themeAdapter.getLastThemePath();
            if (themeAdapter != null) {
                if (!TextUtils.isEmpty(lastPath)) {
                    BitmapCacheHelper.deleteFromCache(lastPath);
                }
                loadThemes();
                updateThemeUpdatable();
                themeAdapter.setThemes(displayedThemes);
                themeAdapter.notifyDataSetChanged();
            }
            if (isResumed()) {
                refreshThemeData();
            } else {
                resumeRefresh = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the first report from loadThemes, every later start reports again with the count
        // from the last scan.
        if (reportedSource) {
            reportThemeCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // After the user accepted the permission dialog, permissions are checked again, which may
        // start the load, and the flag is reset so this runs only once per acceptance.
        if (storagePermission != null && storagePermission.isDialogAccepted()) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "onRestart checkStorageAllowed");
            }
            checkStoragePermission();
            storagePermission.setDialogAccepted(false);
        }
        // The theme in use and the update markers can change while the screen is away, so both are
        // refreshed on every resume.
        updateCurrentTheme();
        updateThemeUpdatable();
        if (resumeRefresh) {
            resumeRefresh = false;
            refreshThemeData();
        }
    }

    /**
     * Back is ignored while the adapter is loading. In selection mode, back only leaves that mode;
     * otherwise it finishes the host activity.
     */
    public void onBackClicked() {
        if (themeAdapter != null) {
            if (themeAdapter.isLoading()) {
                return;
            }
            if (themeAdapter.isEditMode()) {
                themeAdapter.setEditMode(false, null);
                emptyLayout.setVisibility(View.GONE);
                refreshSelectionBar();
                return;
            }
        }
        getActivity().finish();
    }

    public void refreshSelectionBar() {
        // The delete controls are enabled only while at least one theme is selected.
        emptyLayout.setEnabled(themeAdapter.getSelectedCount() > 0);
        actionIcon.setEnabled(themeAdapter.getSelectedCount() > 0);
        // In selection mode the title gives way to the selected count followed by the suffix
        // string, and the pay entry is hidden. Leaving the mode restores the title, and shows the
        // pay entry again only when showPayEntry is true.
        if (themeAdapter.isEditMode()) {
            String countStr = themeAdapter.getSelectedCount() + " " + getResources().getString(StringRes.selected_suffix);
            titleText.setVisibility(View.GONE);
            if (payEntry.getVisibility() == View.VISIBLE) {
                payEntry.setVisibility(View.GONE);
            }
            manageLayout.setVisibility(View.VISIBLE);
            selectedCountText.setText(countStr);
        } else {
            titleText.setText(StringRes.local_theme_title);
            titleText.setVisibility(View.VISIBLE);
            if (showPayEntry) {
                payEntry.setVisibility(View.VISIBLE);
            }
            manageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enters selection mode from an item when not already in it, for a valid position. The item
     * must have themeId above 0, not be in use and not be type 0. For example, an unused
     * downloaded .xth bean (type 1, id 1) is preselected, while built-in and premium type-0 items
     * never start selection.
     */
    @Override
    public void setProgress(int position) {
        if (themeAdapter.isEditMode()) {
            return;
        }
        if (themeAdapter.getThemesList() == null
                || themeAdapter.getThemesList().isEmpty()
                || position >= themeAdapter.getThemesList().size()) {
            return;
        }
        ThemeBean bean = themeAdapter.getThemesList().get(position);
        if (bean.getThemeId() > 0 && !bean.isUsing() && bean.getType() != 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            themeAdapter.setEditMode(true, themeAdapter.getTheme(position));
            refreshSelectionBar();
        }
    }

    /**
     * Returns whether the delete confirmation is currently open.
     */
    @Override
    public boolean isPrepared() {
        return dialogShowing;
    }

}
