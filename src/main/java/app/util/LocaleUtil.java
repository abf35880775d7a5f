/*
 * Joins the default locale's language and country with "_"; with no country it ends in "_".
 */
package app.util;

import java.util.Locale;

public abstract class LocaleUtil {

    /**
     * 获取返回语言+国家代码String
     *
     * @return eg: en_US
     */
    public static String getLocaleCode() {
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }
}
