/*
 * Shows a flat list of ThemeItem objects as rows of two cards, with item 2*row on the left and
 * 2*row+1 on the right. The constructor computes a single cover height from the inherited
 * screenWidth and resource ratios. getView applies that height to both cover containers on every
 * bind. replaceItems loads the data, and getCount reports half the item count rounded up. Tapping
 * a card reads the item index stored in the card's tag and opens the detail screen for that item's
 * id.
 */
package app.theme.grid;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.apps.ThemeUtils;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import image.ImageLoader;
import app.util.ScreenWidthAdapter;
import app.util.ThemeUtilities;

import com.transsion.theme.common.ThemeCoverView;
import com.transsion.theme.theme.view.DiyThemeOnlineDetails;

import java.util.ArrayList;

public class ThemeGridAdapter extends ScreenWidthAdapter {
    /**
     * This is a raw list that holds ThemeItem objects. getItem and getView cast its entries, so
     * any other element type fails with ClassCastException.
     */
    private ArrayList items = new ArrayList();

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Computed once in the constructor and reused for every row.
     */
    private int itemHeight;
    private LayoutInflater inflater;

    public ThemeGridAdapter(Context context, ImageLoader imageLoader) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.context = context;

        Resources res = context.getResources();
        int widthRatio = res.getInteger(ResourceIds.cover_width_ratio);
        int heightRatio = res.getInteger(ResourceIds.cover_height_ratio);
        // The usable width subtracts padding on both sides and the one gap between columns. For
        // example, with screenWidth 1080, padding 24, gap 16, height ratio 4 and width ratio 3:
        // (1080-48-16)/2 = 508, 508*4 = 2032, 2032/3 = 677. All values are int, so each step
        // truncates from left to right.
        int horizontalPadding = res.getDimensionPixelSize(DimenRes.grid_horizontal_padding);
        int columnGap = res.getDimensionPixelSize(DimenRes.grid_column_gap);

