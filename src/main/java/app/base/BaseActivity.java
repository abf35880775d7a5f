/*
 * Base screen behaviour shared by every activity that extends this class: locale and
 * layout-direction handling for one specific package, theme colours and requested orientation from
 * resource flags, edge-to-edge drawing on API 35+ with gesture navigation, and hiding the soft
 * keyboard on outside taps or drags. onCreate runs the theme, orientation and density setup before
 * super.onCreate, then applies the window changes afterwards; onStart applies the custom density
 * again. A single dialog field is shared by showMessageDialog, dismissDialog and onDestroy, so
 * only one message dialog is tracked at a time. The remaining members are small helpers for
 * strings, intent extras, toasts, touch hit-tests and a navigation-bar height.
 */
package app.base;

import color.ColorLuminance;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.common.res.ResourceFlags;
import app.common.res.StringRes;
import app.common.res.ThemeColors;

import app.dialog.LoadingDialogBuilder;

import core.AppInitializer;

import display.DensityConverter;

import attr.ColorAttributes;

import text.DensityHelper;
import text.ConfigSync;

import java.lang.ref.WeakReference;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public abstract class BaseActivity extends Activity {

    /**
     * Raw screen coordinates of the last ACTION_DOWN, kept so that ACTION_MOVE can measure how far
     * the finger has travelled.
     */
    public float downX, downY;
    /**
     * The one dialog this screen tracks; showMessageDialog replaces it, and dismissDialog and
     * onDestroy close it.
     */
    public Dialog dialog;

    /**
     * Reads the framework's integer config_navBarInteractionMode by name; a value of 2 counts as
     * gesture navigation. If the resource cannot be found, the mode stays -1 and the result is
     * false.
     */
    public static boolean isGestureNavigationEnabled(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer",  "android" );
        int navigationMode = -1;
        if (resourceId != 0) {
            navigationMode = resources.getInteger(resourceId);
        } else {
            Log.d("com.palm.id.log", "Failed to get system resource ID. Incompatible framework version?");
        }
        return navigationMode == 2;
    }

    /**
     * Exceptions from dismiss are logged and swallowed, so closing is best effort and never throws
     * to the caller.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Called when the login guard skips a request that this screen started: the dialog waiting for
     * it is closed.
     */
    public void onRequestSkipped() {
        dismissDialog();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Only for this one package name: the context is rebuilt so its resources use the system's
        // first locale rather than the process default.
        if ("com.transsion.aivoiceassistant".equals(newBase.getPackageName())) {
            // prepare the new configuration
            Locale sysLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            Locale defLocale = Locale.getDefault();
            Log.d("com.palm.id.log", "sysLocale = " + sysLocale + ", defLocale = " + defLocale);
            // Nothing changes when there is no system locale or it is the same Locale instance as
            // the default; the base context is attached unwrapped.
            if (sysLocale == null || sysLocale == defLocale) {
                super.attachBaseContext(newBase);
                return;
            }
            // The process-wide default locale is changed as well, so later Locale.getDefault()
            // calls agree with the rebuilt resources.
            Locale.setDefault(sysLocale);
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(sysLocale);
            //create new context
            Context newContext = newBase.createConfigurationContext(config);
            // Apply new configuration to existing context via wrapper
            super.attachBaseContext(new ContextThemeWrapper(newContext, ThemeColors.wrapperTheme) {
                @Override
                public void applyOverrideConfiguration(Configuration overrideConfig) {
                    // Any override configuration later applied to this wrapper is overwritten with
                    // the locale configuration, so an override cannot reset the locale.
                    overrideConfig.setTo(config);
                    super.applyOverrideConfiguration(overrideConfig);
                }
            });
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On release, a focused EditText loses focus and hides the keyboard when the touch falls
        // outside its bounds. Any other focused view is left alone here, because
        // isTouchOutsideEditText returns false for it.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev) && v != null) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    InputMethodManager inputMethodManager =(InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                v.clearFocus();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag of more than 50 px on either axis from the down point hides the keyboard and
            // clears focus for any focused view, not only an EditText.
            if (Math.abs(ev.getRawX() - downX) > 50 || Math.abs(ev.getRawY() - downY) > 50) {
                View v = getCurrentFocus();
                if (v != null) {
                    IBinder token = v.getWindowToken();
                    if (token != null) {
                        InputMethodManager inputMethodManager =(InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    v.clearFocus();
                }
            }
        }
        // Every event is still passed on to the normal dispatch, so the keyboard handling never
        // consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This flag selects the variant theme colours, a zero action bar elevation, and whether
        // the light navigation bar flag is kept.
        boolean isTheme = getResources().getBoolean(ResourceFlags.useThemeVariant);
        setupOrientation(isTheme);
        // On API level 35 and above, apply custom display metrics.
        boolean isEnabledEdge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
        // Density and configuration setup runs before super.onCreate; any Throwable is discarded
        // so a failure there never stops the screen from being created.
        try {
            if (isEnabledEdge) DensityHelper.setCustomDensity(this);
            ConfigSync.prepare(this);
        } catch (Throwable t) {
        }
        super.onCreate(savedInstanceState);
        AppInitializer.attach(this);
        // Removes the action bar shadow in the variant theme, if an action bar exists.
        if (isTheme) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setElevation(0);
            }
        }

        // For the same package as in attachBaseContext, the decor view takes its layout direction
        // from the system locale, for example right-to-left for a right-to-left language.
        if ("com.transsion.aivoiceassistant".equals(this.getPackageName())) {
            Locale sysLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            Window window = getWindow();
            Log.d("com.palm.id.log", "sysLocale = " + sysLocale + ", window = " + window);
            if (sysLocale != null && window != null) {
                int layoutDirection = TextUtils.getLayoutDirectionFromLocale(sysLocale);
                Log.d("com.palm.id.log", "layoutDirection = " + layoutDirection);
                window.getDecorView().setLayoutDirection(layoutDirection);
            }
        }

        // Enable edge-to-edge display.
        if (isEnabledEdge && isGestureNavigationEnabled(this)) {
            // Edge-to-edge applies only on API 35+ with gesture navigation: the content draws
            // behind both transparent bars.
            Window w = getWindow();
            WindowCompat.setDecorFitsSystemWindows(w, false);

            Integer transparentColor = Color.TRANSPARENT;
            // The light or dark appearance of the bar icons is chosen from the theme's
            // colorBackground, with black as the fallback.
            int color = ColorAttributes.getColor(w.getContext(), android.R.attr.colorBackground, Color.BLACK);

            w.setStatusBarColor(transparentColor);
            w.setNavigationBarColor(transparentColor);

            //由于设置了开头设置了setDecorFitsSystemWindows(false),需要设置状态栏和导航栏的颜色,打反了的话,请看下面的代码是否正确
            boolean isLightStatus = ColorLuminance.isLight(color) || ColorLuminance.isLight(transparentColor);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(w, w.getDecorView());
            controller.setAppearanceLightStatusBars(isLightStatus);

            boolean isLightNav = ColorLuminance.isLight(color) || ColorLuminance.isLight(transparentColor);
            WindowInsetsControllerCompat navigationBarController = WindowCompat.getInsetsController(w, w.getDecorView());
            navigationBarController.setAppearanceLightNavigationBars(isLightNav);

            // Pads the content view so it starts below the action bar and the status bar. For
            // example, a 168 px action bar plus a 72 px status bar inset gives 240 px of top
            // padding; the other paddings are kept.
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    View content = v.findViewById(android.R.id.content);
                    if (content != null) {
                        // Get action bar height from system attributes
                        TypedValue tv = new TypedValue();
                        // If actionBarSize does not resolve, the padding is left unchanged.
                        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                            int actionBarHeight = TypedValue.complexToDimensionPixelSize(
                                    tv.data, getResources().getDisplayMetrics());
                            // Add top padding to account for action bar overlap
                            content.setPadding(content.getPaddingLeft(),
                                    actionBarHeight + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                                    content.getPaddingRight(),
                                    content.getPaddingBottom());
                        }
                    }
                    // The insets are returned unconsumed, so child views still receive them.
                    return insets;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The tracked dialog is closed and released so it does not outlive the activity.
        super.onDestroy();
        dismissDialog();
        dialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The custom density is applied again on every start on API 35+, and any failure is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) DensityHelper.setCustomDensity(this);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns "" for the id -1 or when the format arguments do not match the string's conversions.
     * Other exceptions from getString are not caught and reach the caller.
     */
    public final String getStringSafe(int resId, Object... formatArgs) {
        String result = "";
        if (resId == -1) return result;
        try {
            result = getString(resId, formatArgs);
        } catch (IllegalFormatConversionException | UnknownFormatConversionException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Hit-tests the event's x/y against the view's rectangle in window coordinates; a null view
     * gives false.
     */
    public boolean isTouchInsideView(View view,  MotionEvent ev) {
        if (view == null) return false;
        boolean touchInside = false;
        int[] l = new int[] { 0, 0 };
        view.getLocationInWindow(l);
        int left = l[0], top = l[1];
        int bottom = top + view.getHeight(), right = left + view.getWidth();
        // The bounds are strict: for a view with left 100 and width 200, x must lie between 100
        // and 300, and a touch exactly on an edge counts as outside.
        touchInside = ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom;
        return touchInside;
    }

    /**
     * Does nothing once the activity is finishing; otherwise any showing dialog is closed before a
     * new one is built.
     */
    public void showMessageDialog(String message) {
        if (isFinishing()) return;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        try {
            WeakReference<BaseActivity> reference = new WeakReference<>(this);
            if (reference.get() != null) {
                LoadingDialogBuilder builder = new LoadingDialogBuilder(reference.get());
                builder.setMessage(message);
                // The new dialog is stored in the shared field so that dismissDialog and onDestroy
                // can close it later.
                dialog = builder.createDialog();
                dialog.show();
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
 
    /**
     * Applies the theme colours first, then the requested orientation from resources, then the
     * navigation bar flag. An exception anywhere is logged and skips the steps after it.
     */
    public void setupOrientation(boolean isTheme) {
        try {
            Resources resources = getResources();
            // With separate themes, normal, title and special each get their own colour; otherwise
            // one colour is used for all three.
            if (resources.getBoolean(ResourceFlags.separateThemes)) {
                int colorNormal, colorTitle, colorSpecial;
                if (isTheme) {
                    colorNormal = ThemeColors.normalVariant;
                    colorTitle = ThemeColors.titleVariant ;
                    colorSpecial = ThemeColors.specialVariant ;
                } else {
                    colorNormal = ThemeColors.normal;
                    colorTitle = ThemeColors.title ;
                    colorSpecial = ThemeColors.special ;
                }
                ConfigSync.applyThemes(this,colorNormal,colorTitle,colorSpecial);
            } else {
                if (isTheme) {
                    int color = ThemeColors.normalVariant;
                    ConfigSync.applyThemes(this,color,color,color);
                } else {
                    int color = ThemeColors.normal ;
                    ConfigSync.applyThemes(this,color,color,color);
                }
            }

            int supportLandscape = 0;
            try {
                // The orientation mode is a string resource parsed as an integer; if parsing
                // fails, the mode stays 0, which means portrait.
                supportLandscape = Integer.parseInt(resources.getString(StringRes.orientationMode));
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (supportLandscape) {
                case 1: {  // Phone: portrait; large screen: unrestricted
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    manager.getDefaultDisplay().getRealMetrics(metrics);
                    // Case 1 measures the shorter screen side in dp. For example, 1080 px at 440
                    // dpi is 1080 / 2.75 ≈ 393 dp, so portrait; 1600 px at 320 dpi is 800 dp,
                    // which counts as a tablet and is left unrestricted when
                    // ConfigSync.tabletRotation is set.
                    int w = Math.min(metrics.widthPixels, metrics.heightPixels);
                    float ratio = metrics.densityDpi / 160.0f;
                    float width = w / ratio;
                    boolean isPad = width >= 600.0f;
                    if (ConfigSync.tabletRotation && isPad) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                break;

                case 2: {
                    // Unrestricted orientation
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                break;

                case 0: {
                    // Portrait only
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;

                // Any mode other than 0, 1 or 2 falls back to portrait.
                default: {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }

            // Outside the variant theme, the light navigation bar flag is cleared, so the
            // navigation bar icons are not drawn dark.
            if (!isTheme) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags = flags & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }

    /**
     * Gives true only when the view is an EditText and the touch is not strictly inside its window
     * rectangle; a null or non-EditText view gives false.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        boolean isOutSide = false;
        if (view instanceof EditText) {
            int[] l = new int[] { 0, 0 };
            view.getLocationInWindow(l);
            int left = l[0], top = l[1];
            int bottom = top + view.getHeight(), right = left + view.getWidth();
            isOutSide = ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom;
            isOutSide = !isOutSide;
        }
        return isOutSide;
    }

    /**
     * An exception while reading the extra gives "", but a missing key still gives null from
     * getStringExtra.
     */
    public String getIntentExtra(String key) {
        String res;
        try {
            res = getIntent().getStringExtra(key);
        } catch (Exception e) {
            res = "";
        }
        return res;
    }

    /**
     * Uses the application context and shows the toast in the centre of the screen for the long
     * duration.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Returns a fixed dp height, not the measured bar, handed to DensityConverter.dpToPx.
     */
    public int getNavigationBarHeight() {
        float defaultHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && isGestureNavigationEnabled(this)) {
            // Default height for gesture navigation (dp).
            defaultHeight = 40;
        } else {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // Without gesture navigation on API 35+, the result is 20 dp when the system's
            // navigation_bar_height is more than 1 px, otherwise 30 dp; with gesture navigation it
            // is 40 dp.
            int height = (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : -1;
            // Default height (dp).
            defaultHeight = (height > 1) ? 20 : 30;
        }
        return DensityConverter.dpToPx(defaultHeight);
    }
}
