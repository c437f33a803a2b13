// Test-side stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
// its method signatures, and the SDK 35 android-all jar has no such class, so WallpaperManager
// fails to load under Robolectric without it. Nothing here calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
