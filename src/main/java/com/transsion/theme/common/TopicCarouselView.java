/*
 * Shows a horizontally scrolling, snapping banner carousel of up to four topics above four
 * navigation buttons, for either themes or wallpapers depending on the styled mode attribute.
 * setDataListener must be called first: it runs initView, which finds the child views, shows
 * cached JSON data from preferences and registers this view in ListenerHolder. Fresh lists arrive
 * through onLoadSuccess or onLoadError and pass through dispatchData and updateDisplay. From there
 * the carousel items go to the adapter and the remaining items go to the DataListener.
 * AutoScrollHandler advances the page every four seconds from currentPosition, which the scroll
 * listener keeps current. Banner exposure and button clicks are reported through
 * AnalyticsReporter, and release undoes the registrations and stops scrolling.
 */
package com.transsion.theme.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.analytics.AnalyticsReporter;
import app.json.JsonAnalysis;
import app.resources.AttrIds;
import resources.BoolRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.state.ReaderSettings;
import app.util.ConfigUtil;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.LauncherPackage;
import app.util.ThemeUtilities;
import app.weekly.TopicAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.transsion.theme.common.config.NavicBean;
import com.transsion.theme.common.customview.WrapContentLinearLayoutManager;
import com.transsion.theme.diy.DiyOnlineThemesActivity;
import com.transsion.theme.local.view.ThemeSettingsActivity;
import com.transsion.theme.local.view.WallpaperSettingActivity;
import com.transsion.theme.theme.view.ThemeRankingActivity;
import com.transsion.theme.theme.view.ThemeSortActivity;
import com.transsion.theme.wallpaper.view.WallpaperRankActivity;
import com.transsion.theme.wallpaper.view.WallpaperSortActivity;

import callback.LoadCallback;

import presenter.TopicListPresenter;
import presenter.TopicListPresenterImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import image.ImageLoader;

import app.resources.ListenerHolder;

/**
 * Acts as the presenter's LoadCallback, the click listener for its own navigation groups and a
 * ListenerHolder listener. All work happens on the thread that delivers these callbacks and the
 * handler messages.
 */
