/*
 * Draws and drives a horizontal slider View in two looks: a classic one whose rounded-rect thumb
 * stretches and scales while dragged, and a HiOS one whose round thumb fades out and whose track
 * thickens while pressed. ConfigBuilder reads sizes and colors from the theme, and applyConfig
 * copies them into the fields, derives the thumb radii and ring widths, checks the range and may
 * wrap the view with icons. onMeasure must run before touch handling or drawing is useful, because
 * it sets trackStartX, trackEndX and trackLength, which xToProgress and every thumb position
 * depend on. Touch events move the thumb (pixel x in thumbX) either directly, through
 * intervalAnimator, or through the two SpringValue instances stepped inside drawClassicTrack. Each
 * change is mapped back to progress and reported through OnProgressChangedListener.
 */
package com.transsion.widgetslib.widget.seekbar

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import app.resources3.AttrIds
import app.resources3.ColorIds
import app.resources3.LayoutIds
import app.resources3.StyleIds
import app.resources3.StyleableIds
import ui.animation.CubicBezierInterpolator
import spring.SpringValue
import java.lang.ref.WeakReference
import text.ConfigSync
import android.util.Log as Logger

open class OSSeekbar @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(mContext, attrs, defStyleAttr) {

    /**
     * Pixel distance between trackStartX and trackEndX, set in onMeasure; xToProgress and the draw
     * methods divide by it, so it is 0 until the first measure.
     */
    private var trackLength: Float = 0.0f
    /**
     * Created lazily by getConfigBuilder and set back to null by applyConfig, so the next
     * getConfigBuilder call builds a fresh builder from the theme.
     */
    private var configBuilder: ConfigBuilder? = null
    private var leftIconView: ImageView? = null
    private var rightIconView: ImageView? = null
    /**
     * X position the thumb was last moved toward by a drag; the classic touch-up compares it with
     * the release point.
     */
    private var lastTouchX = 0.0f
    private var trackStartX = 0.0f
    /**
     * Shared by both styles: classic code fills it from createProgressAnimator, HiOS code from
     * createIntervalAnimator. isAnimating, getProgress and getProgressFloat only look at this
     * animator.
     */
    private var intervalAnimator: ValueAnimator? = null
    /**
     * When true, the HiOS look is used even if ConfigSync.hiosEnabled is false.
     */
    private var onlyHiOSStyle = false
    /**
     * Read from attributes only in HiOS mode; it hides the round thumb, narrows the touch hit area
     * and lets the filled track run half a thumb past either end.
     */
    private var noThumb = false
    private var min = 0.0f
    private var max = 0.0f
    private var progress = 0.0f
    private var thumbDrawable: Drawable? = null
    private val trackPaint: Paint
    private val thumbPaint: Paint
    /**
     * Radius the classic progress animation settles at in its second half; touch handlers retarget
     * it while that animation runs.
     */
    private var thumbTargetRadius = 0.0f
    /**
     * HiOS track width captured when an interval animation starts, so each frame interpolates from
     * the width shown at that moment.
     */
    private var trackWidthBase = 0.0f

