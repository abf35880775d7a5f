/*
 * Lists CloudItem entries in a BaseAdapter, one single-choice row each. Each row's text comes from
 * the item's resId and its check mark from the item's select flag. getSelectedIds turns the
 * selected items into their category numbers.
 */
package listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

/**
 * The cloud data categories, one checkable line each.
 */
public class CloudItemAdapter extends BaseAdapter {
    public final Context context;
    public ArrayList<CloudItem> items;

    public CloudItemAdapter(Context context, ArrayList<CloudItem> items) {
        this.context = context;
        this.items = items;
    }

    /** The categories picked. */
    public int[] getSelectedIds() {
        // Works in two passes, first counting and then filling, so the array is exactly the right
        // size. For example, select flags [true,false,true] with categories [3,5,7] give a count
        // of 2 and the array {3,7}.
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            count += items.get(i).select ? 1 : 0;
        }
        int[] ids = new int[count];
        for (int i = 0, j = 0; i < getCount(); i++) {
            if (items.get(i).select) {
                ids[j++] = items.get(i).category;
            }
        }
        return ids;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getSelectedIds then returns a zero-length array.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, not the category.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one. The check mark below comes from the item's
        // select flag, so the list's own choice state is not used.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(items.get(position).resId);
        view.setChecked(items.get(position).select);
        return view;
    }
}
