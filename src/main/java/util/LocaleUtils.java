package util;

import android.content.Context;

/**
 * The language the account pages are asked for in.
 */
public abstract class LocaleUtils {

    /** The app's current locale as a language tag, e.g. "en-US". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
