// Stand-in for the device's theme files provider (com.transsion.resource.theme.TranThemeFilesProvider),
// part of the system theme service that this machine lacks: the called members only. It reads the
// packages that the TranThemeManager stand-in keeps under the app's files (the package form is
// described there): previews from preview/ and preview_lock/, wallpapers from wallpaper/, a font's
// file and description from font/.
package com.transsion.resource.theme;

import android.app.ActivityThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TranThemeFilesProvider {

	public static final int WALLPAPER_HOME = 0;

	public static final int WALLPAPER_LOCK = 1;

	private static final TranThemeFilesProvider INSTANCE = new TranThemeFilesProvider();

	/** The running package of that type, or null. */
	public TranThemePackageInfo getCurrentRunningTheme(int type) {
		for (TranThemePackageInfo info : service().getCurrentRunningPackageInfoList()) {
			if (info.type == type) {
				return info;
			}
		}
		return null;
	}

	/** The path of the package's font file, or null. */
	public String getFontPath(String targetVal) {
		for (File file : files(targetVal, "font")) {
			if (!file.getName().endsWith(".xml")) {
				return file.getPath();
			}
		}
		return null;
	}

	public File getFontDescription(String fontName) {
		return service().getThemeFile(fontName, "font/description.xml");
	}

	public List<File> getThemeLockPreview(String themeKey) {
		return files(themeKey, "preview_lock");
	}

	public List<File> getThemePreview(String themeKey) {
		return files(themeKey, "preview");
	}

	/** The home (wallpaper.*) or lock screen (lockscreen_wallpaper.*) wallpaper, or null. */
	public File getWallpaper(int type, String themePkg) {
		String name = type == WALLPAPER_LOCK ? "lockscreen_wallpaper." : "wallpaper.";
		for (File file : files(themePkg, "wallpaper")) {
			if (file.getName().startsWith(name)) {
				return file;
			}
		}
		return null;
	}

	public static TranThemeFilesProvider getInstance() {
		return INSTANCE;
	}

	private static TranThemeManager service() {
		return new TranThemeManager(ActivityThread.currentApplication());
	}

	/** The files of a folder in the installed package, by name; empty when there are none. */
	private static List<File> files(String themeKey, String folder) {
		File dir = service().getThemeFile(themeKey, folder);
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null) {
			return new ArrayList<>();
		}
		Arrays.sort(files);
		return new ArrayList<>(Arrays.asList(files));
	}
}
