/*
 * Callbacks for a theme reset, a theme state change and a wallpaper change, the latter two each
 * carrying an int code.
 */
package miui.theme.cache;

public interface ThemeListener {
    public void onReset();
    public void onThemeChanged(int state);
    public void onWallpaperChanged(int wallpaperChange);
}
