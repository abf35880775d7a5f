/*
 * Backs a RecyclerView of search results with two row kinds: view type 0 shows a title, and any
 * other type shows a cover cell sized from the screen width. Rows are appended through addItems.
 * For the wallpaper type, each non-title row is also mirrored into a parallel WallpaperBean list,
 * which the wallpaper detail screens receive through a sticky EventBus MessageEvent. Tapping a
 * cover logs an analytics event, then opens wallpaper or theme detail. It picks the online or
 * local screen from the network state and the local cache. The type string ("wallpaper", "theme",
 * "ugc" or another value) drives cover sizing, cache checks and click routing.
 */
package search;

import android.app.Activity;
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
import app.apps.ThemeUtils;
import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ThemeUtilities;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.pay.ThemePayConfig;
import com.transsion.theme.theme.view.DiyThemeOnlineDetails;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;
import com.transsion.theme.wallpaper.detail.WallpaperDetailsActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;

import org.greenrobot.eventbus.EventBus;
import image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchResultAdapter extends BaseThemeAdapter {
    /**
     * Used only in the analytics click report.
     */
    private String keyword;
    private String type;
    private ArrayList items = new ArrayList();
    /**
     * Holds only non-title rows, so its indices fall behind items by the number of title rows
     * before a given position.
     */
    private ArrayList wallpapers = new ArrayList();
    private int coverWidth;
    /**
     * One instance, refilled and posted again on each wallpaper click.
     */
    private MessageEvent messageEvent = new MessageEvent();
    private ImageLoader imageLoader;

    public SearchResultAdapter(Context context, ImageLoader imageLoader, String type, int spanCount) {
        super(context);
        this.imageLoader = imageLoader;
        this.type = type;

        int diffLen = spacingLarge * 2;
        int spacingLen = spanCount * spacingSmall;
        // Example: screenWidth 1080, spacingLarge 24, spacingSmall 12 and spanCount 3 give (1080 -
        // 48 - 36) / 3 = 332.
        int cellWidth = (screenWidth - diffLen - spacingLen) / spanCount;
        int itemRefWidth;
        int itemCoverWidthResId;
        if (isWallpaperType()) {
            itemRefWidth = getDimenPixelSize(DimenRes.wallpaperRefWidth);
            itemCoverWidthResId = DimenRes.wallpaperCoverWidth;
        } else {
            itemRefWidth = getDimenPixelSize(DimenRes.themeRefWidth);
            itemCoverWidthResId = DimenRes.themeCoverWidth;
        }
        // Scales the cell width by the cover-to-reference dimension ratio, multiplying first so
        // integer division loses less. Example: 332 * 300 / 200 = 498. It is computed once from
        // the constructor's type, and bindCover uses it as the cover height.
        coverWidth = cellWidth * getDimenPixelSize(itemCoverWidthResId) / itemRefWidth;
    }

    private boolean isWallpaperType() {
        return "wallpaper".equals(type);
    }

    /**
     * Empties both lists together so their alignment holds; no change notification is sent here.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        if (wallpapers != null) {
            wallpapers.clear();
        }
    }

    /**
     * An out-of-range position throws from ArrayList.get.
     */
    public SearchItem getItem(int pos) {
        return (SearchItem) items.get(pos);
    }

    public void buildWallpapers(ArrayList list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            SearchItem item = (SearchItem) iterator.next();
            // title rows have no wallpaper
            if (item.getViewType() == 0) {
                continue;
            }
            WallpaperBean wallpaperBean = new WallpaperBean();
            wallpaperBean.setId(item.getId());
            wallpaperBean.setWpUrl(item.getWpUrl());
            wallpaperBean.setThumbnailUrl(item.getThumbnailUrl());
            wallpaperBean.setWpMd5(item.getMd5());
            wallpaperBean.setAuthor(item.getAuthor());
            if (item.getTags() != null && !item.getTags().isEmpty()) {
                // Only the first tag is carried over.
                wallpaperBean.setTag((String) item.getTags().get(0));
            }
            if (!TextUtils.isEmpty(item.getType())) {
                wallpaperBean.setType(item.getType());
            }
            wallpapers.add(wallpaperBean);
        }
    }

    /**
     * Wallpaper beans are built only from the rows passed in, so the two lists grow in step.
     */
    public void addItems(ArrayList list) {
        items.addAll(list);
        if (isWallpaperType()) {
            buildWallpapers(list);
        }
    }

    @Override
    public int getItemViewType(int pos) {
        return getItem(pos).getViewType();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder pairing type 0 with TitleViewHolder and every
        // other type with CoverViewHolder.
        if (getItemViewType(position) == 0) {
            ((TitleViewHolder) holder).title.setText(getItem(position).getTitle());
        } else {
            bindCover(getItem(position), (CoverViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.titleItemLayout, parent, false);
            viewHolder = new TitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.coverItemLayout, parent, false);
            viewHolder = new CoverViewHolder(itemView);
        }

        return viewHolder;
    }

    private void openWallpaperDetail(int pos) {
        SearchItem item = getItem(pos);
        int id = item.getId();
        Intent intent = new Intent();
        String fromCome = "";
        boolean cached = ThemeUtils.isWallpaperCached(id);
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty below
            // treats null as empty.
            fromCome = act.getIntent().getStringExtra("comeFrom");
        }
        if (!AppEnvironment.isNetworkConnected(context)) {
            // Offline, only a locally cached wallpaper can be opened; otherwise a toast is shown
            // and nothing starts.
            if (!cached) {
                ToastUtils.showToastDuration(StringRes.networkUnavailable);
                return;
            }
            intent.setClass(context, WallpaperScrollDetailActivity.class);
            ArrayList<WallpaperBean> localWallpaper = new ArrayList<>();
            // Maps the adapter position to a wallpapers index by counting the non-title rows
            // before it. Example: rows [title, wp, wp, title, wp] with pos 4 give beanPos 2.
            int beanPos = 0;
            for (int i = 0; i < pos; i++) {
                if (getItem(i).getViewType() != 0) {
                    beanPos++;
                }
            }
            localWallpaper.add((WallpaperBean) wallpapers.get(beanPos));
            messageEvent.setLocalWp(true);
            messageEvent.setList(localWallpaper);
            messageEvent.setPosition(0);
        } else {
            // Without a comeFrom extra the plain detail screen opens; with one, the scrolling
            // screen opens.
            intent.setClass(context, TextUtils.isEmpty(fromCome)
                    ? WallpaperDetailsActivity.class : WallpaperScrollDetailActivity.class);
            messageEvent.setPosition(pos - 1);
            messageEvent.setLocalWp(false);
            messageEvent.setList(wallpapers);
        }
        if (!TextUtils.isEmpty(fromCome)) {
            messageEvent.setComeFrom(fromCome);
        }
        messageEvent.setParentName("WpSearch");
        // Sticky, so the detail activity receives the event even if it subscribes after it is
        // launched.
        EventBus.getDefault().postSticky(messageEvent);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1012);
        } else {
            context.startActivity(intent);
        }
    }

    private void openThemeDetail(int position, boolean notXth) {
        SearchItem item = (SearchItem) items.get(position);
        int id = item.getId();
        String name = item.getName();
        String path;
        boolean paid;
        if (AppEnvironment.isNetworkConnected(context)) {
            // notXth is true for every type except "theme"; that path always passes a paid value
            // of false.
            if (notXth) {
                ThemeUtilities.startResourceDetailActivity(context, DiyThemeOnlineDetails.class, id, false);
            } else {
                ThemeUtilities.startResourceDetailActivity(context, ThemeOnlineDetailActivity.class, id, item.isPaid());
            }
        } else {
            // Offline, a local copy is looked for instead: the diy path, the account directory for
            // paid themes, or the general theme file otherwise.
            boolean cached;
            if (notXth) {
                path = ThemeUtils.getDiyThemePath(name, id);
                cached = FileUtil.isPathExisting(path);
            } else {
                paid = item.isPaid();
                if (paid) {
                    String xthDir = ThemePayConfig.getOrCreateAccountDir();
                    path = ThemeUtils.findXthThemePath(xthDir, name, id);
                } else {
                    path = ThemeUtils.findThemeFilePath(name, id);
                }
                cached = FileUtil.isPathExisting(path);
            }
            // Opens the local detail screen only when the resolved path exists; otherwise the
            // network-unavailable toast is shown.
            if (cached) {
                Intent intent = new Intent(context, LocalNormalDetailActivity.class);
                intent.putExtra("normalThemePath", path);
                intent.putExtra("ThemeName", name);
                intent.putExtra("resourceId", id);
                paid = item.isPaid();
                intent.putExtra("isPaid", paid);
                context.startActivity(intent);
            } else {
                ToastUtils.showToastDuration(StringRes.networkUnavailable);
            }
        }
    }

    private void bindCover(SearchItem item, CoverViewHolder holder) {
        // Reset on every bind because holders are recycled.
        holder.cover.getLayoutParams().height = coverWidth;
        ImageLoader loader = imageLoader;
        String url;
        if (isWallpaperType()) {
            holder.nameText.setVisibility(View.GONE);
            url = item.getThumbnailUrl();
        } else {
            // Visibility is set in both branches because a recycled holder keeps its previous
            // state.
            if (TextUtils.isEmpty(item.getName())) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(item.getName());
            }
            url = item.getWpUrl();
        }

        loader.load(url, holder.cover.getmCoverImageView());
        // For types other than wallpaper, theme and ugc, this stays false and the badge is hidden.
        boolean cached = false;
        if (isWallpaperType()) {
            cached = ThemeUtils.isWallpaperCached(item.getId());
        } else if (type.equals("theme")) {
            cached = ThemeUtils.isXthCachedForId(item.getName(), item.getId());
        } else if (type.equals("ugc")) {
            cached = ThemeUtils.isZthCachedForId(item.getName(), item.getId());
        }
        int vis = cached ? View.VISIBLE : View.GONE;
        // The badge follows the cached check, not the paid flag.
        holder.vipBadge.setVisibility(vis);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Affects click routing, cache checks and later addItems calls; coverWidth and wallpapers
     * already built stay as they are.
     */
    public void setType(String type) {
        this.type = type;
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(IdRes.titleText);
        }
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView vipBadge;
        public ThemeCoverView cover;

        public CoverViewHolder(View v) {
            super(v);
            cover = (ThemeCoverView) v.findViewById(IdRes.coverView);
            nameText = (TextView) v.findViewById(IdRes.coverNameText);
            vipBadge = (ImageView) v.findViewById(IdRes.coverVipBadge);
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the position matches the current layout.
                    int pos = getLayoutPosition();
                    // Logged before any navigation, including when the detail screen then fails to
                    // open for lack of network.
                    AnalyticsReporter.INSTANCE.logSearchResultClick(type, keyword, getItem(pos).getId());
                    if (type.equals("wallpaper")) {
                        openWallpaperDetail(pos);
                    } else {
                        boolean notXth = !type.equals("theme");
                        openThemeDetail(pos, notXth);
                    }
                }
            });
        }
    }
}
