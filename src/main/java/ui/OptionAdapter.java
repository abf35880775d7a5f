/*
 * Lists the menu entries given at construction, one text row per entry showing its optionName.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.account.model.data.OptionItem;

import java.util.List;

/**
 * The entries of the user centre's menu, one line each with its name.
 */
public class OptionAdapter extends BaseAdapter {
    private final Context context;
    /**
     * An untyped list; every element must be an OptionItem, or getView fails with a
     * ClassCastException.
     */
    private final List items;

    public OptionAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never called on it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own; the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only relabelled; otherwise a plain one-line row is
        // inflated.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(((OptionItem) items.get(position)).optionName);
        return view;
    }
}