public class TopicCarouselView extends LinearLayout implements OnClickListener,
        LoadCallback, ListenerHolder.Listener {

    // 控件：轮播头部、指示器
    private RelativeLayout contentLayout;// 内容
    private View headerView; // 头部：图标、标题等
    private RecyclerView recyclerView; // 内容区域，触摸画廊效果
    private LinearLayout indicatorContainer; // 指示器区域
    // 原始数据
    private ArrayList dataList;
    /**
     * Carousel items, capped at four by dispatchData and loadCachedData; this same list object is
     * later handed to showData and so becomes displayedItems.
     */
    private ArrayList topItems = new ArrayList();
    /**
     * Theme-mode items that are not shown in the carousel; in theme mode these, not the full list,
     * are what the DataListener receives.
     */
    private ArrayList otherItems = new ArrayList();

    private TopicAdapter adapter;
    private Context context;
    private SharedPreferences preferences; // 状态保存
    private ImageLoader glideHelper;

    private int iconWidth; // topic图标宽度 应用资源
    private int iconHeight; // topic图标高度 应用资源
    private int topMargin = -1; // 头部上边距
    private HashMap<String, String> iconUrls; // topic图标url
    /**
     * Counts icon preloads that have not yet reported ready; set to the number of configured URLs
     * in loadNavConfig and decremented in the preload listener.
     */
    private int pendingIconCount; // topic图标待下载数量
    // Handler
    private AutoScrollHandler scrollHandler = new AutoScrollHandler(this);

    // 加载接口
    private TopicListPresenter loader;

    // 展示数据
    private ArrayList displayedItems; // 展示数据
    /**
     * Held weakly so this view does not keep the owning fragment alive; getDataListener returns
     * null once it is cleared or collected.
     */
    private WeakReference dataListenerRef; // 上层待数据更新
    private Fragment fragment;

    // 埋点变量：曝光数据避免重复
    private Set reportedPositions = new HashSet();
    /**
     * Written by onPageSelected and reset to 0 in updateDisplay; AutoScrollHandler reads it to
     * choose the next page.
     */
    private int currentPosition; // 当前展示位置
    /**
     * Sent with theme list requests only; wallpaper requests pass -1 instead.
     */
    private int densityLevel;
    /**
     * Read once from the styled attribute, default 0; it picks the request type, the cache key,
     * the split rule, the click targets and the analytics calls.
     */
    private int mode; // theme 0, wallpaper 1
    private String packageName; // 跳转用

    private ImageView rankingIcon;
    private ImageView categoryIcon;
    private ImageView diyIcon;
    private ImageView localIcon;
    /**
     * Read from a boolean resource; when false, updateIndicator returns before touching the dots.
     */
    private boolean showIndicator;
    /**
     * Taken from the hosting activity's intent and forwarded by startTargetActivity only when
     * non-empty.
     */
    private String comeFrom;

    /**
     * Delegates to the three-argument constructor, which already stores the context, so the second
     * assignment changes nothing.
     */
    public TopicCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public TopicCarouselView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The attribute array is recycled right after reading mode, so no other attribute can be
        // read later without obtaining it again.
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.topicCarouselView);
        mode = ta.getInt(AttrIds.topicCarouselViewMode, 0);
        ta.recycle();
        densityLevel = AppEnvironment.getDensityLevel(context);
        // The presenter receives this view as its callback, so its results come back through
        // onLoadSuccess and onLoadError.
        loader = new TopicListPresenterImpl(this,
                context, mode == 0 ? "theme" : "wallpaper");

        // comeFrom stays null when the view is inflated with a non-activity context.
        if (this.context instanceof Activity) {
            comeFrom = ((Activity) this.context).getIntent().getStringExtra("comeFrom");
        }
        // 底部小球装饰
        showIndicator = getResources().getBoolean(BoolRes.showTopicIndicator);
    }

    /**
     * Downloads an icon into Glide's cache at the configured size without showing it, so
     * loadIconInto can later draw it from the cache.
     */
    @SuppressWarnings("rawtypes")
    private void preloadIcon(String iconUrl) {
        try {
            // 预加载图标，并设置成相应尺寸
            Glide
                    .with(context)
                    .load(iconUrl)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    // 设置监听
                    .listener(new RequestListener() {
                        // 图片加载完之后的操作
                        @Override
                        public boolean onResourceReady(
                                Object resource,
                                Object model,
                                Target target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            // Glide hands an untyped resource to this raw listener, so it is cast
                            // to Drawable before it is passed on.
                            return onIconReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                Target target,
                                boolean isFirstResource) {
                            // A failed preload is only logged and leaves pendingIconCount
                            // unchanged.
                            if (DebugConfig.debugEnabled) {
                                Log.e("TopicCarouselView",
                                        "preloadConfigIcon error e = " + e);
                            }
                            return false;
                        }

                        public boolean onIconReady(Drawable resource, Object model,
                                                   Target target, DataSource dataSource,
                                                   boolean isFirstResource) {
                            // Each ready icon lowers the count, and the header icons are applied
                            // when the count reaches zero. Example: with four URLs, the fourth
                            // ready callback takes the count from 1 to 0 and calls applyIcons.
                            pendingIconCount--;
                            if (DebugConfig.debugEnabled) {
                                Log.d("TopicCarouselView",
                                        "preloadConfigIcon downloadCount = "
                                                + pendingIconCount);
                            }
                            // Using <= rather than == still fires if extra ready callbacks push
                            // the count below zero.
                            if (pendingIconCount <= 0) {
                                applyIcons();
                            }
                            return false;
                        }
                    }).preload(iconWidth, iconHeight);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("TopicCarouselView", "preloadConfigIcon error = " + e);
            }
        }
    }

    /**
     * Keeps the fresh list in dataList so a later error can fall back to it and wallpaper-mode
     * listeners receive the full list.
     */
    @Override
    public void onLoadSuccess(ArrayList list, int loaderId) {
        // dataList may also hold the list parsed from the preference cache, so this assignment
        // replaces the cached copy.
        dataList = list;
        dispatchData(list, false);
    }

    /**
     * Dispatches whatever dataList holds, which is the last successful or cached list, or null. It
     * is flagged as cached only in theme mode, so wallpaper listeners see it as fresh data.
     */
    @Override
    public void onLoadError(int field) {
        // 按模式进行分发
        dispatchData(dataList, mode == 0);
    }

    // 上层刷新
    public void refreshTopics(int topicType) {
        // theme
        if (topicType == 0) {
            // Theme requests pass densityLevel; wallpaper requests pass -1.
            loader.loadTopicList(densityLevel, "theme");
        }
        // wallpaper
        else {
            // The wallpaper request does not depend on screen density, so the density argument is
            // -1.
            loader.loadTopicList(-1, "wallpaper");
        }
    }

    // 点击埋点
    private void reportClick(int viewId) {
        // An id outside the four groups leaves the name empty, and the event is still sent with
        // that empty name.
        String clickName = "";
        if (viewId == IdRes.rankingGroup) {
            clickName = "ranking";
        } else if (viewId == IdRes.categoryGroup) {
            clickName = "category";
        } else if (viewId == IdRes.diyGroup) {
            clickName = "diy";
        } else if (viewId == IdRes.localGroup) {
            clickName = "local";
        }
        // Any mode other than 0 or 1 sends no click event.
        if (mode == 0) {
            AnalyticsReporter.instance.logThemeOptionClick(
                    clickName, null, null);
        } else if (mode == 1) {
            AnalyticsReporter.instance.logWallpaperOptionClick(
                    clickName, null);
        }
    }

    // 加载对应相关布局
    private void initView(int topicType) {
        // 图标高宽
        iconWidth = getResources().getDimensionPixelSize(DimenRes.navIconSize);
        // Both sizes come from the same square dimension; loadNavConfig may replace them with
        // server-configured values afterwards.
        iconHeight = getResources().getDimensionPixelSize(DimenRes.navIconSize);

        // 状态保存
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The adapter is built with glideHelper below, so with a null context it would receive a
        // null loader.
        if (context != null) {
            glideHelper = new ImageLoader(
                    Glide.with(context));
        }
        // 头部：图标等
        headerView = findViewById(IdRes.topicHeader);
        // 轮播部分
        contentLayout = findViewById(IdRes.topicContent);
        // The carousel and its indicator are looked up inside contentLayout, so hiding
        // contentLayout hides both.
        recyclerView = contentLayout.findViewById(IdRes.topicRecyclerView);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this.context);
        // 横向滚动
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The snap helper makes the list settle on a single page after each fling or drag, which
        // gives the carousel its paging behaviour.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // 自定义
        CarouselScrollListener scrollListener = new CarouselScrollListener(
                new CarouselScrollListener.CarouselScrollCallback() {
                    // Any drag cancels the pending auto-advance so the timer does not fight the
                    // finger. Returning to idle schedules it again from the newly selected page.
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView,
                                                     int newState) {
                        // With a single item there is nothing to rotate, so scroll state changes
                        // are ignored.
                        if (adapter
                                .getItemCount() > 1) {

                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                if (scrollHandler
                                        .hasMessages(1)) {
                                    scrollHandler
                                            .removeMessages(1);
                                }
                                // The handler's switch only acts on what 1, so this message
                                // reaches its default branch.
                                scrollHandler.sendEmptyMessage(2);
                            }
                            // 结束重新滚动
                            else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                startAutoScroll();
                            }
                        }
                    }

                    // Called with the snapped page; it keeps the dots and currentPosition in sync
                    // and records each banner's first real exposure.
                    @Override
                    public void onPageSelected(int position) {
                        // Updating currentPosition here makes the next auto-advance step from the
                        // page the user left, not the one the timer last chose.
                        currentPosition = position;
                        if (adapter.getItemCount() > 1) {
                            updateIndicator(position);
                        }
                        // 曝光控制
                        RecyclerView.ViewHolder holder = recyclerView
                                .findViewHolderForAdapterPosition(position);
                        // Exposure counts only when the holder is laid out, its view is at least
                        // partly on screen and the hosting fragment is visible.
                        if (holder != null && fragment != null) {
                            // 曝光动作
                            Rect rect = new Rect();
                            // 是否真正的显示出来
                            boolean isShow = holder.itemView
                                    .getGlobalVisibleRect(rect);
                            // && 当前的fragment正常显示
                            if (isShow
                                    && fragment.isVisible()
                                    // && 当前数据没有曝光 --》记录
                                    && !reportedPositions.contains(position)) {
                                // reportedPositions is only ever added to, so each position is
                                // reported at most once for the lifetime of this view, even if new
                                // data later fills that position.
                                reportedPositions.add(position);
                                // Guards against a snapped position beyond the current
                                // displayedItems, for example after the list shrank.
                                if (position < displayedItems
                                        .size()) {
                                    if (mode == 0) {
                                        AnalyticsReporter.instance.logThemeBannerShow(
                                                ((ReaderSettings) displayedItems
                                                        .get(position))
                                                        .getBannerId(),
                                                ((ReaderSettings) displayedItems
                                                        .get(position))
                                                        .getTopicId());
                                    } else if (mode == 1) {
                                        AnalyticsReporter.instance.logWallpaperBannerShow(
                                                ((ReaderSettings) displayedItems
                                                        .get(position))
                                                        .getBannerId(),
                                                ((ReaderSettings) displayedItems
                                                        .get(position))
                                                        .getTopicId());
                                    }
                                }
                            }
                        }
                    }
                });
        // The custom listener needs the snap helper to find which page was snapped to before it
        // calls onPageSelected.
        scrollListener.setSnapHelper(snapHelper);
        recyclerView.addOnScrollListener(scrollListener);
        // 对于recyclerview的layout事件监听
        recyclerView
                .addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    // The first banner is never selected by a scroll, so its exposure is reported
                    // on the first layout instead.
                    @Override
                    public void onLayoutChange(View v, int left,
                                               int top, int right, int bottom, int oldLeft,
                                               int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself first so the check runs only once. It
                        // expects setFragment to have been called before that first layout,
                        // because fragment is read without a null check.
                        recyclerView
                                .removeOnLayoutChangeListener(this);
                        // 曝光动作：
                        if (fragment.isVisible()
                                && displayedItems != null
                                && !displayedItems.isEmpty()
                                && !reportedPositions.contains(0)) {
                            // Marking position 0 here stops onPageSelected from reporting the
                            // first banner a second time when the carousel wraps back to it.
                            reportedPositions.add(0);
                            if (!displayedItems.isEmpty()) {
                                if (mode == 0) {
                                    AnalyticsReporter.instance.logThemeBannerShow(((ReaderSettings) displayedItems.get(0))
                                                    .getBannerId(),
                                            ((ReaderSettings) displayedItems.get(0)).getTopicId());
                                } else if (mode == 1) {
                                    AnalyticsReporter.instance.logWallpaperBannerShow(
                                            ((ReaderSettings) displayedItems.get(0))
                                                    .getBannerId(),
                                            ((ReaderSettings) displayedItems.get(0)).getTopicId());
                                }
                            }
                        }
                    }
                });
        // 底部点初始化
        indicatorContainer = (LinearLayout) contentLayout
                .findViewById(IdRes.topicIndicator);
        // 四个大模块
        final View rankingGroup = findViewById(IdRes.rankingGroup);
        // These groups are looked up on the whole view, not inside contentLayout, so they stay
        // visible when the carousel is hidden.
        final View categoryGroup = findViewById(IdRes.categoryGroup);
        final View diyGroup = findViewById(IdRes.diyGroup);
        final View localGroup = findViewById(IdRes.localGroup);
        rankingIcon = findViewById(IdRes.rankingIcon);
        categoryIcon = findViewById(IdRes.categoryIcon);
        diyIcon = findViewById(IdRes.diyIcon);
        localIcon = findViewById(IdRes.localIcon);
        // The DIY group is hidden here; its click branch in onClick is unreachable while it stays
        // gone.
        diyGroup.setVisibility(GONE);
        // Runs after the icon views are found, because the icon preloads it starts end in
        // applyIcons, which writes into those views.
        loadNavConfig();
        // 数据加载后马上绑定控制
        rankingGroup.setOnClickListener(this);
        // Clicks are bound here rather than in the constructor because the child views are only
        // looked up in initView.
        categoryGroup.setOnClickListener(this);
        diyGroup.setOnClickListener(this);
        localGroup.setOnClickListener(this);

        // 加载显示页，设置模式
        adapter = new TopicAdapter(context, glideHelper);
        // topicType is the mode passed in by setDataListener, so the adapter and the cache key
        // always match this view's mode.
        adapter.setTopicType(topicType);
        // The adapter must exist before loadCachedData, which calls showData and notifies it.
        recyclerView.setAdapter(adapter);
        // 1. 加载已缓存的数据
        loadCachedData(topicType == 0 ? "th_json_topic_data" : "wp_json_topic_data");
        // 2.加载请求转发事件分发
        if (topicType == 0) {
            // The holder slot is chosen by topicType, which setDataListener passes as mode; release
            // clears the same slot by mode.
            ListenerHolder.getInstance().setFirstListener(this);
        } else {
            // Wallpaper views take the second slot; if two views of the same mode exist, the later
            // one replaces the earlier registration.
            ListenerHolder.getInstance().setSecondListener(this);
        }
    }

    /**
     * Shows the list last saved under the given key straight away, so the carousel is filled
     * before any network result arrives.
     */
    private void loadCachedData(String dataKey) {
        String topicList = preferences.getString(
                dataKey, "");
        // An empty or missing cache leaves everything untouched and the carousel keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(topicList)) {
            dataList = JsonAnalysis.parseBannerList(topicList);
            // 数据分发的方式
            if (mode == 0) {
                if (!dataList.isEmpty()) {
                    // Items whose isCarouselStyle is true fill topItems up to four; later flagged
                    // items and all others go to otherItems. Example: six flagged items give four
                    // in topItems and two in otherItems. The lists are not cleared first, so this
                    // relies on running once.
                    for (int i = 0, size = dataList.size(); i < size; i++) {
                        // 轮播最多4个，其余归入其他数据
                        ArrayList tmp = ((ReaderSettings) dataList
                                .get(i)).isCarouselStyle() && topItems.size() < 4 ? topItems
                                : otherItems;
                        tmp.add(dataList.get(i));
                    }
                }
            }
            // 直接拿出4个大数据
            else {
                // Wallpaper mode ignores the carousel flag and takes the first four items.
                // Example: seven items give items 0 to 3, and two items give both.
                if (dataList.size() >= 4) {
                    for (int i = 0; i < 4; i++) {
                        topItems.add(dataList.get(i));
                    }
                } else {
                    topItems.addAll(dataList);
                }
            }
            // An empty topItems makes updateDisplay hide the carousel; otherwise it shows the
            // items, and the extra notify here repeats the one made in showData.
            if (topItems.isEmpty()) {
                updateDisplay(null, mode, true);
            } else {
                updateDisplay(topItems, mode, true);
                // Cached data is always passed with isCached true, so the listener can tell it
                // from a live result.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each click is reported first and then opens the page matching the clicked group for the
     * current mode.
     */
    @Override
    public void onClick(View view) {
        // 跳转xx包名
        packageName = context
                .getPackageName();
        // packageName is refreshed on every click because openTopicPage reads it to build the
        // explicit intent.
        int viewId = view.getId();
        // Reporting runs before navigation, so the event is sent even if the page fails to open.
        reportClick(viewId);
        // Theme pages open by class name inside this package; wallpaper pages open through
        // startTargetActivity.
        if (mode == 0) {
            if (viewId == IdRes.rankingGroup) {
                // 排行榜
                openTopicPage(ThemeRankingActivity.class.getName());

            } else if (viewId == IdRes.categoryGroup) {
                // 分类
                openTopicPage(ThemeSortActivity.class.getName());
            } else if (viewId == IdRes.localGroup) {
                // When jumpLauncherLocalThemes is set, the page is opened by explicit component in
                // the launcher package; otherwise the in-app activity is started.
                if (AppEnvironment.jumpLauncherLocalThemes) {
                    jumpToExternalActivity(getContext(), new ComponentName(LauncherPackage.getLauncherPackage(),
                            "com.transsion.systemtheme.local.ThemeSettingsActivity"));
                } else {
                    // Both flags are set because the view's context may not be an activity, and
                    // single-top reuses an existing settings screen.
                    Intent intent = new Intent();
                    intent.setClassName(packageName, ThemeSettingsActivity.class.getName());
                    // The extra from = 2 tells the settings screen where the request came from.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("from", 2);
                    getContext().startActivity(intent);
                }
            } else if (viewId == IdRes.diyGroup) {
                openTopicPage(DiyOnlineThemesActivity.class.getName());
            }
        } else {
            // Wallpaper mode has no DIY branch, so clicks on the DIY group do nothing here.
            if (viewId == IdRes.rankingGroup) {
                // 排行榜
                startTargetActivity(getContext(), WallpaperRankActivity.class);
            } else if (viewId == IdRes.categoryGroup) {
                startTargetActivity(getContext(), WallpaperSortActivity.class);
            } else if (viewId == IdRes.localGroup) {
                if (AppEnvironment.jumpLauncherLocalThemes) {
                    jumpToExternalActivity(getContext(), new ComponentName(LauncherPackage.getLauncherPackage(),
                            "com.transsion.systemtheme.local.WallpaperSettingActivity"));
                } else {
                    startTargetActivity(getContext(), WallpaperSettingActivity.class);
                }
            }
        }
    }

    /**
     * Returns null both before setDataListener and after release, and every caller checks for
     * that.
     */
    private DataListener getDataListener() {
        // 上层fragment
        return dataListenerRef != null ? (DataListener) dataListenerRef.get()
                : null;
    }

    /**
     * When the context is an activity, the page is started for a result with request code 1012,
     * which goes back to that activity. Otherwise it is a plain start.
     */
    public void startTargetActivity(Context context, Class target) {
        Intent intent = new Intent(context, target);
        //from classname
        if (!TextUtils.isEmpty(comeFrom)) {
            intent.putExtra("comeFrom", comeFrom);
        }
        // Both flags are always added, whatever the target class.
        intent.putExtra("copy_wp", true);
        intent.putExtra("internal_jump", true);
        // startActivityForResult needs an Activity, so other contexts fall back to startActivity
        // and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1012);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Depends on packageName, which onClick sets before any call here.
     */
    private void openTopicPage(String className) {
        ThemeUtilities.startActivityByClassName(
                getContext(), packageName, className);
    }

    /*
     *   加载数据
     */
    // 需要区分模式
    private void dispatchData(List list, boolean isCachedData) {
        // Both lists are cleared first so a new result fully replaces the previous split.
        topItems.clear();
        otherItems.clear();
        // A null or empty list ends in the last branch with topItems empty, which hides the
        // carousel and still tells the listener.
        if (list != null && !list.isEmpty()) {
            // In theme mode, flagged items fill the carousel and the rest go to otherItems.
            if (mode == 0) {
                for (Object o : list) {
                    ReaderSettings bean = (ReaderSettings) o;
                    // Example: flags T, F, T, T, T, T give topItems the items at 0, 2, 3 and 4,
                    // and otherItems the item at 1. The item at 5 is skipped, not moved.
                    ArrayList tmp = bean.isCarouselStyle() ? topItems : otherItems;
                    // Flagged items beyond the fourth are dropped here, while loadCachedData moves
                    // them to otherItems, so the two paths can split the same list differently.
                    if (tmp == topItems && tmp.size() >= 4) {
                        continue;
                    }
                    tmp.add(bean);
                }
                if (topItems.isEmpty()) {
                    updateDisplay(null, mode, isCachedData);
                } else {
                    updateDisplay(topItems, mode, isCachedData);
                }
            } else {
                if (list.size() >= 4) {
                    // subList is a view backed by the caller's list; its items are copied into
                    // topItems at once by addAll.
                    list = list.subList(0, 4);
                }
                topItems.addAll(list);
                if (topItems.isEmpty()) {
                    updateDisplay(null, mode, isCachedData);
                } else {
                    updateDisplay(topItems, mode, isCachedData);
                }
            }
        } else {
            // topItems was cleared above, so this always takes the hide path in updateDisplay.
            updateDisplay(topItems, mode, isCachedData);
        }
    }

    /**
     * Shows or hides the carousel and always ends by passing the non-carousel data to the
     * listener. Theme mode passes otherItems and wallpaper mode passes the whole dataList.
     */
    private void updateDisplay(ArrayList list, int mode,
                               boolean isCached) {
        // The listener is read once at the start, so one call uses the same listener throughout.
        DataListener listener = getDataListener();
        // Empty data hides the carousel area and stops auto-scrolling so no messages run against
        // an empty adapter.
        if (list == null || list.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            stopAutoScroll();
            if (listener != null) {
                listener.onTopicDataChanged(this.mode == 0 ? otherItems : dataList, isCached);
            }
        } else {
            // Before initView has run there is no list to fill, so only the listener is told and
            // the carousel is left untouched.
            if (recyclerView == null) {
                if (listener != null) {
                    listener.onTopicDataChanged(this.mode == 0 ? otherItems : dataList, isCached);
                }
                return;
            }
            // The new list replaces the adapter's items before any scrolling, so positions below
            // refer to the new data.
            showData(list);
            // Each new list starts from the first page, both for the timer and for the dots.
            currentPosition = 0;
            // Scrolls back to the first page and restarts the four-second timer from there.
            recyclerView.smoothScrollToPosition(0);
            startAutoScroll();
            updateIndicator(currentPosition);
            if (listener != null) {
                listener.onTopicDataChanged(this.mode == 0 ? otherItems : dataList, isCached);
            }
        }
    }

    /**
     * displayedItems keeps the same reference as the adapter's list, so the exposure code reads
     * the items on screen.
     */
    private void showData(ArrayList list) {
        displayedItems = list;
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        contentLayout.setVisibility(View.VISIBLE);
    }

    // 更新底部指示器
    private void updateIndicator(int position) {

        // The indicator is built only when it is shown, and it mirrors the adapter's item count.
        if (!showIndicator) {
            return;
        }
        // The count is read from the adapter, not from displayedItems, so it matches what the
        // RecyclerView is showing.
        int count = adapter.getItemCount();
        if (indicatorContainer == null) {
            return;
        }
        // Hidden first and shown again below only when there is more than one page.
        indicatorContainer
                .setVisibility(View.GONE);
        // Zero or one page needs no dots, and the old dots are removed so a later list rebuilds
        // them.
        if (count <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            // 移除所有已加入children view
            indicatorContainer.removeAllViews();
            return;
        }
        indicatorContainer.setVisibility(View.VISIBLE);
        final int childCount = indicatorContainer
                .getChildCount();
        // A different count means the dots no longer match the pages, so they are rebuilt from
        // scratch. Example: 4 dots with 3 items are cleared and 3 new ones are added.
        if (childCount > 0 && childCount != count) {
            indicatorContainer.removeAllViews();
        }
        final int curChildCount = indicatorContainer
                .getChildCount();
        View childView;
        // On a fresh build, one dot per item is created and only the dot at position is selected.
        // Example: count 3 and position 1 give normal, selected, normal.
        if (curChildCount == 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The same margin goes on both sides of every dot, so the spacing between dots is
            // twice this dimension.
            layoutParams.leftMargin = layoutParams.rightMargin = context
                    .getResources()
                    .getDimensionPixelOffset(DimenRes.indicatorMargin);
            for (int index = 0; index < count; index++) {
                childView = new ImageView(context);
                ((ImageView) childView)
                        .setImageDrawable(getResources()
                                .getDrawable(
                                        position == index ? DrawableIds.indicatorSelected
                                                : DrawableIds.indicatorNormal));
                indicatorContainer.addView(childView,
                        layoutParams);
            }
        } else {
            // With the count unchanged, the existing dots are reused and only their drawables are
            // swapped.
            for (int index = 0; index < curChildCount; index++) {
                childView = indicatorContainer.getChildAt(index);
                if (childView instanceof ImageView) {
                    ((ImageView) childView)
                            .setImageDrawable(getResources()
                                    .getDrawable(
                                            position == index ? DrawableIds.indicatorSelected
                                                    : DrawableIds.indicatorNormal));
                }
            }
        }
    }

    /**
     * Sizes the view to the configured icon size and draws the URL into it; the resource id is
     * used both as the placeholder and on error.
     */
    private void loadIconInto(String iconUrl, int resId,
                              ImageView imageView) {
        // Assumes the icon's parent is a LinearLayout; a different parent would fail this cast and
        // be caught in applyIcons.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
                .getLayoutParams();
        layoutParams.width = iconWidth;
        layoutParams.height = iconHeight;
        imageView.setLayoutParams(layoutParams);
        // The override uses the same size as preloadIcon, which lets Glide serve the cached data
        // it preloaded.
        Glide
                .with(context)
                .load(iconUrl)
                .placeholder(resId)
                .priority(Priority.HIGH)
                // 图标的宽度需要调制
                .override(iconWidth, iconHeight)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(resId)
                .centerCrop().into(imageView);
    }

    /*
     *   handler相关
     */
    public void startAutoScroll() {
        // Once release has cleared scrollHandler, starting the carousel again does nothing.
        if (scrollHandler == null) {
            return;
        }
        // Only one delayed message of what 1 is kept: any pending one is removed before a new one
        // is posted, so repeated calls do not speed up the rotation.
        if (adapter.getItemCount() > 1) {
            if (scrollHandler.hasMessages(1)) {
                scrollHandler.removeMessages(1);
            }
            // 跳转事件发送
            scrollHandler.sendEmptyMessageDelayed(1,
                    AutoScrollHandler.SCROLL_DELAY_TIME);
        }
    }

    /**
     * Removes every pending message, including the what 2 sent during drags.
     */
    public void stopAutoScroll() {
        if (scrollHandler != null) {
            scrollHandler
                    .removeCallbacksAndMessages(null);
        }
    }

    // 初始化图标以及宽度
    private void loadNavConfig() {
        // Without a config the icons and sizes from resources stay, and topMargin stays -1, which
        // applyIcons reads as leaving the header alone.
        NavicBean navicBean = ConfigUtil.getNavicConfig();
        if (navicBean != null) {
            // 各自取值适当
            if (navicBean.getW() > 0 && navicBean.getH() > 0) {
                // Width and height are replaced together and only when both are positive, so a
                // half-set config keeps the resource size.
                iconWidth = ThemeUtilities.dpToPx(context,
                        navicBean.getW());
                iconHeight = ThemeUtilities.dpToPx(context,
                        navicBean.getH());
            }
            // A top of 0 is allowed and sets a zero margin; only a negative value leaves the
            // header margin unchanged.
            if (navicBean.getTop() >= 0) {
                topMargin = ThemeUtilities.dpToPx(context,
                        navicBean.getTop());
            }
            // Custom icons are used only when all four URLs are non-empty; otherwise none of them
            // are preloaded.
            if (!TextUtils.isEmpty(navicBean.getIc1())
                    && !TextUtils.isEmpty(navicBean.getIc2())
                    && !TextUtils.isEmpty(navicBean.getIc3())
                    && !TextUtils.isEmpty(navicBean.getIc4())) {
                // The keys match the names used by reportClick and are looked up again by
                // applyIcons.
                iconUrls = new HashMap<String, String>();
                iconUrls.put("ranking", navicBean.getIc1());
                iconUrls.put("category", navicBean.getIc2());
                iconUrls.put("diy", navicBean.getIc3());
                iconUrls.put("local", navicBean.getIc4());
                if (iconUrls != null && iconUrls.size() > 0) {
                    // The count is set before any preload starts, so a ready callback can never
                    // see it at zero too early.
                    pendingIconCount = iconUrls.size();
                    Iterator<Map.Entry<String, String>> iterator = iconUrls
                            .entrySet().iterator();
                    Map.Entry<String, String> entry;
                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        preloadIcon(entry.getValue());
                    }
                }
            }
        }
    }

    // 应用头部边距和配置图标
    private void applyIcons() {
        // topMargin stays -1 unless the config supplied a top value of zero or more.
        if (topMargin >= 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView
                    .getLayoutParams();
            layoutParams.topMargin = topMargin;
            headerView.setLayoutParams(layoutParams);
        }
        // Any failure, such as a missing URL or an unexpected parent layout, is caught and logged,
        // so the icons loaded before it stay in place.
        try {
            loadIconInto(iconUrls.get("ranking"),
                    DrawableIds.defaultRankingIcon, rankingIcon);
            loadIconInto(iconUrls.get("category"),
                    DrawableIds.defaultCategoryIcon, categoryIcon);
            // The DIY icon is loaded only while its view is visible.
            if (diyIcon.getVisibility() == View.VISIBLE) {
                loadIconInto(iconUrls.get("diy"),
                        DrawableIds.defaultDiyIcon, diyIcon);
            }
            loadIconInto(iconUrls.get("local"),
                    DrawableIds.defaultLocalIcon, localIcon);
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("TopicCarouselView",
                        "preloadConfigIcon error = " + e);
            }
        }
    }

    // 释放资源
    public void release() {
        // Clears the ListenerHolder slot chosen by mode, the same slot initView filled through
        // topicType.
        if (mode == 0) {
            ListenerHolder.getInstance().clearFirst();
        } else {
            ListenerHolder.getInstance().clearSecond();
        }
        // scrollHandler is nulled after its queue is emptied, so startAutoScroll and
        // stopAutoScroll do nothing afterwards.
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
            // The view is not usable for auto-scroll after this; no path recreates the handler.
            scrollHandler = null;
        }
        // Clearing the weak reference means updateDisplay finds no listener even if a late result
        // arrives.
        if (dataListenerRef != null) {
            dataListenerRef.clear();
            dataListenerRef = null;
        }
        // The request is cancelled before the presenter is released, and loader is then null.
        if (loader != null) {
            loader.cancelTopicListRequest();
            loader.release();
            loader = null;
        }
        // The adapter itself is kept; only its topic items are cleared.
        if (adapter != null) {
            adapter.clearTopics();
        }
    }

    /**
     * Static, with a weak reference to the view, so queued messages do not keep a detached view
     * alive.
     */
    private static class AutoScrollHandler extends
            Handler {

        /**
         * The delay in milliseconds between automatic page changes.
         */
        final static int SCROLL_DELAY_TIME = 4000;

        /**
         * Raw WeakReference; handleMessage casts its referent back to TopicCarouselView.
         */
        WeakReference viewRef;

        AutoScrollHandler(TopicCarouselView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A collected view or a view without its RecyclerView ends the message with no
            // rescheduling, which stops the loop.
            if (viewRef == null
                    || viewRef.get() == null) {
                return;
            }
            TopicCarouselView view = (TopicCarouselView) viewRef
                    .get();
            RecyclerView recyclerview = view.recyclerView;
            if (recyclerview == null) {
                return;
            }
            // Only what 1 is handled; every other message is ignored.
            switch (msg.what) {
                case 1:
                    // Advances one page from the last selected position and wraps to the start.
                    // Example: with count 4 and currentPosition 3, the next item is 4, which is
                    // past 3, so it becomes 0.
                    int count = view.adapter.getItemCount();
                    int currentItem = view.currentPosition;
                    currentItem++;
                    // An empty adapter makes count - 1 equal -1, so currentItem resets to 0.
                    if (currentItem > count - 1) {
                        currentItem = 0;
                    }
                    // 滚动到下一个位置
                    recyclerview.smoothScrollToPosition(currentItem);
                    // Each handled message posts the next one, so the rotation continues until
                    // stopAutoScroll, release or a drag removes the pending message.
                    if (this.hasMessages(1)) {
                        removeMessages(1);
                    }
                    this.sendEmptyMessageDelayed(1,
                            SCROLL_DELAY_TIME);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Starts an activity in another package by explicit component. Start failures, such as a
     * missing activity or no permission, are caught and logged so the click does not crash the
     * view.
     */
    private void jumpToExternalActivity(Context context, ComponentName componentName) {
        if (componentName == null) {
            Log.e("TopicCarouselView", "jumpToExternalActivity: componentName is null, return");
            return;
        }
        // The intent gets no task flags, so a non-activity context here relies on the catch block
        // if the start is refused.
        try {
            Intent intent = new Intent();
            intent.putExtra("internal_jump", true);
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("TopicCarouselView", "jumpToExternalActivity: e = " + e);
        }
    }

    /**
     * Must be called once before the view is used: it stores the listener and runs initView, which
     * finds the child views and shows cached data.
     */
    public void setDataListener(DataListener listener) {
        dataListenerRef = new WeakReference(listener);
        // initView receives mode as its topicType, which keeps the adapter, cache key and
        // ListenerHolder slot consistent with this view's mode.
        initView(mode);
    }

    /**
     * The fragment is used only to check isVisible before reporting banner exposure.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Implemented by the host to receive the items the carousel does not show, with a flag that
     * tells cached data from a live result.
     */
    public static interface DataListener {
        void onTopicDataChanged(ArrayList list, boolean isCached);
    }
}
