package android.app.wallpaper;

/**
 * Stand-in for Android 16's class, which Robolectric's wallpaper shadow names and SDK 35 lacks.
 */
public final class WallpaperDescription {
}
