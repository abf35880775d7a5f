/*
 * Holds colour and style ids copied from R when the class loads. Despite the class name, 20 of the
 * 32 fields are style ids and 12 are colour ids. A style id passed where a colour id is expected,
 * or the reverse, will not resolve as intended.
 */
package app.common.res;

import com.transsion.theme.R;

/**
 * Colour ids, Style ids, taken from R so they follow the build.
 */
public abstract class ThemeColors {
    /**
     * R.color and R.style fields are mixed in alphabetical order, so read the right-hand side to
     * learn each field's kind.
     */
    public static int accent = R.color.accent;
    public static int account_dialog = R.style.account_dialog;
    public static int ccFocused = R.style.ccFocused;
    public static int ccNormal = R.style.ccNormal;
    public static int codeButtonDisabled = R.style.codeButtonDisabled;
    public static int codeButtonDisabledLong = R.style.codeButtonDisabledLong;
    public static int codeButtonEnabled = R.style.codeButtonEnabled;
    public static int codeButtonEnabledLong = R.style.codeButtonEnabledLong;
    /**
     * dialog, dialog_theme, DIALOG_THEME and dialogTheme are four separate fields, each copying
     * its own R.style entry; Java names are case-sensitive, so DIALOG_THEME and dialogTheme are
     * not interchangeable.
     */
    public static int dialog = R.style.dialog;
    public static int dialog_theme = R.style.dialog_theme;
    public static int DIALOG_THEME = R.style.DIALOG_THEME;
    public static int dialogTheme = R.style.dialogTheme;
    public static int formatText = R.style.formatText;
    public static int formatTextError = R.style.formatTextError;
    public static int hint_text = R.style.hint_text;
    public static int listDialog = R.style.listDialog;
    public static int login_style = R.style.login_style;
    /**
     * navigationBarColor and statusBarColor are R.color ids, unlike the style fields around them.
     */
    public static int navigationBarColor = R.color.navigationBarColor;
    public static int navigationDividerColor = R.color.navigationDividerColor;
    public static int normal = R.color.normal;
    public static int normalVariant = R.color.normalVariant;
    public static int popup_style = R.style.popup_style;
    public static int popupWindow = R.style.popupWindow;
    public static int primary = R.color.primary;
    public static int secondary = R.color.secondary;
    public static int special = R.color.special;
    public static int specialVariant = R.color.specialVariant;
    public static int statusBarColor = R.color.statusBarColor;
    public static int title = R.color.title;
    public static int titleVariant = R.color.titleVariant;
    public static int value_text = R.style.value_text;
    public static int wrapperTheme = R.style.wrapperTheme;
}
