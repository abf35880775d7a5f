package span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

/**
 * A link inside a text: drawn in the theme's accent colour without underline, and a tap goes to
 * the listener. The text view needs LinkMovementMethod for taps to arrive.
 */
public class ClickSpan extends ClickableSpan {

    public interface OnSpanClick {
        void onClick(View view);
    }

    private final Context context;
    private final OnSpanClick listener;

    public ClickSpan(Context context, OnSpanClick listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            paint.setColor(accent.data);
        }
        paint.setUnderlineText(false);
    }
}
