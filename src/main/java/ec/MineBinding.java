/*
 * Inflates the mine layout under an optional parent. Once, in the private constructor, it looks up
 * the avatar image, the nickname and login texts and the two LinearLayout groups, and keeps them
 * in final fields.
 */
package ec;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.theme.R;
import com.transsion.theme.common.customview.RoundCornerImageView;

/**
 * View binding of the layout mine, the Mine tab: the account header and the two entry groups.
 */
public final class MineBinding {
    private final View rootView;
    public final RoundCornerImageView rcivAvatar;
    public final TextView tvNickName;
    public final TextView tvLogin;
    public final LinearLayout groupFunction;
    public final LinearLayout groupSystem;

    private MineBinding(View rootView) {
        this.rootView = rootView;
        this.rcivAvatar = rootView.findViewById(R.id.rcivAvatar);
        this.tvNickName = rootView.findViewById(R.id.tvNickName);
        this.tvLogin = rootView.findViewById(R.id.tvLogin);
        this.groupFunction = rootView.findViewById(R.id.groupFunction);
        this.groupSystem = rootView.findViewById(R.id.groupSystem);
    }

    public View getRoot() {
        return rootView;
    }

    public static MineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false and then calling addView returns this layout's own root either way,
        // whereas inflating with true would return parent. parent may only be null when
        // attachToParent is false.
        View root = inflater.inflate(R.layout.mine, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MineBinding(root);
    }
}
