/*
 * Backs a grid of locally stored video shows, where a tap opens a show's detail screen and, in
 * selection mode, toggles its checkbox instead. A long press asks the host LocalVsActivity to
 * enter selection mode with that show already picked. selectAll, clearSelection and the click
 * handler also call back into the host to refresh its count text. Deletion is split in two.
 * startDelete snapshots the selection and hands it to DeleteFilesTask on a worker thread, which
 * removes the files and posts message 0. VideoDeleteHandler turns that message into
 * deleteSelectedItems on its own thread. The deleting and selectMode flags keep setItems from
 * replacing the list while either is active.
 */
package app.theme.list;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeAdapter;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.theme.manager.VideoShowUtils;
import app.theme.resource.VideoResourceInfo;
import app.thread.ThreadUtils;
import app.util.FileUtil;
import app.util.ThemeUtilities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.local.view.LocalVsActivity;
import com.transsion.theme.videoshow.view.ResourceDetailActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import image.ImageLoader;

/**
 * Adapter listing the locally stored video shows, with a selection mode for deleting them.
 */
public class LocalVideoAdapter extends BaseThemeAdapter {


    /**
     * Wraps the Glide request manager for the construction context; loadImage is its only user
     * here.
     */
    private ImageLoader imageLoader;

    /**
     * Holds the adapter's own copy of the list it was given. Binding, clicks, long clicks,
     * selectAll and refreshCurrentPath all index into or walk this list.
     */
    private ArrayList items;
    /**
     * Path of the video show currently in use, taken at construction. refreshCurrentPath compares
     * against it to decide whether the favorite flags need recomputing.
     */
    private String currentPath;
    /**
     * Cover height in pixels, computed once in the constructor and applied to each cover view when
     * its holder is created.
     */
    private int coverHeight;

    /**
     * Items checked in selection mode. onBindViewHolder reads it to set each checkbox, and
     * startDelete copies it into the deletion snapshot.
     */
    private ArrayList selectedItems = new ArrayList();
    /**
     * Snapshot of the selection handed to the running deletion task.
     */
    private ArrayList deletingItems = new ArrayList();
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the adapter, and deleteSelectedItems runs on that thread.
     */
    private VideoDeleteHandler handler = new VideoDeleteHandler(this);
    /**
     * selectMode controls checkbox visibility and click behaviour. Both flags are checked by
     * setItems, so the list cannot be swapped while positions are being selected or deleted.
     */
    private boolean selectMode;
    private boolean deleting;

    /**
     * Holds the adapter only through a weak reference, so a discarded adapter can still be
     * collected. If the adapter is gone when run starts, nothing is deleted and no message is
     * posted.
     */
    private static class DeleteFilesTask implements Runnable {
        private ArrayList files;
        private WeakReference adapterRef;

        public DeleteFilesTask(LocalVideoAdapter adapter, ArrayList files) {
            adapterRef = new WeakReference(adapter);
            this.files = files;
        }

        private LocalVideoAdapter getAdapter(){
            return this.adapterRef != null?(LocalVideoAdapter)this.adapterRef.get():null;
        }

        public void run() {
            LocalVideoAdapter adapter = this.getAdapter();
            if(adapter != null) {
                Iterator iterator = this.files.iterator();

                while (iterator.hasNext()) {
                    VideoResourceInfo item = (VideoResourceInfo) iterator.next();
                    // The item's description is used as its storage path.
                    File file = new File(item.getDescription());
                    File dir;
                    // A video show is stored both as a folder and as a ".vs" file; remove the counterpart too.
                    if (file.isDirectory()) {
                        // For example, a directory "/shows/a" also gets "/shows/a.vs" removed if
                        // that file exists.
                        String dirPath = file.getPath() + ".vs";
                        dir = new File(dirPath);
                        if (FileUtil.fileExists(dir)) {
                            VideoShowUtils.deleteRecursive(dir);
                        }
                    } else if (file.getName().endsWith(".vs")) {
                        // For example, "/shows/a.vs" yields the folder "/shows/a", which is
                        // removed if it exists.
                        int index = item.getDescription().lastIndexOf(".");
                        String dirPath = item.getDescription().substring(0, index);
                        dir = new File(dirPath);
                        if (FileUtil.fileExists(dir)) {
                            VideoShowUtils.deleteRecursive(dir);
                        }
                    }

                    // The item's own path is removed after its counterpart, whichever branch ran.
                    VideoShowUtils.deleteRecursive(file);
                }

                // Message 0 is the only one the handler acts on. It moves the list update onto the
                // handler's thread instead of touching the adapter from this worker thread.
                if (adapter.handler != null) {
                    adapter.handler.sendEmptyMessage(0);
                }

            }
        }
    }


