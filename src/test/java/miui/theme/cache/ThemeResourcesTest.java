/*
 * Writes a theme tree under PackageUtils.getThemeDirectory(): a values file and an icon for the
 * package, plus a lock_wallpaper image. It then checks what ThemeResources reads from that tree.
 * Parsed values are inspected through reflection on ThemeResources' private SparseArray fields, so
 * renaming those fields breaks the test only at run time. The xhdpi qualifier fixes the density
 * that the dimen conversion uses.
 */
package miui.theme.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.miui.home.util.PackageUtils;
import com.miui.mihome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A theme folder written here is read through ThemeResources. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ThemeResourcesTest {
    private static final String PKG = "com.miui.mihome";

    /**
     * Writes a 4x4 PNG of one solid ARGB colour, creating any missing parent folders first.
     */
    private static void writePng(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static SparseArray values(ThemeResources res, String name) throws Exception {
        Field field = ThemeResources.class.getDeclaredField(name);
        field.setAccessible(true);
        return (SparseArray) field.get(res);
    }

    @Test
    public void readsThemeFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File theme = new File(PackageUtils.getThemeDirectory());
        File values = new File(theme, PKG + "/theme_values.xml");
        values.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(values)) {
            out.write(("<MIUI_Theme_Values>"
                    + "<string name=\"app_name\">Themed</string>"
                    + "<dimen name=\"status_bar_height\">12dp</dimen>"
                    + "<bool name=\"no_such_name\">true</bool>"
                    + "</MIUI_Theme_Values>").getBytes(StandardCharsets.UTF_8));
        }
        writePng(new File(theme, PKG + "/icon.png"), 0xFF00FF00);
        File wallpaper = new File(theme, "lock_wallpaper");
        writePng(wallpaper, 0xFF0000FF);

        ThemeResources res = ThemeResources.getInstance(context.getResources(), PKG);
        // Values for names the package knows are stored; unknown names are dropped.
        assertEquals("Themed", values(res, "stringValues").get(R.string.app_name));
        // At xhdpi (density 2), 12dp is stored as 24 pixels. It must be stored as an Integer,
        // since a boxed Float 24.0 would not equal 24.
        assertEquals(24, values(res, "dimenValues").get(R.dimen.status_bar_height));
        assertEquals(0, values(res, "intValues").size());

        try (InputStream in = res.openResource(3, "icon.png", null)) {
            assertNotNull(in);
        }
        // A file absent from the package folder gives null rather than an exception.
        assertNull(res.openResource(3, "missing.png", null));
        assertTrue(res.hasResource(PKG + "/icon.png"));
        assertFalse(res.hasResource(PKG + "/missing.png"));
        assertEquals(0xFF00FF00, res.loadBitmap(context.getResources(), PKG + "/icon.png").getPixel(1, 1));
        // Each load gives its file back.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            res.loadBitmap(context.getResources(), PKG + "/icon.png");
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);

        // The lock wallpaper is decoded once and kept until its file changes.
        Drawable first = ThemeResources.getLockWallpaper(context);
        assertNotNull(first);
        assertSame(first, ThemeResources.getLockWallpaper(context));
        writePng(wallpaper, 0xFFFF0000);
        // On file systems with coarse timestamps, rewriting alone can keep the same modification
        // time, so the time is pushed 5000 ms ahead to make the change visible.
        wallpaper.setLastModified(wallpaper.lastModified() + 5000);
        assertNotSame(first, ThemeResources.getLockWallpaper(context));
    }
}
