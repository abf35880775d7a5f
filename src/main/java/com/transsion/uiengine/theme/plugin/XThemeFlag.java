/*
 * Gives int codes for the kind of image or style being asked for, grouped by feature in numeric
 * bands. Calendar is 1, 2 and 0x10–0x19, camera and clock 0x30–0x32, and cleaner 0x40–0x45. HiOS
 * icons are 0x50–0x61, weather, search and wallpaper 0x62–0x99, and folders 0x100–0x103. Later
 * entries are written in decimal (136–274) but fall into gaps in the hex sequence. Every value in
 * the class is distinct, so a single int names one request.
 */
package com.transsion.uiengine.theme.plugin;

/*****
 * 图标类型，在getImagePath中使用
 * ***/
//桌面
public class XThemeFlag {

	/*日历*/
	public static final int FLAG_CALENDAR_IN = 1;//日期-inner
	/**
	 * The digit flags are FLAG_CALENDAR_0 plus the digit. For example, digit 7 gives 0x10 + 7 =
	 * 0x17, which is FLAG_CALENDAR_7.
	 */
	public static final int FLAG_CALENDAR_OUT = 2;//日期-outter
	public static final int FLAG_CALENDAR_0 = 0x00000010;
	public static final int FLAG_CALENDAR_1 = 0x00000011;
	public static final int FLAG_CALENDAR_2 = 0x00000012;
	public static final int FLAG_CALENDAR_3 = 0x00000013;
	public static final int FLAG_CALENDAR_4 = 0x00000014;
	public static final int FLAG_CALENDAR_5 = 0x00000015;
	public static final int FLAG_CALENDAR_6 = 0x00000016;
	public static final int FLAG_CALENDAR_7 = 0x00000017;
	public static final int FLAG_CALENDAR_8 = 0x00000018;
	public static final int FLAG_CALENDAR_9 = 0x00000019;//日期-9

	/*相机*/
	public static final int FLAG_CAMERA_BG = 0x00000031;//[param1]做为主题包前缀， [param2]内轴位置， [param3]外轴位置
	public static final int FLAG_CAMERA_ROTATE = 0x00000032;//[param1]做为主题包前缀， [param2]旋转角度

	/*时钟*/
	public static final int FLAG_CLOCK_BG = 0x00000030; //时钟背景

	/**
	 * MK清理大师
	 */
	public static final int FLAG_CLEANER_PROGRESS_COLOR = 0x00000040; //MK清理大师进度条颜色
	public static final int FLAG_CLEANER_PROGRESS_BG_COLOR = 0x00000041; //MK清理大师进度条背景颜色
	/**
	 * These are written without leading zeros but continue the 0x40 band; 0x42 equals 0x00000042.
	 */
	public static final int FLAG_CLEANER_PROGRESS_GAP_COLOR = 0x42; //MK清理大师进度条间隔线颜色
	public static final int FLAG_CLEANER_TEXT_COLOR = 0x43; //MK清理大师文字颜色
	public static final int FLAG_CLEANER_PROGRESS_COLOR_START = 0x44; //MK清理大师进度条渐变颜色起点
	public static final int FLAG_CLEANER_PROGRESS_COLOR_END= 0x45; //MK清理大师进度条渐变颜色终点
	
	/**
	 * The HiOS band runs 0x50–0x57, then 0x59–0x61. 0x58 and 0x5A–0x5F are not used, and the last
	 * two values run straight into the weather band at 0x62.
	 */
	public static final int FLAG_HI_ALLAPPS_ICON = 0x00000050; //All apps icon for hios
	public static final int FLAG_HI_ALLAPPS_ICON_PRESSED = 0x00000051; // All apps icon for hios, same as above
	public static final int FLAG_HI_SWITCH_WP = 0x00000052; // Change wallpaper icon for hios
	public static final int FLAG_HI_DYNAMIC_ICONS_WP = 0x00000053; // dynamic icon for hios
	public static final int FLAG_HI_CLEAN_ICON = 0x00000054; // clean icon for hios
	public static final int FLAG_HI_CLEAN_ICON_CENTER = 0x00000055; // clean icon center for hios
	public static final int FLAG_HI_CLEAN_ICON2 = 0x00000056; // clean icon for hios
	public static final int FLAG_HI_CLEAN_PARTICLE_PIN = 0x00000057; // clean icon 2 particle pin for hios
	public static final int FLAG_HI_CLEAN_ICON_BOTTOM = 0x00000059; // clean icon bottom for hios
	public static final int FLAG_HI_CLEAN_ICON_MINOR_WARN_BOTTOM = 0x00000060; // clean icon bottom for hios
	public static final int FLAG_HI_CLEAN_ICON_WARN_BOTTOM = 0x00000061; // clean icon bottom for hios

