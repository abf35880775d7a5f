package gdpr;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.recycler2.SystemPropertiesUtils;
import app.util.FoldingScreenUtils;

/**
 * Device and window checks that choose the privacy dialog's layout and placement. The OS major
 * version is the first number in the OS version property, ro.os_product.version or else
 * ro.tranos.version ("XOS 6.1" gives 6); without one it is 0.
 */
abstract class DeviceUtils {

    private static int osMajorVersion() {
        String version = SystemPropertiesUtils.getProperty("ro.os_product.version");
        if (version.isEmpty()) {
            version = SystemPropertiesUtils.getProperty("ro.tranos.version");
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(version);
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }

    static boolean isOs6x() {
        return osMajorVersion() == 6;
    }

    static boolean isOsAbove6x() {
        return osMajorVersion() > 6;
    }

    /**
     * Tablets and unfolded foldables: the smallest side is at least 600dp.
     */
    static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A window narrower than 600dp, as on a phone in portrait.
     */
    static boolean isCompactWindow(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.screenWidthDp < 600;
    }

    static boolean isFoldable(Context context) {
        return FoldingScreenUtils.isFoldableScreenSupported();
    }

    /**
     * An unfolded foldable has a nearly square screen.
     */
    static boolean isUnfolded(Context context) {
        return FoldingScreenUtils.isFoldingScreen(context);
    }

    /**
     * Keeps the content above the navigation bar: the bottom inset is added to the view's own
     * bottom padding whenever insets are dispatched.
     */
    static void adjustContentView(final View root) {
        final int bottom = root.getPaddingBottom();
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    bottom + insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    /**
     * Accessibility services announce a window by its title from Android 9 on.
     */
    static boolean shouldSetWindowTitle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * On a large screen the dialog is at most 480dp wide instead of filling the width.
     */
    static void adjustDialogWindow(Context context, Dialog dialog) {
        if (dialog.getWindow() != null && isLargeScreen(context)) {
            int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480,
                    context.getResources().getDisplayMetrics());
            int width = Math.min(context.getResources().getDisplayMetrics().widthPixels, maxWidth);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
