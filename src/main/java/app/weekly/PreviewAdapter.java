/*
 * Shows a row of theme preview images. With an empty theme id it always shows two items: position
 * 0 is the lockscreen preview and position 1 the idle preview, each decoded by a PreviewLoadTask
 * on a cached thread pool from the theme archive at cacheDir. With a theme id, images come from
 * localPaths through Glide, or, when useLocalPaths is false, from onlineUrls entries that
 * PreviewLoadTask decodes as files. Each task writes the resolved archive path, its package name
 * and the decoded bitmap back onto the adapter through the static accessors, and releaseBitmaps
 * recycles those bitmaps.
 */
package app.weekly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.apps.ThemeUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.thread.ThreadUtils;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.ThemeUtilities;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PreviewAdapter extends RecyclerView.Adapter {
    private boolean previewVisible;
    /**
     * Read only when useLocalPaths is true; getItemCount then returns its size, or 0 when it is
     * null or empty.
     */
    private ArrayList localPaths;
    /**
     * File paths decoded with BitmapFactory when a theme id is set and useLocalPaths is false;
     * their count becomes getItemCount.
     */
    private ArrayList onlineUrls;
    private Context context;
    private ArrayList previewUrls;
    private ArrayList extraUrls;
    /**
     * Theme archive location; for paid themes, previews are read from a decrypted copy instead.
     */
    private String cacheDir;
    private String themeId;
    private int itemWidth;
    private int itemHeight;
    /**
     * Pixel gap from the previewSpacing dimension, added to each item's width in onBindViewHolder.
     */
    private int spacing;
    private boolean useLocalPaths;

    public PreviewAdapter(Context context, boolean previewVisible, String themeId, int itemWidth, int itemHeight, String cacheDir, ArrayList previewUrls, ArrayList extraUrls, ArrayList onlineUrls, ArrayList localPaths, boolean useLocalPaths) {
        this.context = context;
        this.previewVisible = previewVisible;
        this.themeId = themeId;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.cacheDir = cacheDir;
        this.spacing = context.getResources().getDimensionPixelSize(DimenRes.previewSpacing);
        this.onlineUrls = onlineUrls;
        this.previewUrls = previewUrls;
        this.extraUrls = extraUrls;
        this.localPaths = localPaths;
        this.useLocalPaths = useLocalPaths;
    }

    /**
     * Last lockscreen and idle bitmaps delivered by the tasks. File-path loads have no preview
     * type, so they land in idleBitmap. Both are kept here so releaseBitmaps can recycle them.
     */
    private Bitmap idleBitmap;
    private Bitmap lockscreenBitmap;
    /**
     * localPath holds the resolved archive path and cachedPath the package name returned for it.
     * They are filled by a task the first time either is empty, and later tasks reuse them.
     */
    private String localPath;
    private String cachedPath;

    /**
     * These static accessors let the static PreviewLoadTask, which holds the adapter only weakly,
     * read and set the private fields.
     */
    static String localPathOf(PreviewAdapter adapter) {
        return adapter.localPath;
    }

    static String cachedPathOf(PreviewAdapter adapter) {
        return adapter.cachedPath;
    }

    static void setLocalPathOf(PreviewAdapter adapter, String path) {
        adapter.localPath = path;
    }

    static void setIdleBitmapOf(PreviewAdapter adapter, Bitmap bitmap) {
        adapter.idleBitmap = bitmap;
    }

    static void setLockscreenBitmapOf(PreviewAdapter adapter, Bitmap bitmap) {
        adapter.lockscreenBitmap = bitmap;
    }

    static void setCachedPathOf(PreviewAdapter adapter, String path) {
        adapter.cachedPath = path;
    }

    /**
     * Position 0 passes true, so with no theme id the first item gets the lockscreen preview and
     * the other item the idle preview.
     */
    private void loadPreview(ImageView imageView, boolean isLockscreenPreview, int position) {
        if (TextUtils.isEmpty(this.themeId)) {
            String previewType = isLockscreenPreview ? "lockscreenpreview" : "idlepreview";
            new PreviewLoadTask(this.context, this, this.cacheDir, imageView, previewType, null).executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
            return;
        }
        // A position past the end of onlineUrls starts no load, so the view keeps whatever image
        // it already shows.
        if (this.onlineUrls != null && position < this.onlineUrls.size()) {
            // A recycled view may still have a task running for its old position. Cancelling it
            // keeps a late result from overwriting the new image.
            Object previous = imageView.getTag(IdRes.previewImage);
            if (previous instanceof PreviewLoadTask) {
                ((PreviewLoadTask) previous).cancel(true);
            }
            PreviewLoadTask task = new PreviewLoadTask(this.context, this, this.cacheDir, imageView, null, (String) this.onlineUrls.get(position));
            // Tagging the view with its task lets the next bind on this view find that task and
            // cancel it.
            imageView.setTag(IdRes.previewImage, task);
            task.executeOnExecutor(ThreadUtils.getCachedPool(), new Void[0]);
        }
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getCachedPath() {
        return this.cachedPath;
    }

    /**
     * Recycles the two bitmaps stored by the tasks; either one may still be set on a preview
     * ImageView.
     */
    public void releaseBitmaps() {
        ImageUtils.recycleBitmap(this.idleBitmap);
        ImageUtils.recycleBitmap(this.lockscreenBitmap);
    }

    /**
     * notifyDataSetChanged rebinds every item, so the overlay visibility set in onBindViewHolder
     * picks up the new flag.
     */
    public void setPreviewVisible(boolean visible) {
        this.previewVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty theme id always gives the lockscreen and idle pair, whatever the lists hold.
        if (TextUtils.isEmpty(this.themeId)) {
            return 2;
        }
        if (this.useLocalPaths) {
            if (this.localPaths != null && !this.localPaths.isEmpty()) {
                return this.localPaths.size();
            }
            return 0;
        }
        if (this.onlineUrls == null) {
            return 0;
        }
        return this.onlineUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cell is sized from the constructor values. For itemWidth 300 and spacing 16 the
        // cell is 316 pixels wide and itemHeight tall.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.width = this.itemWidth + this.spacing;
        params.height = this.itemHeight;
        holder.itemView.setLayoutParams(params);
        PreviewViewHolder previewViewHolder = (PreviewViewHolder) holder;
        // The overlay is set on every bind so a recycled holder does not keep its previous state.
        previewViewHolder.getOverlayImage(previewViewHolder).setVisibility(this.previewVisible ? View.VISIBLE : View.GONE);
        boolean isFirstPosition = position == 0;
        boolean useLocalPaths = this.useLocalPaths;
        ImageView previewImageView = previewViewHolder.getPreviewImage(previewViewHolder);
        if (useLocalPaths) {
            if (this.localPaths != null && position >= 0 && position < this.localPaths.size()) {
                com.bumptech.glide.Glide.with(this.context).load((String) this.localPaths.get(position)).placeholder(ThemeUtilities.getRandomColorDrawable()).into(previewImageView);
            }
        } else {
            loadPreview(previewImageView, isFirstPosition, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(LayoutRes.previewItem, parent, false);
        return new PreviewViewHolder(itemView);
    }

    private class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private ImageView overlayImage;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            this.previewImage = (ImageView) itemView.findViewById(IdRes.previewImage);
            this.overlayImage = (ImageView) itemView.findViewById(IdRes.previewOverlay);
            // Random color placeholder, set once per holder and shown until the first image
            // arrives.
            this.previewImage.setImageDrawable(ThemeUtilities.getRandomColorDrawable());
        }

        ImageView getPreviewImage(PreviewViewHolder holder) {
            return holder.previewImage;
        }

        ImageView getOverlayImage(PreviewViewHolder holder) {
            return holder.overlayImage;
        }
    }

    // Loads a preview bitmap off the main thread, holding only weak references to the context, view and adapter
    private static class PreviewLoadTask extends AsyncTask {
        /**
         * Weak references let the context, view and adapter be collected while the task runs; each
         * getter returns null once its target is gone.
         */
        private WeakReference contextRef;
        private WeakReference viewRef;
        private WeakReference adapterRef;
        private String previewType;
        private String cacheDir;
        /**
         * When this is set, the task decodes the file directly, and previewType is null.
         */
        private String filePath;

        public PreviewLoadTask(Context context, PreviewAdapter adapter, String cacheDir, ImageView imageView, String previewType, String filePath) {
            this.contextRef = new WeakReference(context);
            this.viewRef = new WeakReference(imageView);
            this.adapterRef = new WeakReference(adapter);
            this.previewType = previewType;
            this.cacheDir = cacheDir;
            this.filePath = filePath;
        }

        private PreviewAdapter getAdapter() {
            return this.adapterRef != null ? (PreviewAdapter) this.adapterRef.get() : null;
        }

        private Context getContext() {
            return this.contextRef != null ? (Context) this.contextRef.get() : null;
        }

        private ImageView getImageView() {
            return this.viewRef != null ? (ImageView) this.viewRef.get() : null;
        }

        /**
         * A file path needs neither context nor adapter. Otherwise both must still exist. The
         * archive path and package name are resolved when either cached value is empty, and
         * FileUtil then loads the preview of the given type from them.
         */
        protected Bitmap decodeBitmap(Void... voidArr) {
            String actualPath;
            Context context = getContext();
            if (!TextUtils.isEmpty(this.filePath)) {
                return BitmapFactory.decodeFile(this.filePath);
            }
            PreviewAdapter adapter = getAdapter();
            if (context == null || adapter == null) {
                return null;
            }

            if (TextUtils.isEmpty(PreviewAdapter.localPathOf(adapter)) || TextUtils.isEmpty(PreviewAdapter.cachedPathOf(adapter))) {
                // Paid themes are read from a decrypted copy that ThemeUtils locates. Other themes
                // are read straight from cacheDir.
                if (FileUtil.isPaidTheme(new File(this.cacheDir))) {
                    actualPath = ThemeUtils.getDecryptedThemePath(this.cacheDir);
                } else {
                    actualPath = this.cacheDir;
                }
                String packageName = AppEnvironment.getArchivePackageName(context, actualPath);
                PreviewAdapter.setLocalPathOf(adapter, actualPath);
                PreviewAdapter.setCachedPathOf(adapter, packageName);
            }
            return FileUtil.loadPreviewBitmap(context, PreviewAdapter.localPathOf(adapter), PreviewAdapter.cachedPathOf(adapter), this.previewType);
        }

        /**
         * A cancelled result is never shown, so its bitmap is recycled here.
         */
        protected void handleCancelled(Bitmap bitmap) {
            ImageUtils.recycleBitmap(bitmap);
            super.onCancelled(bitmap);
        }

        protected void handleResult(Bitmap bitmap) {
            // A bitmap that fails this check is dropped without touching the view or the adapter.
            if (ImageUtils.isBitmapValid(bitmap)) {
                if (isCancelled()) {
                    ImageUtils.recycleBitmap(bitmap);
                }
                PreviewAdapter adapter = getAdapter();
                if (adapter != null) {
                    // Only the lockscreen type goes to lockscreenBitmap. Idle and file-path
                    // results both go to idleBitmap.
                    if ("lockscreenpreview".equals(this.previewType)) {
                        PreviewAdapter.setLockscreenBitmapOf(adapter, bitmap);
                    } else {
                        PreviewAdapter.setIdleBitmapOf(adapter, bitmap);
                    }
                    ImageView imageView = getImageView();
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    // With no adapter left, nothing would recycle the bitmap later, so it is
                    // recycled now.
                    ImageUtils.recycleBitmap(bitmap);
                }
            }
        }

        @Override
        protected void onCancelled(Object result) {
            handleCancelled((Bitmap) result);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Bitmap) result);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // Runs on the pool thread; AsyncTask then calls onPostExecute or onCancelled on the
            // main thread.
            return decodeBitmap((Void[]) objArr);
        }
    }
}
