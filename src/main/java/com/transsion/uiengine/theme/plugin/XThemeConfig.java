/*
 * Collects the string keys under which theme settings are named, plus four int priority levels.
 * The keys cover background redraw, auto-pinning of newly installed themes, digital clock and
 * cleaner fonts and sizes, and calendar widget colours, sizes, positions and fonts. The class has
 * only constants, with no state and no methods. Calendar keys mix a "transsion_" prefix
 * (background, gradation, week, short week) with a "tran_calendar_" prefix (colours, sizes,
 * positions, fonts), so the exact string must be used.
 */
package com.transsion.uiengine.theme.plugin;

/********
 * 主题配置文件
 * ****/
public class XThemeConfig {

    /*****
     * 主题配置到xthemeconfig.xml相关的控制开关
     * **/
    public static final String REDRAW_THEME_BACKGROUND = "redraw_theme_bg";//重画主题背景
    public static final String AUTO_ADD_THEME_TOP = "auto_add_theme_top";//安装新主题自动置顶/支持自动置顶：add／noadd,不支持自动置顶noadd不配置
    //数字时钟相关参数
    public static final String TRAN_DIGITAL_CLOCK_TYPEFACE = "digital_clock_font_typeface";
    public static final String TRAN_DIGITAL_CLOCK_FONT_FAMILY = "digital_clock_font_family";
    //清理加速相关参数
    public static final String TRAN_XOS_CLEANER_TYPEFACE = "xos_cleaner_font_typeface";
    public static final String TRAN_XOS_CLEANER_FONT_FAMILY = "xos_cleaner_font_family";
    /**
     * Unlike the keys around it, this value has no "xos_cleaner" prefix.
     */
    public static final String TRI_PARTY_ICON_SCALE_VALUE = "tri_party_icon_scale_value";
    public static final String TRAN_XOS_CLEANER_TEXT_SIZE = "xos_cleaner_text_size";
    public static final String TRAN_XOS_CLEANER_STROKE_WIDTH = "xos_cleaner_stroke_width";
    public static final String TRAN_XOS_CLEANER_INNER_RADIUS = "xos_cleaner_inner_radius";
    /**
     * The unit keys mirror the main text-size and stroke-width keys, adding padding, so the unit
     * text can be styled apart from the main figure.
     */
    public static final String TRAN_XOS_CLEANER_UNIT_TEXT_SIZE = "xos_cleaner_unit_text_size";
    public static final String TRAN_XOS_CLEANER_UNIT_STROKE_WIDTH = "xos_cleaner_unit_stroke_width";
    public static final String TRAN_XOS_CLEANER_UNIT_PADDING = "xos_cleaner_unit_padding";

    //日历桌面小部件闹钟壁纸动态支持。
    public static final String TRAN_CALENDAR_BACKGROUND = "transsion_calendarbg";
    //日历桌面小部件渐变背景动态支持。
    public static final String TRAN_CALENDAR_GRADATION_SUPPORT = "transsion_calendar_gradation";
    //日历桌面小部件星期是否支持格式化
    public static final String TRAN_CALENDAR_WEEK_SUPPORT = "transsion_calendar_week";
    //日历桌面小部件渐变背景起始颜色
    public static final String TRAN_GRADATION_CALENDAR_START_COLOR = "tran_calendar_gradation_start_color";
    //日历桌面小部件渐变背景终点颜色
    public static final String TRAN_GRADATION_CALENDAR_END_COLOR = "tran_calendar_gradation_end_color";
    //日历桌面小部件日期颜色
    public static final String TRAN_CALENDAR_DATE_COLOR = "tran_calendar_date_color";
    //日历桌面小部件日期大小
    public static final String TRAN_CALENDAR_DATE_SIZE = "tran_calendar_date_size";
    //日历桌面小部件日期位置
    public static final String TRAN_CALENDAR_DATE_Y = "tran_calendar_date_y";
    //日历桌面小部件星期的颜色
    public static final String TRAN_CALENDAR_WEEK_COLOR = "tran_calendar_week_color";
    //日历桌面小部件星期的大小
    public static final String TRAN_CALENDAR_WEEK_SIZE = "tran_calendar_week_size";
    //日历桌面小部件星期的位置
    public static final String TRAN_CALENDAR_WEEK_Y = "tran_calendar_week_y";
    //日历桌面小部件日期字体相对路径
    public static final String TRAN_CALENDAR_DATE_FONT_FAMILY = "tran_calendar_date_font_family";
    //日历桌面小部件日期字体相对路径
    public static final String TRAN_CALENDAR_DATE_TYPEFACE = "tran_calendar_date_typeface";
    //日历桌面小部件星期字体相对路径
    public static final String TRAN_CALENDAR_WEEK_FONT_FAMILY = "tran_calendar_week_font_family";
    //日历桌面小部件星期字体相对路径
    public static final String TRAN_CALENDAR_WEEK_TYPEFACE = "tran_calendar_week_typeface";
    //日历桌面小部件星期是否短显示
    public static final String TRAN_CALENDAR_SHORT_WEEK = "transsion_calendar_short_week";
    /**
     * The priorities rise by one from default (0) to operator (3). A numeric comparison therefore
     * orders them default < nvcolor < country < operator.
     */
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_NVCOLOR = 1;
    public static final int PRIORITY_COUNTRY = 2;
    public static final int PRIORITY_OPERATOR = 3;

}
