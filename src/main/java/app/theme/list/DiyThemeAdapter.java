/*
 * Shows a grid of DIY theme files, listed by path, for LocalDiyActivity, and lets the user open a
 * theme or select several and delete them. Each cell's cover starts as a random colour, then a
 * PreviewLoadTask reads the preview image from the theme zip on a pooled thread, scales it and
 * stores it in an LruCache keyed by path. The selection lives in selectedPaths and selectedCount,
 * which the checkbox listener, item clicks, selectAll, clearSelection and setEditMode all update
 * together. deleteSelectedFiles deletes files on a worker thread, and WeakHandler then removes
 * those paths from the list on the main thread. After releaseCache runs, the cache and the handler
 * are gone, so caching does nothing and a finished deletion is not posted back.
 */
package app.theme.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.apps.ThemeUtils;
import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.thread.ThreadUtils;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.ImageUtils;
import app.util.ThemeUtilities;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.local.view.LocalDiyActivity;
import com.transsion.theme.theme.view.LocalNormalDetailActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiyThemeAdapter extends BaseThemeAdapter {
    private final static String TAG = "g";
    private LocalDiyActivity activity;
    private LruCache cache;
    private List diyPaths = new ArrayList();
    private boolean editMode;
    public List selectedPaths = new ArrayList();
    public int selectedCount;
    public int coverWidth;
    public int coverHeight;
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Holds the adapter only weakly, so a queued delete-finished message does not keep the adapter
     * or its activity alive; any message it receives triggers removal of the selected paths.
     */
    private static class WeakHandler extends Handler {
        WeakHandler(DiyThemeAdapter adapter) {
            activityRef = new WeakReference(adapter);
        }

        WeakReference activityRef;

        private DiyThemeAdapter getAdapter() {
            if (activityRef == null) {
                return null;
            } else {
                return (DiyThemeAdapter) activityRef.get();
            }
        }

        @Override
        public void handleMessage(Message message) {
            DiyThemeAdapter adapter = getAdapter();
            if (adapter != null) {
                // Runs on the handler's thread after the worker has deleted the files, so changing
                // the list and notifying the adapter happens on the UI thread; clearing deleting
                // afterwards allows the next delete.
                adapter.removeSelected();
                adapter.deleting = false;
            }
        }
    }


    public boolean deleting = false;
    private boolean showDefaultItems = false;
    private String currentPath;

    public DiyThemeAdapter(LocalDiyActivity activity, int columnsCount) {
        super(activity);
        // Splits the screen width, minus two large margins and one small gap taken from the base
        // adapter, by the column count; for example (1080 - 2*16 - 8) / 3 = 346 px wide, and 346 *
        // 16 / 9 = 615 px high in integer maths.
        coverWidth = (screenWidth - spacingLarge * 2 - spacingMini) / columnsCount;
        coverHeight = coverWidth * 16 / 9;
        this.activity = activity;
        // The cache budget is measured in kilobytes and set to a sixteenth of the heap limit; a
        // 256 MB limit gives 262144 / 16 = 16384 KB, which matches the kilobyte units that sizeOf
        // returns.
        int i = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(i) {
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    recycleEvictedBitmap(evicted, key, oldValue, newValue);
                }

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmapSize(key, bitmap);
                }

                protected int bitmapSize(String path, Bitmap bitmap) {
                    // Measures an entry in kilobytes so it matches the budget; a 346x615 ARGB_8888
                    // bitmap has 1384 bytes per row, and 1384 * 615 / 1024 = 831 KB, while a
                    // recycled bitmap counts as zero.
                    return (bitmap == null || bitmap.isRecycled()) ? 0 : (bitmap.getRowBytes() * bitmap.getHeight() / 1024);
                }

                protected void recycleEvictedBitmap(boolean evicted, String key, Bitmap oldBitmap, Bitmap newBitmap) {

                    super.entryRemoved(evicted, key, oldBitmap, newBitmap);
                    // Recycles a bitmap only when LruCache evicted it for space or through
                    // evictAll, not when it was replaced or removed explicitly.
                    if (evicted && oldBitmap != null && !oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }

                }

            };
        }
    }

    /**
     * Drops the selected paths from the list whether or not each file delete worked, shows the
     * empty state once nothing remains and resets the selection.
     */
    private void removeSelected() {
        if (getHostContext() == null)
            return;
        diyPaths.removeAll(selectedPaths);
        notifyDataSetChanged();
        if (diyPaths.isEmpty()) {
            ((LocalDiyActivity) getHostContext()).showEmptyState(true);
        }
        selectedPaths.clear();
        selectedCount = 0;
    }

    private LocalDiyActivity getValidActivity() {
        if (ThemeUtilities.isActivityAlive(activity)) {
            return activity;
        }
        return null;
    }

    private Context getHostContext() {
        return context;
    }

    private void loadCover(final String diyPath, final ImageView coverImageView) {
        // Setting the tag before starting the load lets the task's result be checked against the
        // path this view shows when the load ends.
        if (TextUtils.isEmpty(diyPath) || coverImageView == null) return;
        try {
            final Bitmap bitmap = getCachedBitmap(diyPath);
            coverImageView.setTag(diyPath);
            if (bitmap == null || bitmap.isRecycled()) {
                // A random colour fills the cell until the background load finishes; a cached
                // bitmap that was recycled counts as missing and is loaded again.
                coverImageView.setImageDrawable(ThemeUtilities.getRandomColorDrawable());
                final Pair<String, ImageView> pair = new Pair(diyPath, coverImageView);
                PreviewLoadTask task = new PreviewLoadTask();
                task.executeOnExecutor(ThreadUtils.getCachedPool(), pair);
            } else {
                coverImageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.diyThemeItem, parent, false);
        return new ThemeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        viewHolder.coverView.setInfoVisibility(false);
        viewHolder.coverView.setCoverHeight(coverHeight);
        ImageView coverImageView = viewHolder.coverView.getmCoverImageView();

        String diyPath = (String) diyPaths.get(position);
        loadCover(diyPath, coverImageView);

        // Unless default items are shown, the theme matching currentPath can never be selected, so
        // it shows the current-theme mark in place of a checkbox.
        if (!showDefaultItems && ThemeUtils.isFileNameContained(diyPath, currentPath)) {
            // The item matching the current path gets no checkbox
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.coverImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Sets the checkbox state from selectedPaths so a recycled holder does not keep the
            // previous item's check.
            viewHolder.checkBox.setChecked(selectedPaths.contains(diyPath));
            viewHolder.coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return diyPaths.size();
    }

    private class PreviewLoadTask extends AsyncTask<Pair<String, ImageView>, Void, Bitmap> {
        private String diyPath;
        private ImageView imageView;

        @Override
        protected Bitmap doInBackground(Pair<String, ImageView>... params) {
            return loadBitmap(params);
        }

        /**
         * Keeps the path and view in fields because onPostExecute receives only the bitmap; the
         * preview is read from the entry named preview_launcher_0 inside the theme zip.
         */
        private Bitmap loadBitmap(Pair<String, ImageView>... params) {
            diyPath = params[0].first;
            imageView = params[0].second;
            Bitmap bitmap = FileUtil.loadDiyImageFromZip(diyPath, "preview_launcher_0");
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "doInBackground bitmap = " + bitmap + ", diyPath" + diyPath);
            }
            if (bitmap != null) {
                // Scales to the cover size before caching, so cache memory counts cover-sized
                // bitmaps and later binds reuse them at once.
                bitmap = ImageUtils.scaleBitmap(bitmap, coverWidth, coverHeight);
                cacheBitmap(diyPath, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showLoadedBitmap(bitmap);
        }

        protected void showLoadedBitmap(Bitmap result) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "onPostExecute bitmap = " + result + ", imageView.getTag()" + imageView.getTag());
            }
            if (result != null) {
                Object tag = imageView.getTag();
                // The view may have been rebound to another path while loading; the result is
                // drawn only if the tag still holds this task's path, though it stays cached
                // either way.
                if (tag != null && tag instanceof String && tag.equals(diyPath)) {
                    imageView.setImageBitmap(result);
                }
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            handleCancelled(bitmap);
        }

        protected void handleCancelled(Bitmap result) {
            super.onCancelled(result);
        }
    }

    /**
     * Synchronized because background tasks and the UI thread both reach the cache; an existing
     * entry is never overwritten, so the first bitmap stored for a path wins.
     */
    public synchronized void cacheBitmap(String key, Bitmap bitmap) {
        if (cache != null) {
            if (cache.get(key) == null) {
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
            }
        }
    }

    /**
     * Evicting clears every entry through entryRemoved with evicted set to true, so all cached
     * bitmaps are recycled; setting the cache to null makes later get and put calls do nothing.
     */
    public void releaseCache() {
        synchronized (this) {
            if (cache != null) {
                if (cache.size() > 0) {
                    cache.evictAll();
                }
                cache = null;
            }
        }
        if (handler != null) {
            // Clears pending delete messages and drops the handler, so a running delete thread
            // finds no handler and the list is not updated afterwards.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    /**
     * Adds every path except the current theme's and skips those already selected, then sets the
     * count from the list size so the two stay equal.
     */
    public void selectAll() {
        for (String diyPath : (List<String>) diyPaths) {
            if (!ThemeUtils.isFileNameContained(diyPath, currentPath) && !selectedPaths.contains(diyPath))
                selectedPaths.add(diyPath);
        }
        selectedCount = selectedPaths.size();
        notifyDataSetChanged();
        ((LocalDiyActivity) getHostContext()).refreshViewState();
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ThemeCoverView coverView;
        private CheckBox checkBox;
        private ImageView coverImage;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(IdRes.themeCover);
            checkBox = itemView.findViewById(IdRes.themeCheckBox);
            coverImage = itemView.findViewById(IdRes.themeCurrentMark);

            checkBox.setButtonDrawable(context.getResources().getDrawable(DrawableIds.checkBoxButton));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps selectedPaths and selectedCount in step; each branch returns early
                    // when the state already matches, so setting the same check twice neither adds
                    // duplicates nor changes the count twice.
                    String diyPath = getItem(getLayoutPosition());
                    if (isChecked) {
                        if (selectedPaths.contains(diyPath)) {
                            return;
                        } else {
                            selectedPaths.add(diyPath);
                            selectedCount++;
                        }
                    } else {
                        if (!selectedPaths.contains(diyPath)) {
                            return;
                        } else {
                            selectedPaths.remove(diyPath);
                            selectedCount--;
                        }
                    }
                    ((LocalDiyActivity) getHostContext()).refreshViewState();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsReporter.instance.logDiyLocalClick("diytheme");
                    int position = getLayoutPosition();
                    final String diyPath = getItem(position);
                    final LocalDiyActivity activity = getValidActivity();
                    if (diyPath == null || activity == null) {
                        return;
                    }
                    // In edit mode a tap toggles the checkbox; the checkbox listener above updates
                    // the selection first, so the contains checks that follow usually return
                    // before a second change.
                    if (isEditMode()) {
                        if (!ThemeUtils.isFileNameContained(diyPath, currentPath)) {
                            CheckBox checkBox = itemView.findViewById(IdRes.themeCheckBox);
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                if (null == selectedPaths || !selectedPaths.contains(diyPath)) {
                                    return;
                                }
                                selectedPaths.remove(diyPath);
                                selectedCount--;
                            } else {
                                checkBox.setChecked(true);
                                if (null == selectedPaths || selectedPaths.contains(diyPath)) {
                                    return;
                                }
                                selectedPaths.add(diyPath);
                                selectedCount++;
                            }
                            activity.refreshViewState();
                        }
                    } else {
                        // A missing file prompts a sweep of the whole list, which removes every
                        // path whose file is gone rather than just the tapped one, then shows a
                        // toast and the empty state if needed.
                        if (!FileUtil.isPathExisting(diyPath)) {
                            List deleatList = new ArrayList();
                            for (String s : (List<String>) diyPaths) {
                                if (!FileUtil.isPathExisting(s)) {
                                    deleatList.add(s);
                                }
                            }
                            diyPaths.removeAll(deleatList);
                            notifyDataSetChanged();
                            ToastUtils.showToastDuration(StringRes.fileNotFound);
                            if (diyPaths.size() == 0) {
                                activity.showEmptyState(true);
                            }
                        } else {
                            final String packageName = context.getPackageName();
                            final String className = LocalNormalDetailActivity.class
                                    .getName();
                            if (packageName != null) {
                                Intent intent = new Intent();
                                intent.putExtra("normalThemePath", diyPath);

                                // Gives the detail screen a 9:16 preview ratio, matching the 16/9
                                // height rule used for covers.
                                intent.putExtra("PreWidth", 9);
                                intent.putExtra("PreHeight", 16);

                                intent.putExtra("CustomerDiy", true);
                                intent.setClassName(packageName, className);
                                context.startActivity(intent);
                            }
                        }
                    }

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press outside edit mode turns edit mode on with the pressed item
                    // already selected, except for the current theme; it always returns true, so
                    // no click follows.
                    int pos = getLayoutPosition();
                    final LocalDiyActivity activity = getValidActivity();
                    if (!isEditMode() && diyPaths != null
                            && !diyPaths.isEmpty()
                            && activity != null) {
                        if (!ThemeUtils.isFileNameContained(
                                (String) diyPaths.get(pos), currentPath)) {
                            String item = (String) diyPaths.get(pos);
                            setEditMode(true, item);
                            activity.refreshViewState();
                        }
                    }
                    return true;
                }
            });
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public String getItem(int position) {
        return (String) diyPaths.get(position);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Sets deleting before the thread starts so callers can see that a delete is running; the
     * files named in selectedPaths are deleted on a separate thread.
     */
    public void deleteSelectedFiles() {
        if (getHostContext() == null)
            return;
        deleting = true;
        new Thread("TM-DIYdeleteFile") {
            @Override
            public void run() {
                if (getHostContext() == null) {
                    deleting = false;
                    return;
                }
                Iterator iter = selectedPaths.iterator();
                while (iter.hasNext()) {
                    Object localPath = iter.next();
                    if (!TextUtils.isEmpty((CharSequence) localPath)) {
                        File f = new File((String) localPath);
                        if (f.exists()) {
                            // The result of delete is ignored, and the path is removed from the
                            // list later even if the file stays on disk.
                            f.delete();
                        }
                    }
                }

                // The message code is not read by handleMessage; the 100 ms delay only defers the
                // list update on the handler's thread.
                Message msg = new Message();
                msg.what = 1;
                WeakHandler h = handler;
                if (h != null) {
                    h.sendMessageDelayed(msg, 100);
                }
            }
        }.start();
    }

    /**
     * Entering edit mode clears the old selection and preselects focusDiyPath if it is given;
     * leaving edit mode keeps selectedPaths as they are. A call that does not change the mode
     * returns without notifying.
     */
    public void setEditMode(boolean editMode, String focusDiyPath) {
        if (editMode) {
            if (this.editMode) {
                return;
            }
            this.editMode = editMode;
            selectedPaths.clear();
            selectedCount = 0;
            if (focusDiyPath != null) {
                selectedCount++;
                selectedPaths.add(focusDiyPath);
            }
        } else {
            if (!this.editMode) {
                return;
            }
            this.editMode = editMode;
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself and does not notify, so the caller must refresh the view;
     * removals made here change that same list.
     */
    public void setItems(List items) {
        diyPaths = items;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    public void setShowDefaultItems(boolean showDefaultItems) {
        this.showDefaultItems = showDefaultItems;
    }

    /**
     * Empties the selection, redraws every checkbox and asks the activity to update its selection
     * views.
     */
    public void clearSelection() {
        selectedPaths.clear();
        selectedCount = selectedPaths.size();
        notifyDataSetChanged();
        ((LocalDiyActivity) getHostContext()).refreshViewState();
    }

    /**
     * Returns null when the cache was released or the path has no entry; callers must also check
     * isRecycled, because a returned bitmap can be recycled later by eviction.
     */
    public Bitmap getCachedBitmap(String imagePath) {
        synchronized (this) {
            if (cache != null) {
                Bitmap bitmap = (Bitmap) cache.get(imagePath);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }
}
