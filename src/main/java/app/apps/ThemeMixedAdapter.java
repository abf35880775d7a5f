/*
 * Lays out a mixed RecyclerView list and binds each row by its view type: title rows get text and
 * a more button, topic rows get a cover image, and theme rows get a full cover card like the theme
 * list's. Row sizes are computed once in the constructor from the inherited screen width, spacing
 * and the column count. Every row position passes through toDataPosition or getDataPosition before
 * reaching items, so the header offset stays the same for binding and clicks. Taps open topic or
 * theme details, and theme taps fall back to a locally stored file when offline.
 */
package app.apps;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.pay.ThemePayConfig;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;
import com.transsion.theme.theme.view.ThemeTopicDetailActivity;

import java.util.ArrayList;

import account.AccountManager;
import image.ImageLoader;

/**
 * Mixed list of an optional header, section titles, topic covers and theme covers. Each data
 * item's getViewType() is its view type, and a header shifts every data position by one.
 */
public class ThemeMixedAdapter extends BaseThemeAdapter {
    private ImageLoader imageLoader;
    /**
     * Held as passed in; elements must be AppSettings for the cast in getItemAt.
     */
    private ArrayList items;

    private String noPriceText;
    private int coverHeight;
    private int topicCoverHeight;
    private int itemWidth;
    private boolean firstBind = true;
    private View headerView;
    private int priceColor, freeColor;

    public ThemeMixedAdapter(Context context, ImageLoader imageLoader, ArrayList items, int columns) {
        super(context);
        this.imageLoader = imageLoader;
        this.items = items;
        noPriceText = resources.getString(StringRes.text_free);

        // Integer arithmetic: with screenWidth 1080, spacingLarge 32, spacingSmall 8 and 3
        // columns, itemWidth is (1080 - 64 - 48) / 3 = 322. columns must be above zero or the
        // division throws.
        itemWidth = (screenWidth - (spacingLarge * 2) - (spacingSmall * columns * 2)) / columns;
        // Multiplying before dividing keeps precision: 322 * 16 / 9 = 572, a 9:16 portrait cover.
        coverHeight = itemWidth * 16 / 9;
        // Same example: (1080 - 64) * 31 / 72 = 437 for a topic cover spanning the width inside
        // the large margins.
        topicCoverHeight = (screenWidth - spacingLarge * 2) * 31 / 72;

        priceColor = resources.getColor(ColorRes.price_color);
        freeColor = resources.getColor(ColorRes.free_color);
    }

    /**
     * Changing the header shifts every position and the item count without any notification from
     * here; the list must be refreshed for the change to show.
     */
    public void setHeaderView(View view) {
        headerView = view;
    }

    // View types: 2 header, 3 and 5 title rows, 4 topic cover, any other a theme cover
    @Override
    public int getItemViewType(int position) {
        // With a header, row 0 is type 2 and every other row uses the view type of the item one
        // index earlier.
        if (headerView != null) {
            if (position == 0) {
                return 2;
            } else {
                return getItemAt(toDataPosition(position)).getViewType();
            }
        } else {
            return getItemAt(toDataPosition(position)).getViewType();
        }
    }

    /**
     * Example with a header: row 3 maps to item 2, and row 0 maps to -1, which openItem rejects.
     */
    private int toDataPosition(int position) {
        if (headerView != null) {
            return position - 1;
        }

        return position;
    }

    /**
     * Same shift as toDataPosition, but taken from the holder's layout position rather than a
     * passed position.
     */
    private int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();

        if (headerView != null) {
            return position - 1;
        }

