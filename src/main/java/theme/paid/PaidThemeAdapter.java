/*
 * Shows a list of paid or trial themes in a three-column grid. A local theme's cover comes from
 * its archive: PreviewLoadTask loads it off the main thread and stores it in an LruCache keyed by
 * theme name. When the theme file is missing, ImageLoader fetches the online thumbnail instead. A
 * long press on an unused theme asks the hosting PaidThemeActivity to start selection mode, and
 * clicks then toggle themes in selectedThemes. deleteCachedFiles hands a copy of the selection to
 * CacheCleanTask, which deletes the files on a pool thread and then messages RefreshHandler to
 * broadcast an update on the handler's thread. The context must be a PaidThemeActivity for the
 * selection and refresh paths.
 */
package theme.paid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.recycler2.ToastUtils;
import app.thread.ThreadUtils;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.ThemeUtilities;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.local.pay.PaidThemeActivity;
import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;
import com.transsion.theme.theme.view.ThemeOnlineDetailActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import image.ImageLoader;

public class PaidThemeAdapter extends RecyclerView.Adapter {

    /**
     * Cover height in pixels, a 16:9 portrait of itemWidth; it is set on every cover view and
     * passed to FileUtil when a preview loads.
     */
    private int coverHeight;

    /**
     * Held by reference, not copied, so release() also empties the caller's list.
     */
    private ArrayList<ThemeBean> themes;
    private Context context;
    private ImageLoader imageLoader;
    private boolean selectionMode;
    /**
     * Themes chosen in selection mode; contains and remove rely on ThemeBean.equals, and every add
     * is guarded so no theme appears twice.
     */
    private ArrayList<ThemeBean> selectedThemes = new ArrayList<ThemeBean>();
    /**
     * Passed to the local detail screen as the isTrial extra.
     */
    private boolean isTrial;
    /**
     * Created during construction, so it binds to the constructing thread's Looper, and that
     * thread must have one; CacheCleanTask posts to it.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);
    /**
     * Width in pixels of one grid cell, also passed to FileUtil when a preview loads.
     */
    private int itemWidth;
    /**
     * Preview bitmaps keyed by theme name and sized in KB; null after release().
     */
    private LruCache<String, Bitmap> previewCache;