    /**
     * Holds the adapter weakly, so a message arriving after the adapter is collected is simply
     * ignored.
     */
    private static class VideoDeleteHandler extends Handler {
        private WeakReference activityRef;

        public VideoDeleteHandler(LocalVideoAdapter adapter){
            this.activityRef = new WeakReference(adapter);
        }

        private LocalVideoAdapter getActivity(){
            return this.activityRef != null?(LocalVideoAdapter)this.activityRef.get():null;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocalVideoAdapter adapter = this.getActivity();
            if(msg.what == 0 && adapter != null) {
                adapter.deleteSelectedItems();
            }

        }
    }

    /**
     * Runs after the files are gone, removes the deleted snapshot and clears the selection. The broadcast
     * with isDelete tells listeners to refresh, and the host activity leaves selection mode. The
     * cast requires the context to be a LocalVsActivity. deleting is cleared last, so setItems
     * stays blocked until list and selection agree again.
     */
    private void deleteSelectedItems(){
        // Removes only the snapshot taken by startDelete, so the list loses exactly the items
        // whose files the worker deleted.
        this.items.removeAll(this.deletingItems);
        this.notifyDataSetChanged();
        this.selectedItems.clear();
        if(this.context != null) {
            Intent intent = new Intent();
            intent.setAction("com.transsion.theme.broadcast_video");
            intent.putExtra("isDelete", true);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            ((LocalVsActivity)this.context).setSelectionMode(false, (VideoResourceInfo)null);
        }

        this.deleting = false;
    }


    /**
     * int_column_count must be non-zero, since it divides the available width. Each cover is then
     * sized to a 9:16 portrait shape for one column.
     */
    public LocalVideoAdapter(Context context, ArrayList items,int int_column_count) {
        super(context);
        this.imageLoader = new ImageLoader(Glide.with(context));
        this.items = new ArrayList(items);
        this.currentPath = VideoShowUtils.getVideoUsingPath(context);
        int padding = this.spacingLarge * 2;
        int horizontalSpacing = this.spacingMini * int_column_count;
        // Integer arithmetic runs left to right. For example, screenWidth 1080, spacingMini 10,
        // spacingLarge 20 and 3 columns give 1080 − 30 − 40 = 1010, then /3 = 336, then ×16/9 =
        // 597.
        this.coverHeight = (this.screenWidth -  horizontalSpacing - padding) / int_column_count * 16 / 9;
    }

    private void loadImage(Object item,ImageView imageView) {
        // Requested at high priority, with DiskCacheStrategy.NONE, so covers are never written to
        // Glide's disk cache.
        this.imageLoader.load(item, imageView, Priority.HIGH,null, DiskCacheStrategy.NONE);
    }

