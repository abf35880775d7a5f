/*
 * Looks up the views of an inflated activity_local_res_list once, in the private constructor, and
 * holds them in final fields. The nested TitleBar and EmptyLayout group the title bar's six views
 * and the empty view's root. inflate is the only way to get an instance, and because it passes no
 * parent, the root's own layout_ attributes are not applied.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.R;

/**
 * View binding of the layout activity_local_res_list, the list of installed fonts, AOD styles or
 * lock screens: its title bar, the grid and the empty view.
 */
public final class ActivityLocalResListBinding {
    private final View rootView;
    public final TitleBar titleBar;
    public final RecyclerView recyclerView;
    public final EmptyLayout emptyLayout;

    private ActivityLocalResListBinding(View rootView) {
        this.rootView = rootView;
        this.titleBar = new TitleBar(rootView);
        this.recyclerView = rootView.findViewById(R.id.local_res_list);
        // EmptyLayout wraps the view with id local_res_empty as its root. If that id is absent,
        // getRoot returns null.
        this.emptyLayout = new EmptyLayout(rootView.findViewById(R.id.local_res_empty));
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityLocalResListBinding inflate(LayoutInflater inflater) {
        return new ActivityLocalResListBinding(inflater.inflate(R.layout.activity_local_res_list, null, false));
    }

    /** The title bar: back, title, selection count and delete. */
    public static final class TitleBar {
        public final FrameLayout backLayout;
        public final TextView title;
        public final LinearLayout selectBar;
        public final TextView selectCount;
        public final FrameLayout deleteLayout;
        public final ImageView deleteIcon;

        /**
         * Package-private, so only this binding builds a TitleBar. Each field is null when its id
         * is not in the layout.
         */
        TitleBar(View root) {
            backLayout = root.findViewById(R.id.local_res_back);
            title = root.findViewById(R.id.local_res_title);
            selectBar = root.findViewById(R.id.local_res_select_bar);
            selectCount = root.findViewById(R.id.local_res_select_count);
            deleteLayout = root.findViewById(R.id.local_res_delete);
            deleteIcon = root.findViewById(R.id.local_res_delete_icon);
        }
    }

    /** The view shown when the list is empty. */
    public static final class EmptyLayout {
        private final View rootView;

        EmptyLayout(View rootView) {
            this.rootView = rootView;
        }

        public View getRoot() {
            return rootView;
        }
    }
}