        return position;
    }

    @Override
    public int getItemCount() {
        if (headerView != null) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header view is shown as given and has nothing to bind.
        if (getItemViewType(position) == 2) {
            return;
        }

        // The item index comes from the holder's layout position, not from the position argument.
        int realPosition = getDataPosition(viewHolder);

        if (getItemViewType(position) == 3 ||
                getItemViewType(position) == 5) {
            TopicTitleViewHolder holder = (TopicTitleViewHolder) viewHolder;
            (holder).getTitleView().setText(getItemAt(realPosition).getTitle());
        } else if (getItemViewType(position) == 4) {
            TopicCoverViewHolder holder = (TopicCoverViewHolder) viewHolder;
            // For topic rows the cover URL is loaded here, and the same value is sent as topicUrl
            // on click.
            imageLoader.load(getItemAt(realPosition).getCoverUrl(), holder.getCoverView().getmCoverImageView());
        } else {
            ThemeCoverViewHolder holder = (ThemeCoverViewHolder) viewHolder;
            // For theme rows the ThemeInfo is carried in getTheme().
            bindCoverView(holder.getCoverView(), getItemAt(realPosition).getTheme());
        }
    }

    /**
     * Sets title, an accessible description naming the theme, price text, download info, the new
     * badge and the cover image. For paid themes download info is set only when the login check
     * answers; for free ones it is set here from a cache check.
     */
    private void bindCoverView(ThemeCoverView coverView, ThemeInfo info) {
        final int resourceId = info.getResourceId();
        final String themeName = info.getTitle();

        coverView.setmTitle(themeName);
        coverView.setContentDescription(coverView.getResources().getString(StringRes.text_cover_description, themeName));

        if (info.isPaid()) {
            if (firstBind) {
                firstBind = false;
            }
            coverView.setPrice(ThemeUtils.buildPriceSpannable(info, priceColor, freeColor));
            // Download info for paid themes depends on the login answer and on the paid file check
            // by title and id.
            AccountManager.getInstance().checkLoginState((loggedIn) -> applyDownloadInfo(coverView, themeName, resourceId, loggedIn));
        } else {
            // A literal "null" string counts the same as a missing resource uuid. Both fall back to
            // the name-and-id cache check instead of the uuid check.
            if (TextUtils.isEmpty(info.getResourceUuid()) || info.getResourceUuid().equals("null")) {
                coverView.setPrice(noPriceText);
                coverView.setDownloadInfoEnable(ThemeUtils.isXthCachedForId(themeName, resourceId));
            } else {
                coverView.setPrice(noPriceText);
                coverView.setDownloadInfoEnable(ThemeUtils.isXthCached(info.getResourceUuid()));
            }
        }

        // Both branches set the badge explicitly, so a recycled view never keeps the previous
        // theme's badge.
        if (AppEnvironment.isNewResource(info.getPublishTime())) {
            coverView.setNewResource(true);
        } else {
            coverView.setNewResource(false);
        }

        ImageView coverImage = coverView.getmCoverImageView();
        // Theme rows load imageUrl, not coverUrl, with the theme's own placeholder.
        imageLoader.load(info.getImageUrl(), coverImage, info.getPlaceholderRes());
    }

    /**
     * Logged out always hides download info; logged in shows it only if the theme file exists for
     * this title and id.
     */
    private static void applyDownloadInfo(ThemeCoverView coverView, String themeName, int resourceId,
                                          boolean loggedIn) {
        if (coverView == null) {
            return;
        }
        boolean downloadInfoEnable = loggedIn && ThemeUtils.isThemeFileExists(themeName, resourceId);
        coverView.setDownloadInfoEnable(downloadInfoEnable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A type 2 request without a header falls through to the theme cover layout.
        if (viewType == 2 && headerView != null) {
            return new HeaderViewHolder(headerView);
        } else if (viewType == 3) {
            // Types 3 and 5 use different layouts but share one holder, so both must contain the
            // title and more views by these ids.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(LayoutRes.rank_type_title_item, viewGroup, false);
            return new TopicTitleViewHolder(v);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(LayoutRes.rank_type_title_topic_list, viewGroup, false);
            return new TopicTitleViewHolder(v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(LayoutRes.rank_type_topic_item, viewGroup, false);
            return new TopicCoverViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(LayoutRes.rank_type_suggestion_item, viewGroup, false);
            return new ThemeCoverViewHolder(v);
        }
    }

    /**
     * Takes a data index, already shifted past any header.
     */
    public AppSettings getItemAt(int position) {
        return (AppSettings) items.get(position);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class TopicTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView moreButton;

        public TopicTitleViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(IdRes.rank_suggestion_title);
            moreButton = (TextView) v.findViewById(IdRes.rank_suggestion_more);
            // The more button opens the topic detail for this title row's item, passing its title,
            // cover URL and topic id.
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logged before the network check, so offline taps are counted too.
                    // getTopicId() is reported here and also sent as the topic id.
                    AnalyticsReporter.instance.logThemeOptionClick("more", getItemAt(toDataPosition(getLayoutPosition())).getTopicId(), null);
                    if (!AppEnvironment.isNetworkConnected(context)) {
                        ToastUtils.showToastDuration(StringRes.text_no_network);
                        return;
                    }
                    int position = toDataPosition(getLayoutPosition());

                    AppSettings info = getItemAt(position);

                    Intent intent = new Intent(context, ThemeTopicDetailActivity.class);
                    intent.putExtra("topicName", info.getTitle());
                    intent.putExtra("topicUrl", info.getCoverUrl());
                    intent.putExtra("topicId", info.getTopicId());

                    context.startActivity(intent);
                }
            });
        }

        public TextView getTitleView() {
            return titleView;
        }

    }

    private class TopicCoverViewHolder extends RecyclerView.ViewHolder {
        private ThemeCoverView coverView;

        public TopicCoverViewHolder(View v) {
            super(v);
            coverView = (ThemeCoverView) v.findViewById(IdRes.rank_topic_cover);
            // Height is fixed once per holder, since all topic covers share topicCoverHeight.
            coverView.setCoverHeight(topicCoverHeight);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps only show a toast; unlike the more button, nothing is logged.
                    if (!AppEnvironment.isNetworkConnected(context)) {
                        ToastUtils.showToastDuration(StringRes.text_no_network);
                        return;
                    }

                    int position = toDataPosition(getLayoutPosition());

                    AppSettings info = getItemAt(position);
                    Intent intent = new Intent(context, ThemeTopicDetailActivity.class);
                    intent.putExtra("topicName", info.getTitle());
                    intent.putExtra("topicUrl", info.getCoverUrl());
                    intent.putExtra("topicId", info.getTopicId());
                    context.startActivity(intent);
                }
            });
        }

        public ThemeCoverView getCoverView() {
            return coverView;
        }
    }

    private class ThemeCoverViewHolder extends RecyclerView.ViewHolder {
        private ThemeCoverView coverView;

        public ThemeCoverViewHolder(View v) {
            super(v);
            coverView = (ThemeCoverView) v.findViewById(IdRes.category_cover);
            // Set once at creation; every theme card shares coverHeight, so binding never changes
            // it.
            coverView.setCoverHeight(coverHeight);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = toDataPosition(getLayoutPosition());
                    openItem(position);
                }
            });
        }

        public ThemeCoverView getCoverView() {
            return coverView;
        }
    }

    /**
     * Logs the tap, then opens the online detail screen, or offline a local detail screen for a
     * stored file, or a no-network toast.
     */
    private void openItem(int position) {

        // Rejects header and stale taps: with a header, NO_POSITION (-1) becomes -2 and returns
        // here.
        if (items == null || position < 0 || items.size() <= position) {
            return;
        }

        ThemeInfo info = getItemAt(position).getTheme();

        // Logged before the network check, so offline taps count as well.
        AnalyticsReporter.instance.logThemeOptionClick("source", getItemAt(position).getTopicId(), info.getResourceId());

        if (!AppEnvironment.isNetworkConnected(context)) {
            int resourceId = info.getResourceId();
            String themeName = info.getTitle();
            String filePath;

            if (info.isPaid()) {
                // Paid files live under the account directory and are matched by title and id.
                filePath = ThemeUtils.findXthThemePath(ThemePayConfig.getOrCreateAccountDir(), themeName, resourceId);
            } else {
                filePath = ThemeUtils.findThemeFilePath(themeName, resourceId);
            }

            if (!TextUtils.isEmpty(filePath)) {
                Intent intent = new Intent(context, LocalNormalDetailActivity.class);
                intent.putExtra("normalThemePath", filePath);
                intent.putExtra("ThemeName", themeName);
                intent.putExtra("resourceId", resourceId);
                intent.putExtra("isPaid", info.isPaid());
                context.startActivity(intent);
            } else {
                // No local copy and no network leaves nothing to open.
                ToastUtils.showToastDuration(StringRes.text_no_network);
            }
            return;
        }

        // Online, only the id and paid flag are passed on.
        ThemeUtilities.startResourceDetailActivity(context, ThemeOnlineDetailActivity.class,
                info.getResourceId(), info.isPaid());
    }

}
