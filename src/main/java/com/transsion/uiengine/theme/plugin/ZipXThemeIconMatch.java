/*
 * Maps a ComponentName to a theme image name using two tables: one read from the theme zip's XML
 * configuration and one parsed from the bundled zip_theme_package_icons resource, whose keys are a
 * package or a "package/class" string and whose values lose any extension. The constructor builds
 * both tables once through init. getMatchIconName tries the zip table by flattened component, then
 * the resource table by flattened component and by package, and finally derives a name from the
 * class name. getMatchIconNameInDefault reads only the resource table and can return null.
 */
package com.transsion.uiengine.theme.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.transsion.uiengine.R;
import com.transsion.uiengine.theme.utils.StringUtils;
import com.transsion.uiengine.theme.utils.ThemeLog;
import com.transsion.uiengine.theme.utils.Zip4jUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ZipXThemeIconMatch {
    private static final String TAG = "ZipXThemeIconMatch";
    private final HashMap<String, String> mThemeIconMap = new HashMap<>();
    private final HashMap<String, String> mZipIconMap = new HashMap<>();
    private final Context mContext;
    private final String mThemeFilePath;

    public ZipXThemeIconMatch(Context context, String filePath) {
        // Holding the application context ties the matcher's lifetime to the app rather than to
        // the caller's context.
        mContext = context.getApplicationContext();
        mThemeFilePath = filePath;
        init();
    }

    private void init() {
        long time = System.currentTimeMillis();
        ThemeLog.d(TAG, "init start");
        mThemeIconMap.clear();
        // A null or empty configuration leaves the zip table empty, so lookups rely on the bundled
        // table.
        HashMap<String, String> configs = Zip4jUtils.getXMLConfigFromZip(mThemeFilePath);
        if (configs != null && !configs.isEmpty()) {
            mZipIconMap.putAll(configs);
        }
        XmlResourceParser parser = mContext.getResources().getXml(R.xml.zip_theme_package_icons);
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("icon")) {
                        String pkg = parser.getAttributeValue(null, "pkg");
                        // Keeps the text before the first dot, e.g. "clock.png" is stored as
                        // "clock"; a repeated pkg key overwrites the earlier entry.
                        String iconName = parser.getAttributeValue(null, "iconname").split("\\.")[0];
                        mThemeIconMap.put(pkg, iconName);
                    }
                }
                // Advances on every event, not just icon tags, so the loop reaches END_DOCUMENT.
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            ThemeLog.e(TAG, "init: e = " + e);
        } finally {
            parser.close();
        }
        ThemeLog.d(TAG, "init time is" + (System.currentTimeMillis() - time));
    }

    public String getMatchIconName(ComponentName cn) {
        if (cn == null) {
            ThemeLog.e(TAG, "getMatchIconName: cn is null");
            return null;
        }
        String packageName = cn.getPackageName();
        String clazzName = cn.getClassName();
        ThemeLog.d(TAG, "getMatchIconName： pkg= " + packageName + " ****cls= " + clazzName);

        // flattenToString gives the "package/class" form used as keys in both tables.
        String flatName = cn.flattenToString();
        String name = mZipIconMap.get(flatName);
        if (TextUtils.isEmpty(name)) {
            name = mThemeIconMap.get(flatName);
        }
        if (TextUtils.isEmpty(name)) {
            name = mThemeIconMap.get(packageName);
        }
        if (TextUtils.isEmpty(name)) {
            // Example: class "com.a.Main$Inner" becomes "com_a_Main_Inner", so a non-null
            // component always gets some name.
            return clazzName.replace(".", "_").replace("$", "_");
        }
        return name;
    }

    public String getMatchIconNameInDefault(ComponentName cn) {
        if (cn == null) {
            ThemeLog.e(TAG, "getMatchIconNameInDefault: cn is null");
            return null;
        }
        String packageName = cn.getPackageName();
        String clazzName = cn.getClassName();
        ThemeLog.d(TAG, "getMatchIconNameInDefault: pkg= " + packageName + " ****cls= " + clazzName);
        String name = null;
        // Built by hand in the same "package/class" form; it always contains "/", so the emptiness
        // check never skips the lookup.
        String cnStr = packageName + "/" + clazzName;
        if (!StringUtils.isNullOrEmpty(cnStr)) {
            name = mThemeIconMap.get(cnStr);
            if (StringUtils.isNullOrEmpty(name)) {
                name = mThemeIconMap.get(packageName);
            }
        }
        return name;
    }

}
