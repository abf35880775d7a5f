/*
 * Adapter that fills a RecyclerView with locally installed themes, mixing header rows with theme
 * cards and loading each card's thumbnail. Premium themes load through Glide; other themes use a
 * BitmapLoadTask that reads the theme archive or a global-theme preview file, with results shared
 * through BitmapCacheHelper. Edit mode lets the user tick removable themes into selected.
 * uninstallSelected then deletes their files on a pooled thread and posts a message to
 * WeakHandler, whose refreshAfterRemoval trims the list on the handler's thread. updateLayout
 * should run before binding, because smallHeight stays zero until then; release marks the adapter
 * destroyed so pending tasks and messages stop touching it.
 */
package app.theme.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeUtils;
import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.settings.NormalThemeFragment;
import app.thread.ThreadUtils;
import app.theme.manager.ThemeObserver;
import app.util.BitmapCacheHelper;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ThemeUtilities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.transsion.resource.theme.GlobalThemeServiceManager;
import com.transsion.resource.theme.TranThemePackageInfo;
import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The bean type doubles as the view type: 3 and 2 are header rows, and every other value is a
 * theme card. Only type 1 cards can be picked by selectAllDeletable.
 */
public class ThemeLocalListAdapter extends BaseThemeAdapter {
    /**
     * Keyed by theme path (see onBitmapLoaded) and sized in kilobytes; release evicts it and sets
     * it to null, after which cacheBitmap does nothing.
     */
    private LruCache<String, Bitmap> memoryCache;
    private static final String TAG = "ThemeLocalListAdapter";
    private static final String BITMAP_CACHE_PREFIX = "theme_";
    /**
     * Message codes read by WeakHandler: MSG_LOAD_FINISH only clears loading, while
     * MSG_REFRESH_DELETED carries an UninstallResult and triggers refreshAfterRemoval.
     */
    private static final int MSG_LOAD_FINISH = 0;
    private static final int MSG_REFRESH_DELETED = 1;

    private NormalThemeFragment listener;
    private ArrayList<ThemeBean> themes = new ArrayList<>();
    /**
     * Public so callers can read the selection directly; selectedCount is updated by hand next to
     * every change to this list.
     */
    public ArrayList<ThemeBean> selected = new ArrayList<>();
    public int selectedCount = 0;
    private boolean editMode;
    private boolean gridMode;
    public boolean loading;
    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so the
     * adapter must be built on a thread that has one; uninstall results are delivered there.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Held weakly; card clicks are ignored while it is unset or has been collected.
     */
    private WeakReference<PlaybackControl> listenerRef = null;
    /**
     * Used only for the analytics label in onItemClick: 1 gives "setting", 2 gives "xtheme", and
     * any other value gives a fixed fallback label.
     */
    private int mode;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Card height for type 0 rows; set only by updateLayout.
     */
    private int smallHeight;
    /**
     * Read from BitmapLoadTask on a background thread, so both reads and writes go through lock.
     */
    private boolean destroyed = false;
    /**
     * Despite the name, this holds the cache key of the last opened theme, for example
     * "theme_Ocean_abc" for name Ocean and uuid abc.
     */
    private String lastThemePath = "";
    /**
     * Static, so it is shared by every adapter instance.
     */
    private static final Object lock = new Object();

