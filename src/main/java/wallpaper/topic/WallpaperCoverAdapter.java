/*
 * Shows a grid of wallpaper cover thumbnails and opens a detail screen when one is tapped. setData
 * copies the given models into allWallpapers and derives a parallel beans list with one
 * WallpaperBean per model, so the same index picks the same wallpaper in both. Binding reads the
 * models for thumbnails and uses a cover size worked out once in the constructor. A tap reads
 * beans, fills the shared MessageEvent and posts it as a sticky EventBus event before starting the
 * detail activity.
 */
package wallpaper.topic;

import app.analytics.AnalyticsReporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.util.AppEnvironment;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.apps.ThemeUtils;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;
import com.transsion.theme.wallpaper.model.WallpaperModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import image.ImageLoader;

public class WallpaperCoverAdapter extends BaseThemeAdapter {

    /**
     * Models in display order; getItemCount and binding read this list, and beans mirrors it index
     * for index.
     */
    private ArrayList allWallpapers = new ArrayList<WallpaperModel>();
    private ArrayList beans = new ArrayList<WallpaperBean>();
    private ImageLoader imageLoader;
    private int coverWidth;
    private int coverHeight;

    /**
     * One event object is reused by every tap; each click overwrites its position, list and local
     * flag before posting it again.
     */
    private MessageEvent event = new MessageEvent();

    public WallpaperCoverAdapter(Context context, ImageLoader loader, int gridNum) {
        super(context);
        // Splits the width left after the outer and per-column spacing evenly among gridNum
        // columns, using integer division. For example, width 1080, spacingLarge 16, spacingSmall
        // 4 and gridNum 3 give (1080 - 32 - 24) / 3 = 341.
        coverWidth = (screenWidth - spacingLarge * 2 - spacingSmall * gridNum * 2) / gridNum;
        int defaultItemWidth = getDimenPixelSize(DimenRes.itemWidth);
        int defaultItemHeight = getDimenPixelSize(DimenRes.itemHeight);
        // Keeps the default item's aspect ratio, multiplying before dividing so integer division
        // loses less; a 100 by 200 default with width 341 gives height 682.
        coverHeight = coverWidth *defaultItemHeight/defaultItemWidth;
        imageLoader = loader;
    }

    /**
     * Clears both lists together so their indexes stay aligned.
     */
    public void clearData() {
        allWallpapers.clear();
        beans.clear();
    }

    public WallpaperModel getWallpaper(int position) {
        return (WallpaperModel)(allWallpapers.get(position));
    }

    /**
     * Rebuilds beans from scratch; a null or empty input leaves beans empty, which makes later
     * taps return without opening anything.
     */
    public void buildBeans(ArrayList data) {
        if (!beans.isEmpty()) {
            beans.clear();
        }
        if (data == null || data.isEmpty()){
            return;
        }
        for (WallpaperModel model : (ArrayList<WallpaperModel>)data) {
            WallpaperBean bean = new WallpaperBean();
            bean.setId(model.getWallpaperId());
            bean.setWpUrl(model.getWallpaperUrl());
            bean.setThumbnailUrl(model.getWpThumbnailUrl());
            bean.setWpMd5(model.getWallpaperMd5());
            bean.setAuthor(model.getAuthor());
            List<String> tags = model.getWallpaperTag();
            // Only the first tag is carried over; a null or empty tag list leaves the bean's tag
            // unset.
            if (tags != null && !tags.isEmpty()) {
                bean.setTag(tags.get(0));
            }
            if (!TextUtils.isEmpty(model.getWallpaperSort()) ) {
                bean.setType(model.getWallpaperSort());
            }
            beans.add(bean);
        }
    }

    /**
     * data must be non-null because addAll is called on it; beans is then rebuilt from the stored
     * copy, so both lists have the same length.
     */
    public void setData(ArrayList data) {
        if (!allWallpapers.isEmpty()) {
            allWallpapers.clear();
        }
        allWallpapers.addAll(data);
        buildBeans(allWallpapers);
    }

    @Override
    public int getItemCount() {
        return allWallpapers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CoverHolder h = (CoverHolder) holder;
        // Sizes are set on every bind because holders are recycled across positions.
        h.cover.setCoverHeight(coverHeight);
        h.cover.setCoverWidth(coverWidth);
        imageLoader.load(getWallpaper(position).getWpThumbnailUrl(), h.cover.getmCoverImageView(), getWallpaper(position).getBgColor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.item_cover_view, parent, false);
        return new CoverHolder(view);
    }

    private class CoverHolder extends RecyclerView.ViewHolder {

        public ThemeCoverView cover;

        public CoverHolder(View itemView) {
            super(itemView);
            cover = (ThemeCoverView)itemView.findViewById(IdRes.coverView);
            cover.setCoverHeight(coverHeight);
            cover.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, so the index reflects the row's
                    // current place and also indexes beans.
                    int pos = getLayoutPosition();
                    WallpaperModel model = getWallpaper(pos);
                    AnalyticsReporter.INSTANCE.logTopicClick(model.getWallpaperId(), "wallpaper", null);
                    Intent toWallpaperDetailsActivity = new Intent();
                    // comeFrom comes from the hosting activity's launch intent and stays empty for
                    // a non-Activity context; when online, a null or empty value selects
                    // WallpaperDetailsActivity, anything else the scroll detail screen.
                    String comeFrom = "";
                    if(context instanceof Activity) {
                        comeFrom =  ((Activity) context).getIntent().getStringExtra("comeFrom");
                    }
                    boolean connected = AppEnvironment.isNetworkConnected(context);
                    if(connected) {
                        if (beans.isEmpty()) {
                            return;
                        }
                        toWallpaperDetailsActivity.setClass(context,
                                TextUtils.isEmpty(comeFrom) ? WallpaperDetailsActivity.class : WallpaperScrollDetailActivity.class);
                        event.setPosition(pos);
                        event.setList(beans);
                        event.setLocalWp(false);
                    } else {
                        boolean hasCached = ThemeUtils.isWallpaperCached(model.getWallpaperId());
                        if(hasCached) {
                            if (beans.isEmpty()) {
                                return;
                            }
                            toWallpaperDetailsActivity.setClass(context, WallpaperScrollDetailActivity.class);
                            ArrayList<WallpaperBean> local = new ArrayList<>();
                            local.add((WallpaperBean) beans.get(pos));
                            event.setLocalWp(true);
                            event.setList(local);
                            event.setPosition(0);
                        } else {
                            ToastUtils.showToastDuration(StringRes.net_noconnected);
                            return;
                        }
                    }
                    if(!TextUtils.isEmpty(comeFrom)) {
                        event.setComeFrom(comeFrom);
                    }
                    event.setParentName("WpTopic");
                    // postSticky keeps this event available to subscribers that register later, so
                    // it is posted before the activity starts.
                    EventBus.getDefault().postSticky(event);
                    // With an Activity context the screen is started for a result with request
                    // code 1012; otherwise a plain start is used.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(toWallpaperDetailsActivity, 1012);
                    } else {
                        context.startActivity(toWallpaperDetailsActivity);
                    }
                }
            });
        }
    }
}
