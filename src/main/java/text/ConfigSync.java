package text;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;
import java.util.Random;

/**
 * System-wide look shared by the screens: bar colours, theme attributes, layout direction and
 * the placeholder colours of covers. prepare, run as each screen is created, keeps the
 * application context for getDrawable.
 */
public abstract class ConfigSync {
    /**
     * Large screens may rotate freely.
     */
    public static boolean tabletRotation = true;
    /**
     * Whether widgets draw in the system style (OSSeekbar reads it).
     */
    public static boolean hiosEnabled;
    public static int backIcon = android.R.drawable.ic_media_previous;

    private static final int[] COVER_COLORS = {android.R.color.holo_blue_light, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_purple, android.R.color.darker_gray};
    private static final Random random = new Random();
    private static Context appContext;

    public static void prepare(Activity activity) {
        appContext = activity.getApplicationContext();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * The string keys of one sync call.
     */
    public static int[] keysOf(int... keys) {
        return keys;
    }

    /**
     * Run by a screen before its base class is created: keeps the application context, as prepare
     * does, so that the look's lookups work from the start.
     */
    public static void sync(Context context, boolean force, int[] keys, int flags) {
        appContext = context.getApplicationContext();
    }

    /**
     * Colours the status bar, the navigation bar and its divider (colour resource ids).
     */
    public static void applyBarColors(Activity activity, int statusBar, int navigationBar, int navigationDivider) {
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getColor(statusBar));
        window.setNavigationBarColor(activity.getColor(navigationBar));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setNavigationBarDividerColor(activity.getColor(navigationDivider));
        }
    }

    public static void applyThemes(Activity activity, int statusBar, int navigationBar, int navigationDivider) {
        applyBarColors(activity, statusBar, navigationBar, navigationDivider);
    }

    public static void applyThemeColors(Activity activity, int statusBar, int navigationBar, int navigationDivider) {
        applyBarColors(activity, statusBar, navigationBar, navigationDivider);
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * True when the user enlarged the system font.
     */
    public static boolean isTextScaleEnabled(Context context) {
        return context.getResources().getConfiguration().fontScale > 1.0f;
    }

    public static Drawable getDrawable(int id) {
        return appContext.getDrawable(id);
    }

    /**
     * One of the cover placeholder colours (a colour resource id), picked at random.
     */
    public static int getRandomColor() {
        return COVER_COLORS[random.nextInt(COVER_COLORS.length)];
    }

    /**
     * The theme's dimension attribute in pixels, or defaultPx when the theme has none.
     */
    public static int getAttrDimension(int attr, int defaultPx, Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        try {
            return array.getDimensionPixelSize(0, defaultPx);
        } finally {
            array.recycle();
        }
    }

    /**
     * The theme's colour attribute, or the colour resource defaultColor when the theme has none.
     */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        try {
            return array.getColor(0, context.getColor(defaultColor));
        } finally {
            array.recycle();
        }
    }

    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
