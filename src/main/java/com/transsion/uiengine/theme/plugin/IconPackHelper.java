/*
 * Reads the appfilter XML resource of another installed package and fills the given IconPackXTheme
 * with resource ids from that package. parseIconPack loads the package's Resources, then walks the
 * parser's start tags one at a time, using drawableId to turn names into ids and toComponent to
 * turn "ComponentInfo{...}" strings into map keys. The theme's Resources and both maps are
 * replaced before parsing starts, so a parse that fails partway leaves the theme holding whatever
 * was read up to that point. The parser is closed on every path.
 */
package com.transsion.uiengine.theme.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.SparseIntArray;

import com.transsion.uiengine.theme.utils.ThemeLog;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an installed icon pack app's res/xml/appfilter.xml into an IconPackXTheme: the
 * iconback, iconmask and iconupon images, the scale factor, the item drawables by component and
 * the calendar drawables (prefix plus day of month) by component.
 */
public class IconPackHelper {
    private static final String TAG = "IconPackHelper";

    /**
     * Returns true once the whole document has been read, and false when the package has no
     * appfilter or any step throws.
     */
    public static boolean parseIconPack(Context context, String packageName, IconPackXTheme theme) {
        XmlResourceParser parser = null;
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // getIdentifier returns 0 when no such resource exists, so 0 means the package ships
            // no appfilter.
            int xmlId = res.getIdentifier("appfilter", "xml", packageName);
            if (xmlId == 0) {
                ThemeLog.e(TAG, "parseIconPack: no appfilter in " + packageName);
                return false;
            }
            // These are assigned before parsing, so the ids found below belong to this Resources,
            // and any maps from an earlier parse are dropped.
            theme.mResources = res;
            theme.iconPacks = new HashMap<>();
            theme.calendarPacks = new HashMap<>();
            parser = res.getXml(xmlId);
            // Only start tags are acted on; text, end tags and other events are passed over until
            // END_DOCUMENT.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("iconback".equals(tag)) {
                    theme.iconBackResId = drawableId(res, packageName, parser.getAttributeValue(null, "img1"));
                } else if ("iconmask".equals(tag)) {
                    theme.iconMaskResId = drawableId(res, packageName, parser.getAttributeValue(null, "img1"));
                } else if ("iconupon".equals(tag)) {
                    theme.iconUponResId = drawableId(res, packageName, parser.getAttributeValue(null, "img1"));
                } else if ("scale".equals(tag)) {
                    // A missing or malformed factor makes parseFloat throw, which ends the whole
                    // parse through the catch below with false.
                    theme.iconScale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                } else if ("item".equals(tag) || "calendar".equals(tag)) {
                    ComponentName cn = toComponent(parser.getAttributeValue(null, "component"));
                    // An item or calendar entry whose component is not in "ComponentInfo{...}"
                    // form is skipped without stopping the parse.
                    if (cn == null) {
                        continue;
                    }
                    if ("item".equals(tag)) {
                        // A drawable name that does not resolve is still stored, with id 0.
                        theme.iconPacks.put(cn, drawableId(res, packageName, parser.getAttributeValue(null, "drawable")));
                    } else {
                        String prefix = parser.getAttributeValue(null, "prefix");
                        SparseIntArray days = new SparseIntArray();
                        // Keys are zero-based while names use the day number, so key 0 looks up
                        // prefix + "1"; with prefix "cal_" that is "cal_1", and key 30 is
                        // "cal_31".
                        for (int day = 1; day <= 31; day++) {
                            days.put(day - 1, drawableId(res, packageName, prefix + day));
                        }
                        theme.calendarPacks.put(cn, days);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ThemeLog.e(TAG, "parseIconPack: e = " + e);
            return false;
        } finally {
            // parser is still null when the method returns early because there is no appfilter, so
            // this check prevents a NullPointerException in the finally block.
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * A null name gives 0 without a lookup, the same result as a name that does not resolve.
     */
    private static int drawableId(Resources res, String packageName, String name) {
        return name == null ? 0 : res.getIdentifier(name, "drawable", packageName);
    }

    /**
     * "ComponentInfo{com.a/com.a.Main}" gives com.a/com.a.Main.
     */
    private static ComponentName toComponent(String value) {
        // Both the prefix and the closing brace must be present before anything is stripped.
        if (value == null || !value.startsWith("ComponentInfo{") || !value.endsWith("}")) {
            return null;
        }
        // Strips the wrapper, so "ComponentInfo{com.a/com.a.Main}" becomes "com.a/com.a.Main";
        // unflattenFromString returns null when the inner text has no '/', and the caller then
        // skips that entry.
        return ComponentName.unflattenFromString(value.substring("ComponentInfo{".length(), value.length() - 1));
    }
}