    /**
     * Adds an item to the adapter
     * @param item The item to add
     */
    public void addItem(VideoResourceInfo item) {
        // Appends at the end and refreshes everything. Unlike setItems, this ignores the selection
        // and deletion flags.
        if (items != null) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears all items from the adapter
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        if(selectedItems != null){
            selectedItems.clear();
        }
        if(handler != null){
            // Discards any pending completion message, so deleteSelectedItems will not run for a
            // deletion already in flight. No view refresh is requested here.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Check if adapter is in selection mode
     */
    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Get count of selected items
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Start deletion of selected items
     */
    public void startDelete(){
        // Set before the task starts so setItems is ignored until deleteSelectedItems clears the
        // flag.
        deleting = true;
        // A fresh copy, so the worker iterates a list that later selection changes cannot modify.
        deletingItems = new ArrayList(selectedItems);
        ThreadUtils.executeOnCachedPool(new DeleteFilesTask(this, deletingItems));
    }
    
    public void selectAll(){
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            VideoResourceInfo item = (VideoResourceInfo)iterator.next();
            // Uses the same eligibility rule as binding and clicks: in-use (favorite) and
            // downloading shows are never selectable. The contains check keeps repeated calls from
            // adding duplicates.
            if(!item.isFavorite() && !this.selectedItems.contains(item) && !item.isDownloading()) {
                this.selectedItems.add(item);
            }
        }

        ((LocalVsActivity)this.context).updateCountText();
        this.notifyDataSetChanged();
    }

    /**
     * Set selection mode for the adapter
     * @param isSelectionMode Whether to enable selection mode
     * @param defaultSelectedItem Default selected item when entering selection mode
     */
    public void setSelectMode(boolean isSelectionMode, VideoResourceInfo defaultSelectedItem) {
        // Repeating the current mode is a no-op. Entering selection mode starts from an empty
        // selection, seeded with defaultSelectedItem when it is given. Leaving it discards the
        // selection.
        if(isSelectionMode){
            if(this.selectMode){
                return;
            }
            this.selectMode = isSelectionMode;
            this.selectedItems.clear();
            if(defaultSelectedItem != null) {
                this.selectedItems.add(defaultSelectedItem);
            }
        }else{
            if(!this.selectMode){
                return;
            }

            this.selectMode = isSelectionMode;
            this.selectedItems.clear();
        }


        // Only reached when the mode actually changed, so every row rebinds its checkbox
        // visibility.
        this.notifyDataSetChanged();
    }

    /**
     * Clear all selected items
     */
    public void clearSelection(){
        this.selectedItems.clear();
        ((LocalVsActivity)this.context).updateCountText();
        this.notifyDataSetChanged();
    }



    public void refreshCurrentPath(){
        String newPath = VideoShowUtils.getVideoUsingPath(this.context);
        // Nothing happens when the stored path is empty or unchanged. Otherwise exactly the item
        // whose description equals the new path becomes favorite. For example, with newPath
        // "/shows/b", item "/shows/b" becomes favorite and every other item is unflagged.
        if(!TextUtils.isEmpty(newPath) && !this.currentPath.equals(newPath)) {
            this.currentPath = newPath;
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                VideoResourceInfo item = (VideoResourceInfo)iterator.next();
                item.setFavorite(newPath.equals(item.getDescription()));
            }

            this.notifyDataSetChanged();
        }

    }

