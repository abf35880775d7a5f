/*
 * Shows one theme topic: a header with cover image, title and description over a grid of theme
 * covers. The topic's name, id and cover URL come from intent extras, or from the query of a data
 * uri when one is present. Any string stored in the default shared preferences under the topic
 * name is parsed and shown at once, and a fresh request then goes to the presenter when the
 * network is up. The presenter answers through the ThemeDataListener callbacks, and onDataLoaded
 * diffs the new list against the old one. An EventBus "themeDown" string redraws the grid, and
 * onDestroy cancels the request and releases the loader, adapter and bus registration.
 */
package com.transsion.theme.theme.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.weekly.ThemeCoverAdapter;
import app.analytics.AnalyticsReporter;
import app.recycler2.BaseActivity;
import image.ImageLoader;
import callback.ThemeDataListener;
import app.apps.ThemeInfo;
import presenter.TopicDetailPresenter;
import presenter.TopicDetailPresenterImpl;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.server.ThemeDataParser;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ThemeDataListener to receive the presenter's results and errors, and OnClickListener
 * for the back button only.
 */
public class ThemeTopicDetailActivity extends BaseActivity
        implements ThemeDataListener, View.OnClickListener {

    private static final String TAG = "ThTopicDetail";

    private ImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;
    private View backButton;
    private LinearLayout headerLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * The list shown in the grid, cast to ThemeInfo when diffing. onDataLoaded refills this same
     * instance in place, so a copy taken beforehand serves as the old list.
     */
    private ArrayList items = new ArrayList<>();
    private ThemeCoverAdapter adapter;
    private ImageLoader imageLoader;

    private String topicName;
    private String subtitle;
    private int topicId;
    /**
     * Starts at 3 and is replaced by the parsed or server column count, but it only matters when
     * the adapter is first built, because setupRecyclerView returns early afterwards.
     */
    private int spanCount = 3;
    private String moduleCode = null;
    private TopicDetailPresenter presenter;
    /**
     * Stays 0 when the platform dimension is not found, which leaves the header without top
     * padding.
     */
    private int statusBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.topicDetailActivity);

        // Created before any request is made; its results come back through the listener methods
        // below.
        presenter = new TopicDetailPresenterImpl(this, this, "theme");

        ThemeUtilities.applyCutoutInsets(this);

        // Enable edge-to-edge display so header background fills status bar area
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility()
                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Passing 0 with the light-status-bar mask clears that flag, so status bar icons use their
        // light form over the header.
        getWindow().getInsetsController().setSystemBarsAppearance(
                0, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

        // getIdentifier returns 0 when no dimension of that name exists, hence the positive check.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        headerLayout = (LinearLayout) findViewById(IdRes.headerLayout);
        // The window now lays out under the status bar, so this padding pushes the header content
        // below it while its background still fills that area.
        headerLayout.setPadding(0, statusBarHeight, 0, 0);

        // Paired with unregister in onDestroy; events arrive in onMessageEvent.
        EventBus.getDefault().register(this);
        // Must exist before loadTopicFromIntent, which uses it to load the cover.
        imageLoader = new ImageLoader(Glide.with(this));

        backButton = findViewById(IdRes.backButton);
        backButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(IdRes.progressBar);
        titleView = (TextView) findViewById(IdRes.topicTitle);
        subtitleView = (TextView) findViewById(IdRes.topicDescription);
        coverImage = (ImageView) findViewById(IdRes.topicCover);

        // Runs after coverImage and imageLoader are set up, and before the preference read below,
        // which keys on topicName.
        loadTopicFromIntent();

        recyclerView = (RecyclerView) findViewById(IdRes.topicList);
        applyNavigationBarMargin(recyclerView);

        ThemeUtilities.applyCutoutInsets(this);

        String savedData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(topicName, "");
        // No stored string means nothing to show yet, so the spinner stays until a callback hides
        // it.
        if (TextUtils.isEmpty(savedData)) {
            setLoading(true);
        } else {
            // The stored string gives the items, description and span count, so the grid can be
            // built and filled before any network reply.
            ThemeDataParser parser = new ThemeDataParser();
            items = parser.parseTopicDetail(savedData);
            subtitle = parser.getDescription();
            spanCount = parser.getSpanCount();
            setupRecyclerView();
            refreshViews();
        }

        if (AppEnvironment.isNetworkConnected(this)) {
            requestTopicData();
        } else {
            // Offline with no stored data, the spinner is hidden and the grid stays empty.
            setLoading(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (IdRes.backButton == v.getId()) {
            finish();
        }
    }

    /**
     * Extras are read first; a data uri then overrides them. For a query such as
     * topicId=12&topicName=a&topicUrl=b, topicId becomes 12 and the cover comes from b. A uri
     * missing any of the three calls finish().
     */
    private void loadTopicFromIntent() {
        Intent intent = getIntent();
        topicName = intent.getStringExtra("topicName");
        String coverUrl = intent.getStringExtra("topicUrl");
        // Defaults to 0 when the extra is absent.
        topicId = intent.getIntExtra("topicId", 0);
        moduleCode = intent.getStringExtra("moduleCode");

        Uri uri = intent.getData();
        if (uri != null) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "uri.getQuery() =" + uri.getQuery());
            }
            String id = uri.getQueryParameter("topicId");
            String name = uri.getQueryParameter("topicName");
            String url = uri.getQueryParameter("topicUrl");
            if (id == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                finish();
            } else {
                coverUrl = url;
                try {
                    topicId = Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    // finish() only schedules the close, so the method carries on, sets topicName
                    // and still loads the cover.
                    finish();
                }
                topicName = name;
            }
        }

        imageLoader.load(coverUrl, coverImage);
    }

    private void requestTopicData() {
        int density = AppEnvironment.getDensityLevel(this);
        // The screen density level is sent with the name and id; no result is returned here, since
        // replies arrive via onDataLoaded or the error callbacks.
        presenter.loadTopicDetail(topicName, density, topicId);
    }

    private void setupRecyclerView() {
        // The grid is built only once, so a later column count from the server does not change an
        // existing layout.
        if (adapter != null) {
            return;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // vertical orientation
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeCoverAdapter(this, imageLoader, spanCount);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used on the stored-data path; the network path updates views through updateDetailList
     * instead.
     */
    private void refreshViews() {
        titleView.setText(topicName);
        subtitleView.setText(subtitle);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void applyNavigationBarMargin(RecyclerView rv) {
        // The cast requires the list's parent to be a LinearLayout. The bottom margin is the
        // navigation bar height when isNavBarHidden reports true, otherwise 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rv.getLayoutParams();
        layoutParams.bottomMargin = ThemeUtilities.isNavBarHidden(this)
                ? ThemeUtilities.getNavigationBarHeight(getResources())
                : 0;
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Computes the changes between the two lists with DiffUtil and sends them to the adapter, so
     * only changed cells redraw. A null list is logged and skipped with no view update.
     */
    private void updateDetailList(final ArrayList newList, final ArrayList oldList) {
        if (oldList == null || newList == null) {
            Log.e(TAG, "updateTopicThemeDetailData: newList or oldList is null");
            return;
        }

        DiffUtil.Callback callback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            // compares by image URL, falling back to the resource id
            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                ThemeInfo oldItem = (ThemeInfo) oldList.get(oldPos);
                ThemeInfo newItem = (ThemeInfo) newList.get(newPos);
                String oldUrl = oldItem.getImageUrl();
                String newUrl = newItem.getImageUrl();
                return !TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(newUrl)
                        ? oldUrl.equals(newUrl)
                        : oldItem.getResourceId() == newItem.getResourceId();
            }

            // compares by resource id
            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                ThemeInfo oldItem = (ThemeInfo) oldList.get(oldPos);
                ThemeInfo newItem = (ThemeInfo) newList.get(newPos);
                return oldItem.getResourceId() == newItem.getResourceId();
            }
        };

        // calculateDiff runs on the calling thread.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        titleView.setText(topicName);
        subtitleView.setText(subtitle);
        // The adapter gets the new items before dispatching, so the insert, remove and change
        // notifications describe data it already holds.
        adapter.setItems(items);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Delivered on the main thread; only the exact string "themeDown" triggers a full redraw, and
     * it is ignored until the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (!TextUtils.isEmpty(event) && event.equals("themeDown") && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Errors only hide the spinner; whatever list is already shown stays.
     */
    @Override
    public void onLoadError(int flag) {
        Log.d(TAG, "onLoadedError: error = " + flag);
        setLoading(false);
    }

    @Override
    public void onDataLoadError(String name, int resolution, int topicId, int errorCode) {
        Log.d(TAG, "onDataLoadedError: name = " + name
                + ", resolution = " + resolution
                + ", id = " + topicId
                + ", errorCode = " + errorCode);
        setLoading(false);
    }

    @Override
    public void onDataLoaded(ArrayList list, String description, int columns) {
        // setupRecyclerView must run before updateDetailList, which uses the adapter. The copy of
        // items is taken before clearing because items is the same instance that gets refilled;
        // with 4 stored items and 6 new ones, the diff compares those 4 against the 6.
        spanCount = columns;
        setupRecyclerView();
        subtitle = description;
        ArrayList oldList = new ArrayList(items);
        subtitle = description;
        items.clear();
        items.addAll(list);
        updateDetailList(items, oldList);
        setLoading(false);
    }

    /**
     * Cancelling the request keeps presenter callbacks from touching views after teardown; the bus
     * is unregistered last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.release();
        }
        if (adapter != null) {
            adapter.clearItems();
        }
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage = null;
        }
        if (presenter != null) {
            presenter.cancelTopicDetailRequest();
            presenter.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including returns from other screens.
        AnalyticsReporter.instance.logTopicShow(topicId, moduleCode);
    }
}
