/*
 * Grid of theme cover cards built on BaseListAdapter, holding ThemeInfo items. Each bind sets the
 * cover height, the title, the image with the item's own placeholder, and a download mark from the
 * cache check. A click reports a topic click and opens the online theme detail screen.
 */
package app.weekly;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeInfo;
import app.apps.ThemeUtils;
import image.ImageLoader;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.util.ThemeUtilities;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;

public class ThemeCoverAdapter extends BaseListAdapter {
    private int itemWidth;
    private int itemHeight;

    public ThemeCoverAdapter(Context context, ImageLoader imageLoader, int spanCount) {
        super(context, imageLoader);
        // Two side gaps plus two gaps per column are taken off the screen width. For screenWidth
        // 1080, spacingSmall 16 and spanCount 2: (1080 - 32 - 64) / 2 = 492.
        this.itemWidth = (this.screenWidth - (this.spacingSmall * 2) - ((this.spacingSmall * spanCount) * 2)) / spanCount;
        // Two columns use a 155:110 landscape ratio, so 492 * 110 / 155 = 349. Any other span
        // count uses a 16:9 portrait ratio.
        this.itemHeight = spanCount == 2 ? (this.itemWidth * 110) / 155 : (this.itemWidth * 16) / 9;
    }

    @Override
    protected int countItems() {
        return this.items.size();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        CoverViewHolder coverHolder = (CoverViewHolder) holder;
        ThemeInfo item = getItem(position);
        coverHolder.coverView.setCoverHeight(this.itemHeight);
        coverHolder.coverView.setmTitle(item.getTitle());
        this.imageLoader.load(item.getImageUrl(), coverHolder.coverView.getmCoverImageView(), item.getPlaceholderRes());
        // A resource uuid equal to the text "null" counts as absent. The lookup then falls back to
        // the title and resource id.
        if (!TextUtils.isEmpty(item.getResourceUuid()) && !item.getResourceUuid().equals("null")) {
            coverHolder.coverView.setDownloadInfoEnable(ThemeUtils.isXthCached(item.getResourceUuid()));
        } else {
            coverHolder.coverView.setDownloadInfoEnable(ThemeUtils.isXthCachedForId(item.getTitle(), item.getResourceId()));
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        return new CoverViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.themeCoverItem, parent, false));
    }

    /**
     * Casts the raw list entry; an index outside the list throws.
     */
    public ThemeInfo getItem(int position) {
        return (ThemeInfo) this.items.get(position);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clearItems() {
        this.items.clear();
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        public ThemeCoverView coverView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ThemeCoverView) itemView.findViewById(IdRes.themeCoverView);
            this.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position must still match the list for the clicked item to be the
                    // one shown.
                    ThemeInfo themeItem = ThemeCoverAdapter.this.getItem(CoverViewHolder.this.getLayoutPosition());
                    // The category name is preferred for reporting, and the category is used when
                    // the name is empty.
                    String category = TextUtils.isEmpty(themeItem.getCategoryName()) ? themeItem.getCategory() : themeItem.getCategoryName();
                    AnalyticsReporter.instance.logTopicClick(themeItem.getResourceId(), themeItem.getModuleCode(), category);
                    // isPaid is passed to the detail launcher along with the resource id.
                    ThemeUtilities.startResourceDetailActivity(ThemeCoverAdapter.this.context, ThemeOnlineDetailActivity.class, themeItem.getResourceId(), themeItem.isPaid());
                }
            });
        }
    }
}
