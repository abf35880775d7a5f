package app.recycler2;

import android.content.ContentResolver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.transsion.uiengine.theme.SystemThemeManager;
import com.transsion.uiengine.theme.utils.UriUtils;

import app.theme.ui2.ViewIds;
import app.util.ThemeUtilities;
import permission.ThemePermissionHelper;

/**
 * Base of the theme screens with a title bar (back icon, title, subtitle) in their layout. The
 * title bar views are looked up when the content view is set; a layout without them leaves them
 * null.
 */
public abstract class BaseThemeActivity extends FragmentActivity {

    /**
     * Set it false before super.onCreate on a screen that colours its own system bars.
     */
    protected boolean applyTheme = true;

    /**
     * Storage and media permissions of this screen.
     */
    protected final ThemePermissionHelper storagePermissionHelper = new ThemePermissionHelper();

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView subtitleView;

    /**
     * Closes the screen; set on the title bar's back icon.
     */
    protected final View.OnClickListener backClickListener = v -> finish();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (applyTheme) {
            ThemeUtilities.applyStatusAndNavBarColor(this);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        iconView = findViewById(ViewIds.iconView);
        titleView = findViewById(ViewIds.titleView);
        subtitleView = findViewById(ViewIds.subtitleView);
    }

    /**
     * Sets the title bar's icon and title; 0 leaves that part as the layout has it.
     */
    protected void bindIconAndText(int iconRes, int titleRes) {
        if (iconView != null && iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        if (titleView != null && titleRes != 0) {
            titleView.setText(titleRes);
        }
    }

    /**
     * Sets the icon and title as bindIconAndText does, and the subtitle; 0 leaves that part as the
     * layout has it.
     */
    protected void bindTitleViews(int iconRes, int titleRes, int subtitleRes) {
        bindIconAndText(iconRes, titleRes);
        if (subtitleView != null && subtitleRes != 0) {
            subtitleView.setText(subtitleRes);
        }
    }

    /**
     * Keeps the content below the status bar when the window draws behind it: the content view's
     * top padding follows the status bar inset.
     */
    protected void adjustTopPadding() {
        View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (content == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(content);
    }

    /**
     * With enable, the window draws behind transparent status and navigation bars, and the
     * content keeps clear of the status bar; otherwise the system fits the window to the bars.
     */
    protected void applyEdgeToEdge(boolean enable) {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, !enable);
        if (enable) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            adjustTopPadding();
        }
    }

    /**
     * The launcher may hand the using theme's file over as a content uri: that file is copied to
     * the DIY backup folder and the copy's path returned. A file path is returned as it is.
     */
    public String resolveDiyThemePath(String path) {
        if (path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
            return SystemThemeManager.getInstance().getThemeBackUpPathByUri(this, Uri.parse(path),
                    UriUtils.TYPE_DIY_THEME);
        }
        return path;
    }
}
