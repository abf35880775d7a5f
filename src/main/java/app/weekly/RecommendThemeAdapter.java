/*
 * Shows recommended themes as cards with header rows between them. Each ThemeInfo's status picks
 * its row: status 1 is a plain header, status 2 is a "similar" header with a top margin, and any
 * other status is a theme card. setItems records the index of the first status-2 item as
 * similarPosition. Clicks on cards past that index are reported as "similar" and the rest as
 * "recom". Depending on the diy flag, a click opens either the DIY or the regular online detail
 * screen. Cards show a title, a price or free label, a corner mark when the theme is cached, and a
 * cover loaded through the ImageLoader.
 */
package app.weekly;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeInfo;
import app.apps.ThemeUtils;
import image.ImageLoader;
import app.recycler2.BaseThemeAdapter;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.google.android.material.imageview.ShapeableImageView;
import com.transsion.theme.common.customview.RoundCornerImageView;
import com.transsion.theme.theme.view.DiyThemeOnlineDetails;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;

import java.util.ArrayList;

public class RecommendThemeAdapter extends BaseThemeAdapter {
    private int itemWidth;
    private int itemHeight;
    private boolean diy;
    private String placeholderText;
    private int highlightColor;
    private int normalColor;
    private int headerPosition = 0;
    /**
     * Index of the first status-2 item, used to tell similar clicks from recommended ones. It is
     * Integer.MAX_VALUE when there is no such item, so no position exceeds it.
     */
    private int similarPosition = Integer.MAX_VALUE;
    private int headerMarginTop;
    private ImageLoader imageLoader;
    private ArrayList items = new ArrayList();

    public RecommendThemeAdapter(Context context, boolean diy, int spanCount, ImageLoader imageLoader) {
        super(context);
        this.diy = diy;
        // Uses screen width and spacings inherited from the base adapter; spanCount must be
        // positive. For screenWidth 1080, spacingMini 8, spacingSmall 16 and spanCount 3: (1080 -
        // 24 - 32) / 3 = 341, and the height is 341 * 16 / 9 = 606 after integer division.
        this.itemWidth = (this.screenWidth - (this.spacingMini * spanCount) - (this.spacingSmall * 2)) / spanCount;
        this.itemHeight = (this.itemWidth * 16) / 9;
        this.placeholderText = this.resources.getString(StringRes.freeLabel);
        this.highlightColor = this.resources.getColor(ColorRes.priceHighlight);
        this.normalColor = this.resources.getColor(ColorRes.priceNormal);
        this.headerMarginTop = this.resources.getDimensionPixelSize(DimenRes.headerMarginTop);
        this.imageLoader = imageLoader;
    }

