/*
 * Maps an app component to an ordered list of theme icon names. The constructor parses three XML
 * resources (plain, adaptive and layer icons) into maps keyed by the "pkg" attribute, whose value
 * may be a bare package or a "package/class" string. getMatchIconName reads the plain map.
 * getMatchAdaptiveIconName reads the adaptive map merged with the layer map. Both join candidates
 * with dots in order: component entry, class-derived name, package entry. They then split the
 * result, so earlier names are more specific. The maps are filled only during construction.
 */
package com.transsion.uiengine.theme.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.transsion.uiengine.R;
import com.transsion.uiengine.theme.utils.ThemeLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XThemeIconMatch {
    /**
     * For this package, no name is derived from the class, so only the map entries can produce
     * candidates.
     */
    private final static String IPULSE_PACKAGE = "com.transsion.healthifit";
    /**
     * Tag name for a drawable item.
     */
    private static final String ICON_TAG = "icon";
    private static final String TAG = "XThemeIconMatch";
    public static final String KEY_PKG_NAME = "pkg";  //主题中配置的包名
    public static final String KEY_ICON_NAME = "iconname"; //主题中的图标名称
    /**
     * Keys are the raw "pkg" attribute values. A repeated key keeps the later entry. A missing
     * attribute is stored under a null key, which the lookups never query because they only use
     * non-empty keys.
     */
    private final HashMap<String, String> mThemeIconMap = new HashMap<String, String>();
    private final HashMap<String, String> mThemeAdaptiveIconMap = new HashMap<String, String>();
    private final HashMap<String, String> mThemeLayerIconMap = new HashMap<String, String>();
    private final Context mContext;
    /**
     * Holds packages only: for a "package/class" key, the part before the last '/'.
     */
    private final HashSet<String> mAdaptiveIconSet = new HashSet<>();

    public XThemeIconMatch(Context context) {
        // Keeps the application context rather than the caller's, so the instance does not hold a
        // shorter-lived context.
        mContext = context.getApplicationContext();
        // All three maps must be loaded before any lookup; getMatchAdaptiveIconName reads both the
        // adaptive and the layer maps.
        init();
        initAdaptiveIconMap();
        initLayerIconMap();
    }

    private void init() {
        long begin = System.currentTimeMillis();
        ThemeLog.d(TAG, "init start");
        mThemeIconMap.clear();
        Resources resources = mContext.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.theme_package_icons);
        String pkg;
        String icon;
        try {
            // This starting value is overwritten by the loop condition before it is read.
            int type=0x010;
            // Each pass reads the current event, handles it, then advances with next(). Reaching
            // END_DOCUMENT ends the loop.
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if ((type == XmlPullParser.START_TAG)) {
                    if(parser.getName().equals(ICON_TAG)){
                        pkg = parser.getAttributeValue(null, KEY_PKG_NAME);
                        icon = parser.getAttributeValue(null, KEY_ICON_NAME);
                        mThemeIconMap.put(pkg, icon);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            ThemeLog.e(TAG, "init: e = "+e);
        } finally {
            // Runs on both the normal and the error path, so the resource parser is always
            // released.
            parser.close();
        }
        long end = System.currentTimeMillis();
        ThemeLog.d(TAG, "init time is" + (end - begin));
    }

    private void initAdaptiveIconMap() {
        long begin = System.currentTimeMillis();
        ThemeLog.d(TAG, "initAdaptiveIconMap start");
        mThemeAdaptiveIconMap.clear();
        mAdaptiveIconSet.clear();
        Resources resources = mContext.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.theme_package_adaptive_icons);
        String pkg;
        String icon;
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if ((parser.getEventType() == XmlPullParser.START_TAG)
                        && (parser.getName().equals(ICON_TAG))) {
                    pkg = parser.getAttributeValue(null, KEY_PKG_NAME);
                    icon = parser.getAttributeValue(null, KEY_ICON_NAME);
                    mThemeAdaptiveIconMap.put(pkg, icon);
                    // An empty or missing pkg is still put in the map but left out of the set.
                    if (!TextUtils.isEmpty(pkg)) {
                        if (pkg.contains("/")) {
                            // For example, "com.a/com.a.Main" adds "com.a"; a bare "com.a" is
                            // added unchanged.
                            pkg = pkg.substring(0, pkg.lastIndexOf("/"));
                        }
                        mAdaptiveIconSet.add(pkg);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            ThemeLog.e(TAG, "initAdaptiveIconMap: e = "+e);
        } finally {
            parser.close();
        }
        long end = System.currentTimeMillis();
        ThemeLog.d(TAG, "initAdaptiveIconMap time is" + (end - begin));
    }

    private void initLayerIconMap() {
        long begin = System.currentTimeMillis();
        ThemeLog.d(TAG, "initLayerIconMap start");
        mThemeLayerIconMap.clear();
        Resources resources = mContext.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.theme_package_layer_icons);
        String pkg;
        String icon;
        try {
            int type=0x010;
            while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                if ((type == XmlPullParser.START_TAG)) {
                    if(parser.getName().equals(ICON_TAG)){
                        pkg = parser.getAttributeValue(null, KEY_PKG_NAME);
                        icon = parser.getAttributeValue(null, KEY_ICON_NAME);
                        mThemeLayerIconMap.put(pkg, icon);
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            ThemeLog.e(TAG,"initLayerIconMap: e = "+e);
        } finally {
            parser.close();
        }
        long end = System.currentTimeMillis();
        ThemeLog.d(TAG, "initLayerIconMap time is" + (end - begin));
    }

    public HashSet<String> getAdaptiveIconSet() {
        // Returns the internal set itself, so changes made by a caller alter this instance's data.
        return mAdaptiveIconSet;
    }

    //get ResIdName by ComponentName
    public String[] getMatchAdaptiveIconName(ComponentName cn) {
        // A null component gives null, while no match gives an empty array; callers must handle
        // both.
        if (cn == null) {
            ThemeLog.e(TAG,"getMatchAdaptiveIconName: cn is null");
            return null;
        }
        String pkg = cn.getPackageName();
        String clz = cn.getClassName();
        // flattenToString gives "package/class", the same form as the component-keyed entries in
        // the maps.
        String key = cn.flattenToString();
        ThemeLog.d(TAG,"getMatchAdaptiveIconName: pkg= "+pkg+" ****cls= " + clz +"----key="+key);

        String newStr;
        String imgName = null;
        if(!TextUtils.isEmpty(key)){
            imgName = mThemeAdaptiveIconMap.get(key);
            ThemeLog.d(TAG,"getMatchAdaptiveIconName: imgName= "+imgName);
            String layerImgName=mThemeLayerIconMap.get(key);
            ThemeLog.d(TAG,"getMatchAdaptiveIconName: imageName layerName= "+layerImgName);
            if(!TextUtils.isEmpty(layerImgName)){
                // The layer name is appended after the adaptive name, or used alone. For example,
                // adaptive "ic_a" and layer "ic_b" give "ic_a.ic_b".
                imgName = TextUtils.isEmpty(imgName) ? layerImgName : imgName + "." + layerImgName;
            }
        }
        if (!TextUtils.isEmpty(clz) && !TextUtils.equals(IPULSE_PACKAGE, pkg)) {
            // For example, "com.foo.Main$Inner" becomes "com_foo_main_inner" once lowercased.
            newStr = clz.replace(".", "_").replace("$", "_");
            if (!TextUtils.isEmpty(imgName)) {
                imgName += "." + newStr.toLowerCase();
            } else {
                imgName = newStr.toLowerCase();
            }
            ThemeLog.d(TAG,"XThemeIconMatch>>>>>imgName= "+imgName+"----newStr = "+newStr);
        }
        if (!TextUtils.isEmpty(pkg)) {
            // The package-level entry is appended last, making it the least specific candidate.
            String strTemp = mThemeAdaptiveIconMap.get(pkg);
            if (!TextUtils.isEmpty(strTemp)) {
                if (!TextUtils.isEmpty(imgName)) {
                    imgName += "." + strTemp;
                } else {
                    imgName = strTemp;
                }
            }
            ThemeLog.d(TAG,"getMatchAdaptiveIconName:imgName= "+imgName+", tempName = "+strTemp);
        }

        ThemeLog.d(TAG, String.format("getMatchAdaptiveIconName: %s result: %s", pkg, imgName));
        if (imgName != null) {
            // For example, component entry "ic_cam", class com.foo.Cam and package entry "cam_pkg"
            // give ["ic_cam", "com_foo_cam", "cam_pkg"]. A map value that itself contains dots
            // splits into several names.
            return imgName.split("\\.");
        }
        // No candidates gives an empty array, not null.
        return new String[]{};
    }

    //get ResIdName by ComponentName
    public String[] getMatchIconName(ComponentName cn) {
        if (cn == null) {
            ThemeLog.e(TAG,"cn is null");
            return null;
        }
        String pkg = cn.getPackageName();
        String clz = cn.getClassName();
        String key=cn.flattenToString();
        ThemeLog.d(TAG,"XThemeIconMatch>>>>>pkg= "+pkg+" ****cls= " + clz +"----key="+key);

        String newStr;
        String imgName=null;

        // Unlike the adaptive variant, no layer entry is merged here.
        if(!TextUtils.isEmpty(key)){
            imgName = mThemeIconMap.get(key);
            ThemeLog.d(TAG,"XThemeIconMatch>>>>>imgName= "+imgName);
        }

        if (!TextUtils.isEmpty(clz) && !TextUtils.equals(IPULSE_PACKAGE, pkg)) {
            newStr = clz.replace(".", "_").replace("$", "_");
            if (!TextUtils.isEmpty(imgName)) {
                imgName += "." + newStr.toLowerCase();
            } else {
                imgName = newStr.toLowerCase();
            }
            ThemeLog.d(TAG,"XThemeIconMatch>>>>>imgName= "+imgName+"----newStr = "+newStr);
        }

        if (!TextUtils.isEmpty(pkg)) {
            String strTemp = mThemeIconMap.get(pkg);
            if (!TextUtils.isEmpty(strTemp)) {
                if (!TextUtils.isEmpty(imgName)) {
                    imgName += "." + strTemp;
                } else {
                    imgName = strTemp;
                }
            }
            ThemeLog.d(TAG,"XThemeIconMatch>>>>>imgName= "+imgName+"---temp_name = "+strTemp);
        }
        ThemeLog.d(TAG, String.format("getMatchIconName: %s result: %s", pkg, imgName));
        if (imgName != null) {
            return imgName.split("\\.");
        }
        return new String[]{};
    }
}
