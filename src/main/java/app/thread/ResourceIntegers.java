/*
 * Exposes integer resources, mostly grid column counts plus a topic limit, each read by its ID
 * from the resources of the context that ThemeManager holds. Nothing is cached: every getter goes
 * through getResources and looks the value up again. A returned count therefore follows whatever
 * resource set that context resolves at call time.
 */
package app.thread;

import android.content.res.Resources;

import app.resources.ResourceIds;
import app.resources.ThemeManager;

public abstract class ResourceIntegers {
    public static int getWallpaperColumnCount() {
        return getResources().getInteger(ResourceIds.wallpaperColumnCount);
    }

    public static int getGridColumnCount() {
        return getResources().getInteger(ResourceIds.gridColumnCount);
    }

    public static int getLocalResourceColumnCount() {
        return getResources().getInteger(ResourceIds.localResourceColumnCount);
    }

    public static int getSimilarThemesColumnCount() {
        return getResources().getInteger(ResourceIds.similarThemesColumnCount);
    }

    public static int getThemeListColumnCount() {
        return getResources().getInteger(ResourceIds.themeListColumnCount);
    }

    public static int getDiyListColumnCount() {
        return getResources().getInteger(ResourceIds.diyListColumnCount);
    }

    public static int getIntegerBeta() {
        return getResources().getInteger(ResourceIds.integerBeta);
    }

    public static int getSearchResultColumnCount() {
        return getResources().getInteger(ResourceIds.searchResultColumnCount);
    }

    public static int getAllThemesColumnCount() {
        return getResources().getInteger(ResourceIds.allThemesColumnCount);
    }

    public static int getAllTopicsLimit() {
        return getResources().getInteger(ResourceIds.allTopicsLimit);
    }

    /**
     * Needs ThemeManager.getContext() to return a context before any getter is called, since every
     * getter depends on it.
     */
    private static Resources getResources() {
        return ThemeManager.getContext().getResources();
    }

}
