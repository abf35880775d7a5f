/*
 * Three mutable static ids, each the decimal form of its name's hex suffix.
 */
package app.resources3;

public abstract class InterpolatorIds {

    public static int res_7f0b0002 = 2131427330;

    public static int res_7f0b0003 = 2131427331;

    public static int res_7f0b0004 = 2131427332;

}
