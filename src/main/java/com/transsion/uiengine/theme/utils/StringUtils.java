/*
 * Null-or-empty string test and "[w, h]" formatting for sizes, where a null bitmap prints as [-1,
 * -1].
 */
package com.transsion.uiengine.theme.utils;

import android.graphics.Bitmap;

public class StringUtils {

  public static boolean isNullOrEmpty(String string){
    return string == null || string.isEmpty();
  }

    public static String toArrayString(int w, int h) {
        return "[" + w + ", " + h + "]";
    }

    // Bitmap format as array: [w, h]
    public static String toBitmapSizeString(Bitmap bitmap) {
        if (bitmap == null) return toArrayString(-1, -1);
        return toArrayString(bitmap.getWidth(), bitmap.getHeight());
  }
    
}