    public PaidThemeAdapter(Context ctx, ArrayList<ThemeBean> data, ImageLoader loader, boolean isTrial) {
        themes = data;
        imageLoader = loader;
        this.context = ctx;
        this.isTrial = isTrial;

        // Three columns, each with a margin on both sides
        int margin = ctx.getResources().getDimensionPixelSize(DimenRes.themeItemMargin);
        // Example: a 1080 px wide screen with a 12 px margin gives (1080 - 72) / 3 = 336 px per
        // column.
        itemWidth = (ctx.getResources().getDisplayMetrics().widthPixels - 6 * margin) / 3;
        // Integer math rounds down: 16 * 336 / 9 = 597 px.
        coverHeight = 16 * itemWidth / 9;
        // Cache size in KB: one eighth of the heap limit
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 256 MB heap limit is 262144 KB, which gives a 32768 KB cache.
        int cacheSize = maxMemory / 8;
        if (previewCache == null) {
            previewCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    // Evicted bitmaps, including those of evictAll in release(), are not recycled:
                    // a shown or reattached cover may still draw them.
                }

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Measured in KB to match the cache limit; a 336 x 597 ARGB_8888 bitmap has
                    // 1344-byte rows, so 1344 * 597 / 1024 = 783.
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }
    }

    /**
     * Shows the cached preview for the theme's name, or clears the image and starts a background
     * load; exceptions are swallowed and the cover stays as it was.
     */
    private void loadCover(ThemeBean theme, ImageView conver) {
        try {
            Bitmap bitmap = this.getCachedPreview(theme.getName());
            // The tag is set to the theme path before either branch so PreviewLoadTask can check
            // whether this view still shows the same theme.
            conver.setTag(theme.getPath());
            if (!ImageUtils.isBitmapValid(bitmap)) {
                conver.setImageBitmap(null);
                PreviewLoadTask task = new PreviewLoadTask(theme, conver, this);
                // Runs on the ThreadUtils cached pool instead of AsyncTask's default serial
                // executor.
                task.executeOnExecutor(ThreadUtils.getCachedPool());
            } else {
                conver.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called on a worker thread from PreviewLoadTask; it passes the decrypted archive path, its
     * package name, itemWidth and coverHeight to FileUtil, and returns null when there is no
     * context.
     */
    private Bitmap loadPreview(ThemeBean theme) {
        if (context != null) {
            String pkgName = AppEnvironment.getArchivePackageName(context, theme.getDecryptPath());
            return FileUtil.loadThemeBitmap(context, theme.getDecryptPath(), pkgName, "idlepreview", itemWidth, coverHeight);
        }
        return null;
    }

    /**
     * Keeps the first bitmap stored under a key, so a later put with the same name is ignored;
     * nothing is stored after release() has nulled the cache.
     */
    public void putPreviewCache(String key, Bitmap bitmap) {
        LruCache<String, Bitmap> cache = previewCache;
        if (cache != null) {
            if (cache.get(key) == null) {
                cache.put(key, bitmap);
            }
        }
    }

    /**
     * Queued refresh messages are removed so they cannot broadcast after release; nulling the
     * cache turns later cache calls from running tasks into no-ops.
     */
    public void release() {
        if (themes != null) {
            themes.clear();
        }
        if (selectedThemes != null) {
            selectedThemes.clear();
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (previewCache != null) {
            if (previewCache.size() > 0) {
                previewCache.evictAll();
            }
            previewCache = null;
        }
    }

    /**
     * Returns null on a miss or after release().
     */
    public Bitmap getCachedPreview(String key) {
        if (previewCache != null) {
            Bitmap bm = previewCache.get(key);
            if (bm != null) {
                return bm;
            }
        }
        return null;
    }

    public boolean isInSelectionMode() {
        return selectionMode;
    }

    public int getSelectedCount() {
        return selectedThemes.size();
    }

    /**
     * Sets the title, the checkbox from selectedThemes, the in-use marker and the cover; themes
     * whose file exists use the archive preview, the rest use the online thumbnail.
     */
    public void bindItem(final ThemeViewHolder holder, int position) {

        final ThemeBean theme = themes.get(position);
        holder.titleView.setText(theme.getName());

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selectedThemes.contains(theme)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (theme.isUsing()) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        String path = theme.getPath();
        if (FileUtil.isPathExisting(path)) {
            loadCover(theme, holder.coverView.getmCoverImageView());
        } else {
            // Clearing the tag makes a PreviewLoadTask still running for this recycled view skip
            // it in onPostExecute.
            holder.coverView.getmCoverImageView().setTag(null);
            holder.coverView.setCoverDrawable(null);
            if(!TextUtils.isEmpty(theme.getThumbnail())) {
                // Without a network connection the cover stays empty.
                if(AppEnvironment.isNetworkConnected(context)) {
                    imageLoader.load(theme.getThumbnail(), holder.coverView.getmCoverImageView());
                }
            }
        }

    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.paidThemeItem, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ThemeViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        // Zero when there is no list.
        return themes != null ? themes.size() : 0;
    }

    public void deleteCachedFiles() {
        // The selection is copied so that later clears on the main thread do not change the list
        // the worker iterates.
        ThreadUtils.executeOnCachedPool(new CacheCleanTask(this, new ArrayList<ThemeBean>(selectedThemes)));
    }

    /**
     * In-use themes are never added, matching the click and long-press rules; the activity's
     * selection UI updates before the rows rebind.
     */
    public void selectAllUnused() {
        for (ThemeBean theme : themes) {
            if (!theme.isUsing()) {
                if (!selectedThemes.contains(theme)) {
                    selectedThemes.add(theme);
                }
            }
        }

        ((PaidThemeActivity) context).updateSelectionUi();
        this.notifyDataSetChanged();
    }

    /**
     * Asking for the mode already active does nothing; both transitions reset the selection.
     * Example: setSelectionMode(true, A) from normal mode leaves selectedThemes = [A], and a
     * following setSelectionMode(true, B) changes nothing.
     */
    public void setSelectionMode(boolean selection, ThemeBean theme) {

        if (selection) {
            if (selectionMode) return;
            this.selectionMode = selection;
            selectedThemes.clear();
            if (theme != null) {
                selectedThemes.add(theme);
            }

        } else {
            if (!selectionMode) return;
            this.selectionMode = selection;
            selectedThemes.clear();
        }

        // Rebinds every row so checkboxes appear or hide.
        notifyDataSetChanged();
    }

    /**
     * Selection mode stays on; only the chosen set is emptied.
     */
    public void clearSelection() {
        selectedThemes.clear();
        ((PaidThemeActivity) context).updateSelectionUi();
        notifyDataSetChanged();
    }

    /**
     * Holds one cell's views; its listeners read the adapter's mode and selection at click time,
     * not at bind time.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ThemeCoverView coverView;
        private TextView titleView;
        private CheckBox checkBox;
        private ImageView imageView;

        private ThemeViewHolder(View v) {
            super(v);
            coverView = (ThemeCoverView) v.findViewById(IdRes.themeCover);
            // Gives every cell the cover height computed in the constructor.
            coverView.setCoverHeight(coverHeight);
            // Placeholder, set once per holder, until a preview or thumbnail arrives.
            coverView.getmCoverImageView().setImageDrawable(ThemeUtilities.getRandomColorDrawable());
            titleView = (TextView) v.findViewById(IdRes.themeName);
            checkBox = (CheckBox) v.findViewById(IdRes.themeCheck);
            checkBox.setButtonDrawable(DrawableIds.checkboxButton);
            imageView = (ImageView) v.findViewById(IdRes.themeUsing);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeBean theme = themes.get(getLayoutPosition());
                    if (selectionMode) {
                        // Themes in use cannot be selected
                        if (!theme.isUsing()) {
                            // The checkbox state decides the toggle, and the list and the checkbox
                            // are updated together so they stay in step.
                            if (!checkBox.isChecked()) {
                                if (!selectedThemes.contains(theme)) {
                                    selectedThemes.add(theme);
                                }
                                checkBox.setChecked(true);
                            } else {
                                selectedThemes.remove(theme);
                                checkBox.setChecked(false);
                            }
                            ((PaidThemeActivity) context).updateSelectionUi();
                        }
                    } else {
                        // An existing file opens the local detail screen; otherwise the online
                        // detail screen opens only with a network connection, and without one a
                        // toast is shown.
                        if (FileUtil.isPathExisting(theme.getPath())) {
                            Intent intent = new Intent(context, LocalNormalDetailActivity.class);
                            intent.putExtra("normalThemePath", theme.getPath());
                            intent.putExtra("ThemeName", theme.getName());
                            intent.putExtra("isPaid", true);
                            intent.putExtra("isTrial", isTrial);
                            intent.putExtra("resourceId", theme.getThemeId());
                            // Preview size is passed only when both values are positive, such as
                            // those PreviewLoadTask records after a cover loads.
                            if (theme.getPreWidth() > 0 && theme.getPreHeight() > 0) {
                                intent.putExtra("PreWidth", theme.getPreWidth());
                                intent.putExtra("PreHeight", theme.getPreHeight());
                            }
                            context.startActivity(intent);
                        } else {
                            if (AppEnvironment.isNetworkConnected(context)) {
                                ThemeUtilities.startResourceDetailActivity(context, ThemeOnlineDetailActivity.class, theme.getThemeId(), true);
                            } else {
                                ToastUtils.showToastDuration(StringRes.networkUnavailable);
                            }
                        }
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Selection starts only from normal mode and on a theme not in use, which
                    // it selects.
                    ThemeBean theme = themes.get(getLayoutPosition());
                    if (!selectionMode && !theme.isUsing()) {
                        ((PaidThemeActivity) context).setSelectionMode(true, theme);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Deletes each theme file in its own copy of the selection on a worker thread, then posts to
     * RefreshHandler; the adapter is held weakly, and nothing happens once it has been collected.
     */
    private static class CacheCleanTask implements Runnable {

        private WeakReference<PaidThemeAdapter> adapterRef;
        private ArrayList<ThemeBean> themes;

        public CacheCleanTask(PaidThemeAdapter adapter, ArrayList<ThemeBean> themes) {
            this.adapterRef = new WeakReference<PaidThemeAdapter>(adapter);
            this.themes = themes;
        }

        private PaidThemeAdapter getAdapter() {
            return adapterRef != null ? adapterRef.get() : null;
        }

        @Override
        public void run() {
            PaidThemeAdapter adapter = getAdapter();
            if (adapter != null) {
                for (ThemeBean theme : themes) {
                    FileUtil.deleteFile(theme.getPath());
                }

                // Back on the main thread once the files are gone
                if (adapter.refreshHandler != null) {
                    // The message content is ignored, since any message leads to
                    // broadcastThemeUpdate.
                    adapter.refreshHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Runs on RefreshHandler's thread: it broadcasts a theme change locally with isDownload false,
     * then has the activity leave selection mode.
     */
    private void broadcastThemeUpdate() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.transsion.theme.broadcast_theme");
            intent.putExtra("isDownload", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            ((PaidThemeActivity) context).setSelectionMode(false, null);
        }
    }

    /**
     * Delivers the worker's completion on the Looper it was created on; the weak reference lets
     * the adapter be collected while a message waits.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<PaidThemeAdapter> adapterRef;

        public RefreshHandler(PaidThemeAdapter adapter) {
            adapterRef = new WeakReference<PaidThemeAdapter>(adapter);
        }

        private PaidThemeAdapter getAdapter() {
            return adapterRef != null ? adapterRef.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PaidThemeAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.broadcastThemeUpdate();
            }
        }
    }

    /**
     * Loads one cover off the main thread; the view and the adapter are held weakly so a recycled
     * cell or a dropped adapter is not kept alive.
     */
    private static class PreviewLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private ThemeBean theme;
        private WeakReference<ImageView> imageViewRef;
        private WeakReference<PaidThemeAdapter> adapterRef;

        public PreviewLoadTask(ThemeBean theme, ImageView imageView, PaidThemeAdapter adapter) {
            this.theme = theme;
            imageViewRef = new WeakReference<ImageView>(imageView);
            adapterRef = new WeakReference<PaidThemeAdapter>(adapter);
        }

        private PaidThemeAdapter getAdapter() {
            return adapterRef != null ? adapterRef.get() : null;
        }

        private ImageView getImageView() {
            return imageViewRef != null ? imageViewRef.get() : null;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            PaidThemeAdapter adapter = getAdapter();
            if (adapter != null) {
                Bitmap bitmap = adapter.loadPreview(theme);
                if (bitmap != null) {
                    // Cached under the theme name even if the view has been rebound since, so the
                    // next bind of this theme hits the cache.
                    adapter.putPreviewCache(theme.getName(), bitmap);
                }
                return bitmap;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Example: a cell bound to theme A starts this task and is then rebound to theme B;
            // its tag is now B's path or null, so A's bitmap is not drawn here but stays cached.
            String path = theme.getPath();
            ImageView iv = getImageView();
            if (iv != null) {
                // Skip if the view has since been rebound to another theme
                if (iv.getTag() instanceof String) {
                    if (path.equals((String) iv.getTag())) {
                        // A missing or recycled bitmap leaves the cover empty.
                        if (bitmap == null || bitmap.isRecycled()) {
                            iv.setImageBitmap(null);
                            return;
                        }
                        iv.setBackground(null);
                        iv.setImageBitmap(bitmap);
                        // Records the loaded size on the bean; the click handler later sends it as
                        // PreWidth and PreHeight.
                        theme.setPreWidth(bitmap.getWidth());
                        theme.setPreHeight(bitmap.getHeight());
                    }
                }
            }
        }
    }
}
