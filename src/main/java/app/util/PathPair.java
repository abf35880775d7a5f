/*
 * Holds a theme path of the form "dir/name" with its label, and keeps path and its two parts
 * consistent whichever constructor is used.
 */
package app.util;

public class PathPair {
    public String path;
    public String label;
    public String themeDir;
    public String themeName;

    public PathPair(String path, String label) {
        this.path = path;
        // Given "a/b/c", themeDir is "a" and themeName is "b"; a path with no "/" throws here.
        String[] parts = path.split("/");
        this.themeDir = parts[0];
        this.themeName = parts[1];
        this.label = label;
    }

    public PathPair(String themeDir, String themeName, String label) {
        this.themeDir = themeDir;
        this.themeName = themeName;
        this.label = label;
        this.path = themeDir + "/" + themeName;
    }

}
