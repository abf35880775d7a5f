/*
 * Fills a grid of wallpaper covers from one of three sources: JSON in the intent, which ends setup
 * with no request; the cached reply in the default preferences; and TopicDetailPresenter's reply,
 * which arrives in onDataLoaded and goes to the same adapter after the cache. The progress bar is
 * turned on only when no cache exists, and every data or error callback turns it off. While alive
 * the activity is on the EventBus, so a closed wallpaper detail can scroll the grid, and it
 * forwards a wallpaper picked for a DIY caller.
 */
package com.transsion.theme.wallpaper.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.theme.wallpaper.model.WallpaperModel;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseActivity;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.server.ThemeDataParser;
import app.util.AppEnvironment;
import callback.ThemeDataListener;
import event.TopicScrollEvent;
import image.ImageLoader;
import presenter.TopicDetailPresenter;
import presenter.TopicDetailPresenterImpl;
import wallpaper.topic.WallpaperCoverAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The wallpapers of one topic, in a grid of covers that open the wallpaper detail. The topic comes
 * by id (topicName, topicUrl, topicId, moduleCode) and is loaded from the theme server, the last
 * reply cached under the topic name; a weekly row hands its wallpapers in as JSON instead
 * (wallpaperListData). The wallpaper counterpart of ThemeTopicDetailActivity.
 */
public class WallpaperTopicDetailActivity extends BaseActivity
        implements ThemeDataListener, View.OnClickListener {

    private static final String TAG = "WpTopicDetail";

    private TextView titleView;
    private TextView subtitleView;
    private ImageView coverImage;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private WallpaperCoverAdapter adapter;
    private ImageLoader imageLoader;
    private TopicDetailPresenter presenter;

    private String topicName;
    private int topicId;
    /**
     * Sent with topicId to analytics on every resume.
     */
    private String moduleCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.topicDetailActivity);
        presenter = new TopicDetailPresenterImpl(this, this, "wallpaper");
        imageLoader = new ImageLoader(Glide.with(this));
        // Paired with the unregister in onDestroy; between them, TopicScrollEvent posts reach
        // Event on the main thread.
        EventBus.getDefault().register(this);

        findViewById(IdRes.backButton).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(IdRes.progressBar);
        titleView = (TextView) findViewById(IdRes.topicTitle);
        subtitleView = (TextView) findViewById(IdRes.topicDescription);
        coverImage = (ImageView) findViewById(IdRes.topicCover);
        recyclerView = (RecyclerView) findViewById(IdRes.topicList);

        Intent intent = getIntent();
        topicName = intent.getStringExtra("topicName");
        topicId = intent.getIntExtra("topicId", 0);
        moduleCode = intent.getStringExtra("moduleCode");
        titleView.setText(topicName);
        imageLoader.load(intent.getStringExtra("topicUrl"), coverImage);

        String listJson = intent.getStringExtra("wallpaperListData");
        if (!TextUtils.isEmpty(listJson)) {
            // A weekly row's wallpapers: shown as given, nothing to load.
            ArrayList<WallpaperModel> list = new Gson().fromJson(listJson,
                    new TypeToken<ArrayList<WallpaperModel>>() {}.getType());
            // Span count 2 and no description, since the JSON carries neither; the return skips
            // the cache and the presenter, and onDataLoaded hides the progress bar.
            onDataLoaded(list, null, 2);
            return;
        }
        // The cached reply is keyed by the topic name; ThemeDataParser gives its list, description
        // and span count.
        String savedData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(topicName, "");
        if (TextUtils.isEmpty(savedData)) {
            // The spinner is turned on only with nothing cached; a cached list stays in view while
            // the server is asked.
            setLoading(true);
        } else {
            ThemeDataParser parser = new ThemeDataParser();
            ArrayList list = parser.parseWpTopicDetail(savedData);
            onDataLoaded(list, parser.getDescription(), parser.getSpanCount());
        }
        // The request goes out even with a cached list, and its answer reaches onDataLoaded over
        // it; offline, the spinner is hidden and a cached list, if any, is all that shows.
        if (AppEnvironment.isNetworkConnected(this)) {
            presenter.loadTopicDetail(topicName, AppEnvironment.getDensityLevel(this), topicId);
        } else {
            setLoading(false);
        }
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (IdRes.backButton == v.getId()) {
            finish();
        }
    }

    @Override
    public void onDataLoaded(ArrayList list, String description, int spanCount) {
        // The grid's column count is the topic's; the adapter is made once, with the first one.
        if (adapter == null) {
            // Example: a first call with spanCount 3 builds a three-column grid; a later call with
            // 2, such as the server reply after the cache, keeps three columns and only swaps the
            // items.
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
            adapter = new WallpaperCoverAdapter(this, imageLoader, spanCount);
            recyclerView.setAdapter(adapter);
        }
        // A null description, as on the weekly JSON path, leaves the subtitle empty.
        subtitleView.setText(description);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        setLoading(false);
    }

    @Override
    public void onDataLoadError(String name, int resolution, int topicId, int mode) {
        Log.d(TAG, "onDataLoadError: name = " + name + ", id = " + topicId + ", mode = " + mode);
        // Errors only log and hide the spinner; a list shown from the cache stays.
        setLoading(false);
    }

    @Override
    public void onLoadError(int errorCode) {
        Log.d(TAG, "onLoadError: error = " + errorCode);
        setLoading(false);
    }

    /**
     * A wallpaper detail opened from here closed on another wallpaper: scroll to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(TopicScrollEvent event) {
        recyclerView.scrollToPosition(event.getPosition());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A wallpaper picked for a DIY caller goes back to it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1012) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a return from a wallpaper detail logs the topic again.
        AnalyticsReporter.instance.logTopicShow(topicId, moduleCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (imageLoader != null) {
            imageLoader.release();
        }
        if (presenter != null) {
            presenter.cancelTopicDetailRequest();
            presenter.release();
        }
    }
}
