/*
 * Keeps two static ValueHolder caches and returns the secondary one's data cast to Typeface, after
 * calling getFinished on that holder.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 这个类是用来临时存放并加载字体的
 */
public abstract class TypefaceHolder {

   //主要字体
    private static ValueHolder primaryCache = new ValueHolder();
    //次要字体
    private static ValueHolder secondaryCache = new ValueHolder();

    public static Typeface getTypeface(Context context) {
        secondaryCache.getFinished();
        return (Typeface) secondaryCache.getData();
    }
}
