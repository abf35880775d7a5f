/*
 * Returns a new StringBuilder already holding text, ready for further appends.
 */
package velbelor;

public abstract class StringBuilderUtil {
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder().append(text);
    }
}
