/*
 * Shows the lines in items as a list, giving the row at errorIndex the textStyleError appearance
 * and the others textStyle. Callers set the public fields directly and then refresh the list
 * themselves.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rules of an input, one line each; the rule at errorIndex is drawn in the error style.
 */
public class FormatAdapter extends BaseAdapter {
    private final Context context;
    public ArrayList<String> items;
    /**
     * -1 matches no position, so no row is marked until a caller sets an index.
     */
    public int errorIndex = -1;
    public int textStyle;
    public int textStyleError;

    public FormatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null items list shows as empty, so getView and getItem are never reached for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(items.get(position));
        int style = position == errorIndex ? textStyleError : textStyle;
        // A style of 0 is taken as unset, and the row's appearance is left as it is.
        if (style != 0) {
            view.setTextAppearance(style);
        }
        return view;
    }
}
