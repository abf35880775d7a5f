/*
 * Holds a public, non-final column count that any code can change; it defaults to 4.
 */
package app.theme.config;

public abstract class GridConfig {
    public static int columnCount = 4;
}
