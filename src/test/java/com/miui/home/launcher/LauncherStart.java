/*
 * Starts the launcher with three installed apps, prints one line per home item on each workspace
 * screen and then in the hot seats, and saves a PNG of the whole window. It is a test-runner entry
 * point with no assertions, meant to be looked at. The apps must be installed before start(),
 * because start() waits for loading to finish and the loader reads the package manager then.
 */
package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.miui.mihome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: runs the launcher in the host, prints each screen's and the hot seats' items, saves a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        LauncherTestSupport.installApp("com.example.browser", "Browser");
        LauncherTestSupport.installApp("com.example.camera", "Camera");
        LauncherTestSupport.installApp("com.example.notes", "Notes");
        // get() returns the activity only after start() has idled the UI thread and the model's
        // worker until loading is done, so the screens printed below are already bound.
        Launcher launcher = LauncherTestSupport.start().get();
        Workspace workspace = launcher.getWorkspace();
        for (int i = 0; i < workspace.getScreenCount(); i++) {
            System.out.println("screen " + i);
            print(workspace.getCellLayoutAt(i));
        }
        System.out.println("hot seats");
        print((ViewGroup) launcher.findViewById(R.id.hot_seats));
        View root = launcher.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; at w360dp-h640dp and xhdpi (density
        // 2) that is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/launcher.png");
        // FileOutputStream does not create directories, so the target folder has to exist first;
        // mkdirs returns false when it already exists, which is harmless here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    /**
     * Only direct children are looked at, and only those whose tag is an ItemInfo, so views inside
     * a folder or with any other tag print nothing. An item with no title prints its own
     * toString() instead.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Object tag = group.getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) tag;
                String title = item.title != null ? item.title.toString() : item.toString();
                System.out.println("  type=" + item.itemType + " " + title + " cell=" + item.cellX + "," + item.cellY
                        + " span=" + item.spanX + "x" + item.spanY);
            }
        }
    }
}
