package app.thread;

import android.content.res.Resources;

import app.resources.ResourceIds;
import app.resources.ThemeManager;

/**
 * Every getter reads the value through ThemeManager's context at call time. That context must be
 * set before the first call, and each resource id must exist, otherwise Resources.getInteger
 * throws NotFoundException.
 */
public abstract class ResourceIntegers {
    public static int getWallpaperColumnCount() {
        return getResources2().getInteger(ResourceIds.wallpaperColumnCount);
    }

    public static int getGridColumnCount() {
        return getResources2().getInteger(ResourceIds.gridColumnCount);
    }

    public static int getLocalResourceColumnCount() {
        return getResources2().getInteger(ResourceIds.localResourceColumnCount);
    }

    public static int getSimilarThemesColumnCount() {
        return getResources2().getInteger(ResourceIds.similarThemesColumnCount);
    }

    public static int getThemeListColumnCount() {
        return getResources2().getInteger(ResourceIds.themeListColumnCount);
    }

    public static int getDiyListColumnCount() {
        return getResources2().getInteger(ResourceIds.diyListColumnCount);
    }

    public static int getIntegerBeta() {
        return getResources2().getInteger(ResourceIds.integerBeta);
    }

    public static int getSearchResultColumnCount() {
        return getResources2().getInteger(ResourceIds.searchResultColumnCount);
    }

    public static int getAllThemesColumnCount() {
        return getResources2().getInteger(ResourceIds.allThemesColumnCount);
    }

    public static int getAllTopicsLimit() {
        return getResources2().getInteger(ResourceIds.allTopicsLimit);
    }

    /**
     * Nothing is cached here, so values follow whatever configuration the context currently has.
     */
    private static Resources getResources2() {
        return ThemeManager.getContext().getResources();
    }

}
