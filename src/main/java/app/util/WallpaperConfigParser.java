/*
 * Picks the wallpaper file paths that fit this device from an XML config. loadWallpaperConfig
 * opens the config file and passes it to parseFileList, which refreshes the global AppFlags and
 * then scans start tags. Selector tags (default, color-id, country-id, countrytocolor-id,
 * operator-id) are compared with the device values through matchesTag, and path tags that directly
 * follow a winning selector are collected. A more specific selector replaces the paths gathered so
 * far, so the result holds the paths of the most specific match, prefixed with the theme directory
 * when one is given.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.recycler2.SystemPropertiesUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class WallpaperConfigParser {
    public static List<String> parseFileList(String themePath, InputStream stream) throws IOException, XmlPullParserException {
        // Global AppFlags are overwritten on every parse. operatorId is reset to empty, so
        // operator-id can only match an empty value. countryCode is used as already set.
        ThemeUtilities.initCountryCode();
        AppFlags.nvColor = SystemPropertiesUtils.getProperty("sys.transsion.nvcolor");
        AppFlags.operatorId = "";
        if (DebugConfig.debugEnabled) {
            Log.d("XmlParserHelper", "getFileListFromConfig COUNTRY_CODE = " + AppFlags.countryCode + ";nvColor = " + AppFlags.nvColor + ";operator = " + AppFlags.operatorId);
        } 
		
        List<String> list = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, "UTF-8");
        boolean shouldAddTags = false;
        int eventType = parser.getEventType();
        // Rank of the selector whose paths are held: -1 none, 0 default, 1 color-id, 2 country-id,
        // 3 countrytocolor-id, 4 operator-id. A selector is accepted only if its rank is higher,
        // so the first match at a rank wins and a later equal one is ignored.
        int fileContains = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (DebugConfig.debugEnabled) {
                    Log.d("XmlParserHelper", "getFileListFromConfig tagName = " + tagName + ",fileContains = " + fileContains + ", shouldAddFiles = " + shouldAddTags);
                }
                // Paths count only while shouldAddTags is set, and any other start tag clears it
                // first. So only path tags that follow a winning selector, with no other start tag
                // between them, are kept.
                if (shouldAddTags && "path".equals(tagName)) {
                    String nextText = parser.nextText();
                    String path = nextText;
                    // For example, themePath /t and text a.png give /t/a.png; an empty themePath
                    // keeps the text as it is.
                    if (!TextUtils.isEmpty(themePath)) {
                        path = themePath + File.separator + nextText;
                    }
                    if (DebugConfig.debugEnabled) {
                        Log.d("XmlParserHelper", "getFileListFromConfig tagName = " + tagName + ";nextText = " + nextText + ";path = " + path);
                    }
                    list.add(path);
                } else {
                    shouldAddTags = false;
                }
                if ("color-id".equals(tagName)) {
                    // The rank test runs before nextText, so a selector that cannot win leaves its
                    // text unread, and the loop then skips that text event.
                    if (fileContains < 1 && matchesTag(parser.nextText(), tagName)) {
                        // Clearing drops the paths of a lower-ranked selector; for example,
                        // default at rank 0 collects [a], then a matching color-id raises the rank
                        // to 1 and the list starts over.
                        list.clear();
                        shouldAddTags = true;
                        fileContains = 1;
                    }
                } else if (!"country-id".equals(tagName)) {
                    if ("countrytocolor-id".equals(tagName)) {
                        if (fileContains < 3 && matchesTag(parser.nextText(), tagName)) {
                            list.clear();
                            shouldAddTags = true;
                            fileContains = 3;
                        }
                    }
                    if ("operator-id".equals(tagName)) {
                        if (fileContains < 4 && matchesTag(parser.nextText(), tagName)) {
                            list.clear();
                            shouldAddTags = true;
                            fileContains = 4;
                        }
                    }
                    // A default tag wins only when no selector has matched yet and its text is
                    // exactly default.
                    if ("default".equals(tagName) && fileContains < 0 && "default".equals(parser.nextText())) {
                        list.clear();
                        shouldAddTags = true;
                        fileContains = 0;
                    }
                } else {
                    String nextText = parser.nextText();
                    // A country-id with the text default counts as the default selector at rank 0,
                    // and this is tried before any device match.
                    if (fileContains < 0 && "default".equals(nextText)) {
                        list.clear();
                        shouldAddTags = true;
                        fileContains = 0;
                    } else if (fileContains < 2 && matchesTag(nextText, tagName)) {
                        list.clear();
                        shouldAddTags = true;
                        fileContains = 2;
                    }
                }
            }
            eventType = parser.next();
        }
        return list;
    }

    /**
     * desPath becomes the prefix for every path. Returns null when the file is missing or when
     * reading or parsing throws, and closes the stream either way.
     */
    public static List<String> loadWallpaperConfig(String desPath, String wpPath) {
        File file = new File(wpPath);
        if (DebugConfig.debugEnabled) {
            Log.d("XmlParserHelper", "getWallpaperFromConfig = " + file);
        }
        if (!file.exists()) {
            if (DebugConfig.debugEnabled) {
                Log.d("XmlParserHelper", "getWallpaperFromConfig file_cfg not exist!");
            }
            return null;
        }
        InputStream inputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            inputStream = fileInputStream;
            return parseFileList(desPath, fileInputStream);
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            FileUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Compares a tag's text with the device value for that tag: operatorId, countryCode + "-" +
     * nvColor, countryCode or nvColor. Any other tag compares against "". Text containing
     * commas is a list that matches if any item is equal. For example, "X,Y" matches a device
     * value of Y.
     */
    private static boolean matchesTag(String value,String tag) {
        if (DebugConfig.debugEnabled) {
            Log.d("XmlParserHelper", "parserTag nextText = " + value + ", id = " + tag);
        }
        String fileContains = "";
        if (tag.equals("operator-id")) {
            fileContains = AppFlags.operatorId;
        } else if (tag.equals("countrytocolor-id")) {
            // Concatenation turns a null part into the text null, so a missing nvColor gives
            // values such as XX-null.
            fileContains = AppFlags.countryCode + "-" + AppFlags.nvColor;
        } else if (tag.equals("country-id")) {
            fileContains = AppFlags.countryCode;
        } else if (tag.equals("color-id")) {
            fileContains = AppFlags.nvColor;
        }
        // split drops trailing empty items, so "X," is tried as the single item X.
        if (value != null && value.contains(",")) {
            for (String item : value.split(",")) {
                if (fileContains != null && fileContains.equals(item)) {
                    if (DebugConfig.debugEnabled) {
                        Log.d("XmlParserHelper", "parserTag contains subArray = " + item);
                    }
                    return true;
                }
            }
        } else if (fileContains == null || !fileContains.equals(value)) {
            return false;
        } else {
            if (DebugConfig.debugEnabled) {
                Log.d("XmlParserHelper", "parserTag contains nextText = " + value);
            }
            return true;
        }
        return false;
    }
}
