package util;

import java.util.Calendar;

/**
 * Calendar values of the account screens.
 */
public abstract class DateUtil {

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
