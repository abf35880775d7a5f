/*
 * Holds a single literal int, themeStyleRes, as a mutable static field.
 */
package app.resources;

public abstract class ThemeRes {

	
	public static int themeStyleRes=2132018090;
	

}
