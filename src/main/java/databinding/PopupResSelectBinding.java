/*
 * Inflates popup_res_select with no parent and keeps its root plus the select-all and unselect-all
 * views found in the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.transsion.theme.R;

/**
 * View binding of the layout popup_res_select, the select-all / unselect-all menu.
 */
public final class PopupResSelectBinding {
    private final View rootView;
    public final View selectAll;
    public final View unselectAll;

    private PopupResSelectBinding(View rootView) {
        this.rootView = rootView;
        this.selectAll = rootView.findViewById(R.id.res_select_all);
        this.unselectAll = rootView.findViewById(R.id.res_unselect_all);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's own layout_ attributes are not applied.
     */
    public static PopupResSelectBinding inflate(LayoutInflater inflater) {
        return new PopupResSelectBinding(inflater.inflate(R.layout.popup_res_select, null, false));
    }
}
