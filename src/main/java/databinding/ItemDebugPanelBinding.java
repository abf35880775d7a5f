/*
 * Inflates or wraps one item_debug_panel row and keeps its root and the OSListItemView with id
 * row. inflate ends in bind, so both paths give the same kind of object.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.theme.R;
import com.transsion.widgetslistitemlayout.OSListItemView;

/**
 * View binding of layout/item_debug_panel: one debug switch row.
 */
public final class ItemDebugPanelBinding {
    private final View rootView;
    public final OSListItemView row;

    private ItemDebugPanelBinding(View rootView, OSListItemView row) {
        this.rootView = rootView;
        this.row = row;
    }

    public View getRoot() {
        return rootView;
    }

    public static ItemDebugPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching by hand after inflating with false keeps the returned root as the row itself,
        // whereas inflating with true would return parent. When attachToParent is true, parent
        // must not be null.
        View root = inflater.inflate(R.layout.item_debug_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemDebugPanelBinding bind(View rootView) {
        return new ItemDebugPanelBinding(rootView, rootView.findViewById(R.id.row));
    }
}
