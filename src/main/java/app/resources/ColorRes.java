/*
 * Holds colour resource ids as plain static ints, each copied from R once, when the class is first
 * initialized, so other classes read them here instead of through R.
 */
package app.resources;

import com.transsion.theme.R;

/**
 * Colour ids, taken from R so they follow the build.
 */
public abstract class ColorRes {
    /**
     * The fields are not final, so they are not constant expressions: none can serve as a switch
     * case label, and an assignment anywhere would change the id every later reader sees.
     */
    public static int coverTextColor = R.color.coverTextColor;
    public static int dialogNegativeText = R.color.dialogNegativeText;
    public static int dialogPositiveText = R.color.dialogPositiveText;
    public static int diyGalleryTileColor = R.color.diyGalleryTileColor;
    public static int diyOnlineTileColor = R.color.diyOnlineTileColor;
    public static int free_color = R.color.free_color;
    public static int history_item_text_color = R.color.history_item_text_color;
    /**
     * KeywordHighlighter.highlightKeyword takes a colour value, not an id, so this id must be
     * resolved to a colour before it is passed in.
     */
    public static int keywordHighlight = R.color.keywordHighlight;
    public static int lcdBackground = R.color.lcdBackground;
    public static int lcdNavigationBar = R.color.lcdNavigationBar;
    public static int leftImageStroke = R.color.leftImageStroke;
    public static int loadingBackground = R.color.loadingBackground;
    public static int normal = R.color.normal;
    public static int praiseTextColor = R.color.praiseTextColor;
    public static int preview_head_bg = R.color.preview_head_bg;
    public static int preview_head_bg_alt = R.color.preview_head_bg_alt;
    public static int price_color = R.color.price_color;
    public static int priceHighlight = R.color.priceHighlight;
    public static int priceNormal = R.color.priceNormal;
    public static int search_type_normal = R.color.search_type_normal;
    public static int search_type_selected = R.color.search_type_selected;
    public static int splashCoverBackground = R.color.splashCoverBackground;
    public static int statusBarDefault = R.color.statusBarDefault;
    public static int statusBarLcd = R.color.statusBarLcd;
    public static int tagTextColor = R.color.tagTextColor;
}
