/*
 * Rebuilds the suggestion list on each call to shouldShowSuggestion and serves it as one line of
 * text per entry. Callers read the chosen address back through getSuggestion.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * E-mail suggestions while the address is typed: after "name@" the common mail domains that
 * continue what follows the "@".
 */
public class EmailAdapter extends BaseAdapter {
    private static final String[] DOMAINS = {"gmail.com", "yahoo.com", "outlook.com", "hotmail.com", "icloud.com"};

    private final Context context;
    private final List<String> suggestions = new ArrayList<>();

    public EmailAdapter(Context context) {
        this.context = context;
    }

    /** Fills the suggestions for text; true when there is any. */
    public boolean shouldShowSuggestion(String text) {
        suggestions.clear();
        // A null text gives -1, so the check below fails and the list stays empty.
        int at = text == null ? -1 : text.indexOf('@');
        // Needs at least one character before the "@" and exactly one "@"; "@g" and "a@b@c" give
        // no suggestions.
        if (at > 0 && at == text.lastIndexOf('@')) {
            String typed = text.substring(at + 1);
            for (String domain : DOMAINS) {
                if (domain.startsWith(typed) && !domain.equals(typed)) {
                    suggestions.add(text.substring(0, at + 1) + domain);
                }
            }
        }
        // Called even when nothing matched, so a list showing old suggestions empties.
        notifyDataSetChanged();
        return !suggestions.isEmpty();
    }

    public String getSuggestion(int position) {
        return suggestions.get(position);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one and only inflates a new one otherwise.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(suggestions.get(position));
        return view;
    }
}
