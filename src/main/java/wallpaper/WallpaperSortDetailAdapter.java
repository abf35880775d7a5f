/*
 * Backs a wallpaper list in a ranking or category detail screen, sizing each cover so that three
 * fit across the screen. setWallpapers fills the displayed WallpaperModel items and animates
 * changes with a diff. addWallpapers separately builds WallpaperBean copies that are handed to the
 * detail screen. A tap logs an analytics event chosen by setSource, setRankType and setSortName,
 * then posts a sticky MessageEvent and starts a detail activity; while offline, only cached
 * wallpapers can be opened.
 */
package wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeUtils;
import org.greenrobot.eventbus.EventBus;
import image.ImageLoader;
import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.AppEnvironment;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;
import com.transsion.theme.wallpaper.model.WallpaperModel;
import com.transsion.theme.wallpaper.view.WallpaperSortDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 壁纸排行/分类详情适配器
 */
public class WallpaperSortDetailAdapter extends BaseThemeAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * 封面视图高度
     */
    private int mCoverHeight;
    /**
     * Items shown by the adapter; every entry is cast to WallpaperModel when read, so only models
     * belong here.
     */
    private ArrayList mWallpaperList = new ArrayList<>();
    /**
     * 分类名称
     */
    private String sortName;
    private ImageLoader imageLoader;
    private MessageEvent messageEvent;
    private Intent intent;
    private String comeFrom;
    /**
     * 来源（如排行、分类详情）
     */
    private String sourceName;
    /**
     * 排行类型
     */
    private int rankType;
    /**
     * WallpaperBean copies built by addWallpapers; the online click path sends this whole list
     * with the tapped adapter position, so its order is expected to match mWallpaperList.
     */
    private ArrayList beanList = new ArrayList<>();

    public WallpaperSortDetailAdapter(Activity activity, ImageLoader imageLoader, String comeFrom) {
        super(activity);
        this.inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        // 计算封面视图高度
        int width = (screenWidth - 3 * spacingMini - 2 * spacingMedium) / 3;
        int coverItemWidth = getDimenPixelSize(DimenRes.coverItemWidth);
        int coverItemHeight = getDimenPixelSize(DimenRes.coverItemHeight);
        // Keeps the cover dimension's aspect ratio, and multiplying before dividing avoids losing
        // precision; for example, 341 * 600 / 300 = 682 for a cover dimension 300 wide and 600
        // high.
        mCoverHeight = width * coverItemHeight / coverItemWidth;
        this.activity = activity;
        this.comeFrom = comeFrom;
    }

    /**
     * Appends a WallpaperBean for each WallpaperModel in wallpapers, emptying the list first when
     * isClear is true; it changes only beanList and sends no notification, so the displayed items
     * still come from setWallpapers.
     */
    public void addWallpapers(ArrayList wallpapers,boolean isClear){


        if(isClear){
            beanList.clear();
        }
        for (Object wallpaper : wallpapers) {
            WallpaperBean bean = new WallpaperBean();
            bean.setId(((WallpaperModel) wallpaper).getWallpaperId());
            bean.setWpUrl(((WallpaperModel)wallpaper).getWallpaperUrl());
            bean.setThumbnailUrl(((WallpaperModel)wallpaper).getWpThumbnailUrl());
            bean.setWpMd5(((WallpaperModel)wallpaper).getWallpaperMd5());
            bean.setAuthor(((WallpaperModel)wallpaper).getAuthor());
            if (((WallpaperModel)wallpaper).getWallpaperTag() != null && !((WallpaperModel)wallpaper).getWallpaperTag().isEmpty()){
                // Only the first tag is kept; a null or empty tag list leaves the bean's tag
                // unset.
                bean.setTag(((WallpaperModel)wallpaper).getWallpaperTag().get(0));
            }
            if (!TextUtils.isEmpty(((WallpaperModel)wallpaper).getWallpaperSort()))
            {
                bean.setType(((WallpaperModel)wallpaper).getWallpaperSort());
            }
            beanList.add(bean);
        }
    }

    /**
     * 设置分类名称
     */
    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    /**
     * 设置来源（如排行、分类详情）
     */
    public void setSource(String source) {
        this.sourceName = source;
    }

    /**
     * 设置数据
     */
    public void setWallpapers(ArrayList list) {

        // A null list is ignored and leaves the current items in place.
        if (list == null || mWallpaperList == null) {
            Log.d("WallpaperSortDetailAdapter", "setList: list or mWallpaperList is null, return");
            return;
        }
        // The callback reads mWallpaperList itself, so the diff must be calculated before the
        // clear below, or every old item would look removed.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new WallpaperDiffCallback(mWallpaperList, list));
        mWallpaperList.clear();
        if (!list.isEmpty()) {
            mWallpaperList.addAll(list);
        }
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * 设置排行类型
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an id follows the slot rather than the
        // wallpaper.
        return position;
    }

    @Override
    public int getItemCount() {
        return mWallpaperList != null ? mWallpaperList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WallpaperModel wallpaper = getItem(position);
        if (wallpaper == null) {
            Log.e("WallpaperSortDetailAdapter", "onBindViewHolder: wallpaper is null, position = " + position);
            return;
        }
        Log.d("WallpaperSortDetailAdapter", "onBindViewHolder: wallpaper = " + wallpaper.toString());
        WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        //是否显示缓存文本
        boolean cacheFlag = ThemeUtils.isWallpaperCached(wallpaper.getWallpaperId());
        viewHolder.coverView.setDownloadInfoEnable(cacheFlag);
        viewHolder.coverView.setCoverHeight(mCoverHeight);
        imageLoader.load(wallpaper.getWpThumbnailUrl(), viewHolder.coverView.getmCoverImageView(), wallpaper.getBgColor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(inflater.inflate(LayoutRes.wallpaperSortItem, null));
    }


    public WallpaperModel getItem(int position) {
        // Returns null for any out-of-range position; both binding and click handling check for
        // null before use.
        if (mWallpaperList == null || position < 0 || position >= mWallpaperList.size()) {
            Log.d("WallpaperSortDetailAdapter", "getItem: position = " + position);
            return null;
        }
        return (WallpaperModel) mWallpaperList.get(position);
    }

    /**
     * 壁纸item视图
     */
    private class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ThemeCoverView coverView;

        public WallpaperViewHolder(final View itemView) {
            super(itemView);
            coverView = (ThemeCoverView) itemView.findViewById(IdRes.coverView);

            coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The layout position is read at click time, so it reflects the item's current
                    // place after any diff updates; it can be -1, which getItem turns into null.
                    int realPosition = getLayoutPosition();
                    WallpaperModel wallpaper = getItem(realPosition);
                    if (wallpaper == null) {
                        Log.e("WallpaperSortDetailAdapter", "onClick: wallpaper is null, realPosition = " + realPosition);
                        return;
                    }
                    int wpId = wallpaper.getWallpaperId();
                    /** 打点 */
                    if (!TextUtils.isEmpty(sourceName)){
                        if (sourceName.equals("WallpaperRank")){
                            if (rankType == 0){
                                AnalyticsReporter.INSTANCE.logWallpaperOptionsRankTotalClick(wpId);
                            }else if (rankType == 4){
                                AnalyticsReporter.INSTANCE.logWallpaperOptionsRankWeeklyClick(wpId);
                            }
                        }else if (sourceName.equals(WallpaperSortDetailActivity.wallpaperTag)){
                            if (!TextUtils.isEmpty(sortName)){
                                AnalyticsReporter.INSTANCE.logWallpaperOptionsCategoryDetailClick(wpId,sortName);
                            }
                        }
                    }

                    // The event and the intent are created on the first click and reused for all
                    // later ones.
                    if (messageEvent == null) {
                        messageEvent = new MessageEvent();
                    }
                    if (intent == null) {
                        intent = new Intent();
                    }
                    Intent activityIntent = activity.getIntent();
                    String comeFrom = activityIntent.getStringExtra("comeFrom");
                    //判断当前网络状态
                    boolean connected = AppEnvironment.isNetworkConnected(activity);
                    // Offline, only a locally cached wallpaper can open, and it goes to the scroll
                    // detail screen as a one-item list at position 0.
                    if (!connected) {
                        //未连接网络，则判断本地是否已缓存
                        if (!ThemeUtils.isWallpaperCached(wpId)) {
                            //未缓存
                            ToastUtils.showToastDuration(StringRes.noNetwork);
                            return;
                        }
                        //本地缓存壁纸
                        intent.setClass(activity, WallpaperScrollDetailActivity.class);
                        ArrayList<WallpaperBean> list = new ArrayList<>();
                        if (realPosition >= 0 && realPosition < beanList.size()) {
                            list.add((WallpaperBean) beanList.get(realPosition));
                        } else {
                            // An out-of-range position does not stop the click; an empty list is
                            // sent instead.
                            Log.e("WallpaperSortDetailAdapter", "onClick: IndexOutOfBoundsException mBeanList, realPosition = " + realPosition);
                        }
                        messageEvent.setLocalWp(true);
                        messageEvent.setList(list);
                        messageEvent.setPosition(0);
                    } else {
                        //已连接网络
                        intent.setClass(activity, TextUtils.isEmpty(WallpaperSortDetailAdapter.this.comeFrom) ? WallpaperDetailsActivity.class : WallpaperScrollDetailActivity.class);
                        messageEvent.setLocalWp(false);
                        messageEvent.setPosition(realPosition);
                        messageEvent.setList(beanList);
                    }
                    // The check reads the launching activity's comeFrom extra, while the value
                    // stored is the one passed to the constructor.
                    if (!TextUtils.isEmpty(comeFrom)) {
                        messageEvent.setComeFrom(WallpaperSortDetailAdapter.this.comeFrom);
                    }
                    messageEvent.setParentName("WpRank");
                    // The event is posted sticky before the activity starts, so the new screen can
                    // still receive it after it registers.
                    EventBus.getDefault().postSticky(messageEvent);
                    activity.startActivityForResult(intent, 1012);
                }

            });
        }
    }

    private class WallpaperDiffCallback extends DiffUtil.Callback {
        private final List oldList;
        private final List newList;

        public WallpaperDiffCallback(List oldList, List newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Two items count as the same wallpaper when their ids match.
            return ((WallpaperModel) oldList.get(oldItemPosition)).getWallpaperId() ==
                    ((WallpaperModel) newList.get(newItemPosition)).getWallpaperId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Whether an edited item is redrawn depends on how WallpaperModel defines equals.
            return ((WallpaperModel) oldList.get(oldItemPosition)).equals(newList.get(newItemPosition));
        }
    }
}
