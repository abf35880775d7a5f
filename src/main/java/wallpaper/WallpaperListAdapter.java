/*
 * Feeds a staggered-grid RecyclerView of wallpaper covers, with an optional header view at
 * position 0 that spans every column. When a header is set, positions shift by one, and
 * toDataIndex maps them back to indexes into resources, which drives the count, covers and
 * heights. A separate wallpaperList of WallpaperBean, filled by addWallpapers, is what a tap sends
 * to the detail screen through a sticky EventBus event. Both lists are read with the same index.
 * While paused, taps are reported but open nothing.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;
import app.apps.ThemeUtils;
import image.ImageLoader;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.recycler2.ToastUtils;
import app.analytics.AnalyticsReporter;
import org.greenrobot.eventbus.EventBus;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.net.ResourceListBean;
import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallpaperListAdapter extends RecyclerView.Adapter {
    /**
     * Cast from the constructor's Context, so the adapter must be built with an Activity.
     */
    private Activity activity;
    private boolean paused;
    /**
     * Detail-screen list, read with the same data index as resources; addWallpapers appends to it
     * and clearWallpapers empties it.
     */
    private ArrayList wallpaperList = new ArrayList();
    /**
     * The same event object is reused and reposted for every tap.
     */
    private MessageEvent messageEvent = new MessageEvent();

    private Intent detailIntent;
    private ImageLoader imageLoader;
    private View headerView;
    private List resources;
    /**
     * Pixel heights reused in a cycle of 30, so the list needs at least 30 entries.
     */
    private ArrayList itemHeights;

    public WallpaperListAdapter(Context context, ImageLoader imageLoader, List resources, ArrayList itemHeights) {
        this.activity = (Activity) context;
        this.imageLoader = imageLoader;
        this.resources = resources;
        this.itemHeights = itemHeights;
    }

    /**
     * Takes a data index, not an adapter position; an out-of-range index such as -1 for the header
     * gives null.
     */
    public ResourceListBean getItem(int dataIndex) {
        if (dataIndex < 0 || dataIndex >= this.resources.size()) {
            return null;
        }
        return (ResourceListBean) this.resources.get(dataIndex);
    }

    /**
     * Appends one WallpaperBean for each non-null bean; null entries are skipped, so nothing is
     * added for them. Only the first tag is kept, and tag and type are set only when they are
     * non-empty.
     */
    public void addWallpapers(List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ResourceListBean resourceListBean = (ResourceListBean) it.next();
            if (resourceListBean != null) {
                WallpaperBean wallpaperBean = new WallpaperBean();
                wallpaperBean.setId(resourceListBean.getId());
                wallpaperBean.setWpUrl(resourceListBean.getCoverImgPath());
                wallpaperBean.setThumbnailUrl(resourceListBean.getThumbnailPath());
                wallpaperBean.setWpMd5(resourceListBean.getMd5());
                wallpaperBean.setAuthor(resourceListBean.getAuthor());
                String tag = (resourceListBean.getTag() == null || resourceListBean.getTag().isEmpty()) ? "" : resourceListBean.getTag().get(0);
                if (!TextUtils.isEmpty(tag)) {
                    wallpaperBean.setTag(tag);
                }
                if (!TextUtils.isEmpty(resourceListBean.getType())) {
                    wallpaperBean.setType(resourceListBean.getType());
                }
                this.wallpaperList.add(wallpaperBean);
            }
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    private int toDataIndex(int position) {
        // With a header, position 3 maps to data index 2, and the header's position 0 maps to -1.
        return this.headerView != null ? position - 1 : position;
    }

    private int getItemHeight(int dataIndex) {
        // Data index 47 uses entry 17.
        return (Integer)this.itemHeights.get(dataIndex % 30);
    }

    private void applyFullSpan(RecyclerView.ViewHolder holder, int position) {
        // Only the header at position 0 is made full-span; cover items keep one column.
        if (position != 0 || this.headerView == null) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        params.setFullSpan(true);
    }

    /**
     * A null bean leaves the view as last bound. Otherwise it sets the downloaded marker from the
     * local cache, sets the new marker from the formatted publish time, and loads the thumbnail
     * with the bean's background colour.
     */
    private void bindCover(ThemeCoverView coverView, ResourceListBean resourceListBean, int widthSpec, int heightSpec) {
        if (resourceListBean == null) {
            return;
        }
        if (ThemeUtils.isWallpaperCached(resourceListBean.getId())) {
            coverView.setDownloadInfoEnable(true);
        } else {
            coverView.setDownloadInfoEnable(false);
        }
        if (AppEnvironment.isNewResource(ThemeUtilities.formatPublishTime(resourceListBean.getPublishTime()))) {
            coverView.setNewResource(true);
        } else {
            coverView.setNewResource(false);
        }
        ImageView coverImageView = coverView.getmCoverImageView();
        this.imageLoader.load(resourceListBean.getThumbnailPath(), coverImageView, resourceListBean.getBgColor());
    }

    private boolean hasStaggeredParams(RecyclerView.ViewHolder holder) {
        return holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams;
    }

    /**
     * Online, it sends the whole wallpaperList with the tapped index, and it picks the scroll
     * detail screen only when the launching intent carried comeFrom. Offline, only a cached
     * wallpaper opens, as a one-item list at position 0; otherwise a no-network toast is shown and
     * nothing starts. The result returns under request code 1012.
     */
    private void openDetail(int dataPosition) {
        int productId;
        if (this.getItem(dataPosition) == null) {
            return;
        }
        ResourceListBean resourceListBean = this.getItem(dataPosition);
        if (resourceListBean == null) {
            return;
        }

        productId = resourceListBean.getId();
        if (this.detailIntent == null) {
            this.detailIntent = new Intent();
        }
        boolean cached = ThemeUtils.isWallpaperCached(productId);
        boolean netConnected;
        String comeFrom = this.activity.getIntent().getStringExtra("comeFrom");
        if ((netConnected = AppEnvironment.isNetworkConnected(this.activity))) {
            Class clz = TextUtils.isEmpty(comeFrom) ? WallpaperDetailsActivity.class : WallpaperScrollDetailActivity.class;
            this.detailIntent.setClass(this.activity, clz);
            this.messageEvent.setLocalWp(false);
            this.messageEvent.setPosition(dataPosition);
            this.messageEvent.setList(this.wallpaperList);
        } else if (cached) {
            // Offline: only the locally available wallpaper can be shown
            this.detailIntent.setClass(this.activity, WallpaperScrollDetailActivity.class);
            ArrayList arrayList = new ArrayList();
            arrayList.add(this.wallpaperList.get(dataPosition));
            this.messageEvent.setLocalWp(true);
            this.messageEvent.setList(arrayList);
            this.messageEvent.setPosition(0);
        } else {
            ToastUtils.showToastDuration(StringRes.noNetworkToast);
            return;
        }
        this.messageEvent.setParentName("WpAllFg");
        if (!TextUtils.isEmpty(comeFrom)) {
            this.messageEvent.setComeFrom(comeFrom);
        }
        // Sticky, so the detail Activity can still read the event after it starts.
        EventBus.getDefault().postSticky(this.messageEvent);
        this.activity.startActivityForResult(this.detailIntent, 1012);
    }

    public void clearWallpapers() {
        this.wallpaperList.clear();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Turns on centre crop and sends cover taps to the adapter.
     */
    class CoverViewHolder extends RecyclerView.ViewHolder {

        private ThemeCoverView coverView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ThemeCoverView) itemView.findViewById(IdRes.themeCoverView);
            this.coverView.setImageCentreCrop(true);
            this.coverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (DebugConfig.debugEnabled) {
                        Log.d("WallpaperAllListAdapter",
                                "isPaused()=" + WallpaperListAdapter.this.isPaused());
                    }
                    AnalyticsReporter analyticsReporter = AnalyticsReporter.instance;
                    Integer productId = null;
                    // The layout position is converted to a data index; productId stays null when
                    // that index is out of range.
                    if (WallpaperListAdapter.this.getItem(toDataIndex(getLayoutPosition())) != null) {
                        productId = WallpaperListAdapter.this.getItem(toDataIndex(getLayoutPosition())).getId();
                    }
                    analyticsReporter.logWallpaperOptionClick("source", productId);
                    if (!WallpaperListAdapter.this.isPaused()) {
                        int dataIndex = toDataIndex(getLayoutPosition());
                        openDetail(dataIndex);
                    }
                }
            });
        }

        public static ThemeCoverView getCoverView(CoverViewHolder holder) {
            return holder.coverView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header and 2 a cover; the create and bind methods branch on these
        // values.
        if (position == 0 && this.headerView != null) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // For example, 20 resources plus a header gives 21 items.
        return this.resources.size() + (this.headerView != null ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view arrives ready-made, so it has nothing to bind.
        if (this.getItemViewType(position) == 1) {
            return;
        }

        int dataIndex = toDataIndex(position);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        lp.height = this.getItemHeight(dataIndex);
        holder.itemView.setLayoutParams(lp);
        // The cast holds because every non-header position gets a CoverViewHolder from
        // onCreateViewHolder.
        bindCover(CoverViewHolder.getCoverView((CoverViewHolder) holder), getItem(dataIndex),
                Integer.MIN_VALUE, lp.height);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 without a header falls back to a cover item.
        if (viewType == 1 && this.headerView != null) {
            viewHolder = new HeaderViewHolder(this.headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.wallpaperListItem, parent, false);
            viewHolder = new CoverViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (hasStaggeredParams(holder)) {
            applyFullSpan(holder, holder.getLayoutPosition());
        }
    }

}
