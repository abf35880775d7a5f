package util;

/**
 * Checked casts for values read back from bundles.
 */
public final class CastUtils {

    private CastUtils() {
    }

    /**
     * The value when it is of the type, else null.
     */
    public static <T> T cast(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
