/*
 * Holds one mutable global switch, which is true unless code sets it to false.
 */
package app.recycler2;

public abstract class FeatureFlags {
    /**
     * 全局开关，默认开启。
     */
    public static boolean enabled = true;
}
