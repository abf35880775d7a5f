// Stand-in for the maker's TagTextView (tech.palm.lib.widget): a text followed by small tags, each
// tag in its own size and colour over a background drawable.
package tech.palm.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TagTextView extends TextView {
    /** Tags placed after the text. */
    public static final int TAGS_INDEX = 1;

    private int tagsIndex;
    private float tagTextSize;
    private int tagTextColor;
    private int tagBackgroundRes;

    public TagTextView(Context context) {
        this(context, null);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagTextSize = getTextSize();
        tagTextColor = getCurrentTextColor();
    }

    /** Where the tags go: TAGS_INDEX after the text, otherwise before it. */
    public void setTagsIndex(int index) {
        tagsIndex = index;
    }

    /** Size in sp. */
    public void setTagTextSize(int sp) {
        tagTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagsBackgroundStyle(int drawableRes) {
        tagBackgroundRes = drawableRes;
    }

    public void setTagAndText(String tag, String text) {
        setTagsAndText(Collections.singletonList(tag), text);
    }

    public void setTagsAndText(List<String> tags, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (tagsIndex == TAGS_INDEX) {
            builder.append(text);
        }
        for (String tag : tags) {
            builder.append(' ');
            int start = builder.length();
            builder.append(tag);
            builder.setSpan(new TagSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        if (tagsIndex != TAGS_INDEX) {
            builder.append(text);
        }
        setText(builder);
    }

    /** Draws one tag: its background drawable, then its text, centred on the line. */
    private class TagSpan extends ReplacementSpan {
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return (int) Math.ceil(tagPaint(paint).measureText(text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            Paint tagPaint = tagPaint(paint);
            float width = tagPaint.measureText(text, start, end);
            Paint.FontMetrics metrics = tagPaint.getFontMetrics();
            float centre = (top + bottom) / 2f;
            float tagTop = centre + metrics.ascent / 2f - metrics.descent / 2f;
            float tagBottom = tagTop + metrics.descent - metrics.ascent;
            if (tagBackgroundRes != 0) {
                Drawable background = getContext().getDrawable(tagBackgroundRes);
                if (background != null) {
                    background.setBounds((int) x, (int) tagTop, (int) (x + width), (int) tagBottom);
                    background.draw(canvas);
                }
            }
            canvas.drawText(text, start, end, x, tagTop - metrics.ascent, tagPaint);
        }

        private Paint tagPaint(Paint base) {
            Paint tagPaint = new Paint(base);
            tagPaint.setTextSize(tagTextSize);
            tagPaint.setColor(tagTextColor);
            return tagPaint;
        }
    }
}
