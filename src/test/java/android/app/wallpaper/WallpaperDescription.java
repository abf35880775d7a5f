package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class
 * in a method signature, and SDK 35 (the pinned android-all) lacks it, so WallpaperManager could
 * not load under test. Nothing uses it.
 */
public final class WallpaperDescription {
}
