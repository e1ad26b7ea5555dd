package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
 * class in its methods, and SDK 35 lacks it, so the shadow would not load without it.
 */
public final class WallpaperDescription {
}
