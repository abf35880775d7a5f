package callback;

/**
 * Represents a function that accepts an argument and produces no result.
 *
 * <p>
 *
 * This is a callback with no results and takes an argument.
 */
public interface Consumer2 {

    /**
     * Performs this operation on the given argument.
     */
    void accept(Object data);

}
