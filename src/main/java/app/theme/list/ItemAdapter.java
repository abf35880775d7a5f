/*
 * Binds AppInfo entries to rows that show the entry's icon and class name, reusing rows through a
 * holder that tags itself onto its view. setItems only swaps the list reference, so callers
 * control when the list view refreshes.
 */
package app.theme.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.apps.AppInfo;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class ItemAdapter extends BaseAdapter {

    private ArrayList items;
    private LayoutInflater inflater;

    public ItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public AppInfo getItem(int position) {
        return (AppInfo) items.get(position);
    }

    public void setItems(ArrayList list) {
        items = list;
    }

    @Override
    public int getCount() {
        // Until setItems supplies a list the adapter reports zero rows, so getView is not reached
        // with a null list.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder vHolder;
        AppInfo item = (AppInfo) items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.item_appearance, null);
            vHolder = new ItemViewHolder(convertView);
        } else {
            // A recycled row already carries the holder that the ItemViewHolder constructor stored
            // with setTag.
            vHolder = (ItemViewHolder) convertView.getTag();
        }
        vHolder.icon.setImageDrawable(item.icon);
        vHolder.title.setText(item.className);
        return convertView;
    }

    private class ItemViewHolder {
        ImageView icon;
        TextView title;

        /**
         * Looks up both child views once and attaches itself as the view's tag, which getView
         * reads back for reused rows.
         */
        public ItemViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(IdRes.appearance_icon);
            this.title = (TextView) view.findViewById(IdRes.appearance_title);
            view.setTag(this);
        }

    }

}
