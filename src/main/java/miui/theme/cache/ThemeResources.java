/*
 * Resolves theme overrides for one package through a chain of instances, one per entry in CONFIGS,
 * each backed by a ThemeSource shared by directory path through sourceCache. Construction runs
 * init, which resets that source and reads the package's values XML into sparse arrays keyed by
 * resource id. Lookups such as openResource, getFile, hasResource and loadBitmap try the current
 * level first and pass to the parent when it yields nothing. Chains are cached per package name
 * behind weak references, the "android" and "miui" chains live in static fields, and the lock
 * wallpaper is kept in static state keyed to the file's modification time.
 */
package miui.theme.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.internal.util.XmlUtils;
import com.miui.home.util.PackageUtils;
import common.util.DimensionParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeResources {
    /**
     * Entries are chained in array order: CONFIGS[0] becomes the bottom level with no parent and
     * the last entry becomes the head that is queried first; with the single entry here each chain
     * is one instance.
     */
    public static final ThemeConfig[] CONFIGS = {
            new ThemeConfig(PackageUtils.getThemeDirectory(), true, false, true, true)};
    
    /**
     * Zero until a wallpaper is first decoded; afterwards it holds the File.lastModified value of
     * the last decode attempt.
     */
    private static long lastWallpaperModified = 0;
    private static Drawable wallpaperDrawable;

    /**
     * Maps a package name to a WeakReference to its chain, so an unused chain can be collected and
     * is rebuilt on the next getInstance; the synchronized wrapper covers single calls, and
     * getInstance locks the map for its check-then-put.
     */
    private static final Map packageCache = Collections.synchronizedMap(new HashMap());
    /**
     * Maps a config path to one ThemeSource, so every chain whose config has that path shares the
     * same source and sees its resets and cache clears.
     */
    private static final Map sourceCache = Collections.synchronizedMap(new HashMap());
    
    /**
     * Declared after CONFIGS and sourceCache because createChain reads both during static
     * initialization; if this came earlier, those fields would still be null here.
     */
    private static final ThemeResources systemResources = createChain(Resources
            .getSystem(), "android");

    private static final ThemeResources miuiResources = createChain(Resources
            .getSystem(), "miui");

    /**
     * Set once in init; path locates files and isEnabled decides whether this level serves files.
     */
    private ThemeConfig config;
    private ThemeSource source;
    private Resources mResources;
    private String mPackageName;

    /**
     * True only for "android" and "miui"; reset uses it to choose resetSystem over a per-package
     * reset.
     */
    private boolean isSystemPackage;

    /**
     * Holds bool entries as 1 or 0 and color and integer entries as unsigned-parsed ints, each
     * keyed by resource id.
     */
    private SparseArray intValues = new SparseArray();
    private SparseArray stringValues = new SparseArray();
    /**
     * Holds DimensionParser.parseDimension results keyed by resource id; values it cannot parse
     * are dropped.
     */
    private SparseArray dimenValues = new SparseArray();

    /**
     * Next level down the chain; it is null at the bottom, which ends every fallback recursion.
     */
    private ThemeResources parent;
    
    // The decoded wallpaper is reused until the file's modification time changes.
    public static Drawable getLockWallpaper(Context context){
        // The file comes from the system chain, so the first enabled level whose directory holds
        // lock_wallpaper supplies it.
        File file = ThemeResources.getSystemInstance().getFile(
                "lock_wallpaper");
        if (file != null && file.exists()) {
            if (lastWallpaperModified == file.lastModified()) {
                return wallpaperDrawable;
            } else {
                // The timestamp is stored before decoding, so a failed decode yields null and is
                // not retried until the file's modification time changes.
                lastWallpaperModified = file.lastModified();
                wallpaperDrawable = null;
                Bitmap bitmap = null;
                // Decoding failures, including OutOfMemoryError, are swallowed and leave
                // wallpaperDrawable null.
                try {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    wallpaperDrawable = new BitmapDrawable(context
                            .getResources(), bitmap);
                } catch (Exception ex) {
                } catch (OutOfMemoryError error) {
                }
                return wallpaperDrawable;
            }
        }
        return null;
    }
    
    /**
     * The parent must already be initialized, because its Resources and package name are copied
     * into this level.
     */
    private ThemeResources(ThemeResources parent, ThemeConfig config) {
        this.parent = parent;
        this.init(this.parent.mResources, this.parent.mPackageName, config);
    }

    private ThemeResources(Resources resources, String packageName,
            ThemeConfig config) {
        this.init(resources, packageName, config);
    }

    /**
     * Each constructor runs init and so loads its own values. With three configs, the instance for
     * CONFIGS[2] is returned; its parent is the one for CONFIGS[1], whose parent is the one for
     * CONFIGS[0].
     */
    private static ThemeResources createChain(Resources resources,
            String packageName) {
        ThemeResources chain = new ThemeResources(resources, packageName,
                CONFIGS[0]);

        for (int index = 1; index < CONFIGS.length; ++index) {
            chain = new ThemeResources(chain, CONFIGS[index]);
        }
        return chain;
    }
    
    /**
     * The first lookup runs without the lock; on a miss or a collected referent it rechecks under
     * the map's lock so that two threads do not both build a chain. A cached instance keeps the
     * Resources it was built with, so the resources argument only matters when a chain is created.
     */
    public static ThemeResources getInstance(Resources resources,
            String packageName) {
        ThemeResources instance = null;
        if (packageCache.containsKey(packageName)) {
            instance = (ThemeResources) ((WeakReference) packageCache
                    .get(packageName)).get();
        }

        if (instance == null) {
            synchronized (packageCache) {
                if (packageCache.containsKey(packageName)) {
                    instance = (ThemeResources) ((WeakReference) packageCache
                            .get(packageName)).get();
                }

                if (instance == null) {
                    instance = createChain(resources, packageName);
                    // Overwrites any entry whose referent was collected.
                    packageCache.put(packageName, new WeakReference(instance));
                }
            }
        }

        return instance;
    }

    public static ThemeResources getSystemInstance() {
        return systemResources;
    }
    
    /**
     * Assignment order matters: reload calls reset, which reads isSystemPackage and source, and
     * then load, which reads mResources and mPackageName, so all of them must be set first.
     */
    private void init(Resources resources, String packageName,
            ThemeConfig config) {
        this.mResources = resources;
        this.mPackageName = packageName;
        this.config = config;
        this.isSystemPackage = "android".equals(this.mPackageName)
                || "miui".equals(this.mPackageName);
        this.source = getSource();
        reload();
    }

    /**
     * Expects a MIUI_Theme_Values root whose child elements use the resource type as the tag name,
     * a name attribute, an optional package attribute and the value as text, e.g. <bool
     * name="x">true</bool>.
     */
    private void loadValues(XmlPullParser parser, String packageName) {
        // Every failure is swallowed, so entries stored before an error remain in the arrays.
        try {
            int type = 0;
            do {
                // Skips to the first START_TAG or END_DOCUMENT; anything else before the
                // root is ignored.
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            // Reaching END_DOCUMENT first means the document has no element, which is reported as
            // an exception that the catch below discards.
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            } else if (!parser.getName().equals("MIUI_Theme_Values")) {
                throw new XmlPullParserException("Unexpected start tag: found "
                        + parser.getName() + ", expected "
                        + "MIUI_Theme_Values");
            } else {
                do {
                    type = parser.next();
                    if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                        String name = parser.getName().trim();
                        if (name == null) {
                            return;
                        }

                        String assetName = null;
                        String assetPackage = null;

                        // Attributes other than name and package are ignored.
                        for (int i = parser.getAttributeCount() - 1; i >= 0; --i) {
                            String attrName = parser.getAttributeName(i)
                                    .trim();
                            if (attrName.equals("name")) {
                                assetName = parser.getAttributeValue(i);
                            } else if (attrName.equals("package")) {
                                assetPackage = parser.getAttributeValue(i);
                            }
                        }

                        // nextText consumes the element's text and moves to its end tag, so the
                        // loop resumes with the next sibling.
                        String assetValue = parser.nextText();

                        // Entries without a name attribute or with empty text are skipped.
                        if (assetName != null && !TextUtils.isEmpty(assetValue)) {
                            int id;
                            // A package attribute redirects the id lookup, e.g. package="android"
                            // lets a theme file for another package set a framework resource.
                            if (assetPackage == null) {
                                // The tag name serves as the resource type; getIdentifier returns
                                // 0 when no such resource exists, and the id > 0 test filters that
                                // out.
                                id = this.mResources.getIdentifier(assetName,
                                        name, packageName);
                            } else {
                                id = this.mResources.getIdentifier(assetName,
                                        name, assetPackage);
                            }

                            if (id > 0) {
                                // Only the exact trimmed text "true" gives 1; "TRUE", "1" or "yes"
                                // all give 0.
                                if (name.equals("bool")) {
                                    this.intValues.put(id,
                                            ((assetValue.trim())
                                                    .equals("true") ? 1 : 0));
                                } else if ((!name.equals("color"))
                                        && (!name.equals("integer"))) {
                                    // Strings are stored untrimmed; tags other than bool, color,
                                    // integer, string and dimen fall through and store nothing.
                                    if (name.equals("string")) {
                                        this.stringValues.put(id, assetValue);
                                    } else if (name.equals("dimen")) {
                                        Integer dimen = DimensionParser
                                                .parseDimension(assetValue);
                                        if (dimen != null) {
                                            this.dimenValues.put(id, dimen);
                                        }
                                    }
                                } else {
                                    // color and integer values are parsed as unsigned, so a hex
                                    // colour such as #FF0000FF keeps all 32 bits in the stored
                                    // int.
                                    this.intValues.put(id,
                                            XmlUtils.convertValueToUnsignedInt(
                                                    assetValue.trim(), 0));
                                }
                            }
                        }
                    }
                } while (type != XmlPullParser.END_DOCUMENT);
                return;
            }
        } catch (Resources.NotFoundException e) {
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
    }

    /**
     * A null stream, meaning the file is absent, loads nothing.
     */
    private void loadFromStream(InputStream stream, String packageName) {
        if (stream != null) {
            InputStream reader = stream;
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance()
                        .newPullParser();
                // reader is reassigned so that finally closes the buffered wrapper, which also
                // closes the wrapped stream; if parser creation fails, the original stream is
                // closed instead.
                reader = new BufferedInputStream(stream,
                        8192);
                // A null encoding leaves the parser to detect it from the document.
                parser.setInput(reader, null);
                loadValues(parser, packageName);
            } catch (XmlPullParserException e) {
                // Malformed theme values are skipped.
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The check is repeated under the sourceCache lock, so one ThemeSource exists per path even
     * when chains are built concurrently.
     */
    private ThemeSource getSource() {
        if (!this.sourceCache.containsKey(this.config.path)) {
            synchronized (this.sourceCache) {
                if (!this.sourceCache.containsKey(this.config.path)) {
                    this.sourceCache.put(this.config.path, new ThemeSource(
                            this.config.path));
                }
            }
        }

        return (ThemeSource) this.sourceCache.get(this.config.path);
    }

    /**
     * For "android", either framework or shared values count; for "miui", either MIUI or shared
     * values count; any other package needs values of its own.
     */
    private boolean hasThemeValues() {
        boolean ret = false;

        if ("android".equals(this.mPackageName)) {
            if ((this.source.hasFrameworkValues()) || (this.source.hasSharedValues())) {
                ret = true;
            }

        } else if ("miui".equals(this.mPackageName)) {
            if ((this.source.hasMiuiValues()) || (this.source.hasSharedValues())) {
                ret = true;
            }
        } else {
            ret = this.source.hasPackageValues(this.mPackageName);
        }

        return ret;
    }

    /**
     * Without Resources no ids can be resolved, and without theme values there is nothing to read,
     * so the current arrays are left as they are.
     */
    private void load() {
        if (this.mResources == null || !this.hasThemeValues()) {
            return;
        }

        // Fresh arrays for each load keep ids from a previous theme from surviving a reload.
        this.intValues = new SparseArray();
        this.stringValues = new SparseArray();
        this.dimenValues = new SparseArray();

        if ("android".equals(this.mPackageName)) {
            loadFromStream(source.openFrameworkFile(ThemeSource.VALUES_FILE, null, null), "android");
            // Both files merge into the same arrays and the shared file is read second, so for an
            // id present in both, the shared value wins.
            loadFromStream(source.openSharedFile(ThemeSource.VALUES_FILE, null), "android");
        } else if ("miui".equals(this.mPackageName)) {
            loadFromStream(source.openMiuiFile(ThemeSource.VALUES_FILE, null, null), "miui");
        } else {
            loadFromStream(source.openPackageFile(ThemeSource.VALUES_FILE, this.mPackageName, null),
                    this.mPackageName);
        }
    }

    /**
     * System packages call resetSystem on the shared source; other packages reset it for their own
     * package name.
     */
    private void reset() {
        if (this.isSystemPackage) {
            source.resetSystem();
        } else {
            source.reset(this.mPackageName);
        }
    }

    /**
     * Type 1 reads framework files and type 2 reads MIUI files for the given packageName; any
     * other type reads this instance's package files and ignores packageName. A disabled level or
     * a miss defers to the parent regardless of the source's fallback setting. The caller must
     * close the returned stream.
     */
    public InputStream openResource(int type, String fileName, String packageName) {
        InputStream stream = null;
        if (this.config.isEnabled) {
            if (1 == type) {
                stream = source.openFrameworkFile(fileName, packageName, null);
            } else if (2 == type) {
                stream = source.openMiuiFile(fileName, packageName, null);
            } else {
                stream = source.openPackageFile(fileName, this.mPackageName, null);
            }
        }

        if (stream == null && this.parent != null) {
            stream = this.parent.openResource(type, fileName, packageName);
        }

        return stream;
    }

    /**
     * A level returns its File only when the file exists or when it is the bottom level, so the
     * bottom level may return a non-existent File and callers must check exists(); a disabled
     * bottom level returns null.
     */
    public File getFile(String fileName) {
        File file = null;
        if (this.config.isEnabled) {
            file = new File(this.config.path + "/" + fileName);
        }
        if ((file == null || !file.exists()) && this.parent != null) {
            file = this.parent.getFile(fileName);
        }

        return file;
    }

    /**
     * Unlike openResource, the search stops at this level when the source has fallback disabled.
     */
    public boolean hasResource(String fileName) {
        boolean found = this.source.containsFile(fileName);
        if (!found && !this.source.isFallbackDisabled() && this.parent != null) {
            found = this.parent.hasResource(fileName);
        }

        return found;
    }

    /**
     * try-with-resources closes the image stream; a null stream or an undecodable file leaves
     * bitmap null, which leads to the parent when fallback is allowed. resources is only passed on
     * to the parent.
     */
    public Bitmap loadBitmap(Resources resources, String path) {
        Bitmap bitmap = null;
        try (InputStream stream = this.source.openImageFile(path, null)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
        }
        if (bitmap == null && !this.source.isFallbackDisabled() && this.parent != null) {
            bitmap = this.parent.loadBitmap(resources, path);
        }

        return bitmap;
    }

    /**
     * Walks the whole chain; because sources are shared by path, this also clears caches that
     * other chains using the same paths rely on.
     */
    public void clearCaches() {
        this.source.clearCache();
        if (this.parent != null) {
            this.parent.clearCaches();
        }

    }

    /**
     * reset runs first, so the source is reset for this package before load checks for its values
     * file and reads it again.
     */
    public void reload() {
        reset();
        load();
    }

}
