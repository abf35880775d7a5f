/*
 * Shows a three-column wallpaper grid in which models of type 1 render as header rows titled with
 * the latest-resources string and all others as thumbnail tiles with a marker for wallpapers
 * already cached. setData stores every model in wallpapers but builds beans only for non-header
 * models, so the two lists are indexed differently. Tapping a tile sets the opening flag, posts a
 * sticky MessageEvent through EventBus and starts a detail activity. Offline, only a cached
 * wallpaper opens, as a single local bean; otherwise a no-connection toast is shown.
 */
package wallpaper.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.util.AppEnvironment;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.apps.ThemeUtils;

import com.google.android.material.imageview.ShapeableImageView;
import com.transsion.theme.common.customview.RoundCornerImageView;
import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;
import com.transsion.theme.wallpaper.model.WallpaperModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import image.ImageLoader;

public class WallpaperGridAdapter extends BaseThemeAdapter {

    /**
     * All models, header rows included, in display order; adapter positions index this list
     * directly.
     */
    private ArrayList wallpapers = new ArrayList<>();
    /**
     * Beans for non-header models only, handed to the detail screen through the posted event.
     */
    private ArrayList beans = new ArrayList<>();
    private ImageLoader imageLoader;
    private int itemHeight;
    /**
     * Set true whenever a tap launches a detail screen; nothing in this class sets it back to
     * false.
     */
    private boolean opening;

    public WallpaperGridAdapter(Context context, ImageLoader loader) {
        super(context);
        imageLoader = loader;
        // Three columns with spacingSmall on both sides of each give six small gaps, plus
        // spacingLarge on both outer edges.
        int padding = spacingSmall * 3 * 2;
        int margin = spacingLarge * 2;
        int defaultItemWidth = getDimenPixelSize(DimenRes.itemWidth);
        int defaultItemHeight = getDimenPixelSize(DimenRes.itemHeight);
        // Column width is computed first, then scaled by the default item's height-to-width ratio.
        // With width 1080, spacingSmall 4 and spacingLarge 16: (1080 - 24 - 32) / 3 = 341, and a
        // 100 by 200 default gives 682.
        itemHeight = ((screenWidth - padding - margin) / 3) * defaultItemHeight / defaultItemWidth;
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller's changes show up in the
     * adapter.
     */
    public ArrayList getWallpapers() {
        return wallpapers;
    }

    public boolean isOpening() {
        return this.opening;
    }

    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    public void setData(ArrayList data) {
        if(!wallpapers.isEmpty()) {
            wallpapers.clear();
        }
        wallpapers.addAll(data);

        if (!beans.isEmpty()) {
            beans.clear();
        }

        for(WallpaperModel model : (ArrayList<WallpaperModel>)data) {
            // Type 1 models are header rows and get no bean.
            if(model.getWallpaperType() != 1) {
                WallpaperBean bean = new WallpaperBean();
                bean.setId(model.getWallpaperId());
                bean.setWpUrl(model.getWallpaperUrl());
                bean.setThumbnailUrl(model.getWpThumbnailUrl());
                bean.setWpMd5(model.getWallpaperMd5());
                bean.setAuthor(model.getAuthor());
                List<String> tag = model.getWallpaperTag();
                // A tag takes precedence: the sort value is stored as the type only when there is
                // no tag, so a bean never gets both.
                if(tag != null && !tag.isEmpty()) {
                    bean.setTag(tag.get(0));
                } else if(!TextUtils.isEmpty(model.getWallpaperSort())) {
                    bean.setType(model.getWallpaperSort());
                }
                beans.add(bean);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the tile type 2 when the list is empty; otherwise only a model whose type
        // is 1 maps to the header view type.
        if(wallpapers != null && !wallpapers.isEmpty()) {
            WallpaperModel model = (WallpaperModel) wallpapers.get(position);
            if(model.getWallpaperType() == 1) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WallpaperModel model = (WallpaperModel) wallpapers.get(position);
        // Header rows need no binding because their title is set once when the holder is created.
        if(getItemViewType(position) == 2) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Every tile row gets the computed height, so rows line up whatever the image size.
            layoutParams.height = itemHeight;
            holder.itemView.setLayoutParams(layoutParams);
            imageLoader.load(model.getWpThumbnailUrl(),((ItemHolder)holder).image);

            // The corner marker is set in both branches so a recycled holder does not keep the
            // previous row's state.
            if(ThemeUtils.isWallpaperCached(model.getWallpaperId())) {
                ((ItemHolder)holder).cornerImage.setVisibility(View.VISIBLE);
            } else {
                ((ItemHolder)holder).cornerImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 1 inflates the header layout; any other value gets a tile.
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.wallpaper_header_item, parent, false);
            return new HeaderHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.wallpaper_item, parent, false);
        return new ItemHolder(view);
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(IdRes.header_title);
            title.setText(context.getResources().getString(StringRes.Latest_resources));
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private ShapeableImageView image;
        private RoundCornerImageView cornerImage;

        public ItemHolder(View itemView) {
            super(itemView);
            image = (ShapeableImageView) itemView.findViewById(IdRes.iv_item_image);
            cornerImage = (RoundCornerImageView)itemView.findViewById(IdRes.iv_corner_image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // wallpapers is indexed with the full layout position, header rows included.
                    WallpaperModel wallpaper = (WallpaperModel) wallpapers.get(getLayoutPosition());
                    if(wallpaper != null) {
                        boolean hasCached = ThemeUtils.isWallpaperCached(wallpaper.getWallpaperId());
                        boolean connected = AppEnvironment.isNetworkConnected(context);
                        if(connected) {
                            setOpening(true);
                            MessageEvent event = new MessageEvent();
                            event.setList(beans);
                            // beans leave out the header row
                            event.setPosition(getLayoutPosition() - 1);
                            EventBus.getDefault().postSticky(event);
                            Intent intent = new Intent(context, WallpaperDetailsActivity.class);
                            context.startActivity(intent);

                        } else {
                            // Offline, a cached wallpaper opens alone: a fresh bean carries only
                            // its id and cached file path, at position 0, flagged local.
                            if(hasCached) {
                                setOpening(true);
                                ArrayList<WallpaperBean> local = new ArrayList<>();
                                WallpaperBean bean = new WallpaperBean();
                                bean.setPath(ThemeUtils.getWallpaperFilePath(wallpaper.getWallpaperId()));
                                bean.setId(wallpaper.getWallpaperId());
                                local.add(bean);
                                MessageEvent event = new MessageEvent();
                                event.setList(local);
                                event.setPosition(0);
                                event.setLocalWp(true);
                                Intent intent = new Intent(context, WallpaperScrollDetailActivity.class);
                                // The sticky event is posted before the activity starts so the
                                // detail screen can pick it up when it subscribes.
                                EventBus.getDefault().postSticky(event);
                                context.startActivity(intent);
                            } else {
                                // Offline and uncached: only the no-connection toast is shown, and
                                // the opening flag is left unchanged.
                                ToastUtils.showToastDuration(StringRes.net_noconnected);
                            }
                        }
                    }
                }
            });
        }
    }
}
