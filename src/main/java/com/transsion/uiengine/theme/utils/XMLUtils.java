/*
 * Writes and reads a package-to-icon mapping as XML: an icons root holding one icon element per
 * entry, with pkg and iconname attributes. makeXml serializes a list of XMLIcon to a string, and
 * saveXmlToFileInUnzipFloder writes that string to package_icons.xml in a given directory.
 * parseXmlConfig and parseXmlIconList read the same format back into a map or a list and close the
 * stream they are given. Both readers take attributes by position, so the order makeXml writes
 * them in (pkg first, iconname second) must be kept.
 */
package com.transsion.uiengine.theme.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.transsion.uiengine.theme.plugin.bean.XMLIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XMLUtils {
    public static final String CONFIG_FILE_NAME = "package_icons.xml";
    public static final String CONFIG_NAME = "package_icons";
    private static final String TAG = "XMLUtils";
    private static final String ROOTTAG = "icons";
    private static final String STARTTAG = "icon";
    private static final String PKG = "pkg";
    private static final String ICONNAME = "iconname";

    /**
     * 传入包名-图标对应关系，生成对应的xml
     */
    public static String makeXml(List<XMLIcon> iconList) {
        String xml = null;
        // A null or empty list gives null, and the save method then returns false without writing
        // a file.
        if (iconList == null || iconList.isEmpty()) {
            return null;
        }

        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // Writes an XML declaration with the utf-8 encoding and standalone set to true.
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, ROOTTAG);

            Iterator<XMLIcon> it = iconList.iterator();
            while (it.hasNext()) {
                XMLIcon icon = it.next();
                serializer.startTag(null, STARTTAG);
                // Attribute order matters: both parsers read index 0 as the package and index 1 as
                // the icon name.
                serializer.attribute(null, PKG, icon.package_class);
                serializer.attribute(null, ICONNAME, icon.icon_name);
                serializer.endTag(null, STARTTAG);
            }

            serializer.endTag(null, ROOTTAG);
            serializer.endDocument();

            xml = writer.toString();

        } catch (IOException e) {
            // An IOException returns null, never partial text.
            return null;
        }

        return xml;
    }

    /**
     * 解析包名-图标对应关系配置文件
     */
    public static HashMap<String, String> parseXmlConfig(InputStream inputSource) {
        // Only icon elements are read; the root and any other tags are skipped. If a package
        // appears twice, its later icon name replaces the earlier one. Each icon element needs at
        // least two attributes, read by position.
        HashMap<String, String> iconmap = null;

        XmlPullParser pullparser = Xml.newPullParser();

        try {
            pullparser.setInput(inputSource, "UTF-8");

            int eventType = pullparser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the parser's first event, so the collection exists
                        // before any tag is seen. A document with only the root element yields an
                        // empty map, while a parse error yields null.
                        iconmap = new HashMap<String, String>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = pullparser.getName();
                        if (tag.equals(STARTTAG) && iconmap != null) {
                            String pkg = pullparser.getAttributeValue(0);
                            String iconname = pullparser.getAttributeValue(1);

                            iconmap.put(pkg, iconname);
                        }
                        break;
                }
                eventType = pullparser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            ThemeLog.e(TAG, "parseXmlConfig: e = " + e);
            return null;
        } finally {
            // The stream is closed on every path, so the caller must not reuse it.
            UiEngineFileUtil.close(inputSource);
        }

        return iconmap;
    }

    /**
     * 解析包名-图标对应关系配置文件
     */
    public static List<XMLIcon> parseXmlIconList(InputStream inputSource) {
        // The list keeps document order and duplicates, unlike the map from parseXmlConfig.
        List<XMLIcon> iconlist = null;

        XmlPullParser pullparser = Xml.newPullParser();

        try {
            pullparser.setInput(inputSource, "UTF-8");

            int eventType = pullparser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        iconlist = new ArrayList<XMLIcon>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = pullparser.getName();
                        if (tag.equals(STARTTAG) && iconlist != null) {
                            String pkg = pullparser.getAttributeValue(0);
                            String iconname = pullparser.getAttributeValue(1);

                            XMLIcon icon = new XMLIcon(pkg, iconname);
                            iconlist.add(icon);
                        }

                        break;
                }
                eventType = pullparser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            ThemeLog.e(TAG, "parseXmlIconList: e = " + e);
            return null;
        } finally {
            UiEngineFileUtil.close(inputSource);
        }

        return iconlist;
    }


    /**
     * 生成xml到指定目录
     */
    public static boolean saveXmlToFileInUnzipFloder(String xmlDirPath, List<XMLIcon> iconlist) {
        //生成配置xml文件
        String xml = makeXml(iconlist);
        ThemeLog.d(TAG, "xml====" + xml);

        // The path is the directory plus the fixed file name, for example dir/package_icons.xml.
        String xmlFilePath = xmlDirPath + File.separator + CONFIG_FILE_NAME;
        if (TextUtils.isEmpty(xml)) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            File dirFile = new File(xmlDirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(xmlFilePath);
            // Any old file is deleted and recreated, so the result holds only the new XML.
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, which on Android is UTF-8 and matches
            // the declared encoding.
            fos.write(xml.getBytes());
            fos.flush();
        } catch (IOException e) {
            ThemeLog.e(TAG, "saveXmlToFileInUnzipFloder: e = " + e);
            return false;
        } finally {
            UiEngineFileUtil.close(fos);
        }

        return true;
    }
}
