/*
 * Inflates one item_local_res cell and, in the private constructor, finds its preview, name,
 * in-use and update markers and check box. inflate is the only way to create an instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.theme.R;

/**
 * View binding of the layout item_local_res, one cell of the local resource grid.
 */
public final class ItemLocalResBinding {
    private final View rootView;
    public final ImageView previewImage;
    public final TextView nameText;
    public final View usingTag;
    public final View updateTag;
    public final CheckBox checkBox;

    private ItemLocalResBinding(View rootView) {
        this.rootView = rootView;
        this.previewImage = rootView.findViewById(R.id.local_res_preview);
        this.nameText = rootView.findViewById(R.id.local_res_name);
        this.usingTag = rootView.findViewById(R.id.local_res_using);
        this.updateTag = rootView.findViewById(R.id.local_res_update);
        this.checkBox = rootView.findViewById(R.id.local_res_check);
    }

    public View getRoot() {
        return rootView;
    }

    public static ItemLocalResBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against parent without attaching, so the cell gets the parent's layout params.
        // A RecyclerView adds its item views itself, so adapters pass false here.
        View root = inflater.inflate(R.layout.item_local_res, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemLocalResBinding(root);
    }
}
