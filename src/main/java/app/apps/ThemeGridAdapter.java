/*
 * Supplies a grid with one cell per ConfigValues entry, showing its type name as the caption and
 * loading its cover image path into the cover view through the shared ImageLoader. Cells are
 * recycled through a view holder stored as the view's tag, so inflation and view lookups happen
 * once per cell view.
 */
package app.apps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.state.ConfigValues;

import com.transsion.theme.common.ThemeCoverView;

import java.util.ArrayList;

import image.ImageLoader;

public class ThemeGridAdapter extends BaseAdapter {
    /**
     * Replaced wholesale by setItems and read by position; every element must be a ConfigValues or
     * the casts in getItem and getView fail.
     */
    private ArrayList items = new ArrayList<ConfigValues>();
    private Context context;
    private ImageLoader imageLoader;

    public ThemeGridAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public ConfigValues getItem(int position) {
        return (ConfigValues) items.get(position);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with its item when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes.theme_grid_item_layout, null);
            holder = new ItemViewHolder();
            holder.coverView = convertView.findViewById(IdRes.cat_cover);
            holder.nameView = convertView.findViewById(IdRes.cat_title);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder set on its first inflation, so no
            // findViewById runs for it.
            holder = (ItemViewHolder) convertView.getTag();
        }

        ConfigValues categories = (ConfigValues) items.get(position);
        holder.nameView.setText(categories.getTypeName());
        imageLoader.load(categories.getCoverImgPath(), holder.coverView.getmCoverImageView());

        return convertView;
    }

    private class ItemViewHolder {
        public ThemeCoverView coverView;
        public TextView nameView;
    }
}
