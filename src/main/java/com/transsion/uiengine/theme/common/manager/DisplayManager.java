package com.transsion.uiengine.theme.common.manager;

import android.content.Context;
import android.content.res.Resources;

import com.transsion.uiengine.R;
import com.transsion.uiengine.theme.SystemThemeManager;

/**
 * A Display Manager Class
 * @hide
 */
public class DisplayManager {

    /**
     * method: get theme list display column ,get it from custom xml
     */
    public static int getThemeListColumn(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.theme_list_item_column);
    }

    /**
     * method: get all tab display column ,get it from custom xml
     */
    public static int getWpAllFragmentColumn(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.wallpaper_all_fragment_column);
    }

    /**
     * method: get all tab display number limit ,get it from custom xml
     */
    public static int getThemeAllFragmentDisplayNumber(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.theme_all_fragment_display_number);
    }
    /**
     * method: get all tab row column ,get it from custom xml
     */
    public static int getThemeAllFragmentColumn(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.theme_all_fragment_column);
    }

    /**
     * method: list view theme topic display column ,get it from custom xml
     */
    public static int getThemeTopicListColumn(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.theme_topic_list_column);
    }
    /**
     * method: list view wallpaper topic display column ,get it from custom xml
     */
    public static int getWallpaperTopicListColumn(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.wallpaper_topic_list_column);
    }
    /**
     * method: status local theme fragment list view display column ,get it from custom xml
     */
    public static int getLocalThemeListColumn(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.theme_local_list_column);
    }
    /**
     * method: theme detail page recommend display column ,get it from custom xml
     */
    public static int getThemeDetailRecommendColumn(){
        Resources resources = getThemeResource();
        return resources.getInteger(R.integer.theme_topic_recommend_column);
    }
    /**
     * method: diy theme fragment list view display column ,get it from custom xml
     */
    public static int getDiyThemeListColumn(){
        Resources resources = getThemeResource();
        // Each getter here reads one integer from the resources of the context held by
        // SystemThemeManager, so that context's resource qualifiers decide the value.
        // Resources.getInteger throws NotFoundException if the key is absent.
        return resources.getInteger(R.integer.diy_theme_list_column);
    }


    /**
     * method: get theme resource
     */
    private static Resources getThemeResource(){
        // Resources are fetched anew on every call, so a configuration change is picked up by the
        // next getter call.
        Context context = SystemThemeManager.getInstance().getsContext();
        return  context.getResources();
    }
}
