// Stand-in for OkGo 2.x com.lzy.okgo.utils.HttpUtils (not served by any registry).
package com.lzy.okgo.utils;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Response;

public class HttpUtils {

    /**
     * The file name a download is saved under: the Content-Disposition filename if the server
     * gives one, else the last segment of the URL path.
     */
    public static String getNetFileName(Response response, String url) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            int i = disposition.toLowerCase().indexOf("filename=");
            if (i >= 0) {
                String name = disposition.substring(i + 9).replace("\"", "").trim();
                int end = name.indexOf(';');
                name = end >= 0 ? name.substring(0, end) : name;
                if (!TextUtils.isEmpty(name)) return name;
            }
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(segment) ? "nofilename" : segment;
    }
}
