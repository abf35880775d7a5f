/*
 * Backs a ListView grid of wallpaper tiles in which each row shows three cells, or five when more
 * than three columns are requested. mode picks the data: 0 and 1 show galleryItems, whose first
 * two slots call onGalleryClicked and onOnlineClicked and whose later slots are local files, while
 * 2 shows onlineItems, which are downloadable bundles. getView maps each row and cell to a flat
 * index, binds the cell and hides cells past the list end. Touch listeners record coordinates that
 * the click handlers test before calling selectItem or chooseItem, which update the selection or
 * in-use path, refresh the list and report to the SelectionListener.
 */
package app.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.apps.ThemeUtils;
import app.recycler2.ToastUtils;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.ui.preview.PreviewDrawable;
import app.util.BitmapUtils;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.FileUtil;
import app.util.ScreenWidthAdapter;

import com.bumptech.glide.Priority;
import com.google.android.material.imageview.ShapeableImageView;
import com.transsion.theme.easydiy.view.PreviewHeadView;

import image.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class DiyListAdapter extends ScreenWidthAdapter {

    /**
     * Written by every cell's touch listener before its click handler runs: touchStartY is the
     * touched view's top edge and touchCurrentY is the touch point, both in raw screen pixels
     * minus statusBarHeight.
     */
    private float touchStartY;
    private float touchCurrentY;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Uptime in ms of the last selectItem call that got past the 800 ms check; starting at 0 lets
     * the first call through.
     */
    private long lastClickTime = 0;
    private int columns;
    /**
     * Side length in pixels of every square cell, computed once in the constructor and applied
     * when a row is inflated.
     */
    private int itemSize;
    private boolean isWide;
    /**
     * Flat index into onlineItems of the selected item, or -1 for none; bindOnlineItem also sets
     * it to any bound item whose selected flag is true.
     */
    private int selectedIndex = -1;
    /**
     * Holds selectedIndex as it was before the last completed selectItem, and stays -1 until one
     * selection replaces another.
     */
    private int previousIndex = -1;
    private PreviewHeadView previewHead;
    private String title;
    private ArrayList galleryItems = new ArrayList();
    private ArrayList onlineItems = new ArrayList();
    /**
     * 0 and 1 show galleryItems, taking the in-use path from lockWpUsedPath and wpUsedPath
     * respectively; 2 shows onlineItems; any other value yields no rows.
     */
    private int mode;
    private int selectedIconId;
    private ListView listView;
    /**
     * Distance in pixels from the list top at which setSelectionFromTop places a tapped row.
     */
    private int listOffset;
    private boolean pendingSelection;
    /**
     * Holds a local file path, or the marker gallery or online that chooseItem writes for slots 0
     * and 1; lockWpUsedPath holds the same kinds of values.
     */
    private String wpUsedPath;
    private String lockWpUsedPath;
    private int statusBarHeight;
    /**
     * When true, every click handler returns at once, before any other check.
     */
    private boolean clickLocked;
    private SelectionListener listener;

    /**
     * Caches one row's child views so that a recycled row skips findViewById; the fourth and fifth
     * sets stay null unless isWide.
     */
    class ViewHolder {
        ShapeableImageView firstThumb;
        ShapeableImageView secondThumb;
        ShapeableImageView thirdThumb;
        ShapeableImageView fourthThumb;
        ShapeableImageView fifthThumb;
        FrameLayout firstBadge;
        FrameLayout secondBadge;
        FrameLayout thirdBadge;
        FrameLayout fourthBadge;
        FrameLayout fifthBadge;
        FrameLayout firstCell;
        FrameLayout secondCell;
        FrameLayout thirdCell;
        FrameLayout fourthCell;
        FrameLayout fifthCell;
    }

    /**
     * Receives the results of taps; setListener must be called before any cell can be clicked,
     * because the handlers call the listener without a null check.
     */
    public interface SelectionListener {
        int getMaxCount();

        void onLimitReached();

        void onGalleryClicked();

        void onOnlineClicked();

        void onLocalPicked(String path);

        void onItemSelected(String downloadUrl, int iconId, String checksum);
    }

    /**
     * Cell size example: screenWidth 1080, margin 24 and spacing 12 with 3 columns give (1080 - 48
     * - 24) / 3 = 336 pixels; integer division drops any remainder.
     */
    public DiyListAdapter(Context context, ImageLoader loader, int cols) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = loader;
        columns = cols;

        int margin = context.getResources().getDimensionPixelSize(DimenRes.diyListSideMargin);
        int spacing = context.getResources().getDimensionPixelSize(DimenRes.diyListItemSpacing);
        int width = screenWidth - margin * 2 - spacing * (columns - 1);
        itemSize = width / columns;
        // Wide rows use five cell slots, while a column count of 3 or less uses only the first
        // three.
        isWide = cols > 3;
    }

    /**
     * Edits the existing params in place without calling setLayoutParams, which works because
     * getView calls this right after inflation, before the row is laid out; the cell's parent must
     * be a LinearLayout or the cast throws.
     */
    private void applyCellSize(FrameLayout view, int size) {
        if (view == null) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = size;
        params.height = size;
    }

    /**
     * True only when the in-use path for the current mode is non-empty and equal to path; modes
     * other than 0 and 1 always give false.
     */
    private boolean isWallpaperInUse(String path) {
        if (DebugConfig.debugEnabled) {
            Log.d("DiyListAdapter", "path = " + path + ", mWpUsedPath = " + wpUsedPath + ", mLockWpUsedPath = " + lockWpUsedPath);
        }

        boolean used = false;
        if (mode == 1) {
            return !TextUtils.isEmpty(wpUsedPath) && wpUsedPath.equals(path);
        }

        if (mode == 0) {
            return !TextUtils.isEmpty(lockWpUsedPath) && lockWpUsedPath.equals(path);
        }

        return used;
    }

    /**
     * Shows the online item at flat index columns * row + index in one cell; for example, row 2,
     * cell 1 with 3 columns reads item 7, and that index is also stored as the cell's tag for the
     * click handler.
     */
    private void bindOnlineItem(final int row, View item, View badge, ImageView image, final int index) {
        item.setVisibility(View.VISIBLE);
        item.setTag(columns * row + index);

        DiyItem data = (DiyItem) onlineItems.get(columns * row + index);
        imageLoader.load(data.getImageUrl(), image);

        // The badge is set on both branches because a recycled cell may still show the badge of an
        // earlier item.
        if (data.selected) {
            selectedIndex = row * columns + index;
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }

        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // rawY - getY gives the top of the touched view on screen; returning false lets
                // the event go on to the click listener.
                touchStartY = event.getRawY() - event.getY() - statusBarHeight;
                touchCurrentY = event.getRawY() - statusBarHeight;
                return false;
            }
        });

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLocked) {
                    return;
                }

                // Without enough storage, the tap only shows a toast and changes nothing.
                if (!AppEnvironment.hasEnoughStorage()) {
                    ToastUtils.showToastRes(StringRes.notEnoughStorage);
                    return;
                }

                // The value from getMaxCount acts as a vertical threshold: a tap whose y below the
                // status bar is less than it goes to onLimitReached instead of selecting.
                if (touchCurrentY < listener.getMaxCount()) {
                    listener.onLimitReached();
                } else {
                    int selected = (Integer) v.getTag();
                    if (selected != selectedIndex) {
                        selectItem(selected);
                        pendingSelection = true;
                        // Scrolls only when the cell's top is at or above listOffset; the list
                        // position is row + 1, so tag 7 with 3 columns scrolls to position 3,
                        // placed listOffset pixels from the top.
                        if (touchStartY <= listOffset) {
                            listView.setSelectionFromTop(
                                    ((Integer) v.getTag()).intValue() / columns + 1,
                                    listOffset
                            );
                        }
                    }
                }
            }
        });
    }

    /**
     * Gallery-mode counterpart of bindOnlineItem; the tag goes on the image rather than the frame,
     * because the image's click handler reads it.
     */
    private void bindGalleryItem(final int row, View frame, View badge, ImageView image, final int index) {
        frame.setVisibility(View.VISIBLE);
        image.setTag(columns * row + index);

        DiyItem item = (DiyItem) galleryItems.get(row * columns + index);
        PreviewDrawable drawable;

        // Hidden first so a recycled cell loses any old badge; only a local file tile can turn it
        // back on.
        badge.setVisibility(View.GONE);
        // The tile kind comes from itemType, but the click handler decides by position, treating
        // slots 0 and 1 as the gallery and online entries.
        if (item.itemType == DiyItem.TYPE_GALLERY) {
            Bitmap icon = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(DrawableIds.diyGalleryIcon));
            String text = context.getResources().getString(StringRes.diyGalleryLabel);
            // The two branches differ only in the last argument, which is true when the current
            // mode's used path is the marker gallery; the online tile below does the same with
            // online.
            if (isWallpaperInUse("gallery")) {
                drawable = new PreviewDrawable(context, context.getResources().getColor(ColorRes.diyGalleryTileColor), icon, text, true);
            } else {
                drawable = new PreviewDrawable(context, context.getResources().getColor(ColorRes.diyGalleryTileColor), icon, text, false);
            }

            image.setBackground(null);
            image.setImageDrawable(drawable);
        } else if (item.itemType == DiyItem.TYPE_ONLINE) {
            Bitmap icon = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(DrawableIds.diyOnlineIcon));
            String text = context.getResources().getString(StringRes.diyOnlineLabel);
            if (isWallpaperInUse("online")) {
                drawable = new PreviewDrawable(context, context.getResources().getColor(ColorRes.diyOnlineTileColor), icon, text, true);
            } else {
                drawable = new PreviewDrawable(context, context.getResources().getColor(ColorRes.diyOnlineTileColor), icon, text, false);
            }

            image.setBackground(null);
            image.setImageDrawable(drawable);
        } else if (!TextUtils.isEmpty(item.localPath)) {
            imageLoader.load(new File(item.localPath), image, Priority.NORMAL);
            if (isWallpaperInUse(item.localPath)) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchStartY = event.getRawY() - event.getY() - statusBarHeight;
                touchCurrentY = event.getRawY() - statusBarHeight;
                return false;
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLocked) {
                    return;
                }

                // Unlike the online handler, gallery taps skip the storage check but share the
                // same getMaxCount threshold.
                if (touchCurrentY < listener.getMaxCount()) {
                    listener.onLimitReached();
                    return;
                }

                int tag = (Integer) v.getTag();
                if (tag == 0) {
                    listener.onGalleryClicked();
                } else if (tag == 1) {
                    listener.onOnlineClicked();
                } else {
                    // Slots from 2 on mark their local path as in use, and the list always scrolls
                    // so that the tapped row's position, tag / columns + 1, sits listOffset pixels
                    // from the top.
                    chooseItem((Integer) v.getTag());
                    pendingSelection = true;
                    listView.setSelectionFromTop(tag / columns + 1, listOffset);
                }
            }
        });
    }

    public void setListener(SelectionListener selectionListener) {
        listener = selectionListener;
    }

    public void setClickLocked(boolean locked) {
        clickLocked = locked;
    }

    public void setStatusBarHeight(int height) {
        statusBarHeight = height;
    }

    /**
     * Copies the references from items into the adapter's own list, so later changes to the
     * caller's list are not seen; notifyDataSetChanged is left to the caller.
     */
    public void setGalleryItems(ArrayList items) {
        if (!galleryItems.isEmpty()) {
            galleryItems.clear();
        }

        galleryItems.addAll(items);
    }

    /**
     * Writes the path for the current mode, wpUsedPath for 1 and lockWpUsedPath for 0; in any
     * other mode the call is ignored.
     */
    public void setWpUsedPath(String path) {
        if (mode == 1) {
            wpUsedPath = path;
        } else if (mode == 0) {
            lockWpUsedPath = path;
        }
    }

    public void setUsedPath(String path, boolean lock) {
        if (lock) {
            lockWpUsedPath = path;
        } else {
            wpUsedPath = path;
        }
    }

    /**
     * Selects onlineItems at index, or clears the selection when index is -1, and calls the
     * listener only when a new item is actually selected.
     */
    public void selectItem(int index) {
        // Ignore repeated taps within 800 ms
        long now = SystemClock.uptimeMillis();
        // lastClickTime is stamped before the network checks below, so a tap refused for lack of
        // network still starts the 800 ms window.
        if (now - lastClickTime <= 800L) {
            return;
        }

        lastClickTime = now;

        // Clearing does nothing when no in-range item is selected, and it never calls the
        // listener.
        if (index == -1) {
            if (selectedIndex >= 0 && selectedIndex < onlineItems.size()) {
                ((DiyItem) onlineItems.get(selectedIndex)).selected = false;
                selectedIndex = -1;
                notifyDataSetChanged();
            }
            return;
        }

        DiyItem item = (DiyItem) onlineItems.get(index);
        if (item.getDownloadUrl() != null) {
            // The file name is the last segment after a slash: .../packs/theme.zip gives
            // theme.zip, and because split drops trailing empty strings, .../packs/ gives packs.
            String[] parts = item.getDownloadUrl().split("/");
            String fileName = parts[parts.length - 1];
            if (fileName != null) {
                String dir = ThemeUtils.getEasyDiyDir(context);
                FileUtil.createDirectory(dir);
                FileUtil.createDirectory(dir + File.separator + "Download");

                // Each bundle gets its own directory named after its icon id.
                String bundleDir = dir + File.separator + item.getIconId();
                FileUtil.createDirectory(bundleDir);

                // A missing or mismatching local copy needs the network to be fetched
                String bundlePath = bundleDir + File.separator + fileName;
                // With the network down, an existing copy is accepted only if its MD5 equals the
                // checksum; a null MD5 or a null checksum counts as a mismatch.
                if (FileUtil.isPathExisting(bundlePath)) {
                    String md5 = FileUtil.computeMd5(new File(bundlePath));
                    if ((md5 == null || item.getChecksum() == null || !md5.equals(item.getChecksum()))
                            && !AppEnvironment.isNetworkConnected(context)) {
                        ToastUtils.showToastRes(StringRes.networkUnavailable);
                        return;
                    }
                } else if (!AppEnvironment.isNetworkConnected(context)) {
                    ToastUtils.showToastRes(StringRes.networkUnavailable);
                    return;
                }
            }
        }

        // Items without a download URL reach this point with no file or network checks; the old
        // item's flag is cleared so that at most one online item stays selected.
        if (selectedIndex != -1 && selectedIndex < onlineItems.size()) {
            previousIndex = selectedIndex;
            ((DiyItem) onlineItems.get(selectedIndex)).selected = false;
        }

        selectedIndex = index;
        item.selected = true;
        setSelectedIconId(item.getIconId());
        notifyDataSetChanged();
        // The listener receives the download URL, icon id and checksum, in that order.
        listener.onItemSelected(item.getDownloadUrl(), item.getIconId(), item.getChecksum());
    }

    /**
     * Marks slot 0 or 1 with the marker gallery or online; otherwise marks the item's localPath
     * and reports it through onLocalPicked, with the path going to the field for the current mode.
     */
    public void chooseItem(int index) {
        if (index == 0) {
            setWpUsedPath("gallery");
        } else if (index == 1) {
            setWpUsedPath("online");
        } else {
            DiyItem item = (DiyItem) galleryItems.get(index);
            setWpUsedPath(item.localPath);
            listener.onLocalPicked(item.localPath);
        }

        notifyDataSetChanged();
    }

    /**
     * Same as chooseItem except that lock picks the field: true writes lockWpUsedPath and false
     * writes wpUsedPath, whatever the mode.
     */
    public void chooseItemWithFlag(int index, boolean lock) {
        if (index == 0) {
            setUsedPath("gallery", lock);
        } else if (index == 1) {
            setUsedPath("online", lock);
        } else {
            DiyItem item = (DiyItem) galleryItems.get(index);
            setUsedPath(item.localPath, lock);
            listener.onLocalPicked(item.localPath);
        }

        notifyDataSetChanged();
    }

    /**
     * Rows are the item count divided by columns, rounded up: 7 items in 3 columns give 3 rows,
     * and 6 give 2.
     */
    @Override
    public int getCount() {
        if (mode == 1 || mode == 0) {
            return galleryItems.size() % columns != 0
                    ? (galleryItems.size() / columns + 1)
                    : (galleryItems.size() / columns);
        }

        if (mode == 2) {
            return onlineItems.size() % columns != 0
                    ? (onlineItems.size() / columns + 1)
                    : (onlineItems.size() / columns);
        }

        return 0;
    }

    /**
     * Rows are not backed by a single object, so this returns null and every item id is 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated without a parent, sized and given a holder; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.diyListRow, null);
            holder = new ViewHolder();
            holder.firstThumb = convertView.findViewById(IdRes.thumb1);
            holder.secondThumb = convertView.findViewById(IdRes.thumb2);
            holder.thirdThumb = convertView.findViewById(IdRes.thumb3);
            holder.firstBadge = convertView.findViewById(IdRes.badge1);
            holder.secondBadge = convertView.findViewById(IdRes.badge2);
            holder.thirdBadge = convertView.findViewById(IdRes.badge3);
            holder.firstCell = convertView.findViewById(IdRes.cell1);
            holder.secondCell = convertView.findViewById(IdRes.cell2);
            holder.thirdCell = convertView.findViewById(IdRes.cell3);
            applyCellSize(holder.firstCell, itemSize);
            applyCellSize(holder.secondCell, itemSize);
            applyCellSize(holder.thirdCell, itemSize);

            // Extra cells are looked up only for wide rows, matching the holder fields that
            // getView reads later.
            if (isWide) {
                holder.fourthThumb = convertView.findViewById(IdRes.thumb4);
                holder.fifthThumb = convertView.findViewById(IdRes.thumb5);
                holder.fourthBadge = convertView.findViewById(IdRes.badge4);
                holder.fifthBadge = convertView.findViewById(IdRes.badge5);
                holder.fourthCell = convertView.findViewById(IdRes.cell4);
                holder.fifthCell = convertView.findViewById(IdRes.cell5);
                applyCellSize(holder.fourthCell, itemSize);
                applyCellSize(holder.fifthCell, itemSize);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Modes 0 and 1 fall through to the gallery branch below, mode 2 binds onlineItems, and
        // any other mode returns the row unbound.
        if (mode != 1 && mode != 0) {
            if (mode == 2) {
                // A cell whose flat index is past the end is made INVISIBLE, which keeps its space
                // so the row's other cells stay in their columns; binding makes it visible again.
                if (columns * position < onlineItems.size()) {
                    bindOnlineItem(position, holder.firstCell, holder.firstBadge, holder.firstThumb, 0);
                } else {
                    holder.firstCell.setVisibility(View.INVISIBLE);
                }

                if (columns * position + 1 < onlineItems.size()) {
                    bindOnlineItem(position, holder.secondCell, holder.secondBadge, holder.secondThumb, 1);
                } else {
                    holder.secondCell.setVisibility(View.INVISIBLE);
                }

                if (columns * position + 2 < onlineItems.size()) {
                    bindOnlineItem(position, holder.thirdCell, holder.thirdBadge, holder.thirdThumb, 2);
                } else {
                    holder.thirdCell.setVisibility(View.INVISIBLE);
                }

                // Narrow rows stop after three cells, since their fourth and fifth holder fields
                // are null.
                if (!isWide) {
                    return convertView;
                }

                if (columns * position + 3 < onlineItems.size()) {
                    bindOnlineItem(position, holder.fourthCell, holder.fourthBadge, holder.fourthThumb, 3);
                } else {
                    holder.fourthCell.setVisibility(View.INVISIBLE);
                }

                if (columns * position + 4 < onlineItems.size()) {
                    bindOnlineItem(position, holder.fifthCell, holder.fifthBadge, holder.fifthThumb, 4);
                } else {
                    holder.fifthCell.setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }

        if (columns * position < galleryItems.size()) {
            bindGalleryItem(position, holder.firstCell, holder.firstBadge, holder.firstThumb, 0);
        } else {
            holder.firstCell.setVisibility(View.INVISIBLE);
        }

        if (columns * position + 1 < galleryItems.size()) {
            bindGalleryItem(position, holder.secondCell, holder.secondBadge, holder.secondThumb, 1);
        } else {
            holder.secondCell.setVisibility(View.INVISIBLE);
        }

        if (columns * position + 2 < galleryItems.size()) {
            bindGalleryItem(position, holder.thirdCell, holder.thirdBadge, holder.thirdThumb, 2);
        } else {
            holder.thirdCell.setVisibility(View.INVISIBLE);
        }

        if (!isWide) {
            return convertView;
        }

        if (columns * position + 3 < galleryItems.size()) {
            bindGalleryItem(position, holder.fourthCell, holder.fourthBadge, holder.fourthThumb, 3);
        } else {
            holder.fourthCell.setVisibility(View.INVISIBLE);
        }

        if (columns * position + 4 < galleryItems.size()) {
            bindGalleryItem(position, holder.fifthCell, holder.fifthBadge, holder.fifthThumb, 4);
        } else {
            holder.fifthCell.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public int getMode() {
        return mode;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the in-use path for mode 1 or 0, and null for any other mode.
     */
    public String getUsedPath() {
        if (mode == 1) {
            return wpUsedPath;
        }
        if (mode == 0) {
            return lockWpUsedPath;
        }
        return null;
    }

    public boolean isPendingSelection() {
        return pendingSelection;
    }

    public void setPreviewHead(PreviewHeadView headView) {
        previewHead = headView;
    }

    public void setListOffset(int offset) {
        listOffset = offset;
    }

    public void setPendingSelection(boolean pending) {
        pendingSelection = pending;
    }

    /**
     * Copies references the same way setGalleryItems does, for the online list.
     */
    public void setOnlineItems(ArrayList items) {
        if (!onlineItems.isEmpty()) {
            onlineItems.clear();
        }

        onlineItems.addAll(items);
    }

    public void setTitle(String text) {
        title = text;
    }

    public void setSelectedIconId(int iconId) {
        selectedIconId = iconId;
    }

    public void setMode(int value) {
        mode = value;
    }

    public void setListView(ListView list) {
        listView = list;
    }
}
