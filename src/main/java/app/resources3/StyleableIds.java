/*
 * Holds the OSSeekbar attribute array and its indexes as plain static fields, copied from R when
 * the class is first initialized.
 */
package app.resources3;

import com.transsion.theme.R;

/**
 * Styleable arrays and their indexes, taken from R so they follow the build.
 */
public abstract class StyleableIds {
    /**
     * This array is what obtainStyledAttributes takes; each OSSeekbar_ index below is a slot in
     * the resulting TypedArray, so an index only has meaning with this array.
     */
    public static int[] OSSeekbar = R.styleable.OSSeekbar;
    public static int OSSeekbar_enabled = R.styleable.OSSeekbar_enabled;
    public static int OSSeekbar_max = R.styleable.OSSeekbar_max;
    public static int OSSeekbar_min = R.styleable.OSSeekbar_min;
    public static int OSSeekbar_noThumb = R.styleable.OSSeekbar_noThumb;
    public static int OSSeekbar_onlyHiOSStyle = R.styleable.OSSeekbar_onlyHiOSStyle;
    public static int OSSeekbar_progress = R.styleable.OSSeekbar_progress;
    public static int OSSeekbar_secondTrackColor = R.styleable.OSSeekbar_secondTrackColor;
    public static int OSSeekbar_thumb = R.styleable.OSSeekbar_thumb;
    public static int OSSeekbar_trackColor = R.styleable.OSSeekbar_trackColor;
}