    public ThemeLocalListAdapter(Context context, int columnNum, NormalThemeFragment fragment) {
        super(context);
        this.listener = fragment;

        /** Step 1: Calculate available width for thumbnails in each column. */
        int thumbnailHorizontalPadding = spacingLarge * 2; // container padding
        int itemPadding = spacingSmall * 2; // padding within each item (left + right)
        // With screenWidth 1080, spacingLarge 16, spacingSmall 8 and three columns: (1080 - 32 -
        // 16 * 3) / 3 = 333 after integer division. The default height then becomes 333 * 16 / 9 =
        // 592.
        this.thumbWidth = (screenWidth - thumbnailHorizontalPadding - itemPadding * columnNum) / columnNum;

        /** Step 2: Default thumbnail height before knowing preview size (9:16 aspect ratio). */
        this.thumbHeight = thumbWidth * 16 / 9;

        // maxMemory is in bytes, so this is kilobytes; a 256 MB heap gives 262144 KB, and one
        // eighth is 32768 KB.
        int cacheMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
        /* Use 1/8th of the available mem for this memory cache */
        int cacheSize = cacheMem / 8;

        // Cache the bitmap for reuse.
        if (memoryCache == null) {
            // The field has no initializer, so it is still null here and the cache is always
            // created.
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                protected int sizeOfBitmap(String key, Bitmap bitmap) {
                    // Kilobytes, to match cacheSize. For example, a 1080 x 1920 ARGB_8888 bitmap
                    // has 4320 bytes per row, and 4320 * 1920 / 1024 gives 8100.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }

                // Recycles a bitmap only when the cache pushes it out (evicted is true), not when
                // put replaces it or remove drops it. evictAll in release also reports evicted, so
                // it recycles every entry.
                protected void entryRemovedBitmap(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    if (evicted && oldValue != null && !oldValue.isRecycled()) {
                        oldValue.recycle();
                    }
                }

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    /* The cache size will be measured in kilobytes rather than
                     * number of items. */
                    return sizeOfBitmap(key, bitmap);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    entryRemovedBitmap(evicted, key, oldValue, newValue);
                }
            };
        }
    }

    public String getLastThemePath() {
        return lastThemePath;
    }

    /**
     * The first bitmap stored for a path wins; a later call with the same path leaves the existing
     * entry in place.
     */
    public void cacheBitmap(String themePath, Bitmap bitmap) {
        if (memoryCache != null) {
            String key = themePath;
            Bitmap bp = memoryCache.get(key);
            if (bp == null) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    /**
     * Marks destroyed first, so running BitmapLoadTasks see it and drop their results. It then
     * removes queued messages, so no refreshAfterRemoval runs after release.
     */
    public void release() {
        markDestroyed();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (memoryCache != null) {
            if (memoryCache.size() > 0) {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "CacheUtils>>>mMemoryCache.size() " + memoryCache.size());
                }
                memoryCache.evictAll();
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "CacheUtils>>>mMemoryCache.size()" + memoryCache.size());
                }
            }
            memoryCache = null;
        }
    }

    /**
     * Adds every type 1 theme that is not in use and not already present (using ThemeBean
     * equality), then recounts from the list instead of incrementing.
     */
    public void selectAllDeletable() {
        for (ThemeBean bean : themes) {
            if ((bean.getType() == 1 && !bean.isUsing())
                    && !selected.contains(bean)) {
                selected.add(bean);
            }
        }
        selectedCount = selected.size();
        notifyDataSetChanged();
        listener.refreshSelectionBar();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside themes.
     */
    public ThemeBean getTheme(int pos) {
        return (ThemeBean) themes.get(pos);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public ArrayList<ThemeBean> getThemesList() {
        return themes;
    }

    public boolean isGridMode() {
        return gridMode;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemViewType(int position) {
        return (getTheme(position)).getType();
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    // Intent for detail theme view
    private Intent createIntent(ThemeBean theme) {
        Intent intent = new Intent(context, LocalNormalDetailActivity.class);
        intent.putExtra("normalThemePath", theme.getPath());
        intent.putExtra("ThemeName", theme.getName());
        intent.putExtra("isUpdatable", theme.isUpdatable());
        intent.putExtra("themeDownloadUrl", theme.getDowanloadUrl());
        intent.putExtra("isPremium", theme.isPremium());
        intent.putExtra("themeStringId", theme.getStringId());
        intent.putExtra("resourceId", theme.getThemeId());
        intent.putExtra("themeIconStyle", theme.getIconStyle());
        intent.putExtra("themeUseBackground", theme.getForceUseThemeBackground());
        intent.putExtra("themeUuid", theme.getThemeUuid());
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "createIntent: PreWidth = " + theme.getPreWidth() +
                    " PreHeight = " + theme.getPreHeight());
        }
        if (theme.getPreWidth() > 0 && theme.getPreHeight() > 0) {
            intent.putExtra("PreWidth", theme.getPreWidth());
            intent.putExtra("PreHeight", theme.getPreHeight());
        }
        return intent;
    }

    private PlaybackControl getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Binds one theme card: sizes the thumbnail, starts its image load, then sets the checkbox,
     * update, premium, name, DIY and in-use indicators from the bean and the current edit mode.
     */
    private void bindViewHolder(ThemeViewHolder holder, int pos) {
        ThemeBean theme = themes.get(pos);

        ImageView thumbnailView = ThemeViewHolder.getThumbnail(holder);
        ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
        // Type 0 cards use smallHeight from updateLayout; all other cards use the 9:16 default
        // from the constructor.
        layoutParams.height = theme.getType() == 0
                ? smallHeight : thumbHeight;
        ThemeViewHolder.getThumbnail(holder).setLayoutParams(layoutParams);

        // Premium thumbnails go through Glide. The listener records the drawable's intrinsic size
        // on the bean so createIntent can pass it on.
        if (theme.isPremium()) {
            Glide.with(context)
                    .load(theme.getThumbnail())
                    .listener(new RequestListener() {
                        public boolean onDrawableReady(Drawable resource, Object model, Target target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            /** Premium theme thumbnail width & height. */
                            theme.setPreWidth(resource.getIntrinsicWidth());
                            theme.setPreHeight(resource.getIntrinsicHeight());
                            // Returning false lets Glide still put the drawable into the target
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target,
                                                    boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model,
                                                       Target target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }
                    })
                    .into(ThemeViewHolder.getThumbnail(holder));
        } else {
            loadThumbnail(theme, ThemeViewHolder.getThumbnail(holder));
        }

        // Cleared first so that changing the checked state of a recycled holder during binding
        // cannot fire a listener from an earlier bind.
        ThemeViewHolder.getCheckBox(holder).setOnCheckedChangeListener(null);

        // MultiSelect Editmode
        if (theme.isUsing() || theme.getThemeId() < 0 || theme.getType() == 0) {
            // In-use themes, negative ids and type 0 cards never show a checkbox, so they cannot
            // be ticked from the card.
            ThemeViewHolder.getCheckBox(holder).setVisibility(View.GONE);
            ThemeViewHolder.getCheckBox(holder).setChecked(false);
        } else {
            ThemeViewHolder.getCheckBox(holder).setVisibility(editMode ? View.VISIBLE : View.GONE);
            ThemeViewHolder.getCheckBox(holder).setChecked(selected.contains(theme));
        }

        // Update status
        if (theme.isUpdatable() && !editMode) {
            // The update badge is hidden during edit mode, so it does not clash with the checkbox.
            ThemeViewHolder.getUpdateGroup(holder).setVisibility(View.VISIBLE);
        } else {
            ThemeViewHolder.getUpdateGroup(holder).setVisibility(View.GONE);
        }

        // Premium tag for premium themes whose package info is not available
        if (GlobalThemeServiceManager.getInstance().getPackageInfo(context, theme.getThemeUuid()) == null
                && theme.isPremium()) {
            // The premium tag shows only when the theme service has no package info for this uuid.
            ThemeViewHolder.getPremiumGroup(holder).setVisibility(View.VISIBLE);
        } else {
            ThemeViewHolder.getPremiumGroup(holder).setVisibility(View.GONE);
        }

        // Name
        ThemeViewHolder.getNameView(holder).setText(theme.getName());

        // Diy record
        if (theme.isDiytheme()) {
            ThemeViewHolder.getDiyIcon(holder).setVisibility(View.VISIBLE);
        } else {
            ThemeViewHolder.getDiyIcon(holder).setVisibility(View.GONE);
        }

        // The in-use flag comes from updateUsing, which rewrites it on every bean.
        if (theme.isUsing()) {
            ThemeViewHolder.getUsingIcon(holder).setVisibility(View.VISIBLE);
        } else {
            ThemeViewHolder.getUsingIcon(holder).setVisibility(View.GONE);
        }
    }

    private boolean isDestroyed() {
        synchronized (lock) {
            return destroyed;
        }
    }

    private static void onUninstalled(ThemeBean bean, int result) {
        Log.d(TAG, "uninstall theme id : " + bean.getThemeUuid() + " successful");
    }

    private static void updateUsingByUuid(TranThemePackageInfo info, ThemeBean tb) {
        // A null info, or one without an id, clears the in-use flag on every theme.
        boolean using = info != null && info.id != null && info.id.equals(tb.getThemeUuid());
        tb.setUsing(using);
        Log.d(TAG, "updateListView,  theme uuid = " + tb.getThemeUuid());
    }

    private static void updateUsingByPath(ThemeBean curUsingTheme, ThemeBean tb) {
        Log.d(TAG, "updateListView,  theme theme = " + tb.getPath());
        // Only file names are compared, so "/a/x.th" and "/b/x.th" count as the same theme. An
        // empty name on either side never matches.
        String cueUsingFile = FileUtil.getFileName(curUsingTheme.getPath());
        String tbFile = FileUtil.getFileName(tb.getPath());
        boolean using = !TextUtils.isEmpty(cueUsingFile) && !TextUtils.isEmpty(tbFile)
                && cueUsingFile.equals(tbFile);
        tb.setUsing(using);
    }

    /**
     * Runs in three parts. A pooled thread deletes the theme files and their thumbnail cache
     * entries. On the calling thread, the theme service is asked to uninstall each bean that has a
     * uuid. After a 100 ms delay, the handler removes the beans from the list and clears loading.
     */
    public void uninstallSelected() {
        if (getContext() == null) {
            return;
        }
        setLoading(true);
        // A copy, so ticking or clearing items while the background work runs does not change what
        // gets removed.
        final ArrayList<ThemeBean> toUninstall = new ArrayList<>(selected);
        ThreadUtils.executeOnCachedPool(new Runnable() {
            @Override
            public void run() {
                final Message msg = new Message();
                // Without a context, the thread only posts MSG_LOAD_FINISH, which resets loading
                // and removes nothing.
                if (getContextFrom(ThemeLocalListAdapter.this) == null) {
                    msg.what = MSG_LOAD_FINISH;
                    getHandler(ThemeLocalListAdapter.this).sendMessage(msg);
                    return;
                }
                for (ThemeBean theme : toUninstall) {
                    // Beans with an empty path skip file deletion, but they stay in toUninstall
                    // and so are still dropped from the list by refreshAfterRemoval.
                    if (TextUtils.isEmpty(theme.getPath())) {
                        continue;
                    }
                    File cellFile = new File(theme.getPath());
                    Log.d(TAG, "run: cellFile path = " + cellFile.getPath());
                    if (cellFile.exists()) {
                        boolean deleted = false;
                        // Beans with a uuid are reported to ThemeObserver by uuid; others are
                        // reported by file name.
                        if (!TextUtils.isEmpty(theme.getThemeUuid())) {
                            ThemeObserver.getInstance().setXthFile(deleted, theme.getThemeUuid());
                        } else {
                            ThemeObserver.getInstance().updateFile(cellFile.getName(), deleted);
                        }
                        cellFile.delete();
                        // Same key format as loadThumbnail and BitmapLoadTask, so the shared cache
                        // stops serving the removed theme's thumbnail.
                        String cacheKey = BITMAP_CACHE_PREFIX + theme.getName() + "_" + theme.getThemeUuid();
                        BitmapCacheHelper.deleteFromCache(cacheKey);
                    }
                }
                msg.what = MSG_REFRESH_DELETED;
                msg.obj = new UninstallResult(toUninstall);
                // The delay gives the list update a short gap after the deletions before the
                // handler runs.
                getHandler(ThemeLocalListAdapter.this).sendMessageDelayed(msg, 100);
            }
        });
        if (toUninstall.size() > 0) {
            for (ThemeBean theme : toUninstall) {
                if (theme != null) {
                    if (!TextUtils.isEmpty(theme.getThemeUuid())) {
                        GlobalThemeServiceManager.getInstance().uninstall(context,
                                theme.getThemeUuid(), (result) -> onUninstalled(theme, result));
                    }
                }
            }
        }
    }

    public void clearSelection() {
        selected.clear();
        selectedCount = selected.size();
        notifyDataSetChanged();
        listener.refreshSelectionBar();
    }

    private void loadThumbnail(ThemeBean item, ImageView image) {
        try {
            // Key is "theme_" + name + "_" + uuid, shared with BitmapLoadTask and the cleanup in
            // uninstallSelected.
            String cacheKey = BITMAP_CACHE_PREFIX + item.getName() + "_" + item.getThemeUuid();
            Bitmap bmp = BitmapCacheHelper.getFromCache(cacheKey);
            if (image != null) {
                // The path is stored as the view tag so that a finished BitmapLoadTask can tell
                // whether this view has since been bound to another theme.
                image.setTag(item.getPath());
                if (bmp == null) {
                    // Clearing first stops a recycled view from showing the previous theme's image
                    // while the task runs.
                    image.setImageBitmap(null);
                    BitmapLoadTask task = new BitmapLoadTask(
                            context, this, smallHeight, thumbHeight, thumbWidth, image, item);
                    task.executeOnExecutor(ThreadUtils.getCachedPool());
                } else {
                    // On a cache hit, the size is recorded at once, just as a finished task would
                    // record it.
                    item.setPreWidth(bmp.getWidth());
                    item.setPreHeight(bmp.getHeight());
                    image.setImageBitmap(bmp);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Runs on the handler's thread after uninstall. It removes the given beans, drops the section
     * header when nothing deletable remains, resets the selection, broadcasts the change and
     * clears loading.
     */
    private void refreshAfterRemoval(ArrayList<ThemeBean> removed) {
        if (getContext() == null) {
            return;
        }
        if (removed != null && !removed.isEmpty()) {
            themes.removeAll(removed);
        }
        // Count remaining themes of type 1 and find the type 3 header
        boolean hasTheme = false;
        // Only the last type 3 header seen is kept. For example, [header, t1a, t1b] with both t1
        // removed becomes [header], and the header is then removed, leaving an empty list.
        ThemeBean header = null;
        for (ThemeBean item : themes) {
            if (item.getType() == 1) {
                hasTheme = true;
            } else if (item.getType() == 3) {
                header = item;
            }
        }
        // Drop the header when no themes of type 1 remain
        if (!hasTheme && header != null) {
            themes.remove(header);
        }
        // Notifies before clearing the selection, so rows bound now still read the old selected
        // list until the next refresh.
        notifyDataSetChanged();
        selected.clear();
        selectedCount = 0;
        // Local broadcast with isDownload false, telling listeners of this action that the theme
        // set changed through removal.
        Intent iThemeResponsable = new Intent();
        iThemeResponsable.setAction("com.transsion.theme.broadcast_theme");
        iThemeResponsable.putExtra("isDownload", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(iThemeResponsable);
        setLoading(false);
    }

    public void updateUsing(ThemeBean curUsingTheme, TranThemePackageInfo curUsingGlobalTheme) {
        // The uuid compared comes from getRunningThemeInfo(0); the passed global info only chooses
        // this branch and is logged. When both arguments are null, no flag changes and the list is
        // still redrawn.
        if (curUsingGlobalTheme != null) {
            Log.d(TAG, "updateListView,  curUsingGlobalTheme uuid = " + curUsingGlobalTheme.id);
            TranThemePackageInfo info = ThemeUtils.getRunningThemeInfo(0);
            themes.forEach((t) -> updateUsingByUuid(info, t));
        } else if (curUsingTheme != null) {
            Log.d(TAG, "updateListView,  curUsingTheme path = " + curUsingTheme.getPath());
            themes.forEach((t) -> updateUsingByPath(curUsingTheme, t));
        }
        notifyDataSetChanged();
    }

    public void setListener(PlaybackControl listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * selectedCount is reset with the selection on entering edit mode. Calls that don't change
     * the mode return before notifying.
     */
    public void setEditMode(boolean edit, ThemeBean item) {
        // Entering with an item selects just that item, so selectedCount becomes 1. Leaving edit
        // mode keeps selected as it was; clearSelection empties it.
        if (edit) {
            if (editMode) {
                return;
            }
            editMode = true;
            selected.clear();
            selectedCount = 0;
            if (item != null) {
                selectedCount++;
                selected.add(item);
            }
        } else {
            if (!editMode) {
                return;
            }
            editMode = false;
        }
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void updateLayout(boolean gridMode, int thumbWidth, int thumbHeight) {
        this.gridMode = gridMode;
        // The parameters describe a preview size and are scaled to this adapter's column width.
        // For example, 720 x 1280 with thumbWidth 333 gives 333 * 1280 / 720 = 592. A non-positive
        // parameter falls back to the default thumbHeight. gridMode only affects header holders
        // created after this call.
        this.smallHeight = (thumbWidth > 0 && thumbHeight > 0) ? (this.thumbWidth * thumbHeight / thumbWidth) : this.thumbHeight;
    }

    public void setThemes(ArrayList<ThemeBean> themes) {
        // The list is copied, so later changes to the caller's list do not reach the adapter. No
        // notify is sent here, and selected is not trimmed to the new list.
        this.themes = new ArrayList<>(themes);
    }

    private void markDestroyed() {
        synchronized (lock) {
            destroyed = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 headers follow the grid setting; type 2 always uses the plain header layout;
        // every other type is a theme card.
        if (viewType == 3) {
            int resId = isGridMode() ? LayoutRes.list_header_grid : LayoutRes.list_header;
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(resId, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.list_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.local_theme_item, parent, false);
            return new ThemeViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows show the bean's name as their title text.
        int type = getItemViewType(position);
        if (type == 3) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            HeaderViewHolder.getTitleView(headerHolder).setText(getTheme(position).getName());
        } else if (type == 2) {
            HeaderViewHolder dateHolder = (HeaderViewHolder) holder;
            HeaderViewHolder.getTitleView(dateHolder).setText(getTheme(position).getName());
        } else {
            bindViewHolder((ThemeViewHolder) holder, position);
        }
    }

    /**
     * Static nested class holding the adapter weakly, so a running decode does not keep a released
     * adapter alive. doInBackground runs loadBitmap on the pool thread, and onPostExecute runs
     * onBitmapLoaded on the main thread.
     */
    private static class BitmapLoadTask extends AsyncTask<Void, Integer, Bitmap> {
        private AssetManager assets = null;
        private ThemeBean bean;
        private int smallHeight;
        private int largeHeight;
        private Context context;
        private WeakReference<ThemeLocalListAdapter> adapterRef;
        private int thumbWidth;
        private ImageView imageView;
        private int bitmapHeight;
        private int bitmapWidth;

        public BitmapLoadTask(Context context, ThemeLocalListAdapter adapter, int smallHeight, int largeHeight,
                              int thumbWidth, ImageView imageView, ThemeBean bean) {
            this.smallHeight = smallHeight;
            this.largeHeight = largeHeight;
            this.context = context;
            adapterRef = new WeakReference<>(adapter);
            this.thumbWidth = thumbWidth;
            this.imageView = imageView;
            this.bean = bean;

            // A fresh AssetManager is created for each task; if creation fails, assets stays null
            // and loadBitmap returns null.
            try {
                assets = AssetManager.class.newInstance();
            } catch (Exception e) {
                // ignore
            }
        }

        private ThemeLocalListAdapter getAdapter() {
            return adapterRef != null ? adapterRef.get() : null;
        }

        private boolean isAdapterGone() {
            // True once the adapter is collected or release has marked it destroyed.
            return adapterRef == null || adapterRef.get() == null
                    || isAdapterDestroyed(adapterRef.get());
        }

        protected Bitmap loadBitmap(Void... params) {
            // Checked before any file work, so a released adapter costs no further decoding.
            if (isAdapterGone()) {
                return null;
            }
            if (assets == null) {
                return null;
            }
            String pkg = AppEnvironment.getArchivePackageName(context, bean.getPath());
            int cellHeight = (bean.getType() == 0) ?
                    smallHeight : largeHeight;
            // Adds the theme archive to this task's own AssetManager, so the Resources built next
            // can resolve drawables inside the archive by name.
            ThemeUtilities.addAssetPathToManager(bean.getPath(), assets);
            Resources res = new Resources(assets, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
            String cacheKey = BITMAP_CACHE_PREFIX + bean.getName() + "_" + bean.getThemeUuid();
            // The cache is checked again here because another task for the same key may have
            // filled it since loadThumbnail missed.
            Bitmap bmp = BitmapCacheHelper.getFromCache(cacheKey);
            if (bmp == null) {
                // Global themes decode their first preview file; others load from the theme archive
                if (bean.isGlobalTheme() && bean.getGlobalThemePreviewPath() != null
                        && !bean.getGlobalThemePreviewPath().isEmpty()) {
                    // Only the first preview path is used. RGB_565 takes 2 bytes per pixel, and an
                    // inSampleSize of 4 quarters each side, so a 1080 x 2340 preview decodes to
                    // about 270 x 585.
                    String previewPath = bean.getGlobalThemePreviewPath().get(0);
                    // Decode at reduced size
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 4;
                    bmp = BitmapFactory.decodeFile(previewPath, options);
                } else {
                    // Tries the "list_preview" drawable first and falls back to "idlepreview",
                    // both decoded toward the card's width and height.
                    bmp = FileUtil.loadThemeBitmapWithResources(res, bean.getPath(), pkg, "list_preview", thumbWidth, cellHeight);
                    if (bmp == null) {
                        bmp = FileUtil.loadThemeBitmapWithResources(res, bean.getPath(), pkg, "idlepreview", thumbWidth, cellHeight);
                    }
                }
                if (bmp != null) {
                    BitmapCacheHelper.saveToCache(cacheKey, bmp);
                }
            }
            // The size is read here, on the worker thread, because the bitmap may be recycled
            // later; onBitmapLoaded prefers these values.
            if (bmp != null && !bmp.isRecycled()) {
                bitmapWidth = bmp.getWidth();
                bitmapHeight = bmp.getHeight();
            }
            return bmp;
        }

        protected void onCancelledBitmap(Bitmap result) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "DetailBitmapWorkerTask onCancelled");
            }
            super.onCancelled(result);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return this.loadBitmap(params);
        }

        /**
         * Applies the result only if the adapter is still live and the view's tag still matches
         * this bean's path; otherwise the view was rebound and the result is dropped.
         */
        protected void onBitmapLoaded(Bitmap result) {
            String imageTag = bean.getPath();
            ThemeLocalListAdapter adapter = getAdapter();
            if (result != null && !isAdapterGone() && adapter != null) {
                if (imageView != null
                        && imageView.getTag() instanceof String
                        && ((String) imageView.getTag()).equals(imageTag)) {
                    imageView.setBackground(null);
                    // Glide sets the bitmap so the display path matches the premium cards.
                    Glide.with(context).load(result)
                            .into(imageView);

                    // Uses the size recorded during decoding, and falls back to the bitmap's own
                    // size only if that is unset and the bitmap is still usable.
                    if (bitmapWidth > 0 && bitmapHeight > 0) {
                        bean.setPreWidth(bitmapWidth);
                        bean.setPreHeight(bitmapHeight);
                    } else if (!result.isRecycled()) {
                        bean.setPreWidth(result.getWidth());
                        bean.setPreHeight(result.getHeight());
                    }
                    // Stores the bitmap in the adapter's LruCache under the theme path; this does
                    // nothing after release.
                    adapter.cacheBitmap(imageTag, result);
                }
            }
        }

        @Override
        protected void onCancelled(Bitmap result) {
            onCancelledBitmap(result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            this.onBitmapLoaded(result);
        }
    }

    /**
     * Header row holder; only the title text changes per bind.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.header_title);
        }

        static TextView getTitleView(HeaderViewHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * Theme card holder. Click handling sits on the thumbnail, not on the whole item view.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView nameView;
        private final ImageView diyIcon;
        private final ImageView usingIcon;
        private final CheckBox checkBox;
        private final Group updateGroup;
        private final Group premiumGroup;

        public ThemeViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(IdRes.theme_thumbnail);
            this.nameView = view.findViewById(IdRes.theme_name);
            this.diyIcon = view.findViewById(IdRes.diy_icon);
            this.usingIcon = view.findViewById(IdRes.using_icon);
            this.checkBox = view.findViewById(IdRes.theme_checkbox);
            this.updateGroup = view.findViewById(IdRes.update_group);
            this.premiumGroup = view.findViewById(IdRes.premium_group);
            initViews();
            setListeners();
        }

        static CheckBox getCheckBox(ThemeViewHolder holder) {
            return holder.checkBox;
        }

        static Group getPremiumGroup(ThemeViewHolder holder) {
            return holder.premiumGroup;
        }

        static ImageView getThumbnail(ThemeViewHolder holder) {
            return holder.thumbnail;
        }

        static TextView getNameView(ThemeViewHolder holder) {
            return holder.nameView;
        }

        static ImageView getDiyIcon(ThemeViewHolder holder) {
            return holder.diyIcon;
        }

        static Group getUpdateGroup(ThemeViewHolder holder) {
            return holder.updateGroup;
        }

        static ImageView getUsingIcon(ThemeViewHolder holder) {
            return holder.usingIcon;
        }

        /**
         * A random colour is shown until the real thumbnail arrives.
         */
        private void initViews() {
            // Placeholder for the thumbnail
            thumbnail.setImageDrawable(ThemeUtilities.getRandomColorDrawable());
            // Checkbox button drawable
            checkBox.setButtonDrawable(ContextCompat.getDrawable(itemView.getContext(), DrawableIds.checkbox_button));
        }

        private void setListeners() {
            final ThemeViewHolder holder = this;
            thumbnail.setOnClickListener((v) -> {
                holder.onItemClick((View) v);
            });
            thumbnail.setOnLongClickListener((v) -> {
                return holder.onItemLongClick((View) v);
            });
        }

        /**
         * Returns early when no PlaybackControl is set or when its isPrepared reports true.
         * Otherwise it logs analytics, then either toggles selection in edit mode or opens the
         * detail screen.
         */
        private void onItemClick(View v) {
            PlaybackControl listener = getListenerFrom(ThemeLocalListAdapter.this);
            if (listener == null || listener.isPrepared()) {
                return;
            }
            // NO_POSITION means the holder is being removed or rebound, so its position cannot be
            // trusted.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ThemeBean item = getTheme(position);
            int mode = getMode(ThemeLocalListAdapter.this);
            String mod = "\u672a\u77e5";
            if (mode == 1) {
                mod = "setting";
            } else if (mode == 2) {
                mod = "xtheme";
            }
            AnalyticsReporter.instance.logThemeOptionsLocalClick(item.getThemeId(), mod, item.getName());

            if (isEditMode()) {
                // Edit mode ignores in-use themes, ids of zero or below, and type 0 cards.
                if (item.isUsing() || item.getThemeId() <= 0) {
                    return;
                }
                if (item.getType() == 0) {
                    return;
                }
                // The checkbox flips first, and the count moves only if the list really changed.
                // For example, a checked item present in selected is unchecked, removed, and
                // selectedCount drops by one.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    if (!selected.contains(item)) {
                        return;
                    }
                    selected.remove(item);
                    selectedCount--;
                } else {
                    checkBox.setChecked(true);
                    if (selected.contains(item)) {
                        return;
                    }
                    selected.add(item);
                    selectedCount++;
                }
                // Tells the listener to stop after every toggle that changes the selection.
                listener.stop();
            } else {
                // Premium themes open without a file check; other themes need their path to exist.
                if (item.isPremium() || FileUtil.isPathExisting(item.getPath())) {
                    openDetail(item);
                } else {
                    // When the clicked file is missing, every theme whose file is missing is
                    // pruned from the list, not just the clicked one.
                    ArrayList<ThemeBean> list = new ArrayList<>();
                    for (ThemeBean theme : getThemes(ThemeLocalListAdapter.this)) {
                        if (!FileUtil.isPathExisting(theme.getPath())) {
                            list.add(theme);
                        }
                    }
                    getThemes(ThemeLocalListAdapter.this).removeAll(list);
                    notifyDataSetChanged();
                    ToastUtils.showToastDuration(StringRes.theme_file_not_found);
                }
            }
        }

        /**
         * Reports the layout position to the listener. Returning true consumes the long press, so
         * no click follows it.
         */
        private boolean onItemLongClick(View v) {
            PlaybackControl listener = getListenerFrom(ThemeLocalListAdapter.this);
            if (listener != null) {
                listener.setProgress(getLayoutPosition());
            }
            return true;
        }

        private void openDetail(ThemeBean item) {
            // Records the thumbnail cache key of the opened theme, readable through
            // getLastThemePath.
            setLastThemePath(ThemeLocalListAdapter.this, BITMAP_CACHE_PREFIX + item.getName() + "_" + item.getThemeUuid());
            Intent intent = createIntentFor(ThemeLocalListAdapter.this, item);
            // Each global-theme list is added only when it is non-null and non-empty; the detail
            // screen sees no extra otherwise.
            if (item.getGlobalThemePreviewPath() != null && !item.getGlobalThemePreviewPath().isEmpty()) {
                intent.putStringArrayListExtra("globalThemePreviewPaths", item.getGlobalThemePreviewPath());
            }
            if (item.getGlobalThemeLockPreviewPath() != null && !item.getGlobalThemeLockPreviewPath().isEmpty()) {
                intent.putStringArrayListExtra("globalThemeLockPreviewPaths", item.getGlobalThemeLockPreviewPath());
            }
            if (item.getGlobalPreviewUrls() != null && !item.getGlobalPreviewUrls().isEmpty()) {
                intent.putStringArrayListExtra("globalThemePreviewUrls", item.getGlobalPreviewUrls());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Static accessors reach the adapter's private members from the nested task, holders and
     * handler.
     */
    private static boolean isAdapterDestroyed(ThemeLocalListAdapter adapter) {
        return adapter.isDestroyed();
    }

    private static Context getContextFrom(ThemeLocalListAdapter adapter) {
        return adapter.getContext();
    }

    private static ArrayList<ThemeBean> getThemes(ThemeLocalListAdapter adapter) {
        return adapter.themes;
    }

    /**
     * Entry point from WeakHandler for the uninstall result; a null list still resets the
     * selection, broadcasts and clears loading.
     */
    private static void removeUninstalled(
            ThemeLocalListAdapter adapter, ArrayList<ThemeBean> toUninstall) {
        adapter.refreshAfterRemoval(toUninstall);
    }

    private static void setLastThemePath(ThemeLocalListAdapter adapter, String key) {
        adapter.lastThemePath = key;
    }

    private static PlaybackControl getListenerFrom(ThemeLocalListAdapter adapter) {
        return adapter.getListener();
    }

    private static Intent createIntentFor(ThemeLocalListAdapter adapter, ThemeBean item) {
        return adapter.createIntent(item);
    }

    private static WeakHandler getHandler(ThemeLocalListAdapter adapter) {
        return adapter.handler;
    }

    private static int getMode(ThemeLocalListAdapter adapter) {
        return adapter.mode;
    }

    // Holds the adapter weakly so pending messages do not keep it alive
    private static class WeakHandler extends Handler {

        WeakReference adapterRef;

        WeakHandler(ThemeLocalListAdapter adapter) {
            adapterRef = new WeakReference(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected adapter means the list is gone, so the message is dropped.
            if (adapterRef == null || adapterRef.get() == null) {
                return;
            }
            ThemeLocalListAdapter adapter = (ThemeLocalListAdapter) adapterRef.get();
            int what = msg.what;
            // MSG_LOAD_FINISH only clears loading; MSG_REFRESH_DELETED refreshes the list; any
            // other code is ignored.
            if (what != ThemeLocalListAdapter.MSG_LOAD_FINISH) {
                if (what == ThemeLocalListAdapter.MSG_REFRESH_DELETED) {
                    Object obj = msg.obj;
                    ArrayList<ThemeBean> updateList = null;
                    // Anything other than an UninstallResult leaves updateList null, so
                    // refreshAfterRemoval removes no beans.
                    if (obj instanceof UninstallResult) {
                        UninstallResult result = (UninstallResult) obj;
                        updateList = new ArrayList<>(result.getItems());
                    }
                    removeUninstalled(adapter, updateList);
                }
            } else {
                adapter.setLoading(false);
            }
        }
    }

    /**
     * Carries the removed beans from the worker thread to the handler; the constructor copies the
     * list it is given.
     */
    private static class UninstallResult {
        ArrayList<ThemeBean> items;

        public UninstallResult(ArrayList<ThemeBean> items) {
            this.items = new ArrayList<>(items);
        }

        public ArrayList<ThemeBean> getItems() {
            return items;
        }
    }
}
