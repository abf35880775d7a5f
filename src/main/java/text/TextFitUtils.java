/*
 * Decides whether text fits in a given number of lines at a given width by laying it out with
 * StaticLayout. doesTextFitWithPadding pads or trims the text, and doesTextFitForDevice picks the
 * pixel size, before both delegate to doesTextFitLines.
 */
package text;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public abstract class TextFitUtils {


    public static float spToPixels(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Lays out the text plus one extra 'a' with no extra line spacing, so text that exactly fills
     * its last line counts as not fitting. Returns false without measuring when the width is not
     * positive or the context is null.
     */
    public static boolean doesTextFitLines(Context context, CharSequence charSequence, float drawTextSize, float letterSpacing, int lineNumber, int widthCompat) {
        String text = null;
        if (widthCompat > 0 && context != null) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(drawTextSize);
            textPaint.setLetterSpacing(letterSpacing);
            if (charSequence != null) {
                text = charSequence + "a";
            }
            return new StaticLayout(text, textPaint, widthCompat, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount() <= lineNumber;
        }
        return false;
    }

    public static boolean doesTextFitWithPadding(Context context, CharSequence text, int desiredPadding, float drawTextSize, float letterSpacing, int lineNumber, int widthCompat) {
        StringBuilder stringBuilder = new StringBuilder();
        // A positive padding appends that many 'a' characters. A negative one trims that many from
        // the end but keeps at least one if there is any. For example, "Hello" with -2 gives "Hel", and with -9
        // gives "H".
        int count = desiredPadding;
        while (count > 0) {
            stringBuilder.append('a');
            count--;
        }
        if (count < 0) {
            int remove = -count;
            text = text.toString().substring(0, text.length() > remove ? text.length() - remove : Math.min(1, text.length()));
        }
        if (stringBuilder.length() > 0) {
            text = text + stringBuilder.toString();
        }
        return doesTextFitLines(context, text, drawTextSize, letterSpacing, lineNumber, widthCompat);
    }

    /**
     * When ConfigSync.isTextScaleEnabled reports true, the size is used as three times its raw
     * value. Otherwise it is treated as sp and converted to pixels, so 14 sp at a scaled density
     * of 2 gives 28 px.
     */
    public static boolean doesTextFitForDevice(Context context, CharSequence text, float drawTextSize, float letterSpacing, int lineNumber, int widthCompat) {
        if (ConfigSync.isTextScaleEnabled(context)) {
            return doesTextFitLines(context, text, 3.0f * drawTextSize, letterSpacing, lineNumber, widthCompat);
        }
        return doesTextFitLines(context, text, spToPixels(context, drawTextSize), letterSpacing, lineNumber, widthCompat);
    }


}