        // half of the usable width, scaled by the cover's aspect ratio
        itemHeight = (screenWidth - 2 * horizontalPadding - columnGap) / 2 * heightRatio / widthRatio;
    }

    /**
     * Here position is a flat item index, because both click listeners pass the card's tag and not
     * the row position.
     */
    private void openItem(int position) {
        ThemeItem item = getItem(position);
        ThemeUtilities.startResourceDetailActivity(context,
                DiyThemeOnlineDetails.class, item.getId(), false);
    }

    @Override
    public ThemeItem getItem(int position) {
        return (ThemeItem) items.get(position);
    }

    /**
     * Copies every element of newItems into the existing list, which is kept rather than replaced.
     * A null argument makes addAll throw NullPointerException.
     */
    public void replaceItems(ArrayList newItems) {
        if (!items.isEmpty()) {
            items.clear();
        }
        items.addAll(newItems);
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size() % 2 != 0 ? items.size() / 2 + 1
                : items.size() / 2;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns convertView unchanged, which may be null, when the row has no left item.
        if (items.size() <= 0 || position * 2 >= items.size())
            return convertView;

        ViewHolder holder;

        // A fresh row is inflated without a parent and its child views are looked up once. The
        // holder is stored as the tag so recycled rows skip those lookups.
        if (null == convertView) {
            convertView = inflater.inflate(LayoutRes.theme_grid_item, null);
            holder = new ViewHolder();
            holder.leftCard = (LinearLayout) convertView.findViewById(IdRes.left_card);
            holder.rightCard = (LinearLayout) convertView.findViewById(IdRes.right_card);
            holder.leftCoverContainer = (RelativeLayout) convertView.findViewById(IdRes.left_cover_container);
            holder.rightCoverContainer = (RelativeLayout) convertView.findViewById(IdRes.right_cover_container);
            holder.leftCover = (ThemeCoverView) convertView.findViewById(IdRes.left_cover);
            holder.rightCover = (ThemeCoverView) convertView.findViewById(IdRes.right_cover);
            holder.leftBadge = (ImageView) convertView.findViewById(IdRes.left_badge);
            holder.rightBadge = (ImageView) convertView.findViewById(IdRes.right_badge);
            holder.leftTitle = (TextView) convertView.findViewById(IdRes.left_title);
            holder.rightTitle = (TextView) convertView.findViewById(IdRes.right_title);
            holder.leftSubtitle = (TextView) convertView.findViewById(IdRes.left_subtitle);
            holder.rightSubtitle = (TextView) convertView.findViewById(IdRes.right_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The layout params are changed in place on every bind, so recycled rows also get the
        // computed height.
        ViewGroup.LayoutParams leftLayoutParams = holder.leftCoverContainer.getLayoutParams();
        leftLayoutParams.height = itemHeight;
        ViewGroup.LayoutParams rightLayoutParams = holder.rightCoverContainer.getLayoutParams();
        rightLayoutParams.height = itemHeight;

        if (position * 2 < items.size()) {
            ThemeItem leftThemeItem = (ThemeItem) items.get(position * 2);

            // Visibility is set in both branches so that a recycled row does not keep the badge
            // state of its previous item.
            if (ThemeUtils.isZthCachedForId(leftThemeItem.getTitle(), leftThemeItem.getId())) {
                holder.leftBadge.setVisibility(View.VISIBLE);
            } else {
                holder.leftBadge.setVisibility(View.GONE);
            }

            holder.leftTitle.setText(leftThemeItem.getTitle());
            holder.leftSubtitle.setText(leftThemeItem.getSubtitle());

            imageLoader.load(
                    leftThemeItem.getImageUrl(), holder.leftCover.getmCoverImageView(), leftThemeItem.getRank());
            holder.leftCard.setVisibility(View.VISIBLE);
            // The tag stores the flat item index, and the listener reads it back at click time. A
            // recycled card therefore opens whichever item it was bound to last.
            holder.leftCard.setTag(position * 2);
            holder.leftCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    openItem(index);
                }
            });
        } else {
            // INVISIBLE keeps the card's space in the layout instead of collapsing it.
            holder.leftCard.setVisibility(View.INVISIBLE);
        }

        if (position * 2 + 1 < items.size()) {
            ThemeItem rightThemeItem = (ThemeItem) items.get(position * 2 + 1);

            if (ThemeUtils.isZthCachedForId(rightThemeItem.getTitle(),
                    rightThemeItem.getId())) {
                holder.rightBadge.setVisibility(View.VISIBLE);
            } else {
                holder.rightBadge.setVisibility(View.GONE);
            }

            holder.rightTitle.setText(rightThemeItem.getTitle());
            holder.rightSubtitle.setText(rightThemeItem.getSubtitle());

            imageLoader.load(
                    rightThemeItem.getImageUrl(), holder.rightCover.getmCoverImageView(), rightThemeItem.getRank());
            holder.rightCard.setVisibility(View.VISIBLE);
            holder.rightCard.setTag(position * 2 + 1);
            holder.rightCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    openItem(index);
                }
            });
        } else {
            // This branch is reached on the last row when the count is odd. For example, with 5
            // items, row 2 shows item 4 on the left and hides the right card.
            holder.rightCard.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * This is an inner, non-static class that caches the views of one inflated row, with one left
     * and one right of each kind.
     */
    public class ViewHolder {
        public LinearLayout leftCard;
        public LinearLayout rightCard;

        public RelativeLayout leftCoverContainer;
        public RelativeLayout rightCoverContainer;

        public ThemeCoverView leftCover;
        public ThemeCoverView rightCover;

        public ImageView leftBadge;
        public ImageView rightBadge;

        public TextView leftTitle;
        public TextView rightTitle;

        public TextView leftSubtitle;
        public TextView rightSubtitle;
    }
}
