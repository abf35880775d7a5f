package res;

import com.transsion.theme.R;

/**
 * Styleable arrays and their indexes, taken from R so they follow the build.
 */
public abstract class StyleableRes {
    public static int[] input = R.styleable.input;
    public static int inputHint = R.styleable.input_inputHint;
    public static int inputLineVisible = R.styleable.input_inputLineVisible;
    public static int inputMaxLength = R.styleable.input_inputMaxLength;
    public static int inputShowLine = R.styleable.input_inputShowLine;
}
