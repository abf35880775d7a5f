/*
 * Holds one layout resource identifier as a non-final static field.
 */
package app.theme.ui2;

public abstract class ThemeLayoutIds {
    public static int layoutRes = 2131558651;
}
