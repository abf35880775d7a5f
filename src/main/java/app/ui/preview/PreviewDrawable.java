/*
 * Draws a rounded preview tile: a colored background, a centered avatar bitmap, an optional
 * caption below it, and an optional centered badge over a background image. The constructor sets
 * up the paints and loads the badge. setBounds then computes every position and builds the text
 * layout, so it must run before draw relies on them. A caption that fits is drawn as one line at a
 * precomputed spot. A caption wider than the tile goes through a centered StaticLayout that is
 * ellipsized at the end.
 */
package app.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import app.util.TypefaceHolder;
import app.util.BitmapUtils;

import app.resources.DimenRes;
import app.resources.DrawableIds;

public class PreviewDrawable extends Drawable {
    private RectF bounds;
    private Context context;
    private int backgroundColor;
    private float cornerRadius;
    private Paint paint;
    private String text;
    private TextPaint textPaint;
    /**
     * Caps the wrapped caption at two lines, and any further text is cut off with an ellipsis at
     * the end.
     */
    private int maxLines = 2;
    private float padding;
    private float textX, textY;
    private float bitmapX, bitmapY;
    private float textWidth;
    private Bitmap avatar;
    private StaticLayout textLayout;
    private int maxWidth;
    private float baseLineY;
    private Bitmap badge;
    private float badgeX, badgeY;
    private Bitmap background;
    private boolean showBadge;

    public PreviewDrawable(Context context, int backgroundColor, Bitmap avatar, String text,
            boolean showBadge) {
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.avatar = avatar;
        this.text = text;
        this.showBadge = showBadge;

        initPaints();

        paint = new Paint();
        paint.setAntiAlias(true);

        // paint draws the background, the bitmaps and the one-line caption, and it also measures
        // the text. textPaint only drives the wrapped StaticLayout.
        paint.setTextSize(context.getResources().getDimensionPixelSize(DimenRes.size_normal));
        paint.setColor(Color.WHITE);

        cornerRadius = context.getResources().getDimensionPixelSize(DimenRes.widget_preview_view_radius);
        padding = context.getResources().getDimensionPixelSize(DimenRes.widget_content_padding);
        Typeface typeface = TypefaceHolder.getTypeface(context);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        if (showBadge) {
            // load badge
            badge = BitmapUtils.drawableToBitmap(context, context.getResources().getDrawable(DrawableIds.ic_padding_badge));
        }
    }



    private void layoutText(int maxWidth) {
        // without text there is nothing to lay out
        if (text == null) {
            return;
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Gives the distance from the vertical center of the font box to its baseline. For
        // example, top -30 and bottom 8 give 38 / 2 - 8 = 11.
        float offsetY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        // Reads bitmapY, so setBounds must have positioned the avatar first. draw later translates
        // the canvas to this Y before drawing the layout.
        baseLineY = bitmapY + (avatar != null ? avatar.getHeight() : 0) + padding + offsetY;
        textWidth = paint.measureText(text);
        this.maxWidth = maxWidth;
        // The layout width is the full width of the drawable, so wrapped lines are centered across
        // the whole tile.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, this.maxWidth);
        builder.setIncludePad(false);
        builder.setMaxLines(maxLines);
        builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
        builder.setEllipsize(TextUtils.TruncateAt.END);
        textLayout = builder.build();
    }

    private void initPaints() {

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(DimenRes.size_normal));
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setLetterSpacing(0.1f);
    }

    @Override
    public void draw(Canvas canvas) {
        //draw background
        paint.setColor(backgroundColor);

        // Until setBounds has run, bounds is null and the whole canvas is filled with the color
        // instead of a rounded rectangle.
        if (bounds != null) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawColor(backgroundColor);
        }

        //draw view
        canvas.drawBitmap(avatar, bitmapX, bitmapY, paint);

        //draw text
        if (text != null) {
            paint.setColor(Color.WHITE);
            // Wraps only when the one-line width, measured with paint in layoutText, exceeds the
            // layout width. Otherwise the caption is drawn at textX and textY from setBounds.
            if (textWidth > maxWidth) {
                Log.e("DiyPreviewDrawable", "draw-baseLineY = " + baseLineY);
                canvas.save();
                canvas.translate(0, baseLineY);
                textLayout.draw(canvas);
                canvas.restore();
            } else {
                canvas.drawText(text, textX, textY, paint);
            }
        }

        // The background bitmap is created in setBounds, so the badge only appears after bounds
        // have been set.
        if (showBadge && badge != null && background != null) {
            // draw badge background
            canvas.drawBitmap(background, 0, 0, paint);

            // draw badge
            canvas.drawBitmap(badge, badgeX, badgeY, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {


    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {


    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left,top,right,bottom);
        int width = right-left;
        int height = bottom-top;
        // Scaled to width by width, a square as wide as the tile, which draw places at the
        // top-left corner.
        background = BitmapUtils.drawableToScaledBitmap(
            context.getResources().getDrawable(DrawableIds.ic_widget_padding_background), width, width);
        // Without text, the avatar alone is centered.
        if (text == null) {
            bitmapY = 0;
            if (avatar != null && !avatar.isRecycled()) {
                // For example, a height of 300 and a 100-pixel avatar give bitmapY 100.
                bitmapY = (height - avatar.getHeight()) / 2.0F;
                bitmapX = (width - avatar.getWidth()) / 2.0F;
            }
        } else {
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // skip positioning when the avatar bitmap is missing or recycled
            if (avatar != null && !avatar.isRecycled()) {
                // Centers the avatar, the padding and the text as one block. For example, height
                // 300, avatar 100, padding 10 and text height 20 give bitmapY 85 and textY 85 +
                // 100 + 10 + 20 = 215, the baseline used by drawText.
                bitmapY = (height - avatar.getHeight() - padding - textBounds.height()) / 2;
                textY = bitmapY + avatar.getHeight() + padding + textBounds.height();
                bitmapX = (width - avatar.getWidth()) / 2.0F;
                textX = (width - textBounds.width()) / 2.0F;
            }
        }
        if (badge!= null && !badge.isRecycled()) {
            // This is integer division before the float store, so width 201 and badge width 50
            // give badgeX 75.
            badgeX = (width - badge.getWidth()) / 2;
            badgeY = (height - badge.getHeight()) / 2;
        }
        bounds = new RectF(left,top,right,bottom);
        // Must come after the positions above, because layoutText derives baseLineY from bitmapY.
        layoutText(width);
    }
}