    companion object {

        private val TAG = OSSeekbar::class.java.simpleName

        /**
         * Uses the system display metrics rather than this view's context and truncates the
         * result; for example 3 dp at density 2.75 gives 8.25, returned as 8.
         */
        fun dpToPx(dp: Int): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    /**
     * Touch-down x clamped into [trackStartX, trackEndX]; moves compare against it to detect a
     * drag of more than 1 dp.
     */
    private var downX = 0.0f
    private var moveDistance = 0.0f
    /**
     * Thumb diameter minus the widest track; drawHiOSTrack shortens the unfilled track's right end
     * by half of it.
     */
    private var trackGap = 0.0f
    private var trackEndX = 0.0f
    /**
     * Inner thumb radius, half of thumbInWidth; thumbDrawRadius adds the ring width on top.
     */
    private var thumbRadius = 0.0f
    /**
     * Upper limit for the stretched classic thumb, half of thumbInMaxWidth, which applyConfig
     * keeps at least thumbInWidth.
     */
    private var maxThumbRadius = 0.0f
    private var thumbBaseRadius = 0.0f
    /**
     * Current horizontal half-size of the classic thumb, driven by the progress animator, the
     * scale animator or thumbSpring.
     */
    private var thumbAnimRadius = 0.0f
    /**
     * Vertical scale of the classic thumb, animated from 1 to thumbMaxScale on the first move and
     * back to 1 on release.
     */
    private var thumbScale = 1.0f
    /**
     * Scale applied to the classic ring width; recomputed from thumbScale in onScaleAnimUpdate.
     */
    private var thumbOutScale = 1.0f
    private var thumbMaxScale = 0.0f
    private var thumbDrawRadius = 0.0f
    private var thumbHoldRadius = 0.0f
    /**
     * HiOS press factor between 0 and 1: it scales both thumb circles and the inner color's alpha,
     * moving toward 0 while pressed and back toward 1 after release.
     */
    private var trackAlpha = 1.0f
    private var trackAlphaStart = 1.0f
    /**
     * Kept at 1 or more by applyConfig; multiplies the ring width in hit testing and height
     * measurement.
     */
    private var thumbOutRatio = 0.0f
    private var thumbRingWidth = 0.0f
    /**
     * Start and end of a progress animation, as pixel x positions on the track, not progress
     * values.
     */
    private var progressAnimStart = 0.0f
    private var progressAnimTarget = 0.0f
    private var trackWidth = 0.0f
    private var radiusAnimStart = 0.0f
    private var radiusAnimTarget = 0.0f
    private var secondTrackWidth = 0.0f
    /**
     * HiOS track widths that onIntervalAnimUpdate animates between trackWidth and trackWidthMax;
     * both are always set to the same value.
     */
    private var trackWidthHios = 0.0f
    private var secondTrackWidthHios = 0.0f
    private var trackWidthMax = 0.0f
    /**
     * max minus min, kept positive by validateRange; it converts between pixels and progress.
     */
    private var valueRange = 0.0f
    /**
     * Pixel x of the thumb center; drawing recomputes it from progress whenever there is no touch
     * and no animation.
     */
    private var thumbX = 0.0f
    private var centerY = 0.0f
    /**
     * Direction of the current HiOS interval animation: true heads back to the resting look, false
     * to the pressed look.
     */
    private var expanding = false
    /**
     * X of the previous classic move event; the distance from it sets how far the thumb stretches.
     */
    private var touchStartX = 0.0f
    private var trackColor = 0
    private var secondTrackColor = 0
    private var thumbInsideUnableColorHios = 0
    private var thumbOutColor = 0
    private var thumbInsideColor = 0

    private var scaleAnimator: ValueAnimator? = null
    private var radiusAnimator: ValueAnimator? = null
    private var alpha = 0xFF
    /**
     * Horizontal stretch mode read by drawClassicTrack; it starts at 0 and is set to 1 when a
     * classic progress animation or drag begins.
     */
    private var thumbMode = 0
    /**
     * True only between an accepted touch-down and the following UP or CANCEL, and only while the
     * view is enabled.
     */
    private var touching = false
    private var secondTrackColorDisable = 0
    private var thumbOutColorDisable = 0
    private var thumbInsideColorDisable = 0
    /**
     * Set on touch-down when the finger lands within the thumb's half-size of thumbX; a drag that
     * starts there follows the finger at once instead of animating a jump.
     */
    private var clickedOnThumb = false
    /**
     * Set by the animator listeners; while true, drawing stops recomputing thumbX from progress.
     */
    private var animating = false
    /**
     * False until the first MOVE of a gesture; the classic code uses it to tell a tap from a press
     * that has started scaling.
     */
    private var pressed = false
    /**
     * Becomes true once a move passes the 1 dp threshold, after which later moves skip that
     * threshold.
     */
    private var dragging = false
    private var progressListener: OnProgressChangedListener? = null
    /**
     * Per-frame springs for the classic thumb radius and thumb x; advanceAnimations steps them
     * only while intervalAnimator is not running.
     */
    private val thumbSpring: SpringValue = SpringValue()
    private val progressSpring: SpringValue = SpringValue()

    /**
     * The default builder is applied first so every size and color has a value; the XML attributes
     * then override range, progress and colors. In HiOS-only mode, applyConfig has already cleared
     * configBuilder, so getConfigBuilder returns a new builder, re-read through the HiOS theme and
     * applied over the defaults.
     */
    init {
        val builder: ConfigBuilder = getConfigBuilder()
        builder.apply()
        val typedArray = mContext.obtainStyledAttributes(attrs, StyleableIds.OSSeekbar, defStyleAttr, 0)
        onlyHiOSStyle = typedArray.getBoolean(StyleableIds.OSSeekbar_onlyHiOSStyle, false)
        if (onlyHiOSStyle) {
            getConfigBuilder().applyHiOSTheme().apply()
            noThumb = typedArray.getBoolean(StyleableIds.OSSeekbar_noThumb, false)
        }
        min = typedArray.getFloat(StyleableIds.OSSeekbar_min, 0.0f)
        max = typedArray.getFloat(StyleableIds.OSSeekbar_max, 100.0f)
        // The default progress is the min just read, so a range like 20..80 without a progress
        // attribute starts at 20.
        progress = typedArray.getFloat(StyleableIds.OSSeekbar_progress, min)
        isEnabled = typedArray.getBoolean(StyleableIds.OSSeekbar_enabled, isEnabled)
        thumbDrawable = typedArray.getDrawable(StyleableIds.OSSeekbar_thumb)
        if (typedArray.hasValue(StyleableIds.OSSeekbar_trackColor)) {
            setTrackColor(typedArray.getColor(StyleableIds.OSSeekbar_trackColor, trackColor))
        }
        if (typedArray.hasValue(StyleableIds.OSSeekbar_secondTrackColor)) {
            setSecondTrackColor(typedArray.getColor(StyleableIds.OSSeekbar_secondTrackColor, secondTrackColor))
        }
        typedArray.recycle()
        trackPaint = Paint()
        trackPaint.isAntiAlias = true
        trackPaint.strokeCap = Paint.Cap.ROUND
        trackPaint.textAlign = Paint.Align.CENTER
        thumbPaint = Paint()
        thumbPaint.isAntiAlias = true
        thumbPaint.isDither = true
        thumbPaint.strokeCap = Paint.Cap.ROUND
        thumbPaint.textAlign = Paint.Align.CENTER
        progressSpring.setMaxSpeedFractor(0.25f)
        progressSpring.setMinSpeedFractor(0.25f)
        // Runs again because the attributes may have replaced min, max or progress after
        // applyConfig checked them.
        validateRange()
        // In right-to-left layouts the whole view is turned 180 degrees so left-to-right touch and
        // drawing math shows mirrored; a rotation set elsewhere is kept.
        if (ConfigSync.isRtl() && getRotation() == 0.0f) {
            setRotation(180.0f)
        }
    }

    /**
     * Update callback of createScaleAnimator, used by animateScaleTo; it writes the animated value
     * into the classic thumb's horizontal half-size.
     */
    private fun onThumbRadiusAnimUpdate(animation: ValueAnimator) {
        thumbAnimRadius = animation.animatedValue as Float
        invalidate()
    }

    /**
     * Update callback of createRadiusAnimator, used by animateRadiusTo. With the fallback widths
     * of 8 and 14 dp, thumbOutRatio works out to (16 - 10) / 6 = 1, so thumbOutScale stays 1 and
     * only the inner thumb scales.
     */
    private fun onScaleAnimUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Float
        thumbScale = animatedValue
        if (thumbMaxScale != 0.0f) {
            thumbOutScale = 1.0f + animatedValue * (1.0f - thumbOutRatio) / thumbMaxScale
        }
        invalidate()
    }

    /**
     * Frame update for the HiOS interval animation: it moves thumbX linearly between the two x
     * positions and reports the new progress as user-made. Shrinking (expanding false) drives
     * trackAlpha toward 0 and the track width from its base toward trackWidthMax, for example base
     * 3, max 6, fraction 0.5 gives 4.5. Expanding returns trackAlpha toward 1 and the width toward
     * trackWidth.
     */
    private fun onIntervalAnimUpdate(animation: ValueAnimator) {
        val animatedValue = animation.animatedValue as Float
        val newThumbX: Float = progressAnimStart + ((progressAnimTarget - progressAnimStart) * animatedValue)
        thumbX = newThumbX

        val newTrackAlpha : Float = if (expanding) {
            trackAlphaStart + ((1 - trackAlphaStart) * animatedValue)
        } else {
            trackAlphaStart - (trackAlphaStart * animatedValue)
        }
        trackAlpha = newTrackAlpha

        progress = xToProgress(newThumbX)
        progressListener?.onProgressChanged(this, getProgress(), getProgressFloat(), true)

        val newTrackWidth : Float = if (expanding) {
            trackWidthBase - ((trackWidthBase - trackWidth) * animatedValue)
        } else {
            trackWidthBase + ((trackWidthMax - trackWidthBase) * animatedValue)
        }
        trackWidthHios = newTrackWidth
        secondTrackWidthHios = newTrackWidth
        invalidate()
    }

    /**
     * Holds one set of sizes and colors. The constructor reads them from the seekbar's theme
     * through ConfigSync, with dp fallbacks; applyHiOSTheme reads them again through the HiOS
     * theme; apply pushes them into the seekbar with applyConfig. The weak reference lets a caller
     * keep the builder without keeping the view alive.
     */
    class ConfigBuilder(val osWideSeekbarNew: OSSeekbar?) {
        var thumbInsideUnAbleColorHios = 0
        var thumbHeightHios = 0.0f
        var leftIcon = 0
        var rightIcon = 0
        private var seekbarRef: WeakReference<OSSeekbar>? = null
        var min = 0.0f
        var max = 0.0f
        var progress = 0.0f
        var trackWidth = 0
        var secondTrackWidth = 0
        var trackWidthMax = 0
        var trackColor = 0
        var secondTrackColor = 0
        var thumbOutColor = 0
        var thumbInsideColor = 0
        var thumbInWidth = 0
        var thumbOutWidth = 0
        var thumbInMaxWidth = 0
        var thumbInMaxScal = 0.0f
        var thumbOutMaxScal = 0.0f
        var secondTrackColorDisable = 0
        var thumbOutColorDisable = 0
        var thumbInsideColorDisable = 0

