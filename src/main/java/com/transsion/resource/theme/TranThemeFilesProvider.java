/*
 * Declares the singleton that callers ask for theme files: icons with their mask, foreground and
 * background layers, icon transform matrices, fonts, preview images and wallpapers. Each is looked
 * up either for the current theme or by a theme key. It also declares a Listener that
 * registerListener accepts for theme updates.
 */
package com.transsion.resource.theme;

import android.graphics.Matrix;

import java.io.File;
import java.util.List;

public class TranThemeFilesProvider {

	/**
	 * Listen for theme update(including Icon/wallpaper update)
	 */
	public interface Listener {

		/**
		 * Callback when active theme updated.
		 */
		void onThemeUpdated();
	}

	/**
	 * Type codes for getWallpaper; GlobalThemeServiceManager.applyWallpaper requests this one and
	 * WALLPAPER_LOCK for each theme id.
	 */
	public static final int WALLPAPER_HOME = 0;

	public static final int WALLPAPER_LOCK = 1;

	private TranThemePackageInfo getThemePackage(String key, int wallpaperHome) { throw new RuntimeException("stub"); }

	public TranThemePackageInfo getCurrentRunningTheme(int type) { throw new RuntimeException("stub"); }

	public File getCurrentThemeRootFile(int type) { throw new RuntimeException("stub"); }

	public File getAppIcon(String iconName, String currentIcon) { throw new RuntimeException("stub"); }

	public File getAppIcon(String themeKey, String iconName, String currentIcon) { throw new RuntimeException("stub"); }

	public File getCurrentAppIcon(String iconName, String currentIcon) { throw new RuntimeException("stub"); }

	public File getCurrentAppIcon(String currentIcon) { throw new RuntimeException("stub"); }

	public File getIconMask(String currentIcon) { throw new RuntimeException("stub"); }

	public File getIconForeground(String currentIcon) { throw new RuntimeException("stub"); }

	public File getIconBackground(String currentIcon) { throw new RuntimeException("stub"); }

	public File getCurrentIconMask() { throw new RuntimeException("stub"); }

	public File getCurrentIconForeground() { throw new RuntimeException("stub"); }

	public File getCurrentIconBackground() { throw new RuntimeException("stub"); }

	public Matrix getCurrentIconTransformMatrix() { throw new RuntimeException("stub"); }

	public Matrix getIconTransformMatrix(String currentIcon) { throw new RuntimeException("stub"); }

	public List<File> getFonts(String themeKey) { throw new RuntimeException("stub"); }

	public String getFontPath(String targetVal) { throw new RuntimeException("stub"); }

	public File getFontDescription(String fontName) { throw new RuntimeException("stub"); }

	public List<File> getThemeLockPreview(String themeKey) { throw new RuntimeException("stub"); }

	public List<File> getThemePreview(String themeKey) { throw new RuntimeException("stub"); }

	public void registerListener(Listener listener) { throw new RuntimeException("stub"); }

	public void notifyOverrideConfigUpdated() { throw new RuntimeException("stub"); }

	/**
	 * applyWallpaper treats a null result and a File that does not exist the same way, as no
	 * wallpaper for that screen.
	 */
	public File getWallpaper(int type, String themePkg) { throw new RuntimeException("stub"); }

	/**
	 * applyWallpaper calls this accessor once for each wallpaper type.
	 */
	public static TranThemeFilesProvider getInstance() { throw new RuntimeException("stub"); }
}
