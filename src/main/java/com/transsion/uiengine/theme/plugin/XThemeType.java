/*
 * Three int codes, 1 to 3, mark a theme as normal, zip or icon pack.
 */
package com.transsion.uiengine.theme.plugin;

public class XThemeType {
    public final static int XTHEME_TYPE_NORMAL = 1;
    public final static int XTHEME_TYPE_ZIP = 2;
    public final static int XTHEME_TYPE_ICON_PACK=3;
}
