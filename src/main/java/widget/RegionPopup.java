package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.account.EditAddressView;
import app.resources.ArrayRes;

/**
 * The address label list: the labels after the first ("no label") entry, one tap picks one.
 */
public class RegionPopup extends PopupWindow {
    public EditAddressView listener;

    /** Index 0 is "no label"; the others are the labels offered. */
    public static String[] getLabels(Context context) {
        return context.getResources().getStringArray(ArrayRes.address_labels);
    }

    public RegionPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        String[] labels = getLabels(context);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                java.util.Arrays.copyOfRange(labels, 1, labels.length)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.setLabelIndex(position + 1);
            }
            dismiss();
        });
        setContentView(list);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
