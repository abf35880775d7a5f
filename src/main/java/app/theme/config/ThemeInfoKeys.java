/*
 * Holds two public, non-final string identifiers used as info keys.
 */
package app.theme.config;

public abstract class ThemeInfoKeys {
    public static String basicInfoId = "id.info.basic";
    public static String allInfoId = "id.info.all";
}
