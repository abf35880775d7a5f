package util;

import android.text.TextUtils;

/**
 * The rules of a user name (account id) and the formats the account screens show values in.
 */
public abstract class AccountIdValidator {

    /**
     * -1 for a valid id; else the first rule it breaks: 0 length 6 to 20, 1 starts with a letter,
     * 2 only letters, digits and underscores.
     */
    public static int validate(String id) {
        if (id == null || id.length() < 6 || id.length() > 20) {
            return 0;
        }
        if (!Character.isLetter(id.charAt(0))) {
            return 1;
        }
        if (!id.matches("[A-Za-z0-9_]+")) {
            return 2;
        }
        return -1;
    }

    /** A stored phone "cc-number" as "+cc number"; anything else as it is. */
    public static String formatPhone(String phone) {
        if (TextUtils.isEmpty(phone) || !phone.contains("-")) {
            return phone;
        }
        int dash = phone.indexOf('-');
        return "+" + phone.substring(0, dash) + " " + phone.substring(dash + 1);
    }

    /** Milliseconds left as "mm:ss". */
    public static String formatTime(long millis) {
        return TimeFormatter.format(millis);
    }
}
