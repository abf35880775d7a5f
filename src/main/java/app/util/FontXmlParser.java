/*
 * Reads a language value from an XML file. readLanguageFromFile checks the file and opens a stream
 * that try-with-resources closes. parseLanguage walks every start tag with a pull parser and keeps
 * the value attribute of the last language element. A null or missing file, a directory, or an I/O
 * failure while opening yields an empty string.
 */
package app.util;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public abstract class FontXmlParser {
    private static final String TAG = "FontXmlParser";

    private static String parseLanguage(InputStream inputStream) {
        String language = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            for (int next = parser.getEventType(); next != XmlPullParser.END_DOCUMENT; next = parser.next()) {
                if (next == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("language")) {
                        // A later language tag overwrites an earlier one; a tag without a value
                        // attribute sets language to null, since getAttributeValue returns null
                        // for an absent attribute.
                        language = parser.getAttributeValue(null, "value");
                    }
                }
            }
        } catch (Exception e) {
            // A parse error keeps whatever value was found before it instead of resetting to
            // empty.
            Log.e(TAG, "Language error = " + e.toString());
        }
        return language;
    }

    public static String readLanguageFromFile(File file) {
        try {
            if (file == null || !file.exists()) {
                Log.e(TAG, "path is empty!");
                return "";
            }
            Log.i(TAG, "file:" + file.getAbsolutePath());
            if (file.isFile()) {
                try (InputStream inputStream = new FileInputStream(file)) {
                    return parseLanguage(inputStream);
                }
            }
            Log.e(TAG, "pathFile is error!");
            return "";
        } catch (Exception e) {
            Log.e(TAG, "parseError=" + e.toString());
            return "";
        }
    }
}
