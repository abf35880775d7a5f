package util;

/**
 * Providing simple function to check arguments.
 */
public abstract class Preconditions {
    /**
     * Throws AssertionError, not IllegalArgumentException, when b is false.
     */
    public static void checkArgument(boolean b, String msg) {
        if (!b) {
            throw new AssertionError(msg);
        }
    }
}