    /**
     * The source must not be null, since addAll is called on it. similarPosition is reset before
     * the scan, which keeps only the first status-2 index. A list without one therefore reports
     * every click as recom.
     */
    public void setItems(ArrayList source) {
        this.items.clear();
        this.items.addAll(source);
        this.similarPosition = Integer.MAX_VALUE;
        for (int i = 0; i < this.items.size(); i++) {
            if (((ThemeInfo) this.items.get(i)).getStatus() == 2) {
                this.similarPosition = i;
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Status 1 maps to view type 1, status 2 to view type 3, and any other status to card type
        // 2.
        if (((ThemeInfo) this.items.get(position)).getStatus() == 1) {
            return 1;
        }
        if (((ThemeInfo) this.items.get(position)).getStatus() == 2) {
            return 3;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeInfo item = (ThemeInfo) this.items.get(position);
        if (getItemViewType(position) == 1) {
            ((HeaderViewHolder) holder).getTitleView((HeaderViewHolder) holder).setText(item.getTitle());
            // similarPosition is found in setItems and stays Integer.MAX_VALUE without a type-3
            // header. Click reporting compares item positions against it.
            this.headerPosition = position;
        } else if (getItemViewType(position) == 3) {
            ((HeaderViewHolder) holder).getTitleView((HeaderViewHolder) holder).setText(item.getTitle());
            // RecyclerView pools holders by view type, so the margin set here stays on type-3
            // holders and never reaches type-1 headers.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.topMargin = this.headerMarginTop;
            holder.itemView.setLayoutParams(params);
            // This overwrites the value from setItems with the bound position. With more than one
            // status-2 item, the last one bound wins, which changes how later card clicks are
            // classified.
            this.similarPosition = position;
        } else {
            ThemeItemViewHolder themeHolder = (ThemeItemViewHolder) holder;
            themeHolder.getTitleView((ThemeItemViewHolder) holder).setText(item.getTitle());
            // Both branches set text and color, so a recycled holder never keeps the paid styling
            // on a free theme or the reverse.
            if (item.isPaid()) {
                themeHolder.getSubtitleView((ThemeItemViewHolder) holder).setText(ThemeUtils.buildPriceSpannable(item, this.highlightColor, this.normalColor));
                themeHolder.getSubtitleView((ThemeItemViewHolder) holder).setTextColor(this.highlightColor);
            } else {
                themeHolder.getSubtitleView((ThemeItemViewHolder) holder).setText(this.placeholderText);
                themeHolder.getSubtitleView((ThemeItemViewHolder) holder).setTextColor(this.normalColor);
            }
            // The corner mark follows the cache check for this title and resource id, and is set
            // both ways for recycled holders.
            if (ThemeUtils.isXthCachedForId(item.getTitle(), item.getResourceId())) {
                themeHolder.getCornerView((ThemeItemViewHolder) holder).setVisibility(View.VISIBLE);
            } else {
                themeHolder.getCornerView((ThemeItemViewHolder) holder).setVisibility(View.GONE);
            }
            // The cover's parent must be a RelativeLayout for this cast. Only the height is
            // forced; the width comes from the layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) themeHolder.getCoverView((ThemeItemViewHolder) holder).getLayoutParams();
            params.height = this.itemHeight;
            this.imageLoader.load(item.getImageUrl(), themeHolder.getCoverView((ThemeItemViewHolder) holder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 and type 3 headers share the header layout and holder; only the bind step
        // differs.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.headerItem, parent, false);
            return new HeaderViewHolder(itemView);
        }
        if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.headerItem, parent, false);
            return new HeaderViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.recommendItem, parent, false);
        return new ThemeItemViewHolder(itemView);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(IdRes.headerTitle);
        }

        TextView getTitleView(HeaderViewHolder holder) {
            return holder.titleView;
        }
    }

    class ThemeItemViewHolder extends RecyclerView.ViewHolder {
        private ShapeableImageView coverView;
        private RoundCornerImageView cornerView;
        private TextView titleView;
        private TextView subtitleView;

        public ThemeItemViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ShapeableImageView) itemView.findViewById(IdRes.itemCover);
            this.cornerView = (RoundCornerImageView) itemView.findViewById(IdRes.itemCornerMark);
            this.titleView = (TextView) itemView.findViewById(IdRes.itemTitle);
            this.subtitleView = (TextView) itemView.findViewById(IdRes.itemSubtitle);
            this.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position indexes items directly, so it must match the list as
                    // currently laid out.
                    int position = ThemeItemViewHolder.this.getLayoutPosition();
                    ThemeInfo item = (ThemeInfo) RecommendThemeAdapter.getItems(RecommendThemeAdapter.this).get(position);
                    if (RecommendThemeAdapter.isDiy(RecommendThemeAdapter.this)) {
                        Intent intent = new Intent(RecommendThemeAdapter.this.context, DiyThemeOnlineDetails.class);
                        intent.putExtra("preScreen", "pre_detail_recommend");
                        intent.putExtra("resourceId", item.getResourceId());
                        RecommendThemeAdapter.this.context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(RecommendThemeAdapter.this.context, ThemeOnlineDetailActivity.class);
                        intent.putExtra("preScreen", "pre_detail_recommend");
                        intent.putExtra("resourceId", item.getResourceId());
                        RecommendThemeAdapter.this.context.startActivity(intent);
                    }
                    // The comparison is strict. With similarPosition 4, a card at position 5 is
                    // reported as "similar" and a card at position 3 as "recom". With
                    // Integer.MAX_VALUE, every click is "recom".
                    if (position > RecommendThemeAdapter.getSimilarPosition(RecommendThemeAdapter.this)) {
                        // Tags are joined with commas, and null is sent when there are none.
                        AnalyticsReporter.instance.logDetailClick("similar", null, "theme", item.getResourceId(), item.getTags() == null || item.getTags().isEmpty() ? null : String.join(",", item.getTags()), item.getCategoryName());
                    } else {
                        AnalyticsReporter.instance.logDetailClick("recom", null, "theme", item.getResourceId(), item.getTags() == null || item.getTags().isEmpty() ? null : String.join(",", item.getTags()), item.getCategoryName());
                    }
                }
            });
        }

        RoundCornerImageView getCornerView(ThemeItemViewHolder holder) {
            return holder.cornerView;
        }

        ShapeableImageView getCoverView(ThemeItemViewHolder holder) {
            return holder.coverView;
        }

        TextView getTitleView(ThemeItemViewHolder holder) {
            return holder.titleView;
        }

        TextView getSubtitleView(ThemeItemViewHolder holder) {
            return holder.subtitleView;
        }
    }

    /**
     * Package-level accessors used by the holder's click listener.
     */
    static int getSimilarPosition(RecommendThemeAdapter adapter) {
        return adapter.similarPosition;
    }

    static boolean isDiy(RecommendThemeAdapter adapter) {
        return adapter.diy;
    }

    static ArrayList getItems(RecommendThemeAdapter adapter) {
        return adapter.items;
    }
}
