package util;

/**
 * Whether a typed phone number (without its calling code) can be one: 5 to 15 digits.
 */
public abstract class PhoneValidator {

    public static boolean isValid(String number) {
        return number != null && number.matches("[0-9]{5,15}");
    }
}
