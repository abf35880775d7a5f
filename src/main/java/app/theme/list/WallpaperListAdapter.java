/*
 * Backs the local wallpaper grid. An optional header view takes position 0 and carries gallery and
 * live-wallpaper shortcuts. Each WallpaperItem's id acts as its row kind: 0 is a title row, while
 * 3 and 4 are wallpapers, and only id 4 rows can be selected and deleted. Sizes come from
 * computeSizes, which the constructor and setColumnCount run before rows are bound. deleteSelected
 * works synchronously on the calling thread. It removes the files, shrinks the shared list, drops
 * the title row once no id 4 rows remain, and tells the host WallpaperSettingActivity to leave
 * selection mode. Tapping a wallpaper posts a sticky MessageEvent through EventBus and then starts
 * the detail screen.
 */
package app.theme.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsReporter;
import app.recycler2.BaseThemeAdapter;
import app.recycler2.ToastUtils;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.theme.manager.ThemeObserver;
import app.thread.TrWallpaperManager;
import app.util.AppFlags;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.FoldingScreenUtils;
import app.util.ThemeUtilities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.imageview.ShapeableImageView;
import com.transsion.theme.local.view.WallpaperSettingActivity;
import com.transsion.theme.wallpaper.detail.WallpaperScrollDetailActivity;
import com.transsion.theme.wallpaper.model.MessageEvent;
import com.transsion.theme.wallpaper.model.WallpaperBean;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import image.ImageLoader;

import wallpaper.WallpaperItem;

/**
 * Adapter for the local wallpaper grid, with an optional header and a selection mode for deleting downloads.
 */
public class WallpaperListAdapter extends BaseThemeAdapter {

    /**
     * Index of the title row within wallpapers. getItemViewType adds one to it when a header is
     * present.
     */
    private int offset;
    /**
     * When set, the header occupies adapter position 0 and shifts every list position by one,
     * which getAdapterPosition undoes.
     */
    private View headerView;
    private View galleryButton;
    private Activity activity;
    private View liveButton;
    /**
     * Public, and checked by the item click handler, which ignores taps while it is true.
     */
    public boolean deleting;
    /**
     * The caller's own list is stored, not a copy, so deleteSelected removes items from the
     * caller's list too.
     */
    private ArrayList wallpapers;
    private ImageLoader imageLoader;
    /**
     * True only when foldable support is reported and isFoldingScreen returns false for the
     * activity. It then prefers thumbnails for id 3 rows.
     */
    private boolean useWideLayout;
    private int columnCount;
    /**
     * itemWidth and imageHeight are computed by computeSizes and used for each thumbnail's height
     * and its resized load.
     */
    private int itemWidth;
    /**
     * Only id 4 items are ever added, whether by select-all, click or long click.
     */
    private ArrayList selectedList = new ArrayList();
    /**
     * Cached count, refreshed only by getSelectedCount and reset to zero when selection mode ends.
     */
    private int selectedCount;
    private boolean selectMode;

    private int imageHeight;

    /**
     * Carries the detail screen's data: the list from setWallpapers, the position, the parent name
     * and the optional source page.
     */
    private MessageEvent messageEvent;


    public WallpaperListAdapter(Activity activity, ArrayList wallpapers,int int_column_count, int int_column_space) {
        super(activity);
        this.imageLoader = new ImageLoader(Glide.with(activity));
        this.wallpapers = wallpapers;
        this.messageEvent = new MessageEvent();
        this.activity = activity;
        this.columnCount = int_column_count;
        // Must run before computeSizes, because itemWidth subtracts spacingLarge twice.
        this.setGridSpacing(int_column_space);
        computeSizes();
    }

    private Context getHostContext(){
        return this.context;
    }

    private void loadImage(Object item,ImageView imageView) {
        // Resizes to itemWidth × imageHeight at IMMEDIATE priority, with DiskCacheStrategy.NONE so
        // nothing is written to Glide's disk cache.
        this.imageLoader.loadResized(item, imageView, Priority.IMMEDIATE,null, DiskCacheStrategy.NONE,this.itemWidth, this.imageHeight);
    }

    public int getSelectedCount(){
        // Refreshes the cached selectedCount from the list's size and returns it.
        return this.selectedCount = this.selectedList.size();
    }

