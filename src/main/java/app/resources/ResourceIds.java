package app.resources;

import com.transsion.theme.R;

/**
 * Integer ids, taken from R so they follow the build.
 */
public abstract class ResourceIds {
    public static int cover_height_ratio = R.integer.cover_height_ratio;
    public static int cover_width_ratio = R.integer.cover_width_ratio;
    public static int integerAlpha = R.integer.integerAlpha;
    public static int integerBeta = R.integer.integerBeta;
    public static int integerDelta = R.integer.integerDelta;
    public static int integerEpsilon = R.integer.integerEpsilon;
    public static int integerEta = R.integer.integerEta;
    public static int integerGamma = R.integer.integerGamma;
    public static int integerIota = R.integer.integerIota;
    public static int integerKappa = R.integer.integerKappa;
    public static int integerTheta = R.integer.integerTheta;
    public static int integerZeta = R.integer.integerZeta;
}
