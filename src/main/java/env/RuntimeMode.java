package env;

/**
 * The account SDK's runtime environment as the host app set it up: 2 test, 3 the other
 * pre-release server; 0 until init sets it.
 */
public abstract class RuntimeMode {
    public static int env;
}
