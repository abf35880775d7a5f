/*
 * Shows a three-column grid of themes parsed from account JSON, either as the paid list or as the
 * trial list, chosen by an intent extra. onCreate prepares the loader, presenter and paths, then
 * loadData picks a source. When online, the trial list asks the presenter for prices and the
 * onPriceLoaded callback starts a PaidLoadTask; every other case reads cached JSON and starts the
 * task directly. The task parses and decrypts entries on a cached thread pool, then on the main
 * thread it refreshes the adapter and can query purchases, whose callbacks start further loads.
 * The adapter keeps one list object, which later loads refill in place.
 */
package com.transsion.theme.local.pay;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.recycler2.BaseActivity;
import app.recycler2.PreferenceUtils;
import app.recycler2.ThemeDialog;

import app.util.AppEnvironment;
import app.util.FileUtil;

import app.apps.ThemeUtils;

import app.theme.trial.TrialHistoryParser;

import app.thread.ThreadUtils;

import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.bumptech.glide.Glide;
import com.transsion.theme.pay.ThemePayConfig;
import com.transsion.theme.theme.model.ThemeBean;

import account.AccountManager;

import image.ImageLoader;

import theme.paid.PaidThemeAdapter;
import theme.paid.PaymentCallback;
import theme.paid.PaymentPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PaidThemeActivity extends BaseActivity
        implements PaymentCallback, View.OnClickListener {

    /**
     * Loads the theme list off the main thread and refreshes the grid afterwards; it holds the
     * activity weakly, and both steps do nothing once the activity is gone.
     */
    private static class PaidLoadTask
            extends AsyncTask<Void, Void, Void> {

        private WeakReference activityRef;
        private String payJson;
        private String trialJson;
        /**
         * When true, a finished load goes on to queryPurchases; onOrderChecked and onPaymentResult
         * pass false, so their loads end there.
         */
        private boolean refreshAfterLoad;
        /**
         * Handed to loadThemeList as loadTrial: true parses the trial JSON, false parses the pay
         * JSON.
         */
        private boolean paidListMode;

        private PaidLoadTask(
                PaidThemeActivity activity,
                String payJson,
                String trialJson,
                boolean paidListMode,
                boolean refreshAfterLoad) {
            this.activityRef = new WeakReference(activity);
            this.payJson = payJson;
            this.trialJson = trialJson;
            this.refreshAfterLoad = refreshAfterLoad;
            this.paidListMode = paidListMode;
        }

        private PaidThemeActivity getActivity() {
            return (PaidThemeActivity) (activityRef != null
                    ? (PaidThemeActivity) activityRef.get()
                    : null);
        }

        protected Void loadInBackground(Void... args) {
            PaidThemeActivity activity = getActivity();
            if (activity != null) {
                // Runs on the executor thread; a list the adapter already holds is refilled on
                // the main thread.
                activity.loadThemeList(payJson, trialJson, paidListMode);
            }
            return null;
        }

        protected void onLoadFinished(Void result) {
            PaidThemeActivity activity = getActivity();
            // A task cancelled in onDestroy leaves the grid untouched.
            if (activity != null && !isCancelled()) {
                activity.refreshAdapter();
                if (refreshAfterLoad) {
                    activity.queryPurchases();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            return loadInBackground(args);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

    }

    private PaidThemeAdapter adapter;
    private PaymentPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayout selectionBar;
    private TextView selectionCount;
    private ProgressBar progressBar;
    private ImageLoader requestManager;
    private TextView titleView;
    private View popupOptionOne;
    private View popupOptionTwo;
    private PopupWindow popupWindow;
    /**
     * Account directory from ThemePayConfig, passed to both parsers.
     */
    private String pathSeed;
    /**
     * Path of the theme in use when last read; the parsers take it, and onResume compares against
     * it to detect a change.
     */
    private String currentUsingPath;
    private int userId;
    /**
     * The list the adapter is built on; the first load assigns it, and later loads only clear and
     * refill it, so the adapter keeps seeing current entries.
     */
    private ArrayList themeList;
    /**
     * Timestamp from onPriceLoaded, passed to the trial parser; 0 until prices have loaded.
     */
    private long paidTimestamp;
    /**
     * Latest pay JSON, from preferences or from a payment result; onOrderChecked reuses it.
     */
    private String payJson;
    private PaidLoadTask loadTask;
    private boolean isPaidList;
    private ImageView imageView;
    private FrameLayout bottomBar;

    /**
     * Hides the spinner. The first call builds the adapter on themeList, passing !isPaidList, and
     * later calls only notify it, because the list object is refilled rather than replaced.
     */
    private void refreshAdapter() {
        progressBar.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PaidThemeAdapter(
                    this,
                    themeList,
                    requestManager,
                    !isPaidList);
            recyclerView.setAdapter(adapter);
        }
    }

    private void updateUsingState(String path) {
        currentUsingPath = path;
        // With no path in use, the loop clears the first entry marked as using and stops there.
        if (TextUtils.isEmpty(path)) {
            Iterator iter = themeList.iterator();
            while (iter.hasNext()) {
                ThemeBean entry = (ThemeBean) iter.next();
                if (entry.isUsing()) {
                    entry.setUsing(false);
                    break;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;

        }
        // A theme is in use when the encoded form of its file name appears in the current theme path.
        Iterator iter = themeList.iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            ThemeBean entry2 = (ThemeBean) iter.next();
            // For example, if getFileName returns "a.th", the entry is marked using only when the
            // path contains FileUtil.base64Encode("a.th"); an entry with an empty file name is
            // always cleared.
            String decoded = ThemeUtils.getFileName(entry2.getPath());
            String encoded = FileUtil.base64Encode(decoded);
            if (!TextUtils.isEmpty(decoded) && path.contains(encoded)) {
                entry2.setUsing(true);
            } else {
                entry2.setUsing(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets each entry's decrypt path from its theme path; an empty result leaves that entry's
     * decrypt path unchanged.
     */
    private void decryptThemePaths(ArrayList list) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            ThemeBean entry = (ThemeBean) iter.next();
            String decryptedPath = ThemeUtils.getDecryptedThemePath(entry.getPath());
            if (!TextUtils.isEmpty(decryptedPath)) {
                entry.setDecryptPath(decryptedPath);
            }
        }
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Runs on the task's thread. loadTrial picks the source: trial JSON, together with good ids
     * taken from payJson, or pay JSON alone. An empty source string leaves themeList as it was.
     * The first load assigns and decrypts a new list; once a list exists, results go through
     * refillThemeList so the adapter keeps the same object.
     */
    private void loadThemeList(String payJson, String trialJson, boolean loadTrial) {
        ArrayList goodIds;
        if (loadTrial) {
            if (!TextUtils.isEmpty(trialJson)) {
                // The trial parser gets these good ids together with paidTimestamp.
                goodIds = ThemePayConfig.parseGoodIds(payJson, userId);
                if (themeList != null) {
                    refillThemeList(TrialHistoryParser.parseTrialThemes(trialJson,
                            userId,
                            pathSeed,
                            currentUsingPath,
                            goodIds,
                            paidTimestamp));
                } else {
                    themeList = TrialHistoryParser.parseTrialThemes(trialJson,
                            userId,
                            pathSeed,
                            currentUsingPath,
                            goodIds,
                            paidTimestamp);
                    decryptThemePaths(themeList);
                }
            }
        } else if (!TextUtils.isEmpty(payJson)) {
            if (themeList != null) {
                refillThemeList(ThemePayConfig.parseThemeBeans(payJson,
                        userId,
                        pathSeed,
                        currentUsingPath));
            } else {
                themeList = ThemePayConfig.parseThemeBeans(payJson,
                        userId,
                        pathSeed,
                        currentUsingPath);
                decryptThemePaths(themeList);
            }
        }
    }

    /**
     * The new entries are decrypted here, off the main thread. The list the adapter holds is
     * cleared and refilled on the main thread, where the grid and updateUsingState read it.
     */
    private void refillThemeList(final ArrayList loaded) {
        decryptThemePaths(loaded);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                themeList.clear();
                themeList.addAll(loaded);
            }
        });
    }

    /**
     * Shows the spinner, then picks the source. When online, the trial list fetches prices first
     * and continues in onPriceLoaded. Otherwise the trial list, and the paid list in every case,
     * read pay and trial JSON cached in xTheme_pref under keys ending in the account open id,
     * defaulting to empty strings.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        if (!isPaidList) {
            if (AppEnvironment.isNetworkConnected(this)) {
                presenter.fetchPrice();
                return;
            } else {
                payJson = (String) PreferenceUtils.getPreference(this,
                        "xTheme_pref",
                        "user_json_pay" + AccountManager.getInstance().getProfile().accountOpenId,
                        "");
                String trialJson = (String) PreferenceUtils.getPreference(this,
                        "xTheme_pref",
                        "user_json_trial" + AccountManager.getInstance().getProfile().accountOpenId,
                        "");
                // refreshAfterLoad is true, so once this load ends queryPurchases runs if the
                // network is up.
                loadTask = new PaidLoadTask(this, payJson, trialJson, !isPaidList, true);
                loadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
            }
        } else {
            payJson = (String) PreferenceUtils.getPreference(this,
                    "xTheme_pref",
                    "user_json_pay" + AccountManager.getInstance().getProfile().accountOpenId,
                    "");
            String trialJson2 = (String) PreferenceUtils.getPreference(this,
                    "xTheme_pref",
                    "user_json_trial" + AccountManager.getInstance().getProfile().accountOpenId,
                    "");
            loadTask = new PaidLoadTask(this, payJson, trialJson2, !isPaidList, true);
            loadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    private void readIntentType() {
        // Only the value user_paid_list selects the paid list; any other value or a missing extra
        // gives the trial list.
        String listType = getIntent().getStringExtra("paid_list_type");
        isPaidList = "user_paid_list".equals(listType);
    }

    private void initViews() {
        titleView = (TextView) findViewById(IdRes.paid_title);
        titleView.setText(isPaidList ? StringRes.paid_list_title : StringRes.trial_list_title);

        progressBar = (ProgressBar) findViewById(IdRes.paid_progress);

        // The back button and the bottom bar both route to onClick, which tells them apart by id.
        FrameLayout back = (FrameLayout) findViewById(IdRes.paid_back);
        if (back != null) {
            back.setOnClickListener(this);
        }

        bottomBar = (FrameLayout) findViewById(IdRes.paid_bottom_bar);
        if (bottomBar != null) {
            bottomBar.setOnClickListener(this);
        }

        imageView = (ImageView) findViewById(IdRes.paid_bottom_icon);
        selectionBar = (LinearLayout) findViewById(IdRes.paid_selection_bar);
        selectionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        selectionCount = (TextView) findViewById(IdRes.paid_selection_count);

        // Three-column vertical grid; change animations are turned off, so notifyDataSetChanged
        // redraws items without the change animation.
        recyclerView = (RecyclerView) findViewById(IdRes.paid_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Skipped when offline; otherwise asks the presenter about purchases of type theme for the
     * current account open id.
     */
    private void queryPurchases() {
        if (AppEnvironment.isNetworkConnected(this)) {
            presenter.submitPayment(AccountManager.getInstance().getProfile().accountOpenId, "theme");
        }
    }

    private void showPopupMenu(View anchor) {
        // The popup is built once and reused; its width is half the screen width, and -2 is
        // WRAP_CONTENT for its height.
        if (popupWindow == null) {
            View popupView = LayoutInflater.from(this).inflate(LayoutRes.paid_popup_menu, null);
            popupOptionOne = popupView.findViewById(IdRes.popup_first_option);
            popupOptionTwo = popupView.findViewById(IdRes.popup_second_option);
            popupOptionOne.setOnClickListener(menuClickListener);
            popupOptionTwo.setOnClickListener(menuClickListener);
            popupWindow = new PopupWindow(
                    popupView,
                    getResources().getDisplayMetrics().widthPixels / 2,
                    -2,
                    true);
        }
        // The second option is only offered while something is selected.
        if (adapter.getSelectedCount() > 0) {
            popupOptionTwo.setVisibility(View.VISIBLE);
            // With the second option shown, the first uses the top-item background; alone, it uses
            // the single-item background.
            popupOptionOne.setBackground(
                    getResources().getDrawable(DrawableIds.popup_item_bg_top));
        } else {
            popupOptionTwo.setVisibility(View.GONE);
            popupOptionOne.setBackground(
                    getResources().getDrawable(DrawableIds.popup_item_bg_single));
        }
        popupWindow.setElevation(getResources().getDimension(DimenRes.popup_elevation));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Second step of the online trial load: keeps the timestamp for the trial parser, then reads
     * the cached JSON and loads as the offline path does.
     */
    @Override
    public void onPriceLoaded(long timestamp) {
        paidTimestamp = timestamp;
        payJson = (String) PreferenceUtils.getPreference(this,
                "xTheme_pref",
                "user_json_pay" + AccountManager.getInstance().getProfile().accountOpenId,
                "");
        String trialJson = (String) PreferenceUtils.getPreference(this,
                "xTheme_pref",
                "user_json_trial" + AccountManager.getInstance().getProfile().accountOpenId,
                "");
        loadTask = new PaidLoadTask(this, payJson, trialJson, !isPaidList, true);
        loadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
    }

    /**
     * An empty response is ignored. Otherwise the response is parsed as trial JSON with the stored
     * payJson, and refreshAfterLoad is false, so no further purchase query starts.
     */
    @Override
    public void onOrderChecked(String jsonResponse) {
        if (TextUtils.isEmpty(jsonResponse)) {
            return;
        }
        loadTask = new PaidLoadTask(this, payJson, jsonResponse, true, false);
        loadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
    }

    /**
     * A non-empty response becomes payJson. The paid list reloads straight from it with no
     * follow-up query; the trial list instead calls checkOrder for the account.
     */
    @Override
    public void onPaymentResult(String jsonResponse) {
        if (!TextUtils.isEmpty(jsonResponse)) {
            payJson = jsonResponse;
            if (isPaidList) {
                loadTask = new PaidLoadTask(this, jsonResponse, "", false, false);
                loadTask.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
            } else {
                presenter.checkOrder(
                        AccountManager.getInstance().getProfile().accountOpenId);
            }
        }
    }

    /**
     * Back first leaves selection mode, and only outside selection mode does it finish the screen.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null && adapter.isInSelectionMode()) {
            setSelectionMode(false, null);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == IdRes.paid_back) {
            onBackPressed();
        } else if (viewId == IdRes.paid_bottom_bar) {
            // Builds the delete confirmation: the positive slot carries the cancel label and does
            // nothing, while the negative slot carries OK and deletes the adapter's cached files.
            new ThemeDialog.Builder(this)
                    .setPositiveButton(android.R.string.cancel, null)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adapter.deleteCachedFiles();
                        }
                    })
                    .setMessageRes(StringRes.delete_confirm_message).create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_paid_theme);

        // The image loader and presenter must exist before loadData, which uses the presenter and
        // builds the adapter with the loader; currentUsingPath is read before loading because the
        // parsers take it.
        requestManager = new ImageLoader(Glide.with(this));
        presenter = new PaymentPresenter(this, this);

        pathSeed = ThemePayConfig.getOrCreateAccountDir();
        userId = AppEnvironment.getDensityLevel(this);
        currentUsingPath = FileUtil.getThemeUsingFilePath(this);

        readIntentType();
        initViews();
        loadData();
    }

    /**
     * Releases the adapter, pending presenter work and the image loader; a task in the RUNNING
     * state is cancelled with interruption, and the popup is dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        if (presenter != null) {
            presenter.cancelPending();
        }
        if (requestManager != null) {
            requestManager.release();
        }
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        dismissPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The using marks are recomputed only when the current path differs from currentUsingPath.
        String path = FileUtil.getThemeUsingFilePath(this);
        if (!currentUsingPath.equals(path)) {
            updateUsingState(path);
        }
    }

    /**
     * The first option selects every unused theme and the second clears the selection; either one
     * closes the popup.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == IdRes.popup_first_option) {
                adapter.selectAllUnused();
            } else if (viewId == IdRes.popup_second_option) {
                adapter.clearSelection();
            }
            dismissPopup();
        }
    };

    /**
     * Passes the mode and the theme to the adapter, then swaps the title for the selection bar and
     * bottom bar, or back again; entering the mode refreshes the count at once.
     */
    public void setSelectionMode(boolean enabled, ThemeBean theme) {
        adapter.setSelectionMode(enabled, theme);
        if (enabled) {
            titleView.setVisibility(View.GONE);
            selectionBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateSelectionUi();
        } else {
            titleView.setVisibility(View.VISIBLE);
            selectionBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * For example, with 3 selected the count reads "3 " plus the suffix string, and the bottom bar
     * and its icon are enabled; with 0 selected both are disabled.
     */
    public void updateSelectionUi() {
        selectionCount.setText(adapter.getSelectedCount() + " " +
                getResources().getString(StringRes.selected_count_suffix));
        bottomBar.setEnabled(adapter.getSelectedCount() > 0);
        imageView.setEnabled(adapter.getSelectedCount() > 0);
    }
}
