/*
 * Turns a list of SettingItem rows into views: every row uses the same layout, and binding shows
 * or hides the switch by the item's type and wires clicks to that item's listeners. A switch row's
 * change listener writes the new state back into the item before calling its toggle listener, so a
 * row that is bound again shows the latest state. The list is held by reference, not copied.
 */
package app.theme.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.IdRes;
import app.resources.LayoutRes;

/**
 * Rows of the settings screen: a switch row for type 1, a plain clickable row otherwise.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingHolder> {
    private final LayoutInflater inflater;
    private final List<SettingItem> items;

    public SettingsAdapter(Context context, List<SettingItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here, because the item type only matters in onBindViewHolder.
        return new SettingHolder(inflater.inflate(LayoutRes.settingItem, parent, false));
    }

    @Override
    public void onBindViewHolder(SettingHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // The listener is cleared before the state is set, so binding never reports a toggle.
        holder.toggle.setOnCheckedChangeListener(null);
        if (item.getType() == 1) {
            holder.toggle.setVisibility(View.VISIBLE);
            holder.toggle.setChecked(item.isChecked());
            // Attached after setChecked, so only later changes reach the item and its listener.
            holder.toggle.setOnCheckedChangeListener((button, checked) -> {
                item.setChecked(checked);
                if (item.getOnToggleListener() != null) {
                    item.getOnToggleListener().onToggle(checked);
                }
            });
            // Tapping anywhere on the row goes through the same change listener as tapping the
            // switch itself.
            holder.itemView.setOnClickListener(v -> holder.toggle.toggle());
        } else {
            // GONE rather than INVISIBLE, so the hidden switch takes no space in the row.
            holder.toggle.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (item.getOnActionListener() != null) {
                    item.getOnActionListener().onAction();
                }
            });
        }
    }

    static class SettingHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final CompoundButton toggle;

        SettingHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(IdRes.settingTitle);
            toggle = itemView.findViewById(IdRes.settingSwitch);
        }
    }
}
