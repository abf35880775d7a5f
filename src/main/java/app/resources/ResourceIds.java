/*
 * Holds integer resource ids as plain static ints, each copied from R once, when the class is
 * first initialized.
 */
package app.resources;

import com.transsion.theme.R;

/**
 * Integer ids, taken from R so they follow the build.
 */
public abstract class ResourceIds {
    /**
     * Each field is an id, not the number itself; the number comes from Resources.getInteger at
     * run time, so it can differ by device configuration.
     */
    public static int cover_height_ratio = R.integer.cover_height_ratio;
    public static int cover_width_ratio = R.integer.cover_width_ratio;
    public static int diyListColumnCount = R.integer.diyListColumnCount;
    public static int integerBeta = R.integer.integerBeta;
    public static int allThemesColumnCount = R.integer.allThemesColumnCount;
    public static int allTopicsLimit = R.integer.allTopicsLimit;
    public static int themeListColumnCount = R.integer.themeListColumnCount;
    public static int searchResultColumnCount = R.integer.searchResultColumnCount;
    public static int gridColumnCount = R.integer.gridColumnCount;
    public static int wallpaperColumnCount = R.integer.wallpaperColumnCount;
    public static int localResourceColumnCount = R.integer.localResourceColumnCount;
    public static int similarThemesColumnCount = R.integer.similarThemesColumnCount;
}