        init {
            if (osWideSeekbarNew != null) {
                seekbarRef = WeakReference(osWideSeekbarNew)
                min = 0.0f
                max = 100.0f
                progress = 0.0f
                trackWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarTrackWidth, dpToPx(3), osWideSeekbarNew.mContext)
                secondTrackWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarSecondTrackWidth, dpToPx(3), osWideSeekbarNew.mContext)
                trackWidthMax = ConfigSync.getAttrDimension(LayoutIds.seekbarTrackWidthMax, dpToPx(3), osWideSeekbarNew.mContext)
                trackColor = ConfigSync.getAttrColor(osWideSeekbarNew.mContext, LayoutIds.seekbarTrackColor, AttrIds.trackColorDefault)
                secondTrackColor = ConfigSync.getAttrColor(osWideSeekbarNew.mContext, LayoutIds.seekbarSecondTrackColor, AttrIds.secondTrackColorDefault)
                // Reads the same attribute and default as secondTrackColor, so the thumb ring and
                // the filled track resolve to the same color.
                thumbOutColor = ConfigSync.getAttrColor(osWideSeekbarNew.mContext, LayoutIds.seekbarSecondTrackColor, AttrIds.secondTrackColorDefault)
                thumbInsideColor = ConfigSync.getAttrColor(osWideSeekbarNew.mContext, LayoutIds.seekbarThumbInsideColor, AttrIds.thumbInsideColorDefault)
                thumbInWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarThumbInWidth, dpToPx(8), osWideSeekbarNew.mContext)
                thumbOutWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarThumbOutWidth, dpToPx(14), osWideSeekbarNew.mContext)
                thumbInMaxWidth = dpToPx(20)
                thumbInMaxScal = 1.25f
                thumbOutMaxScal = 1.142857f
                secondTrackColorDisable = ConfigSync.getAttrColor(osWideSeekbarNew.mContext, LayoutIds.seekbarColorDisable, AttrIds.colorDisableDefault)
                thumbOutColorDisable = secondTrackColorDisable
                thumbInsideColorDisable = ConfigSync.getAttrColor(osWideSeekbarNew.mContext, LayoutIds.seekbarThumbInsideColorDisable, AttrIds.thumbInsideColorDisableDefault)
                this.initThumbHeight(osWideSeekbarNew)
            }
        }

        private fun initThumbHeight(seekbar: OSSeekbar) {
            thumbHeightHios = seekbar.getContext().getResources().getDimensionPixelOffset(ColorIds.seekbarThumbHeightHios).toFloat()
        }

        /**
         * Needs a builder made with a non-null seekbar, because seekbarRef is only set then; once
         * the seekbar has been collected it does nothing.
         */
        fun apply() {
            if (seekbarRef!!.get() != null) {
                seekbarRef!!.get()!!.applyConfig(this)
            }
        }

        /**
         * Re-reads sizes and colors through a ContextThemeWrapper with the HiOS style and returns
         * the builder for chaining. thumbInMaxScal, thumbOutMaxScal and thumbHeightHios keep the
         * values the constructor set.
         */
        fun applyHiOSTheme(): ConfigBuilder {
            if (osWideSeekbarNew != null) {
                seekbarRef = WeakReference(osWideSeekbarNew)
                min = 0.0f
                max = 100.0f
                progress = 0.0f
                val themedContext = ContextThemeWrapper(osWideSeekbarNew.mContext, StyleIds.OSSeekbarHiOSTheme)
                trackWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarTrackWidth, dpToPx(3), themedContext)
                secondTrackWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarSecondTrackWidth, dpToPx(3), themedContext)
                trackWidthMax = ConfigSync.getAttrDimension(LayoutIds.seekbarTrackWidthMax, dpToPx(3), themedContext)
                trackColor = ConfigSync.getAttrColor(themedContext, LayoutIds.seekbarTrackColor, AttrIds.trackColorDefault)
                secondTrackColor = ConfigSync.getAttrColor(themedContext, LayoutIds.seekbarSecondTrackColor, AttrIds.secondTrackColorDefault)
                thumbOutColor = ConfigSync.getAttrColor(themedContext, LayoutIds.seekbarSecondTrackColor, AttrIds.secondTrackColorDefault)
                thumbInsideColor = ConfigSync.getAttrColor(themedContext, LayoutIds.seekbarThumbInsideColor, AttrIds.thumbInsideColorDefault)
                thumbInWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarThumbInWidth, dpToPx(8), themedContext)
                thumbOutWidth = ConfigSync.getAttrDimension(LayoutIds.seekbarThumbOutWidth, dpToPx(14), themedContext)
                thumbInMaxWidth = dpToPx(20)
                secondTrackColorDisable = ConfigSync.getAttrColor(themedContext, LayoutIds.seekbarColorDisable, AttrIds.colorDisableDefault)
                thumbOutColorDisable = secondTrackColorDisable
                thumbInsideColorDisable = ConfigSync.getAttrColor(themedContext, LayoutIds.seekbarThumbInsideColorDisable, AttrIds.thumbInsideColorDisableDefault)
            }

            return this
        }
    }

    /**
     * Keeps the measured height at least 30 dp in HiOS style and 20 dp in classic style, whatever
     * the thumb and padding add up to.
     */
    private fun clampMinHeight(height: Int): Int {
        val hiosStyle = isHiOSStyle()
        return Math.max(height.toDouble(), ConfigSync.dp2px(context, if (hiosStyle) 30 else 20).toDouble()).toInt()
    }

    /**
     * True only while intervalAnimator runs; the scale and radius animators and the springs are
     * not counted.
     */
    private fun isAnimating(): Boolean {
        return intervalAnimator != null && intervalAnimator!!.isRunning
    }

    /**
     * Clamps an x into [trackStartX, trackEndX], for example 5 with a track from 19 to 581 gives
     * 19.
     */
    private fun clampX(rawX: Float): Float {
        if (rawX <= trackStartX) {
            return trackStartX
        }
        return if (rawX >= trackEndX) trackEndX else rawX
    }

    /**
     * Builds a 250 ms animator whose frames go to onScaleAnimUpdate, so it changes thumbScale and
     * thumbOutScale, not the thumb's horizontal radius.
     */
    private fun createRadiusAnimator(start: Float, target: Float): ValueAnimator {
        val valueAnimator = ValueAnimator.ofFloat(*floatArrayOf(start, target))
        valueAnimator.duration = 250L
        valueAnimator.interpolator = CubicBezierInterpolator(0.25f, 0.0f, 0.0f, 1.0f)
        valueAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            onScaleAnimUpdate(animation)
        })
        return valueAnimator
    }

    /**
     * When thumbSpring.isEmpty() is false the spring value is first set to start; in every case
     * the target is then replaced.
     */
    private fun setThumbAnimTarget(start: Float, target: Float) {
        if (!thumbSpring.isEmpty()) {
            thumbSpring.set(start)
        }
        thumbSpring.setTargValue(target)
    }

    /**
     * Animates thumbAnimRadius from start to target; an idle animator is reused with new values,
     * while a running one is cancelled and replaced so its old values don't finish.
     */
    private fun animateScaleTo(start: Float, target: Float) {
        var valueAnimator = scaleAnimator
        if (valueAnimator != null) {
            if (!valueAnimator.isRunning) {
                valueAnimator.setFloatValues(*floatArrayOf(start, target))
            } else {
                valueAnimator.cancel()
                valueAnimator = createScaleAnimator(start, target)
            }
        } else {
            valueAnimator = createScaleAnimator(start, target)
        }
        scaleAnimator = valueAnimator
        valueAnimator!!.start()
    }

    private fun setProgressSpringTarget(start: Float, target: Float) {
        if (!progressSpring.isEmpty()) {
            progressSpring.set(start)
        }
        progressSpring.setTargValue(target)
    }

    /**
     * Classic jump animation from pixel x start to target, with the given duration overriding the
     * 500 ms default. A running animator is replaced and an idle one reused. For a 100 px jump
     * with thumbRadius 11 the thumb peaks at (100 - 11) * 0.18 + 11 = 27.02 at the midpoint; a 200
     * px jump gives 45.02, capped to maxThumbRadius, then it returns to thumbRadius.
     */
    private fun animateProgressTo(start: Float, target: Float, duration: Long) {
        animating = true
        val valueAnimator: ValueAnimator? = intervalAnimator
        if (valueAnimator == null) {
            intervalAnimator = createProgressAnimator()
        } else if (valueAnimator.isRunning) {
            intervalAnimator!!.cancel()
            intervalAnimator = createProgressAnimator()
        }
        intervalAnimator!!.duration = duration
        thumbMode = 1
        val distance = Math.abs(target - start)
        val radius = thumbRadius
        if (distance > radius) {
            // The thumb stretches with the jump distance, up to its maximum radius
            val stretched = (distance - radius) * 0.18f + radius
            val limited = if (stretched > maxThumbRadius) maxThumbRadius else stretched
            radiusAnimStart = thumbAnimRadius
            radiusAnimTarget = limited
        } else {
            radiusAnimStart = thumbAnimRadius
            radiusAnimTarget = radius
        }
        thumbTargetRadius = radius
        progressAnimStart = start
        progressAnimTarget = target
        intervalAnimator!!.start()
    }

    /**
     * HiOS animation of the thumb from start to target x while the track width and trackAlpha move
     * toward the pressed or resting look. Any existing animator is cancelled and rebuilt, and the
     * current width and alpha are captured first so the new animation starts from what is on
     * screen. Returning to rest uses a decelerating curve, pressing a linear one.
     */
    private fun animateHiOSInterval(start: Float, target: Float, duration: Long, expanding: Boolean = true) {
        animating = true
        var valueAnimator = intervalAnimator
        if (valueAnimator == null) {
            intervalAnimator = createIntervalAnimator()
        } else {
            valueAnimator.cancel()
            intervalAnimator = createIntervalAnimator()
        }

        intervalAnimator!!.duration = duration
        progressAnimStart = start
        progressAnimTarget = target
        trackWidthBase = trackWidthHios
        this.expanding = expanding
        trackAlphaStart = trackAlpha

        valueAnimator = intervalAnimator
        if (valueAnimator != null) {
            valueAnimator.interpolator = if (expanding) {
                PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
            } else {
                LinearInterpolator()
            }

            valueAnimator.start()
        }
    }

    /**
     * Animates thumbScale from start to target, reusing an idle animator or replacing a running
     * one, as animateScaleTo does.
     */
    private fun animateRadiusTo(start: Float, target: Float) {
        var valueAnimator = radiusAnimator
        if (valueAnimator != null) {
            if (!valueAnimator.isRunning) {
                valueAnimator.setFloatValues(*floatArrayOf(start, target))
            } else {
                valueAnimator.cancel()
                valueAnimator = createRadiusAnimator(start, target)
            }
        } else {
            valueAnimator = createRadiusAnimator(start, target)
        }
        radiusAnimator = valueAnimator
        valueAnimator!!.start()
    }

    /**
     * Maps pixel x back to a progress value and clamps it into [min, max]. With trackStartX 30,
     * trackLength 600 and range 0..100, x 330 gives 300 * 100 / 600 = 50.
     */
    private fun xToProgress(x: Float): Float {
        val f: Float = ((x - trackStartX) * valueRange / trackLength) + min
        return if (f < min) min else (if (f > max) max else f)
    }

    /**
     * The outer thumb radius is the inner radius plus the ring width; onMeasure uses it to inset
     * the track ends.
     */
    private fun updateThumbRadii() {
        thumbDrawRadius = thumbRadius + thumbRingWidth
        thumbHoldRadius = thumbDrawRadius
    }

    /**
     * Steps the classic springs by fixed amounts of 0.064 and 0.256 per drawn frame, but only
     * while intervalAnimator is idle, so the two never fight over thumbX. Each progress step is
     * reported as user-made. The result is the OR of the step results, which drawClassicTrack uses
     * to decide whether to request another frame.
     */
    private fun advanceAnimations(): Boolean {
        val running: Boolean = isAnimating()
        var needsMore = false
        if (!running) {
            if (thumbSpring.isEmpty()) {
                needsMore = false or thumbSpring.step(0.064f)
                thumbAnimRadius = thumbSpring.getAnimatedValue()
            }
            if (progressSpring.isEmpty()) {
                needsMore = needsMore or progressSpring.step(0.256f)
                thumbX = progressSpring.getAnimatedValue()
                progress = xToProgress(thumbX)
                progressListener?.onProgressChanged(this, getProgress(), getProgressFloat(), true)
            }
        }
        return needsMore
    }

    /**
     * Disabled views use the disabled variant; the color getters are read on every draw, so
     * toggling isEnabled changes the look on the next redraw.
     */
    private fun getThumbInSideColor(): Int {
        return if (isEnabled) thumbInsideColor else thumbInsideColorDisable
    }

    fun setThumbInsideColor(color: Int) {
        if (thumbInsideColor != color) {
            thumbInsideColor = color
            invalidate()
        }
    }

    private fun getSecondTrackColor(): Int {
        return if (isEnabled) secondTrackColor else secondTrackColorDisable
    }

    fun setSecondTrackColor(color: Int) {
        if (secondTrackColor != color) {
            secondTrackColor = color
            invalidate()
        }
    }

    private fun getThumbOutColor(): Int {
        return if (isEnabled) thumbOutColor else thumbOutColorDisable
    }

    /**
     * Wraps the seekbar in a horizontal LinearLayout at its own index and with its own layout
     * params, with the left icon before it and the right icon after it; icon ids of 0 or less add
     * nothing. Only runs when the parent is a ViewGroup, so when applyConfig runs from the
     * constructor, before the view has a parent, no icons are added.
     */
    private fun applyIcons(builder: ConfigBuilder) {
        Logger.d(
            TAG,
            "leftIcon = " + builder.leftIcon + " rightIcon = " + builder.rightIcon
        )
        if (builder.rightIcon == 0 && builder.leftIcon == 0) {
            return
        }
        if (getParent() is ViewGroup) {
            val viewParent = getParent()
            val layout = LinearLayout(getContext())
            layout.setOrientation(LinearLayout.HORIZONTAL)
            layout.setGravity(Gravity.CENTER_VERTICAL)
            val group = viewParent as ViewGroup
            val index = group.indexOfChild(this@OSSeekbar)
            // Removed without a layout pass so the wrapper can take its index and params before
            // the seekbar is added inside it.
            group.removeViewInLayout(this@OSSeekbar)
            val currentParams = getLayoutParams()
            if (currentParams != null) {
                group.addView(layout, index, currentParams)
            } else {
                group.addView(layout, index)
            }

            if (builder.leftIcon > 0) {
                val icon = createIconView(builder.leftIcon)
                leftIconView = icon
                layout.addView(icon)
            }

            layout.addView(this@OSSeekbar)
            // The seekbar gets wrap-content params with weight 1, so it fills the room left by the
            // icons.
            setLayoutParams(createIconLayoutParams())
            if (builder.rightIcon > 0) {
                val icon = createIconView(builder.rightIcon)
                rightIconView = icon
                layout.addView(icon)
            }
        }
    }

    /**
     * Builds a 250 ms animator whose frames go to onThumbRadiusAnimUpdate, so it drives
     * thumbAnimRadius; animateScaleTo uses it.
     */
    private fun createScaleAnimator(start: Float, target: Float): ValueAnimator {
        val valueAnimator = ValueAnimator.ofFloat(*floatArrayOf(start, target))
        valueAnimator.duration = 250L
        valueAnimator.interpolator = CubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
        valueAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            onThumbRadiusAnimUpdate(animation)
        })
        return valueAnimator
    }

    /**
     * Half-width of the touch-down area counted as hitting the thumb: the plain inner radius in
     * HiOS style, otherwise the size the classic thumb reaches when fully scaled.
     */
    private fun getThumbHalfSizeOnTouchDown(): Float {
        return if (isHiOSStyle()) thumbRadius else thumbRadius * thumbMaxScale + thumbRingWidth * thumbOutRatio
    }

    fun getThumbDrawable(): Drawable? {
        return thumbDrawable
    }

    fun getThumb(): Drawable? {
        return thumbDrawable
    }

    fun setThumbOutColor(color: Int) {
        if (thumbOutColor != color) {
            thumbOutColor = color
            invalidate()
        }
    }

    fun setThumbInsideUnAbleColorHios(color: Int) {
        if (thumbInsideUnableColorHios != color) {
            thumbInsideUnableColorHios = color
            invalidate()
        }
    }

    // Scales the alpha channel of the color by trackAlpha
    private fun withAlphaScale(color: Int): Int {
        // For 0x80FF0000 with trackAlpha 0.5 the alpha 128 becomes 64, giving 0x40FF0000; ushr
        // keeps the alpha byte unsigned.
        return (((color ushr 24) * trackAlpha).toInt() shl 24) or (color and 0xFFFFFF)
    }

    /**
     * Only stores the drawable; nothing is redrawn until something else invalidates.
     */
    fun setThumb(drawable: Drawable?) {
        thumbDrawable = drawable
    }

    /**
     * Classic drag handling. The first MOVE only starts scaling the thumb up and records where it
     * is. Later moves act once the finger has moved 1 dp since the last update and 1 dp from
     * touch-down or a drag is already under way: a press away from the thumb animates a jump,
     * while a drag stretches the thumb by the distance since the previous event and follows the
     * finger, through the running animation or the springs. Small moves let the radius spring
     * back.
     */
    private fun onClassicTouchMove(event: MotionEvent) {
        if (touching) {
            if (!pressed) {
                animateRadiusTo(1.0f, thumbMaxScale)
                touchStartX = event.getX()
                lastTouchX = thumbX
            } else {
                val newThumbX = clampX(event.getX())
                moveDistance = Math.abs(newThumbX - downX)
                if (Math.abs(newThumbX - lastTouchX) >= dpToPx(1) && (moveDistance > dpToPx(1) || dragging)) {
                    if (!dragging && !clickedOnThumb) {
                        animateProgressTo(thumbX, newThumbX, 250L)
                    } else {
                        val swipeDistance = Math.abs(newThumbX - touchStartX)
                        // For a 10 px step since the previous event the stretch is 13 px, so with
                        // thumbRadius 11 the target is 24 px before the cap; steps under 1 dp give
                        // no stretch.
                        val scaleFactor = (if (swipeDistance < dpToPx(1)) 0.0f else swipeDistance) * 1.3f
                        thumbMode = 1
                        var targetRadius = thumbRadius + scaleFactor
                        if (targetRadius > maxThumbRadius) targetRadius = maxThumbRadius
                        // While a jump animation runs, only its target is moved, so it keeps its
                        // timing and ends at the finger.
                        if (isAnimating()) {
                            progressAnimTarget = newThumbX
                            thumbTargetRadius = targetRadius
                        } else {
                            val snap = !progressSpring.isEmpty() && (!thumbSpring.isEmpty() || isHiOSStyle())
                            setThumbAnimTarget(thumbAnimRadius, targetRadius)
                            setProgressSpringTarget(thumbX, newThumbX)
                            if (snap) invalidate()
                        }
                    }
                    lastTouchX = newThumbX
                    dragging = true
                } else if (!isAnimating() && thumbAnimRadius != thumbRadius) {
                    val snap = !progressSpring.isEmpty() && !thumbSpring.isEmpty()
                    setThumbAnimTarget(thumbAnimRadius, thumbRadius)
                    if (snap) invalidate()
                }
                touchStartX = newThumbX
            }
        } else if (thumbAnimRadius != thumbRadius) {
            val targetValue = thumbSpring.getTargValue()
            if (targetValue != thumbRadius) {
                setThumbAnimTarget(thumbAnimRadius, thumbRadius)
                invalidate()
            }
        }
    }

    fun getLeftIcon(): ImageView? {
        return leftIconView
    }

    /**
     * Copies the builder into the view and derives the thumb geometry: the ring is half the gap
     * between outer and inner widths, for example (14 - 8) / 2 = 3, never negative, and the inner
     * radius is half the inner width. Reports progress as not user-made, clears configBuilder, may
     * add icons and requests a layout, because the measured height depends on these radii.
     */
    fun applyConfig(builder: ConfigBuilder) {
        min = builder.min
        max = builder.max
        progress = builder.progress
        trackColor = builder.trackColor
        secondTrackColor = builder.secondTrackColor
        trackWidth = builder.trackWidth.toFloat()
        trackWidthHios = builder.trackWidth.toFloat()
        thumbOutColor = builder.thumbOutColor
        thumbInsideColor = builder.thumbInsideColor
        secondTrackColorDisable = builder.secondTrackColorDisable
        thumbOutColorDisable = builder.thumbOutColorDisable
        thumbInsideColorDisable = builder.thumbInsideColorDisable
        secondTrackWidth = builder.secondTrackWidth.toFloat()
        secondTrackWidthHios = builder.secondTrackWidth.toFloat()
        trackWidthMax = builder.trackWidthMax.toFloat()
        thumbRingWidth = (builder.thumbOutWidth - builder.thumbInWidth) * 0.5f
        if (thumbRingWidth < 0.0f) {
            thumbRingWidth = 0.0f
        }
        thumbRadius = builder.thumbInWidth * 0.5f
        if (builder.thumbInMaxWidth < builder.thumbInWidth) {
            builder.thumbInMaxWidth = builder.thumbInWidth
        }
        maxThumbRadius = builder.thumbInMaxWidth * 0.5f
        thumbBaseRadius = thumbRadius
        thumbAnimRadius = thumbBaseRadius
        thumbMaxScale = builder.thumbInMaxScal
        if (thumbRingWidth != 0.0f) {
            // Relates the fully scaled outer width to the fully scaled inner width, in units of
            // ring width; it is only computed when there is a ring, and a result below 1 is raised
            // to 1.
            thumbOutRatio = (builder.thumbOutWidth * builder.thumbOutMaxScal - builder.thumbInWidth * builder.thumbInMaxScal) / (
                    thumbRingWidth * 2
                    )
        }
        if (thumbOutRatio < 1.0f) {
            thumbOutRatio = 1.0f
        }
        validateRange()
        progressListener?.onProgressChanged(
            this,
            getProgress(),
            getProgressFloat(),
            false
        )
        thumbInsideUnableColorHios = builder.thumbInsideUnAbleColorHios
        configBuilder = null
        applyIcons(builder)
        requestLayout()
    }

    /**
     * Reads the Bundle written by onSaveInstanceState under the same two keys; other state types
     * go to View unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            progress = state.getFloat("progress")
            super.onRestoreInstanceState(state.getParcelable("save_instance"))
            setProgress(progress)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so a new layout pass runs after the current one finishes instead of during it.
        post { requestLayout() }
    }

    /**
     * HiOS drag handling: the first move past 1 dp away from the thumb starts a 200 ms shrink
     * animation toward the finger; while that runs only its target moves; afterwards, or when the
     * press began on the thumb, the thumb follows the finger directly and each step is reported as
     * user-made.
     */
    private fun onHiOSTouchMove(event: MotionEvent) {
        if (touching) {
            val newThumbX = clampX(event.getX())
            moveDistance = Math.abs(newThumbX - downX)
            if (newThumbX != lastTouchX && (moveDistance > dpToPx(1) || dragging)) {
                if (!dragging && !clickedOnThumb) {
                    animateHiOSInterval(thumbX, newThumbX, 200L, false)
                } else if (isAnimating()) {
                    progressAnimTarget = newThumbX
                } else {
                    lastTouchX = newThumbX
                    thumbX = newThumbX
                    progress = xToProgress(newThumbX)
                    progressListener?.onProgressChanged(
                        this,
                        getProgress(),
                        getProgressFloat(),
                        true
                    )
                    invalidate()
                }
                dragging = true
            }
        }
    }

    /**
     * The release animation returns the HiOS thumb to its resting look at the release point,
     * taking 200 ms when the press began on the thumb and 250 ms otherwise.
     */
    private fun onHiOSTouchUp(event: MotionEvent) {
        var touchX = clampX(event.getX())
        // Without a thumb, the track end caps reach half a thumb beyond the track bounds
        if (noThumb && touchX == trackStartX) {
            touchX -= thumbDrawRadius / 2
        }
        val target = if (noThumb && touchX == trackEndX) touchX + thumbDrawRadius / 2 else touchX
        animateHiOSInterval(thumbX, target, if (clickedOnThumb) 200L else 250L)
    }

    /**
     * The keyframes 0, 0.5 and 1 make the animated value follow the eased fraction, which the
     * update listener uses both to move thumbX and to split the radius change into two halves. The
     * 500 ms duration is replaced by animateProgressTo.
     */
    private fun createProgressAnimator(): ValueAnimator {
        val valueAnimator =
            ValueAnimator.ofFloat(
                *floatArrayOf(
                    0.0f,
                    0.5f,
                    1.0f
                )
            )
        valueAnimator.duration = 500L
        valueAnimator.interpolator = CubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val fraction = animation.getAnimatedValue() as Float
                thumbX = progressAnimStart + (progressAnimTarget - progressAnimStart) * fraction
                progress = xToProgress(thumbX)
                progressListener?.onProgressChanged(
                    this@OSSeekbar,
                    getProgress(),
                    getProgressFloat(),
                    true
                )
                // The radius grows during the first half and settles during the second half
                thumbAnimRadius = if (fraction <= 0.5f) {
                    radiusAnimStart + fraction * 2 * (radiusAnimTarget - radiusAnimStart)
                } else {
                    radiusAnimTarget + (fraction - 0.5f) * 2 * (thumbTargetRadius - radiusAnimTarget)
                }
                invalidate()
            }
        })
        // Keeps the animating flag true only while this animator runs, which stops drawing from
        // overwriting thumbX with the stored progress.
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }
        })
        return valueAnimator
    }

    /**
     * Only stores the flag; the HiOS theme is not re-applied and no redraw or layout is requested.
     */
    fun setOnlyHiOSStyle(onlyHiOS: Boolean) {
        onlyHiOSStyle = onlyHiOS
    }

    fun getOnlyHiOSStyle(): Boolean {
        return onlyHiOSStyle
    }

    /**
     * Only stores the flag; it is read on the next touch and draw.
     */
    fun setNoThumb(noThumb: Boolean) {
        this.noThumb = noThumb
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * HiOS height is the outer thumb diameter. Classic height is the larger of the fully scaled
     * thumb with its ring and the track width; for radius 11, scale 1.25, ring 8 and ratio 1 that
     * is (13.75 + 8) * 2 = 43.5, truncated to 43.
     */
    private fun getContentHeight(): Int {
        return if (isHiOSStyle()) (thumbDrawRadius * 2).toInt() else
            maxOf(
                ((thumbBaseRadius * thumbMaxScale + thumbRingWidth * thumbOutRatio) * 2).toInt(),
                    trackWidth.toInt()
            )
    }

    /**
     * Square icon size read from a dimension resource, used for both icon ImageViews.
     */
    private fun createThumbLayoutParams(): ViewGroup.LayoutParams {
        val size = getContext().getResources().getDimensionPixelOffset(ColorIds.seekbarIconSize)
        return ViewGroup.LayoutParams(size, size)
    }

    /**
     * Width defaults to 180 dp when the parent allows it, and height comes from the thumb size
     * plus padding with a minimum. Track ends are inset by the outer thumb radius so the thumb
     * stays inside the view: at width 600, no padding and radius 19, the track runs from 19 to
     * 581, 562 px long.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height: Int = clampMinHeight(getContentHeight() + paddingTop + getPaddingBottom())
        Logger.i(TAG, "height = $height")
        setMeasuredDimension(View.resolveSize(dpToPx(180), widthMeasureSpec), height)
        updateThumbRadii()
        trackStartX = paddingStart + thumbDrawRadius
        trackEndX = (measuredWidth - paddingEnd) - thumbDrawRadius
        trackLength = trackEndX - trackStartX
        centerY = measuredHeight * 0.5f
        trackGap = thumbDrawRadius * 2 - trackWidthMax
    }

    fun getRightIcon(): ImageView? {
        return rightIconView
    }

    /**
     * Action codes 0, 1, 2 and 3 are the standard DOWN, UP, MOVE and CANCEL; any other action is
     * consumed without effect. UP and CANCEL share the end path: they give interception back to
     * the parent, run the style's release handler only while touching, notify onStopTrackingTouch
     * and reset the gesture flags.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val actionMasked = event.getActionMasked()
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    touching = isEnabled
                    if (isHiOSStyle()) {
                        onHiOSTouchMove(event)
                    } else {
                        onClassicTouchMove(event)
                    }

                    pressed = true
                    return true
                }
                if (actionMasked != 3) {
                    return true
                }
            }
            getParent().requestDisallowInterceptTouchEvent(false)
            if (touching) {
                if (isHiOSStyle()) {
                    onHiOSTouchUp(event)
                } else {
                    onClassicTouchUp(event)
                }
            }
            touching = false
            progressListener?.onStopTrackingTouch(this)
            pressed = false
            dragging = false
            invalidate()
        } else {
            performClick()
            // Stops a scrolling parent from taking over the gesture while the thumb is dragged.
            getParent().requestDisallowInterceptTouchEvent(true)
            touching = isEnabled
            if (touching) {
                // Returning false on a touch outside the hit area means later events of that
                // gesture are not sent here. With noThumb the area is the track itself; otherwise
                // it reaches one outer thumb radius past each end.
                if (noThumb) {
                    if (event.getX() < trackStartX || event.getX() > trackEndX) {
                        touching = false
                        return false
                    }
                } else if (event.getX() < trackStartX - thumbDrawRadius ||
                    event.getX() > trackEndX + thumbDrawRadius) {
                    touching = false
                    return false
                }
                downX = Math.min(
                    Math.max(trackStartX.toDouble(), event.getX().toDouble()),
                    trackEndX.toDouble()
                ).toFloat()
                progressListener?.onStartTrackingTouch(this@OSSeekbar)
                val f = getThumbHalfSizeOnTouchDown()
                clickedOnThumb = Math.abs((event.getX() - thumbX).toDouble()) <= f.toDouble()
                // In HiOS style the thumb is pulled into [thumbDrawRadius, trackEndX] and a
                // zero-distance animation starts, so the track thickens and the thumb shrinks in
                // place as soon as the finger goes down.
                if (isHiOSStyle()) {
                    val newThumbX = if (thumbX < thumbDrawRadius) thumbDrawRadius else thumbX
                    thumbX = newThumbX
                    val clampedThumbX = if (newThumbX > trackEndX) trackEndX else newThumbX
                    thumbX = clampedThumbX
                    animateHiOSInterval(clampedThumbX, clampedThumbX, 200L, false)
                }
            }
        }

        return true
    }

    fun setThumbDrawable(drawable: Drawable?) {
        thumbDrawable = drawable
    }

    /**
     * Callers change the returned builder's fields and then call apply; because applyConfig clears
     * the cached builder, each builder is meant for one apply.
     */
    fun getConfigBuilder(): ConfigBuilder {
        if (configBuilder == null) {
            configBuilder =
                ConfigBuilder(this)
        }

        return configBuilder!!
    }

    fun getMin(): Float {
        return min
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    fun setTrackColor(color: Int) {
        if (trackColor != color) {
            trackColor = color
            invalidate()
        }
    }

    open fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        progressListener = listener
    }

    /**
     * While intervalAnimator runs this returns the animation's end value, not the value on screen,
     * so listeners called from animation frames receive the final progress each time. Math.round
     * on a Float rounds halves up, so 49.5 gives 50.
     */
    fun getProgress(): Int {
        return Math.round(
            if (intervalAnimator != null && intervalAnimator!!.isRunning) xToProgress(
                progressAnimTarget
            ) else progress
        )
    }

    /**
     * Stores the value without clamping and notifies as not user-made; postInvalidate lets it be
     * called off the UI thread, and the thumb moves on the next draw that is not during a touch or
     * animation.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        progressListener?.onProgressChanged(
            this,
            getProgress(),
            getProgressFloat(),
            false
        )
        postInvalidate()
    }

    fun getMax(): Float {
        return max
    }

    open fun getOnProgressChangedListener(): OnProgressChangedListener? {
        return progressListener
    }

    /**
     * Either the global ConfigSync switch or this view's flag selects the HiOS look.
     */
    fun isHiOSStyle(): Boolean {
        return ConfigSync.hiosEnabled || onlyHiOSStyle
    }

    fun getProgressFloat() : Float {
        if (intervalAnimator != null && intervalAnimator!!.isRunning) {
            return xToProgress(progressAnimTarget)
        } else {
            return progress
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isHiOSStyle()) {
            drawHiOSTrack(canvas)
        } else {
            drawClassicTrack(canvas)
        }
    }

    /**
     * Draws the classic slider: an unfilled line, a filled line up to thumbX, then the thumb. Both
     * lines start thumbRadius left of trackStartX, and the unfilled one also ends thumbRadius past
     * trackEndX. The springs are stepped after the lines are drawn, so a spring move shows in the
     * lines one frame later. A thumb drawable gets the outer thumb box and replaces both round
     * rects.
     */
    private fun drawClassicTrack(canvas: Canvas) {
        val startX = trackStartX
        val endX = trackEndX
        val yCenter = centerY
        if (!touching && !animating) {
            thumbX = trackLength / valueRange * (progress - min) + startX
        }
        trackPaint.color = trackColor
        trackPaint.strokeWidth = trackWidth
        canvas.drawLine(
            startX - thumbDrawRadius + thumbRingWidth,
            yCenter,
            endX + thumbDrawRadius - thumbRingWidth,
            yCenter,
            trackPaint
        )
        val currentThumbX: Float = thumbX
        trackPaint.color = getSecondTrackColor()
        trackPaint.strokeWidth = secondTrackWidth
        canvas.drawLine(
            startX - thumbDrawRadius + thumbRingWidth,
            yCenter,
            currentThumbX,
            yCenter,
            trackPaint
        )

        thumbPaint.color = getThumbOutColor()
        thumbPaint.style = Paint.Style.FILL

        val needsMore = advanceAnimations()
        val thumbScale = thumbScale
        val animRadius = thumbAnimRadius
        val y = centerY
        val thumbHalfHeight = thumbBaseRadius
        val top = y - thumbHalfHeight * thumbScale
        val bottom = y + thumbHalfHeight * thumbScale
        val left: Float
        val right: Float

        // Modes 0 and 2 stretch the thumb to one side, any other mode grows it evenly
        when(thumbMode) {
            0 -> {
                right = currentThumbX + thumbRadius * thumbScale
                left = currentThumbX - (animRadius + (animRadius - thumbRadius)) * thumbScale
            }
            2 -> {
                right = currentThumbX + (animRadius + (animRadius - thumbRadius)) * thumbScale
                left = currentThumbX - thumbRadius * thumbScale
            }
            else -> {
                // With thumbX 100, animRadius 11 and thumbScale 1.25 the inner thumb spans 86.25
                // to 113.75.
                val half = animRadius * thumbScale
                left = currentThumbX - half
                right = currentThumbX + half
            }
        }

        val extraOut = thumbRingWidth * thumbOutScale
        // The inner box is clamped so the ring still fits inside the view, and the ring box is
        // clamped to [0, width], so a stretched thumb near an edge is cut flat instead of drawn
        // off-screen.
        val innerLeft = Math.max(left.toDouble(), extraOut.toDouble()).toFloat()
        val innerRight = Math.min(right.toDouble(), (width - extraOut).toDouble()).toFloat()
        val outLeft = Math.max((innerLeft - extraOut).toDouble(), 0.0).toFloat()
        val outTop = top - extraOut
        val outRight = Math.min((innerRight + extraOut).toDouble(), width.toDouble()).toFloat()
        val outBottom = bottom + extraOut
        val cornerIn = thumbScale * thumbBaseRadius
        val cornerOut = cornerIn + extraOut

        val drawable = thumbDrawable
        if (drawable != null) {
            drawable.setBounds(
                outLeft.toInt(),
                outTop.toInt(),
                outRight.toInt(),
                outBottom.toInt()
            )
            drawable.draw(canvas)
            if (needsMore) {
                invalidate()
            }
            return
        }
        canvas.drawRoundRect(
            outLeft,
            outTop,
            outRight,
            outBottom,
            cornerOut,
            cornerOut,
            thumbPaint
        )
        thumbPaint.style = Paint.Style.FILL
        thumbPaint.color = getThumbInSideColor()
        canvas.drawRoundRect(
            innerLeft,
            top,
            innerRight,
            bottom,
            cornerIn,
            cornerIn,
            thumbPaint
        )
        if (needsMore) {
            invalidate()
        }
    }

    private fun createIconView(iconRes: Int): ImageView {
        val iconView = ImageView(context)
        iconView.layoutParams = createThumbLayoutParams()
        iconView.setImageResource(iconRes)
        return iconView
    }

    /**
     * No duration or interpolator is set here; animateHiOSInterval sets both before each start.
     * Like the classic animator it keeps the animating flag in step with its run.
     */
    private fun createIntervalAnimator(): ValueAnimator {
        val animator =
            ValueAnimator.ofFloat(
                *floatArrayOf(
                    0.0f,
                    0.5f,
                    1.0f
                )
            )
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { this.onIntervalAnimUpdate(it) })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }
        })
        return animator
    }

    /**
     * Draws the HiOS slider. When idle, thumbX comes from progress, and with noThumb the ends of
     * the range put it half an outer radius past the track so the filled line covers the round
     * end. Line starts are shifted by half the stroke so the round caps end at the track edge. The
     * thumb size follows trackAlpha: the drawable box scales by (0.1s + 0.9)s, so 1 gives full
     * size, 0.5 gives 0.475 and 0 gives nothing.
     */
    private fun drawHiOSTrack(canvas: Canvas) {
        val startX = trackStartX
        val endX = trackEndX
        val yCenter = centerY
        if (!touching && !animating) {
            val progressValue = progress
            val minValue = min
            thumbX = trackLength / valueRange * (progressValue - minValue) + startX
            if (noThumb) {
                if (progressValue == max) {
                    thumbX = thumbDrawRadius / 2 + endX
                } else if (progressValue == minValue) {
                    thumbX = startX - thumbDrawRadius / 2
                }
            }
        }
        trackPaint.color = trackColor
        trackPaint.strokeWidth = trackWidthHios
        val trackInset = trackPaint.strokeWidth / 2
        val trackEndInset = trackGap / 2
        canvas.drawLine(
            startX - thumbDrawRadius + trackInset, yCenter,
            endX + thumbDrawRadius - trackPaint.strokeWidth / 2 - trackEndInset, yCenter, trackPaint
        )
        val currentThumbX = thumbX
        trackPaint.color = getSecondTrackColor()
        trackPaint.strokeWidth = secondTrackWidthHios
        canvas.drawLine(startX - thumbDrawRadius + trackPaint.strokeWidth / 2, yCenter, currentThumbX, yCenter, trackPaint)

        val drawable = thumbDrawable
        if (drawable != null) {
            val scale = trackAlpha
            val thumbHalf = (thumbDrawRadius * (0.1f * scale + 0.9f) * scale).toInt().toFloat()
            val thumbCenterY = centerY
            drawable.setBounds(
                (currentThumbX - thumbHalf).toInt(),
                (thumbCenterY - thumbHalf).toInt(),
                (currentThumbX + thumbHalf).toInt(),
                (thumbCenterY + thumbHalf).toInt()
            )
            drawable.draw(canvas)
            return
        }

        thumbPaint.style = Paint.Style.FILL
        thumbPaint.color = getThumbOutColor()
        // Forces the ring fully opaque whatever alpha thumbOutColor carries; only the inner circle
        // fades, through withAlphaScale.
        thumbPaint.alpha = 255

        val outerRadius = thumbDrawRadius
        val innerRadius = outerRadius - thumbRingWidth

        val scale = trackAlpha
        // The ring shrinks only to 90% as trackAlpha falls, so it is skipped at exactly 0, while
        // the inner circle scales all the way to zero.
        if (scale > 0.0f && !noThumb) {
            canvas.drawCircle(currentThumbX,
                    centerY,
                    outerRadius * (scale * 0.1f + 0.9f),
                    thumbPaint)
        }

        thumbPaint.style = Paint.Style.FILL
        val thumbInsideColor = getThumbInSideColor()
        thumbPaint.color = withAlphaScale(thumbInsideColor)

        if (!noThumb) {
            canvas.drawCircle(
                    currentThumbX,
                    centerY,
                    innerRadius * trackAlpha,
                    thumbPaint)
        }
    }

    /**
     * Wraps View's own state together with the progress so onRestoreInstanceState can restore
     * both.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("save_instance", super.onSaveInstanceState())
        bundle.putFloat("progress", progress)
        return bundle
    }

    /**
     * The values -2 are WRAP_CONTENT for both width and height.
     */
    private fun createIconLayoutParams(): ViewGroup.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(-2, -2)
        layoutParams.weight = 1.0f
        return layoutParams
    }

    /**
     * Classic release: resets both springs and scales the thumb back to 1. If the thumb is not at
     * the release point, a release within 6 dp of the last drag point while a jump is running only
     * moves that jump's target; any other case, including a tap with no MOVE, animates the thumb
     * there in 250 ms.
     */
    private fun onClassicTouchUp(event: MotionEvent) {
        thumbSpring.reset()
        progressSpring.reset()
        val clampedX = clampX(event.x)
        if (pressed && !isHiOSStyle()) {
            animateRadiusTo(thumbScale, 1.0f)
            val running = isAnimating()
            if (running) {
                thumbTargetRadius = thumbRadius
            }
            if (!running && thumbAnimRadius != thumbRadius) {
                animateScaleTo(thumbAnimRadius, thumbRadius)
            }
        }
        if (thumbX != clampedX) {
            if (pressed && isAnimating() && (Math.abs(lastTouchX - clampedX) < dpToPx(6))) {
                progressAnimTarget = clampedX
            } else {
                animateProgressTo(thumbX, clampedX, 250L)
            }
        }
        lastTouchX = clampedX
    }

    /**
     * Puts the range in order: equal bounds become 0..100, swapped bounds are exchanged, so 50..10
     * becomes 10..50, and progress is clamped into them, so 0 becomes 10. It then sets valueRange
     * and reports the progress as not user-made.
     */
    private fun validateRange() {
        if (min == max) {
            min = 0.0f
            max = 100.0f
        }
        val oldMin = min
        val oldMax = max
        if (oldMin > oldMax) {
            max = oldMin
            min = oldMax
        }
        if (progress < min) {
            progress = min
        }
        if (progress > max) {
            progress = max
        }
        valueRange = max - min
        setProgress(progress)
    }

    /**
     * fromUser is true for changes from touch, animation frames and spring steps, and false for
     * setProgress, validateRange and applyConfig.
     */
    interface OnProgressChangedListener {
        fun onProgressChanged(seekbar: OSSeekbar, progress: Int, progressFloat: Float, fromUser: Boolean)
        fun onStartTrackingTouch(seekbar: OSSeekbar)
        fun onStopTrackingTouch(seekbar: OSSeekbar)
    }
}
