/*
 * Binds ThemeInfo items to theme cover cards in a RecyclerView and routes taps on a card to a
 * detail screen. Binding sets title, price text, publish time and cover, and decides whether
 * download info is shown: for paid themes only after an asynchronous login check, for free ones
 * from a local cache lookup. A tap may log an analytics event chosen from the source settings,
 * then opens the online detail screen when the network is up, a local detail screen for a theme
 * file found on the device when offline, or a no-network toast otherwise.
 */
package app.apps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.recycler2.ToastUtils;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.AppEnvironment;
import app.util.ThemeUtilities;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.pay.ThemePayConfig;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;
import com.transsion.theme.theme.view.ThemeListActivity;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;

import java.util.ArrayList;

import account.AccountManager;
import image.ImageLoader;

public class ThemeListAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by setItems without any change notification, so the adapter must be notified after
     * a new list is set; elements must be ThemeInfo for the casts.
     */
    private ArrayList items = new ArrayList<ThemeInfo>();
    private Context context;
    private ImageLoader imageLoader;

    private LayoutInflater inflater;
    private String noPriceText;

    private int coverHeight;
    private int priceColor, freeColor;
    /**
     * Source tag and type are read only on click to pick the analytics event, so they may be set
     * at any time before a tap.
     */
    private String source;
    private int sourceType;
    private String extraName;

    public ThemeListAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        // Resources are read once here, so the free text, cover height and price colours stay
        // fixed for the adapter's life.
        this.noPriceText = context.getResources().getString(StringRes.text_free);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources resources = context.getResources();
        coverHeight = resources.getDimensionPixelSize(DimenRes.cover_height);
        priceColor = resources.getColor(ColorRes.price_color);
        freeColor = resources.getColor(ColorRes.free_color);
    }

    public ThemeInfo getItem(int position) {
        return (ThemeInfo) items.get(position);
    }

    public void setExtraName(String name) {
        this.extraName = name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list from setItems counts as empty.
        return items == null ? 0 : items.size();
    }

    private void loadCover(String coverUrl, ImageView coverImageView, int placeholder) {
        imageLoader.load(coverUrl, coverImageView, placeholder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeInfo item = (ThemeInfo) items.get(position);
        final int resourceId = item.getResourceId();
        final String themeName = item.getTitle();
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;

        // Paid themes show download info only through the login check. The flag starts cleared and
        // stays so when logged out; a callback for an item no longer bound here is ignored.
        themeViewHolder.boundItem = item;
        if (item.isPaid()) {
            themeViewHolder.coverView.setDownloadInfoEnable(false);
            AccountManager.getInstance().checkLoginState((loggedIn) -> {
                if (themeViewHolder.boundItem == item) {
                    applyDownloadInfo(themeViewHolder, themeName, resourceId, loggedIn);
                }
            });
        } else {
            // Free themes decide at once from the cache check by title and id, which replaces any
            // state left by a paid item bound earlier.
            themeViewHolder.coverView.setDownloadInfoEnable(ThemeUtils.isXthCachedForId(themeName, resourceId));
        }

        // Paid items get a styled price built from the item and both colours; all others show the
        // free text read in the constructor.
        themeViewHolder.coverView.setPrice(item.isPaid() ? ThemeUtils.buildPriceSpannable(item, priceColor, freeColor) : noPriceText);
        themeViewHolder.coverView.setCoverHeight(coverHeight);
        themeViewHolder.coverView.setmTitle(item.getTitle());

        // A null publish time skips the setter, so the view keeps whatever value it already
        // holds.
        if (item.getPublishTime() != null) {
            themeViewHolder.coverView.setmPraiseNumber(item.getPublishTime());
        }

        // Covers come from coverUrl, with the item's own placeholder shown while loading.
        loadCover(item.getCoverUrl(), themeViewHolder.coverView.getmCoverImageView(), item.getPlaceholderRes());
    }

    /**
     * Logged in, the flag follows whether the paid theme file exists for this title and id; logged
     * out, nothing changes.
     */
    private static void applyDownloadInfo(ThemeViewHolder themeViewHolder, String themeName, int resourceId, boolean loggedIn) {
        if (loggedIn) {
            themeViewHolder.coverView.setDownloadInfoEnable(ThemeUtils.isThemeFileExists(themeName, resourceId));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root ignores the layout root's own layout parameters.
        return new ThemeViewHolder(inflater.inflate(LayoutRes.category_cover, null));
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ThemeCoverView coverView;
        /**
         * The item last bound to this holder; login callbacks compare against it so a late answer
         * cannot change a card that now shows another theme.
         */
        private ThemeInfo boundItem;

        public ThemeViewHolder(View v) {
            super(v);
            coverView = (ThemeCoverView) v.findViewById(IdRes.category_cover);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during layout changes can report NO_POSITION; without this check
                    // getItem would be called with -1.
                    int position = getLayoutPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    int resourceId = getItem(position).getResourceId();

                    if (!TextUtils.isEmpty(source)) {
                        // For rankings, type 0 logs a total-rank click and type 4 a weekly one,
                        // and other types log nothing; for the theme list tag a click logs only
                        // when extraName is set.
                        if (source.equals("ThemeRanking")) {
                            if (sourceType == 0) {
                                AnalyticsReporter.instance.logThemeOptionsRankTotalClick(resourceId);
                            } else if (sourceType == 4) {
                                AnalyticsReporter.instance.logThemeOptionsRankWeeklyClick(resourceId);
                            }
                        } else if (source.equals(ThemeListActivity.themeListTag)) {
                            if (!TextUtils.isEmpty(extraName)) {
                                AnalyticsReporter.instance.logThemeOptionsCategoryDetailClick(resourceId, extraName);
                            }
                        }
                    }

                    // Offline, the card opens only if the theme is on the device: paid themes are
                    // looked up in the account directory, free ones by title and id.
                    if (!AppEnvironment.isNetworkConnected(context)) {
                        ThemeInfo themeInfo = getItem(position);
                        int resourceId1 = themeInfo.getResourceId();
                        String themeName = themeInfo.getTitle();
                        String filePath;

                        if (themeInfo.isPaid()) {
                            filePath = ThemeUtils.findXthThemePath(ThemePayConfig.getOrCreateAccountDir(),
                                    themeName, resourceId1);
                        } else {
                            filePath = ThemeUtils.findThemeFilePath(themeName, resourceId1);
                        }

                        if (!TextUtils.isEmpty(filePath)) {
                            Intent intent = new Intent(context, LocalNormalDetailActivity.class);
                            intent.putExtra("isPaid", themeInfo.isPaid());
                            intent.putExtra("normalThemePath", filePath);
                            intent.putExtra("ThemeName", themeName);
                            intent.putExtra("resourceId", resourceId1);
                            context.startActivity(intent);
                        } else {
                            // No local file and no network, so nothing can be opened.
                            ToastUtils.showToastDuration(StringRes.text_no_network);
                        }
                        return;
                    }

                    ThemeInfo themeInfo = getItem(position);
                    // Online, only the id and paid flag go to the detail screen.
                    ThemeUtilities.startResourceDetailActivity(context, ThemeOnlineDetailActivity.class, themeInfo.getResourceId(),
                            themeInfo.isPaid());
                }
            });
        }
    }
}
