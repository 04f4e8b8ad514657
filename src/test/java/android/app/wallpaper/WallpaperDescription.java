package android.app.wallpaper;

/** Test-host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 type, absent on SDK 35. */
public final class WallpaperDescription {
}
