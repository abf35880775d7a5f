package res;

import com.transsion.theme.R;

/**
 * Style ids, Styleable arrays and their indexes, taken from R so they follow the build.
 */
public abstract class StyleRes {
    public static int ccTextFocused = R.style.ccTextFocused;
    public static int ccTextNormal = R.style.ccTextNormal;
    public static int dialog_theme = R.style.dialog_theme;
    public static int DIALOG_THEME = R.style.DIALOG_THEME;
    public static int popupWindowStyle = R.style.popupWindowStyle;
    public static int[] smsCodeInput = R.styleable.smsCodeInput;
    public static int smsCodeInputHint = R.styleable.smsCodeInput_smsCodeInputHint;
    public static int smsCodeInputShowLine = R.styleable.smsCodeInput_smsCodeInputShowLine;
}
