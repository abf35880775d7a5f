package util;

import android.text.TextUtils;

/**
 * Hides most of a phone number or e-mail address when it is shown.
 */
public abstract class MaskUtils {

    /** Keeps the calling code, the first 3 and last 2 digits: "86-13812345678" gives "86-138******78". */
    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        int dash = phone.indexOf('-');
        String prefix = dash >= 0 ? phone.substring(0, dash + 1) : "";
        String number = phone.substring(dash + 1);
        if (number.length() <= 5) {
            return phone;
        }
        StringBuilder masked = new StringBuilder(number.substring(0, 3));
        for (int i = 3; i < number.length() - 2; i++) {
            masked.append('*');
        }
        return prefix + masked + number.substring(number.length() - 2);
    }

    /** Keeps the first character of the name and the domain: "alice@x.com" gives "a****@x.com". */
    public static String maskEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at <= 1) {
            return email;
        }
        StringBuilder masked = new StringBuilder(email.substring(0, 1));
        for (int i = 1; i < at; i++) {
            masked.append('*');
        }
        return masked + email.substring(at);
    }
}
