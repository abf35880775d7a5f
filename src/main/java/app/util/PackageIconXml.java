/*
 * Saves and loads a list of PathPair entries as an XML document of icon elements, each with pkg
 * and iconname attributes taken from the pair's path and label. toXml builds the text,
 * saveIconsFile writes it to package_icons.xml under a directory, and parseXml reads such a
 * document back. Errors come back as null or false rather than being thrown.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class PackageIconXml {
    /**
     * Null or empty input yields null, which saveIconsFile treats as nothing to save.
     */
    public static String toXml(List<PathPair> icons) {
        if (icons == null || icons.size() == 0) {
            return null;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "icons");

            for (PathPair pair : icons) {
                serializer.startTag(null, "icon");
                serializer.attribute(null, "pkg", pair.path);
                serializer.attribute(null, "iconname", pair.label);
                serializer.endTag(null, "icon");
            }

            serializer.endTag(null, "icons");
            serializer.endDocument();
            return writer.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null on any XML or IO error and closes source in every case, so callers must not
     * reuse the stream.
     */
    public static List<PathPair> parseXml(InputStream source) {
        XmlPullParser pullParser = Xml.newPullParser();
        List<PathPair> pathPairs = null;
        try {
            pullParser.setInput(source, "UTF-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists only once START_DOCUMENT is seen; the null check below
                        // guards against icon tags reached without it.
                        pathPairs = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        if (name.equals("icon")) {
                            if (pathPairs != null) {
                                // Attributes are read by position, not by name, so pkg must come
                                // before iconname, which is the order toXml writes them in.
                                String pkg = pullParser.getAttributeValue(0);
                                String iconName = pullParser.getAttributeValue(1);
                                pathPairs.add(new PathPair(pkg, iconName));
                            }
                        }
                        break;
                }
                eventType = pullParser.next();
            }
            return pathPairs;
        } catch (XmlPullParserException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            FileUtil.closeQuietly(source);
        }
    }

    /**
     * Returns false, without creating the directory, when the list is null or empty; otherwise it
     * returns true only once the bytes are written and flushed.
     */
    public static boolean saveIconsFile(String dirPath, List<PathPair> pairs) {
        String xml = toXml(pairs);
        if (DebugConfig.debugEnabled) {
            Log.d("XMLUtils", "xml====" + xml);
        }
        final String filePath = dirPath + File.separator + "package_icons.xml";
        if (TextUtils.isEmpty(xml)) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(filePath);
            // An existing file is deleted and recreated rather than appended to.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding the document declares.
            outputStream.write(xml.getBytes());
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtil.closeQuietly(outputStream);
        }
    }
}
