/*
 * Parses a theme list XML stream into ThemeBean objects with a pull parser. Each theme-info
 * element starts a new bean, and child elements such as name, id and filepath fill its fields. At
 * the closing theme-info tag the bean is kept only if FileUtil.isPathExisting accepts its path. A
 * call that finds systemThemes empty also copies its result into that shared static list, so later
 * calls leave the list as it is while it holds entries. Any parse error, including a non-numeric
 * id, returns null.
 */
package app.util;

import android.util.Xml;

import com.transsion.theme.theme.model.ThemeBean;
import com.transsion.uiengine.theme.utils.ThemeLog;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public abstract class PullDownThemeParser {
    /**
     * Shared list of parsed system themes, filled by parseSystemThemes only while it is empty; 3
     * is just the initial capacity.
     */
    public static ArrayList<ThemeBean> systemThemes = new ArrayList<>(3);

    public static ArrayList<ThemeBean> parseSystemThemes(InputStream inputStream) {
        final String TAG = "PullDownThemeParser";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            // themes is created on START_DOCUMENT. theme is non-null only between a theme-info
            // start tag and its end tag, so child tags outside a theme-info are ignored.
            ArrayList<ThemeBean> themes = null;
            ThemeBean theme = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        themes = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("theme-info".equals(name)) {
                            theme = new ThemeBean();
                        }
                        if (theme != null) {
                            if ("name".equals(name)) {
                                // nextText consumes the element's text and its end tag, so the
                                // loop's next() moves on past this element.
                                theme.setName(parser.nextText());
                            } else if ("id".equals(name)) {
                                // Integer.parseInt throws on non-numeric text, which aborts the
                                // whole parse and makes the method return null.
                                theme.setThemeId(Integer.parseInt(parser.nextText()));
                            } else if ("filepath".equals(name)) {
                                String path = parser.nextText();
                                if (path != null) {
                                    theme.setPath(path);
                                }
                            } else if ("string-id".equals(name)) {
                                String stringId = parser.nextText();
                                if (stringId != null) {
                                    theme.setStringId(stringId);
                                }
                            } else if ("iconsize".equals(name)) {
                                String iconStyle = parser.nextText();
                                if (iconStyle != null) {
                                    theme.setIconStyle(iconStyle);
                                }
                            } else if ("filename".equals(name)) {
                                String fileName = parser.nextText();
                                if (fileName != null) {
                                    theme.setFileName(fileName);
                                }
                            } else if ("theme-background".equals(name)) {
                                String forceUseThemeBg = parser.nextText();
                                if (forceUseThemeBg != null) {
                                    // Only the exact text "true" turns this on; "TRUE" or " true"
                                    // give false.
                                    theme.setForceUseThemeBackground(forceUseThemeBg.equals("true"));
                                }
                            } else if ("special-icon-shape-theme-name".equals(name)) {
                                String specialIconShapeThemeName = parser.nextText();
                                if (specialIconShapeThemeName != null) {
                                    theme.setSpecialIconShapeThemeName(specialIconShapeThemeName);
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("theme-info".equals(parser.getName())) {
                            // Themes whose path is rejected by FileUtil.isPathExisting are dropped
                            // without logging; the bean is cleared either way.
                            if (themes != null && theme != null && FileUtil.isPathExisting(theme.getPath())) {
                                ThemeLog.d(TAG, "getSystemThemeInfo add themes->" + theme.getPath());
                                themes.add(theme);
                            }
                            theme = null;
                        }
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // The shared list is filled only while it is empty, so the first parse that yields
            // themes sets it. The caller still gets the newly parsed list back.
            if (systemThemes != null && systemThemes.isEmpty()) {
                if (themes != null) {
                    systemThemes.addAll(themes);
                } else {
                    ThemeLog.e(TAG, "getSystemThemeInfo: themes is null");
                }
            }

            return themes;
        } catch (Exception e) {
            ThemeLog.e(TAG, "getSystemThemeInfo: var7 = " + e);
            return null;
        }
    }
}
