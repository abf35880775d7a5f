/*
 * Loads the saved account strings into history once, in the constructor, and gives the list view
 * only the subset held in shown. filter rebuilds shown from history and tells the view to redraw,
 * so the list stays empty until filter is first called. Every adapter method reads shown, so a
 * position is only valid for the latest filter result.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import account.AccountManager;

/**
 * The accounts logged in with before ("account_history", kept by the login when "remember account"
 * is checked), narrowed to those that start with what is typed.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> history = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();

    public HistoryAdapter(Context context) {
        this.context = context;
        // getStringSet returns null when the key was never written. The entries are added to
        // history in the set's iteration order.
        Set<String> saved = context.getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                .getStringSet("account_history", null);
        if (saved != null) {
            history.addAll(saved);
        }
    }

    /** Keeps the entries that extend text; true when any is left. */
    public boolean filter(String text) {
        shown.clear();
        for (String entry : history) {
            // A saved entry equal to the typed text is left out, so typing a full saved account
            // hides it. An empty text keeps every entry, since each string starts with it.
            if (entry.startsWith(text) && !entry.equals(text)) {
                shown.add(entry);
            }
        }
        notifyDataSetChanged();
        return !shown.isEmpty();
    }

    public String getItemText(int position) {
        return shown.get(position);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast holds because every row comes from
        // simple_list_item_1, whose root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(shown.get(position));
        return view;
    }
}
