/*
 * Every lookup, whether an open or a has check, ends in exists(), which caches per relative path
 * whether a regular file is there; open then adds the stream and, on request, the length.
 * Framework and miui reads try the package's subfolder before the folder's own copy. reset,
 * resetSystem and clearCache drop cached answers by path, so the next lookup goes back to disk.
 */
package miui.theme.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The files of one theme folder, laid out as:
 * <pre>
 *   theme_values.xml, lock_wallpaper, ...  shared files at the top
 *   framework-res/                          files of the framework ("android")
 *   framework-miui-res/                     files of the miui framework
 *   &lt;packageName&gt;/                         files of one app
 * </pre>
 * A framework or miui file may also be themed for one package alone, in a subfolder named after
 * that package inside the framework's folder. Whether a file exists is remembered until
 * clearCache, reset (one package) or resetSystem (framework, miui and shared files).
 */
public class ThemeSource {
    static final String FRAMEWORK_FOLDER = "framework-res";
    static final String MIUI_FOLDER = "framework-miui-res";
    static final String VALUES_FILE = "theme_values.xml";
    /** A file of this name at the top of the theme stops lookups from falling back. */
    static final String NO_FALLBACK_FILE = "disable_fallback";

    private final File root;
    /**
     * Caches both hits and misses, so a file added or deleted later stays unseen until its entry
     * is cleared; every access synchronizes on this map.
     */
    private final HashMap<String, Boolean> existing = new HashMap<String, Boolean>();

    public ThemeSource(String path) {
        this.root = new File(path);
    }

    private boolean exists(String relativePath) {
        synchronized (existing) {
            Boolean exists = existing.get(relativePath);
            if (exists == null) {
                // isFile counts a directory of that name as missing.
                exists = Boolean.valueOf(new File(root, relativePath).isFile());
                existing.put(relativePath, exists);
            }
            return exists.booleanValue();
        }
    }

    /**
     * outSize, when given, receives the file's length in its first entry.
     */
    private InputStream open(String relativePath, long[] outSize) {
        // A cached false answers without touching the disk.
        if (!exists(relativePath)) {
            return null;
        }
        File file = new File(root, relativePath);
        try {
            InputStream stream = new FileInputStream(file);
            // outSize is left as it was when it is null or empty, or when no stream is returned.
            if (outSize != null && outSize.length > 0) {
                outSize[0] = file.length();
            }
            return stream;
        } catch (FileNotFoundException e) {
            // The file disappeared after a true answer was cached; storing false spares later
            // calls the failing open.
            synchronized (existing) {
                existing.put(relativePath, Boolean.FALSE);
            }
            return null;
        }
    }

    private InputStream openSystemFile(String folder, String fileName, String packageName,
            long[] outSize) {
        InputStream stream = null;
        if (packageName != null) {
            // Example: fileName "a.png" with package "com.x" tries "framework-res/com.x/a.png"
            // first, then "framework-res/a.png"; a null package skips the first try.
            stream = open(folder + "/" + packageName + "/" + fileName, outSize);
        }
        if (stream == null) {
            stream = open(folder + "/" + fileName, outSize);
        }
        return stream;
    }

    public InputStream openFrameworkFile(String fileName, String packageName, long[] outSize) {
        return openSystemFile(FRAMEWORK_FOLDER, fileName, packageName, outSize);
    }

    public InputStream openMiuiFile(String fileName, String packageName, long[] outSize) {
        return openSystemFile(MIUI_FOLDER, fileName, packageName, outSize);
    }

    public InputStream openSharedFile(String fileName, long[] outSize) {
        return open(fileName, outSize);
    }

    public InputStream openPackageFile(String fileName, String packageName, long[] outSize) {
        return open(packageName + "/" + fileName, outSize);
    }

    /**
     * path is relative to the theme folder, e.g. "com.example/icon.png".
     */
    public InputStream openImageFile(String path, long[] outSize) {
        return open(path, outSize);
    }

    public boolean containsFile(String fileName) {
        return exists(fileName);
    }

    public boolean hasFrameworkValues() {
        return exists(FRAMEWORK_FOLDER + "/" + VALUES_FILE);
    }

    public boolean hasMiuiValues() {
        return exists(MIUI_FOLDER + "/" + VALUES_FILE);
    }

    public boolean hasSharedValues() {
        return exists(VALUES_FILE);
    }

    public boolean hasPackageValues(String packageName) {
        return exists(packageName + "/" + VALUES_FILE);
    }

    public boolean isFallbackDisabled() {
        // Goes through the same cache, so adding or removing disable_fallback is noticed only
        // after resetSystem or clearCache.
        return exists(NO_FALLBACK_FILE);
    }

    public void clearCache() {
        synchronized (existing) {
            existing.clear();
        }
    }

    public void reset(String packageName) {
        // The trailing slash keeps "com.a" from also clearing "com.ab/..."; entries under
        // framework-res/com.a/ stay until resetSystem.
        removeCached(packageName + "/");
    }

    /**
     * Forgets the framework, miui and shared files (those at the top of the folder).
     */
    public void resetSystem() {
        removeCached(FRAMEWORK_FOLDER + "/");
        removeCached(MIUI_FOLDER + "/");
        synchronized (existing) {
            for (Iterator<String> it = existing.keySet().iterator(); it.hasNext();) {
                // A key without '/' is a top-level file such as theme_values.xml or
                // disable_fallback.
                if (it.next().indexOf('/') < 0) {
                    it.remove();
                }
            }
        }
    }

    private void removeCached(String prefix) {
        synchronized (existing) {
            // Removing through the iterator avoids ConcurrentModificationException while the key
            // set is scanned.
            for (Iterator<String> it = existing.keySet().iterator(); it.hasNext();) {
                if (it.next().startsWith(prefix)) {
                    it.remove();
                }
            }
        }
    }
}