    /**
     * Replace all items in the adapter, unless a selection or deletion is in progress
     * @param newItems The new items to set
     */
    public void setItems(ArrayList newItems) {
        // While selecting or deleting, the incoming list is dropped rather than deferred, so
        // selected positions and the deletion snapshot stay valid.
        if(!selectMode && !deleting) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.local_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        VideoResourceInfo resourceInfo = (VideoResourceInfo) items.get(position);
        videoViewHolder.titleView.setText(resourceInfo.getName());
        // The checkbox is hidden for in-use or downloading shows, matching the rule that they
        // cannot be selected.
        if(this.selectMode){
            if(resourceInfo.isFavorite() || resourceInfo.isDownloading()){
                videoViewHolder.checkBox.setVisibility(View.GONE);
            } else {
                videoViewHolder.checkBox.setVisibility(View.VISIBLE);
            }

            // The checked state is always set explicitly, because a recycled holder may still show
            // the state of another item.
            if(this.selectedItems.contains(resourceInfo)) {
                videoViewHolder.checkBox.setChecked(true);
            } else {
                videoViewHolder.checkBox.setChecked(false);
            }
        } else{
            videoViewHolder.checkBox.setVisibility(View.GONE);
        }
        // The video_using image marks the show that is currently in use.
        if(resourceInfo.isFavorite()){
            videoViewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            videoViewHolder.imageView.setVisibility(View.GONE);
        }

        Object cover = null;
        // The cover source is picked in order: a positive version code, passed to the loader as an
        // Integer; then a non-empty icon URL. If neither exists, a random colour is shown.
        if(resourceInfo.getVersionCode() > 0) {
            cover = resourceInfo.getVersionCode();
        } else if(TextUtils.isEmpty(resourceInfo.getIconUrl())) {
            // Returns without calling the image loader, so nothing else is loaded into this cover.
            videoViewHolder.coverView.getmCoverImageView().setImageDrawable(ThemeUtilities.getRandomColorDrawable());
            return;
        } else {
            cover = resourceInfo.getIconUrl();
        }
        loadImage(cover,videoViewHolder.coverView.getmCoverImageView());
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder  {
        private ImageView imageView;
        private TextView titleView;

        private CheckBox checkBox;
        private ThemeCoverView coverView;

        /**
         * The cover height is applied once here. Later binds reuse it without resizing.
         */
        private VideoViewHolder(final View video_item) {
            super(video_item);
            coverView = video_item.findViewById(IdRes.video_cover);
            coverView.setCoverHeight(coverHeight);
            titleView = video_item.findViewById(IdRes.video_name);
            checkBox = video_item.findViewById(IdRes.video_check);
            checkBox.setButtonDrawable(DrawableIds.checkbox_selector);
            imageView = video_item.findViewById(IdRes.video_using);
            video_item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsReporter.INSTANCE.logVideoshowLocalClick("viedoshow");
                    // Guards against a tap on a row whose position is past the end of a list that
                    // has since shrunk.
                    if(getLayoutPosition() > items.size() - 1) {
                        return;
                    }

                    VideoResourceInfo resourceInfo = (VideoResourceInfo) items.get(getLayoutPosition());
                    if(selectMode) {

                        // Ineligible shows ignore taps in selection mode, so they can never enter
                        // selectedItems.
                        if(resourceInfo.isFavorite() || resourceInfo.isDownloading()) {
                            return;

                        }

                        // Toggles based on the checkbox's current state. The contains check keeps
                        // one entry per item even if the view and the list ever disagree.
                        if(!checkBox.isChecked()) {
                            if(!selectedItems.contains(resourceInfo)) {
                                selectedItems.add(resourceInfo);
                            }

                            checkBox.setChecked(true);
                        } else {
                            selectedItems.remove(resourceInfo);
                            checkBox.setChecked(false);
                        }

                        ((LocalVsActivity)context).updateCountText();
                    } else {
                        // Outside selection mode, the detail screen receives the show's path, name
                        // and in-use flag.
                        Intent mIntent = new Intent(context, ResourceDetailActivity.class);
                        mIntent.putExtra("local", true);
                        mIntent.putExtra("using", resourceInfo.isFavorite());
                        mIntent.putExtra("file_path", resourceInfo.getDescription());
                        mIntent.putExtra("name", resourceInfo.getName());

                        // Downloading shows are opened with default set to true and without a
                        // preview path.
                        if (resourceInfo.isDownloading()) {
                            mIntent.putExtra("default", true);
                        } else {
                            mIntent.putExtra("default", false);
                            mIntent.putExtra("preview_path", resourceInfo.getIconUrl());
                        }
                        context.startActivity(mIntent);
                    }
                }
            });
            video_item.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // Only a show that is not in use or downloading, long-pressed outside
                    // selection mode, is passed to the host as the initial selection.
                    VideoResourceInfo resourceInfo = (VideoResourceInfo) items.get(getLayoutPosition());
                    if(!selectMode && !resourceInfo.isFavorite() && !resourceInfo.isDownloading()) {
                        ((LocalVsActivity)context).setSelectionMode(true, resourceInfo);
                    }

                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }
}
