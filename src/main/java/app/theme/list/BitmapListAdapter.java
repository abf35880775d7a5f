/*
 * Adapts a list of LauncherItem objects to list rows that each show an icon and a label. Inflated
 * rows are reused through a holder kept in the view tag, and setItems swaps the list and asks
 * attached views to redraw.
 */
package app.theme.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.apps.LauncherItem;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class BitmapListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List items;

    class ViewHolder {
        private ImageView icon;
        private TextView title;
    }

    /**
     * A null list is replaced by an empty one so getCount can call size without a null check.
     */
    public BitmapListAdapter(Context context, List list) {
        inflater = LayoutInflater.from(context);
        items = list;
        if (items == null) {
            items = new ArrayList();
        }
    }

    public void setItems(List list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A row is inflated only when the list view has no recycled row to offer; the holder
        // stored in the tag spares repeated findViewById lookups when a row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.theme_list_item_layout, null);
            mHolder = new ViewHolder();
            mHolder.icon = (ImageView) convertView.findViewById(IdRes.default_icon);
            mHolder.title = (TextView) convertView.findViewById(IdRes.theme_title);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Each element is cast to LauncherItem, so the list must hold only that type.
        LauncherItem item = (LauncherItem) items.get(position);
        Bitmap bitmap = item.getThemeIcon();
        // A theme icon bitmap takes precedence, and the item's drawable is the fallback when no
        // bitmap is set.
        if (bitmap == null) {
            mHolder.icon.setImageDrawable(item.drawable);
        } else {
            mHolder.icon.setImageBitmap(bitmap);
        }
        mHolder.title.setText(item.label);
        return convertView;
    }
}
