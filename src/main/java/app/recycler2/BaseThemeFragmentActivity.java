package app.recycler2;

import android.widget.ImageView;

import app.resources.IdRes;

/**
 * Base of the theme screens that host fragments. Besides the plain title bar, a detail page has
 * a title bar with back, second (praise) and share icons.
 */
public abstract class BaseThemeFragmentActivity extends BaseThemeActivity {

    protected ImageView backView;
    protected ImageView secondIconView;
    protected ImageView shareView;

    /**
     * Binds the detail title bar; a 0 icon or title leaves that part as the layout has it.
     */
    protected void initTitleBar(int backIcon, int titleRes, int secondIcon, int shareIcon) {
        backView = findViewById(IdRes.titleBack);
        secondIconView = findViewById(IdRes.titlePraise);
        shareView = findViewById(IdRes.titleShare);
        setIcon(backView, backIcon);
        setIcon(secondIconView, secondIcon);
        setIcon(shareView, shareIcon);
        bindIconAndText(0, titleRes);
    }

    private static void setIcon(ImageView view, int iconRes) {
        if (view != null && iconRes != 0) {
            view.setImageResource(iconRes);
        }
    }
}
