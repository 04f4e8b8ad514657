/*
 * Describes one theme level as a directory path plus flags; ThemeResources reads path to locate
 * files and isEnabled to decide whether the level serves files.
 */
package miui.theme.cache;

public class ThemeConfig {
    public String path;
    public boolean isCached;
    public boolean isReadOnly;
    public boolean isExternal;
    public boolean isEnabled;
    
    public ThemeConfig(String path, boolean isCached, boolean isReadOnly,
            boolean isExternal, boolean isEnabled) {
        this.path = path;
        this.isCached = isCached;
        this.isReadOnly = isReadOnly;
        this.isExternal = isExternal;
        this.isEnabled = isEnabled;
    }
}
