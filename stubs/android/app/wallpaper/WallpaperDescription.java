/*
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager refers to this Android 16 class,
 * which android-all 15 lacks, so every WallpaperManager call would fail with NoClassDefFoundError.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