    public void clearGlide(){
        if(getHostContext() != null) {
            // Clears only Glide's in-memory cache for the host context.
            Glide.get(getHostContext()).clearMemory();
        }
    }

    public void selectAllWallpapers(){
        Iterator iterator = this.wallpapers.iterator();

        while(iterator.hasNext()) {
            WallpaperItem item = (WallpaperItem)iterator.next();
            // Only downloaded (id 4) items are added, and the contains check prevents duplicates
            // on repeated calls.
            if(item.getId() == 4 && !this.selectedList.contains(item)){
                this.selectedList.add(item);
            }
        }

        ((WallpaperSettingActivity) getHostContext()).updateSelectionUi();
        // Starts at offset + 1, which is always at least 1, so the header at position 0 is not
        // rebound.
        this.notifyItemRangeChanged(this.offset + 1, this.wallpapers.size() + 1);
    }

    public boolean isSelectingMode(){
        return this.selectMode;
    }

    public int getAdapterPosition(RecyclerView.ViewHolder holder){
        int pos = holder.getLayoutPosition();
        // For example, with a header, layout position 3 maps to list index 2. The header itself
        // maps to −1, which callers treat as no item.
        return this.headerView != null?pos - 1:pos;
    }

    /**
     * Runs entirely on the caller's thread, so the deleting flag is already false again when this
     * returns.
     */
    public void deleteSelected() {
        this.deleting = true;

        Iterator iterator = this.selectedList.iterator();
        while(iterator.hasNext()) {
            WallpaperItem item = (WallpaperItem) iterator.next();
            String filePath = item.getCoverPath();

            if(!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if(file.exists()) {
                    // Only files that exist are deleted, and each one is reported to ThemeObserver
                    // by name with false.
                    file.delete();
                    ThemeObserver.getInstance().updateFile(file.getName(), false);
                }
            }
        }
        if(getHostContext() != null){
            Intent intent = new Intent();
            intent.setAction("com.transsion.theme.broadcast_wallpaper");
            intent.putExtra("isDownload",false);
            // The isDownload=false broadcast is sent before the list changes, to receivers in the
            // same process.
            LocalBroadcastManager.getInstance(getHostContext()).sendBroadcast(intent);
        }

        this.wallpapers.removeAll(this.selectedList);
        // The title item (type 0) is dropped once no downloaded wallpaper is left.
        WallpaperItem unresumeSetting = null;
        // For example, with [title(0), a(4), b(4)] and both a and b deleted, downloadCount ends at
        // 0, so the title is removed too and the list becomes empty.
        int downloadCount = 0;
        Iterator remaining = this.wallpapers.iterator();

        while (remaining.hasNext()){
            WallpaperItem wallpaperItem = (WallpaperItem)remaining.next();

            if(wallpaperItem.getId() == 4){
                ++downloadCount;
            }else if(wallpaperItem.getId() == 0){
                unresumeSetting = wallpaperItem;
            }

        }
        if(downloadCount == 0 && unresumeSetting != null){
            this.wallpapers.remove(unresumeSetting);
        }
        this.notifyDataSetChanged();
        this.selectedList.clear();
        // selectedList is already empty, but because selectMode is still true this resets
        // selectedCount and rebinds the rows. The host then updates its own UI.
        this.setSelectMode(false,null);
        if(getHostContext() != null){
            ((WallpaperSettingActivity) getHostContext()).exitSelectMode();
        }

        this.deleting = false;
        ArrayList pathList = new ArrayList();
        Iterator beans = this.messageEvent.getList().iterator();

        while(beans.hasNext()) {
            WallpaperBean bean = (WallpaperBean)beans.next();
            if(!TextUtils.isEmpty(bean.getPath())) {
                // Removes beans whose non-empty path no longer exists, so the detail screen's list
                // does not offer deleted files.
                if(!FileUtil.isPathExisting(bean.getPath())) {
                    pathList.add(bean);
                }
            }
        }

        this.messageEvent.getList().removeAll(pathList);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * headerView must be non-null. Its tip is hidden during OOBE. In that case the method returns
     * right after, so the gallery and live buttons are neither looked up nor given listeners.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        View tip = headerView.findViewById(IdRes.header_tip);
        if(tip != null) {
            if(ThemeUtilities.isOobe(getHostContext())) {
                tip.setVisibility(View.GONE);
                this.notifyItemChanged(0);
                return;
            }

            tip.setVisibility(View.VISIBLE);
        }

        this.galleryButton = this.headerView.findViewById(IdRes.gallery_entry);
        this.liveButton = this.headerView.findViewById(IdRes.live_entry);
        // The live entry is hidden when TrWallpaperManager reports no live wallpaper support.
        if(!TrWallpaperManager.hasLiveWallpaper(getHostContext())) {
            View vsButton = this.headerView.findViewById(IdRes.live_entry);
            if(vsButton != null) {
                vsButton.setVisibility(View.GONE);
            }
        }

        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsReporter.INSTANCE.logWallpaperOptionsLocalClick("gallery", null);
                if (getHostContext() == null) {
                    return;
                }
                try{
                    ((WallpaperSettingActivity) getHostContext()).launchComponent("com.android.gallery3d", "com.android.gallery3d.app.Wallpaper");
                } catch (Exception exception){
                    try{
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.APP_GALLERY");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getHostContext().startActivity(intent);
                    }catch (Exception exception1){
                        if (DebugConfig.debugEnabled) {
                            Log.e("WpListAdapter", "Can not open gallery e1 >>  " + exception1);
                        }
                        try{
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setType("image/*");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getHostContext().startActivity(intent);
                        }catch (Exception exception2){
                            if (DebugConfig.debugEnabled) {
                                Log.e("WpListAdapter", "Can not open gallery e3 >> " + exception2);
                            }
                            ToastUtils.showToastDuration(StringRes.gallery_open_failed);
                        }
                    }
                }
            }
        });
        this.liveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsReporter.INSTANCE.logWallpaperOptionsLocalClick("live", null);
                if (getHostContext() == null) {
                    return;
                }
                // The live button goes straight to the system wallpaper settings through
                // TrWallpaperManager.
                TrWallpaperManager.openWallpaperSettings(getHostContext());
            }
        });
        // Rebinds position 0 so the header shows its updated state.
        this.notifyItemChanged(0);
    }

    /**
     * Repeating the current mode is a no-op. Entering seeds the selection with selectedWallpaper
     * when it is given. Leaving clears the list and the cached count.
     */
    public void setSelectMode(boolean selectMode, WallpaperItem selectedWallpaper) {
        if(selectMode){
            if(this.selectMode){
                return;
            }

            this.selectMode = selectMode;
            this.selectedList.clear();
            if(selectedWallpaper != null){
                this.selectedList.add(selectedWallpaper);
            }

        }else{
            if(!this.selectMode){
                return;
            }

            this.selectMode = selectMode;
            this.selectedCount = 0;
            this.selectedList.clear();
        }


        this.notifyItemRangeChanged(this.offset + 1, this.wallpapers.size() + 1);
    }
    public void clearSelection(){
        this.selectedList.clear();
        ((WallpaperSettingActivity) getHostContext()).updateSelectionUi();
        this.notifyItemRangeChanged(this.offset + 1, this.wallpapers.size() + 1);

    }
    /**
     * Must run again whenever columnCount, the spacing or the window size changes, since every
     * thumbnail's height and load size depend on it.
     */
    public void computeSizes(){
        this.useWideLayout = FoldingScreenUtils.isFoldableScreenSupported();
        if(this.useWideLayout) {
            this.useWideLayout = !FoldingScreenUtils.isFoldingScreen(this.activity);
        }

        if(AppFlags.supportsWindowMetrics){
            // When supported, the current window's width replaces the screen width, so split or
            // resized windows are measured correctly.
            this.screenWidth = this.activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        // For example, width 1080, spacingSmall 4, spacingLarge 16 and 3 columns give (1080 − 24 −
        // 32) / 3 = 341.
        this.itemWidth = (this.screenWidth - this.spacingSmall * this.columnCount * 2 - this.spacingLarge * 2) / this.columnCount;
        if(FoldingScreenUtils.isFoldingScreen(this.activity)) {
            this.imageHeight = this.itemWidth;
        } else {
            // Match the item's aspect ratio to the real screen.
            WindowManager wm = (WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE);
            if(wm != null) {
                Display display = wm.getDefaultDisplay();
                Point rootViewSize = new Point();
                display.getRealSize(rootViewSize);

                int realWidth = rootViewSize.x;
                int realHeight = rootViewSize.y;
                // The long side of the display is scaled over its short side. For example, a
                // 1080×2400 display with itemWidth 341 gives 2400 × 341 / 1080 = 757.
                this.imageHeight = realWidth > realHeight ? realWidth * this.itemWidth / realHeight : realHeight * this.itemWidth / realWidth;
            } else {
                this.imageHeight = this.itemWidth * 16 / 9;
            }
        }

    }


    /**
     * Changing the column count recomputes sizes and rebinds every row. Setting the same count
     * does nothing.
     */
    public void setColumnCount(int column){
        if(this.columnCount == column){
            return;
        }
        this.columnCount = column;
        this.computeSizes();
        this.notifyDataSetChanged();
    }


    public void setWallpapers(ArrayList list) {
        // This fills the event handed to the detail screen, not the displayed wallpapers list.
        this.messageEvent.setList(list);
        this.messageEvent.setLocalWp(true);
    }

    public void setGridSpacing(int space) {
        // Overwrites the inherited spacingLarge. Only the next computeSizes call picks up the new
        // value.
        this.spacingLarge = space;
    }

    private void openWallpaperDetail(int position){
        Intent intent = new Intent(getHostContext(), WallpaperScrollDetailActivity.class);
        String fromPage = "";
        if(this.context instanceof Activity) {
            // The host intent's "comeFrom" extra, if any, is forwarded to the detail screen.
            fromPage = ((Activity)this.context).getIntent().getStringExtra("comeFrom");
        }

        if(!TextUtils.isEmpty(fromPage)) {
            this.messageEvent.setComeFrom(fromPage);
        } else {
            // The numeric flag set is added only when no source page was given.
            intent.addFlags(268566528);
        }

        this.messageEvent.setPosition(position);
        this.messageEvent.setParentName("WpLocal");
        // Posted sticky so the detail activity can still receive the event after it starts. It is
        // started for a result with request code 1012 when the context is an Activity.
        EventBus.getDefault().postSticky(this.messageEvent);
        if(this.context instanceof Activity) {
            ((Activity)this.context).startActivityForResult(intent, 1012);
        } else {
            getHostContext().startActivity(intent);
        }
    }

    // 5 is the header, 0 the title item after the offset, 4 a wallpaper.
    @Override
    public int getItemViewType(int position) {
        // For example, with a header and offset 2: position 0 is the header (5), position 3 is the
        // title (0), and every other position is a wallpaper (4).
        if(this.headerView != null) {
            if(position == this.offset + 1) {
                return 0;
            } else {
                return position == 0 ? 5 : 4;
            }
        } else {
            return position == this.offset ? 0 : 4;
        }
    }

    @Override
    public int getItemCount() {
        // The header adds one row on top of the list.
        return this.headerView != null ? this.wallpapers.size() + 1 : this.wallpapers.size();
    }


    /**
     * Only wraps the shared header view. onBindViewHolder skips it.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ShapeableImageView thumbView;
        CheckBox checkBox;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(IdRes.wallpaper_title);
            this.thumbView = (ShapeableImageView)itemView.findViewById(IdRes.wallpaper_image);
            this.checkBox = (CheckBox)itemView.findViewById(IdRes.wallpaper_check);
            this.checkBox.setButtonDrawable(getHostContext().getResources().getDrawable(DrawableIds.checkbox_selector));
            // Removes any listener, so setting the checked state in bind or click does not fire
            // callbacks.
            this.checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WallpaperListAdapter adapter = getOuter();
                    // Taps are ignored while a deletion is running.
                    if(adapter.deleting) {
                        return;
                    }

                    int position = adapter.getAdapterPosition(WallpaperViewHolder.this);
                    // A negative position means the header was tapped. The size check guards
                    // against a list that shrank after layout.
                    if(position >= 0) {
                        if(wallpapers.size() <= position) {
                            return;
                        }

                        WallpaperItem item = (WallpaperItem)wallpapers.get(position);
                        if(item.getId() == 4) {
                            AnalyticsReporter.INSTANCE.logWallpaperOptionsLocalClick("download", (Integer)((WallpaperItem)wallpapers.get(position)).getDownloadCount());
                        } else if(item.getId() == 3) {
                            AnalyticsReporter.INSTANCE.logWallpaperOptionsLocalClick("wallpaper", (Integer)((WallpaperItem)wallpapers.get(position)).getDownloadCount());
                        }

                        // Title rows ignore taps. Other non-download rows open the detail screen,
                        // but only outside selection mode.
                        if(item.getId() != 4) {
                            if(item.getId() == 0) {
                                return;
                            }

                            if(selectMode) {
                                return;
                            }

                            openWallpaperDetail(position);
                            return;
                        }

                        // In selection mode a download row toggles based on its checkbox, and the
                        // host is then told to refresh its selection UI.
                        if(selectMode) {
                            CheckBox checkBox = (CheckBox)v.findViewById(IdRes.wallpaper_check);
                            if(!checkBox.isChecked()) {
                                if(!selectedList.contains(wallpapers.get(position))) {
                                    selectedList.add((WallpaperItem)wallpapers.get(position));
                                }

                                checkBox.setChecked(true);
                            } else {
                                selectedList.remove(wallpapers.get(position));
                                checkBox.setChecked(false);
                            }

                            ((WallpaperSettingActivity) getHostContext()).updateSelectionUi();
                        } else {
                            // Downloaded wallpapers open the detail screen at position − 1, unlike
                            // other rows, which use their own position.
                            openWallpaperDetail(position - 1);
                        }
                    }

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View arg0) {
                    // Only download rows react. The host is asked to enter selection mode with
                    // this item seeded and to refresh its UI. Returning true consumes the long
                    // press.
                    int position = getOuter().getAdapterPosition(WallpaperViewHolder.this);
                    if(position >= 0) {
                        if(((WallpaperItem)wallpapers.get(position)).getId() == 4) {
                            ((WallpaperSettingActivity) getHostContext()).setSelectMode(true, (WallpaperItem)wallpapers.get(position));
                            ((WallpaperSettingActivity) getHostContext()).updateSelectionUi();
                        }
                    }

                    return true;
                }
            });

        }

        /**
         * Gives the anonymous listeners access to the adapter's deleting flag and
         * getAdapterPosition.
         */
        final WallpaperListAdapter getOuter() {
            return WallpaperListAdapter.this;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 5 reuses the single header view. Every other type inflates a wallpaper cell.
        if(this.headerView != null && viewType == 5) {
            return new FooterViewHolder(this.headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.wallpaper_item, parent, false);
            return new WallpaperViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind.
        if(getItemViewType(position) == 5) {
            return;
        }

        // The list index is derived from the holder's layout position, minus one when there is a
        // header.
        int adapterPosition = this.getAdapterPosition(holder);
        WallpaperItem info = (WallpaperItem)this.wallpapers.get(adapterPosition);
        if(!(holder instanceof WallpaperViewHolder)) {
            return;
        }

        WallpaperViewHolder wp = (WallpaperViewHolder)holder;
        int id = info.getId();
        // Title rows show only text. All other rows show a thumbnail sized to imageHeight.
        if(id == 0) {
            wp.titleView.setVisibility(View.VISIBLE);
            wp.thumbView.setVisibility(View.GONE);
            wp.titleView.setText(info.getTitle());
        } else {
            wp.titleView.setVisibility(View.GONE);
            wp.thumbView.setVisibility(View.VISIBLE);
            wp.thumbView.getLayoutParams().height = this.imageHeight;
            if(info.getId() == 4) {
                String imagePath = info.getCoverPath();
                this.loadImage(imagePath, wp.thumbView);
                // Checkbox visibility follows selectMode, and its checked state always comes from
                // selectedList, because holders are recycled.
                wp.checkBox.setVisibility(this.selectMode?View.VISIBLE:View.GONE);
                wp.checkBox.setChecked(this.selectedList.contains(info));
            } else {
                wp.checkBox.setVisibility(View.GONE);
                Object image;
                if(info.getId() == 3) {
                    // Id 3 rows prefer a non-empty thumbnail path on wide layouts, and otherwise
                    // use the cover path.
                    image = this.useWideLayout && !TextUtils.isEmpty(info.getThumbnailPath())?info.getThumbnailPath():info.getCoverPath();
                } else {
                    // For any other id, getDownloadCount is passed to the loader as the image
                    // source. The row is left without an image when it is zero or the context is
                    // null.
                    int downloads = info.getDownloadCount();
                    if(this.getHostContext() == null || downloads == 0) {
                        return;
                    }

                    image = downloads;
                }

                this.loadImage(image, wp.thumbView);
            }

        }
    }

}
