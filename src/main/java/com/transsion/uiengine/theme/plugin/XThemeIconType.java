/*
 * Six int codes, 1 to 6, label icon kinds: dynamic calendar, theme icon, third-party icon and its
 * handled form, adaptive icon and layer-drawable icon.
 */
package com.transsion.uiengine.theme.plugin;

public class  XThemeIconType {
	public static final int ICON_TYPE_DYNAMIC_CALENDAR = 1;
	public static final int ICON_TYPE_THEME_ICON = 2;
	/*******
	 * 三方图标偏旁资源
	 * ***/
	public static final int ICON_TYPE_THIRD_ICON = 3;
	public static final int ICON_TYPE_THIRD_ICON_HANDLED = 4;
	public static final int ICON_TYPE_ADAPTIVE_ICON = 5;
	public static final int ICON_TYPE_LAYER_DRAWABLE_ICON=6;
}