	/*Weather图标*/
	public static final int FLAG_WEATHER_DATE_COLOR = 0x00000062;
	public static final int FLAG_WEATHER_CITY_COLOR = 0x00000063;
	public static final int FLAG_WEATHER_TEMP_COLOR = 0x00000064;
	public static final int FLAG_WEATHER_TIME_COLOR = 0x00000065;
	public static final int FLAG_WEATHER_ICON_NONE = 0x00000066;
	public static final int FLAG_WEATHER_ICON_SUNNY = 0x00000067;
	public static final int FLAG_WEATHER_ICON_HAZY = 0x00000068;
	public static final int FLAG_WEATHER_ICON_MOSTLY_CLOUDY = 0x00000069;
	public static final int FLAG_WEATHER_ICON_CLOUDY = 0x00000070;
	public static final int FLAG_WEATHER_ICON_FOGGY = 0x00000071;
	public static final int FLAG_WEATHER_ICON_SHOWERS = 0x00000072;
	public static final int FLAG_WEATHER_ICON_THUNDERSTORMS = 0x00000073;
	public static final int FLAG_WEATHER_ICON_RAINY = 0x00000074;
	public static final int FLAG_WEATHER_ICON_FLURRIES = 0x00000075;
	/**
	 * ICE (0x77) is declared before SNOWY (0x76), and WINDY (0x83) before COLD (0x82). Any code
	 * relying on value order must go by the numbers, not by declaration order.
	 */
	public static final int FLAG_WEATHER_ICON_ICE = 0x00000077;
	public static final int FLAG_WEATHER_ICON_SNOWY = 0x00000076;
	public static final int FLAG_WEATHER_ICON_SLEET = 0x00000078;
	public static final int FLAG_WEATHER_ICON_FREEZING_RAIN = 0x00000079;
	public static final int FLAG_WEATHER_ICON_RAIN_AND_SNOW_MIXED = 0x00000080;
	public static final int FLAG_WEATHER_ICON_HOT = 0x00000081;
	public static final int FLAG_WEATHER_ICON_WINDY = 0x00000083;
	public static final int FLAG_WEATHER_ICON_COLD = 0x00000082;

	public static final int FLAG_SEARCH_WORDS_COLOR = 0x00000084;
	public static final int FLAG_SEARCH_BG_COLOR = 0x00000085;
	public static final int FLAG_SEARCH_ICON_END = 0x00000086;
	public static final int FLAG_SEARCH_ICON_HOT = 0x00000087;
    /**
     * 0x91 comes after the search flags, whose last value is 0x87. The gap 0x88–0x90 is filled by
     * the decimal font-style flags below.
     */
    public static final int FLAG_WP_SWITCH_ICON = 0x00000091;
	public static final int FLAG_WEATHER_ICON_SUNNY_MOON = 0x00000092;
	public static final int FLAG_WEATHER_ICON_MOSTLY_CLOUDY_MOON = 0x00000093;
	public static final int FLAG_WEATHER_ICON_SHOWERS_MOON = 0x00000094;

	/****
	 * 自动更换壁纸相关字段
	 **/
	public static final int FLAG_AUTO_WALLPAPER = 0x00000098;
	public static final int  FLAG_NORMAL_WALLPAPER = 0x00000095;
	public static final int  FLAG_PM_WALLPAPER = 0x00000096;
	public static final int FLAG_NIGHT_WALLPAPER = 0x00000097;
    public static final int FLAG_XOS_WP_SWITCH_ICON = 0x00000099;

    /**
     * In hex these are 0x88, 0x89 and 0x90, which fill the gap between FLAG_SEARCH_ICON_HOT (0x87)
     * and FLAG_WP_SWITCH_ICON (0x91) without colliding.
     */
    public static final int FLAG_SEARCH_FONT_STYLE = 136;
	public static final int FLAG_WEATHER_FONT_STYLE = 137;
	public static final int FLAG_WEATHER_TIME_FONT_STYLE = 144;


	//文件夹
	public static final int FLAG_BIG_FOLDER_BOTTOM_FOREGROUND_FOUR_COL = 0x00000100;// 4 columns
	public static final int FLAG_BIG_FOLDER_MIDDLE_FOREGROUND_FOUR_COL = 0x00000101;// 4 columns
	public static final int FLAG_BIG_FOLDER_BOTTOM_FOREGROUND_FIVE_COL = 0x00000102;// 5 columns
	public static final int FLAG_BIG_FOLDER_MIDDLE_FOREGROUND_FIVE_COL = 0x00000103;// 5 columns
    /**
     * 260 is 0x104, directly after the last folder flag (0x103).
     */
    public static final int FLAG_DIGITAL_CLOCK_TYPEFACE = 260;

	/**
	 * 清理加速Widget相关
	 */
	public static final int FLAG_XOS_CLEAN_WIDGET_TYPEFACE = 261;
	public static final int FLAG_XOS_CLEAN_WIDGET_TEXT_SIZE = 262;
	public static final int FLAG_XOS_CLEAN_WIDGET_STROKE_WIDTH = 263;
	public static final int FLAG_XOS_CLEAN_WIDGET_INNER_RADIUS = 264;//进度条使用
	public static final int FLAG_XOS_CLEAN_WIDGET_UNIT_TEXT_SIZE = 265;
	public static final int FLAG_XOS_CLEAN_WIDGET_UNIT_STROKE_WIDTH = 272;
	public static final int FLAG_XOS_CLEAN_WIDGET_UNIT_PADDING = 273;
	/**
	 * A-Z 图标
	 */
	public static final int FLAG_AZ_ICON = 274;
}
