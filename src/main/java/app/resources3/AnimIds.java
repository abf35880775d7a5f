/*
 * Three mutable static ids, each the decimal form of its name's hex suffix.
 */
package app.resources3;

public abstract class AnimIds {

    public static int res_7f050004 = 2131034116;

    public static int res_7f050005 = 2131034117;

    public static int res_7f050006 = 2131034118;

}
