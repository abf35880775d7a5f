/*
 * Builds a preview header from an inflated layout with three buttons, a rounded preview image, an
 * overlay and a footer, and passes button taps to one CellClickListener. The child views are
 * looked up in onFinishInflate, so any method that touches them needs inflation to have finished.
 * The slide methods share one TranslateAnimation field, and a new slide starts only when there is
 * none or the last one has ended. The end callback either sets translationY back to 0 or leaves it
 * at the slide distance. cancelSlide and resetSlide stop that shared animation, and resetSlide
 * also drops it and empties the preview image.
 */
package com.transsion.theme.easydiy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.ThemeUtilities;

import com.transsion.theme.common.customview.RoundCornerImageView;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class PreviewHeadView extends FrameLayout {

    /**
     * Receives taps on the three header buttons; a callback fires only while a listener is set.
     */
    public interface CellClickListener {
        void onSecondButtonClick();

        void onThirdButtonClick();

        void onFirstButtonClick();
    }

    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private FrameLayout overlayLayout;
    private FrameLayout footerLayout;
    private CellClickListener cellClickListener;
    /**
     * Target used by slideDownByMoveDistance; it stays 0 until setMoveDistance is called, which
     * makes that slide a move of zero pixels.
     */
    private float moveDistance;
    /**
     * The one animation shared by all slides; while it runs, further slide calls are ignored.
     */
    private TranslateAnimation slideAnimation;
    private RoundCornerImageView previewImage;

    public PreviewHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each button reads the listener at tap time, so setCellClickListener works before or after
     * inflation, and with a null listener taps do nothing.
     */
    private void bindClickListeners() {
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellClickListener != null) {
                    cellClickListener.onFirstButtonClick();
                }
            }
        });
        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellClickListener != null) {
                    cellClickListener.onSecondButtonClick();
                }
            }
        });
        thirdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellClickListener != null) {
                    cellClickListener.onThirdButtonClick();
                }
            }
        });
    }

    public void slideDownBy(int offset, float distance) {
        // getY is the layout top plus translationY, so a view at y 0 with no translation is not
        // animated.
        if (getY() == 0) {
            return;
        }
        if (slideAnimation == null || slideAnimation.hasEnded()) {
            // Moves down from the current position over 300 ms at constant speed; for example,
            // distance 120 ends 120 pixels lower.
            slideAnimation = new TranslateAnimation(0, 0, 0, distance);
            slideAnimation.setDuration(300);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new LinearInterpolator());
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // clearAnimation drops the fill-after offset and translationY 0 puts the view
                    // back at its layout position, so the view returns to where it started once
                    // the slide ends.
                    clearAnimation();
                    setTranslationY(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(slideAnimation);
        }
    }

    /**
     * Same as slideDownBy, but the target is the stored moveDistance, so setMoveDistance must run
     * first for any visible movement.
     */
    public void slideDownByMoveDistance(int offset) {
        if (getY() == 0) {
            return;
        }
        if (slideAnimation == null || slideAnimation.hasEnded()) {
            slideAnimation = new TranslateAnimation(0, 0, 0, moveDistance);
            slideAnimation.setDuration(300);
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new LinearInterpolator());
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    setTranslationY(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(slideAnimation);
        }
    }

    // Unlike the other slides, the view stays at the target offset after the animation ends.
    public void slideDownAndSetTranslation(int offset, final float distance) {
        if (slideAnimation == null || slideAnimation.hasEnded()) {
            slideAnimation = new TranslateAnimation(0, 0, 0, distance);
            slideAnimation.setDuration(300);
            slideAnimation.setInterpolator(new LinearInterpolator());
            slideAnimation.setFillAfter(true);
            slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    // distance is final so this callback can read it; setting it as translationY
                    // keeps the offset after clearAnimation.
                    setTranslationY(distance);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(slideAnimation);
        }
    }

    public void cancelSlide() {
        if (slideAnimation != null) {
            slideAnimation.cancel();
        }
    }

    public void resetSlide() {
        if (slideAnimation != null) {
            // Detaching the listener before cancel keeps the end callback from changing
            // translationY, and nulling the field lets the next slide start at once.
            slideAnimation.setAnimationListener(null);
            slideAnimation.cancel();
        }
        this.clearAnimation();
        slideAnimation = null;
        // previewImage is assigned in onFinishInflate, so this needs inflation to have finished.
        previewImage.setImageBitmap(null);
    }

    public float getMoveDistance() {
        return moveDistance;
    }

    /**
     * Clears the background and shows a new random color drawable, the same kind of placeholder
     * set at inflation.
     */
    public void resetPreviewImage() {
        previewImage.setBackground(null);
        previewImage.setImageDrawable(ThemeUtilities.getRandomColorDrawable());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // inflate with this as root attaches the layout to this view, so the lookups below search
        // the whole header.
        View headView = inflate(getContext(), LayoutRes.preview_head_view, this);
        ThemeUtilities.setViewBackgroundByLcd(headView,
                getResources().getColor(ColorRes.preview_head_bg),
                getResources().getColor(ColorRes.preview_head_bg_alt));

        firstButton = headView.findViewById(IdRes.preview_button_first);
        secondButton = headView.findViewById(IdRes.preview_button_second);
        thirdButton = headView.findViewById(IdRes.preview_button_third);

        // Horizontal padding for the three buttons, doubled on waterfall screens; for example, 12
        // px becomes 24 px.
        int padding = getContext().getResources().getDimensionPixelSize(DimenRes.preview_button_padding);
        if (ThemeUtilities.isWaterfallScreen(getContext())) {
            padding *= 2;
        }
        ThemeUtilities.addHorizontalPadding(headView.findViewById(IdRes.preview_button_first), padding);
        ThemeUtilities.addHorizontalPadding(headView.findViewById(IdRes.preview_button_second), padding);
        ThemeUtilities.addHorizontalPadding(headView.findViewById(IdRes.preview_button_third), padding);

        previewImage = headView.findViewById(IdRes.preview_image);
        // A random color fills the image until setPreviewImage supplies a bitmap.
        previewImage.setImageDrawable(ThemeUtilities.getRandomColorDrawable());

        overlayLayout = headView.findViewById(IdRes.preview_overlay);
        footerLayout = headView.findViewById(IdRes.preview_footer);

        bindClickListeners();
    }

    public void setCellClickListener(CellClickListener listener) {
        cellClickListener = listener;
    }

    /**
     * INVISIBLE rather than GONE keeps the footer's space in the layout; the overlay setter below
     * works the same way.
     */
    public void setFooterVisible(boolean visible) {
        footerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOverlayVisible(boolean visible) {
        overlayLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMoveDistance(float distance) {
        moveDistance = distance;
    }

    public void setPreviewImage(Bitmap bitmap) {
        // Clearing the background means only the bitmap shows; a null bitmap leaves the image
        // empty.
        previewImage.setBackground(null);
        previewImage.setImageBitmap(bitmap);
    }
}
