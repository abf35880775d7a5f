/*
 * A LinearLayout card with a rounded cover image filling a fixed-height RelativeLayout and a title
 * pinned to the bottom-start corner above it. The constructor reads the cover, title text, color
 * and size from XML attributes before building the child views, so initViews can apply them. Later
 * setters store one value and call refreshViews, which pushes all of them again. The size setters
 * all edit one shared LayoutParams object for the inner layout. setBackground is redirected to
 * that inner layout and held as pending if it arrives before the layout exists.
 */
package com.transsion.theme.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.imageview.ShapeableImageView;

import io.github.inflationx.calligraphy3.HasTypeface;

import app.resources.AttrIds;
import app.resources.DimenRes;
import app.util.ImageUtils;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

public class WallpaperSortView extends LinearLayout implements HasTypeface {

    private ShapeableImageView coverImageView;
    private TextView titleView;
    private String sortTitle;
    /**
     * Kept in sp, because TextView.setTextSize(float) takes sp. readAttributes divides the pixel
     * dimension by scaledDensity: 42px at a scaledDensity of 3.0 gives 14sp.
     */
    private float sortTitleSize;
    private int sortTitleColor;
    private Bitmap coverBitmap;
    /**
     * The inner layout's params instance. setLayoutSize, setItemSize and setImageHeight each
     * change it and reapply it, so values set by one persist through the others.
     */
    LinearLayout.LayoutParams layoutParams;
    RelativeLayout contentLayout;
    /**
     * Background received before contentLayout exists, such as one applied while the superclass
     * constructor handles the XML background.
     */
    private Drawable pendingBackground;

    public WallpaperSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before initViews, which copies the values read here into the newly created
        // views.
        readAttributes(attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        titleView = new TextView(context);
        coverImageView = new ShapeableImageView(context);

        coverImageView = new ShapeableImageView(context);
        // Rounds all four corners by the sortCornerRadius dimension. ShapeableImageView clips the
        // cover bitmap to this shape.
        ShapeAppearanceModel model = ShapeAppearanceModel.builder()
                .setAllCorners(CornerFamily.ROUNDED, context.getResources()
                        .getDimensionPixelSize(DimenRes.sortCornerRadius))
                .build();
        coverImageView.setShapeAppearanceModel(model);
        if (coverBitmap != null) {
            coverImageView.setImageBitmap(coverBitmap);
            coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (titleView != null) {
            titleView.setText(sortTitle);
            titleView.setTextColor(sortTitleColor);
            titleView.setTextSize(sortTitleSize);
        }
        contentLayout = new RelativeLayout(context);
        // Applies a background deferred by setBackground. Clearing it afterward stops the drawable
        // from being held twice.
        if (pendingBackground != null) {
            contentLayout.setBackground(pendingBackground);
            pendingBackground = null;
        }
        // Width wraps the content and height comes from sortImageHeight until a size setter
        // changes them.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(DimenRes.sortImageHeight));
        contentLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(coverImageView, coverParams);
        RelativeLayout.LayoutParams bottomEndParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomEndParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        bottomEndParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is anchored bottom-start and inset by the two margin dimensions. It is added
        // after the cover, so RelativeLayout draws it on top.
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        titleParams.bottomMargin = getResources().getDimensionPixelSize(DimenRes.sortTitleMarginBottom);
        titleParams.setMarginStart(getResources().getDimensionPixelSize(DimenRes.sortTitleMarginStart));
        contentLayout.addView(titleView, titleParams);
        addView(contentLayout);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.wallpaperSortView);
        Drawable coverDrawable = typedArray.getDrawable(AttrIds.sortDrawable);
        // An unset sortDrawable gives whatever ImageUtils returns for a null drawable. initViews
        // and refreshViews only set the image when the result is non-null.
        coverBitmap = ImageUtils.getBitmapFromDrawable(coverDrawable);
        sortTitle = typedArray.getString(AttrIds.sortTitle);
        sortTitleSize = typedArray.getDimension(AttrIds.sortTitleTextSize, 0)
                / getResources().getDisplayMetrics().scaledDensity;
        // An unset color gives 0, which is fully transparent. An unset text size gives 0sp.
        sortTitleColor = typedArray.getColor(AttrIds.sortTitleTextColor, 0);
        typedArray.recycle();
    }

    /**
     * Reapplies every stored value, so changing one title property pushes all of them again.
     * Unlike initViews, it also sets start-aligned text. A null coverBitmap leaves the current
     * image in place.
     */
    private void refreshViews() {
        if (coverBitmap != null) {
            coverImageView.setImageBitmap(coverBitmap);
            coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (titleView != null) {
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            titleView.setText(sortTitle);
            titleView.setTextColor(sortTitleColor);
            titleView.setTextSize(sortTitleSize);
        }
    }

    /**
     * 回收封面 Bitmap 并清空图片控件
     */
    public void releaseResources() {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        // After this, coverImageView is null. Methods that touch it, such as setImageCentreCrop,
        // setImageHeight's siblings that use the image, or setmSortDrawable with a drawable, must
        // not be called again.
        if (coverImageView != null) {
            coverImageView.setImageBitmap(null);
            coverImageView = null;
        }
    }

    /**
     * Sets the inner layout's width and height in pixels. It keeps any bottomMargin that
     * setItemSize set earlier.
     */
    public void setLayoutSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Gives the card a width and the margin below it, both in pixels, on the inner content
     * layout.
     */
    public void setItemSize(int width, int margin) {
        layoutParams.width = width;
        layoutParams.bottomMargin = margin;
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * This and getmSortImageView return the same cover view.
     */
    public ImageView getmCoverImageView() {
        return coverImageView;
    }

    public ImageView getmSortImageView() {
        return coverImageView;
    }

    /**
     * Puts the background behind the card's inner layout rather than the outer LinearLayout, so it
     * stays within the card's size and margins.
     */
    @Override
    public void setBackground(Drawable background) {
        if (contentLayout == null) {
            pendingBackground = background;
            return;
        }
        contentLayout.setBackground(background);
    }

    /**
     * true crops the cover to fill while keeping its aspect ratio. false stretches it with FIT_XY,
     * the default set in initViews.
     */
    public void setImageCentreCrop(boolean isCentreCrop) {
        if (isCentreCrop) {
            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Changes only the height, keeping the width and margin from earlier calls.
     */
    public void setImageHeight(int height) {
        layoutParams.height = height;
        contentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        if (titleView != null) {
            titleView.setTypeface(typeface);
        }
    }

    public void setmSortDrawable(Drawable drawable) {
        // The drawable is converted to a Bitmap, and the view then shows that bitmap.
        this.coverBitmap = ImageUtils.getBitmapFromDrawable(drawable);
        refreshViews();
    }

    public void setmSortTitle(String sortTitle) {
        this.sortTitle = sortTitle;
        refreshViews();
    }

    public void setmSortTitleTextColor(int sortTitleColor) {
        this.sortTitleColor = sortTitleColor;
        refreshViews();
    }

    /**
     * The size is taken directly in sp. Unlike the XML attribute, it is not converted from pixels.
     */
    public void setmSortTitleTextSize(float sortTitleSize) {
        this.sortTitleSize = sortTitleSize;
        refreshViews();
    }
}
