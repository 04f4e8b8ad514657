/*
 * Hosts a clock as an AdvancedView built from a ScreenElementRoot that is loaded from manifest
 * bytes. prepare reads all three raw manifests into a process-wide cache keyed by gadget id.
 * onCreate takes the bytes for this gadget's id, loads them and adds a view that fills this frame.
 * The later lifecycle calls pass through to that view, and they do nothing when it was never
 * built.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.miui.mihome.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import miui.app.screenelement.AdvancedView;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.ScreenElementRoot;
import miui.app.screenelement.data.ScreenContext;

/**
 * The clock gadgets (ids 4, 5 and 6: 2x1, 2x2 and 4x2): an AdvancedView drawing the clock manifest
 * of the gadget's size, shipped in res/raw. The gadget's pause and resume pause and resume its
 * render thread; destroying or removing it ends the thread.
 */
public class ClockGadgetView extends FrameLayout implements GadgetView {
    private static final String LOG_TAG = "ClockGadgetView";
    private static SparseArray<byte[]> sManifests;

    private AdvancedView mView;

    public ClockGadgetView(Context context, int requestCode) {
        super(context);
    }

    /**
     * Reads the three manifests once for the process.
     */
    public static synchronized void prepare(Context context) {
        // Once set, the cache is never rebuilt, so a manifest whose read failed stays missing for
        // the life of the process.
        if (sManifests != null) {
            return;
        }
        SparseArray<byte[]> manifests = new SparseArray<byte[]>();
        Resources resources = context.getResources();
        int[] ids = {4, 5, 6};
        int[] raws = {R.raw.clock_12, R.raw.clock_22, R.raw.clock_24};
        for (int i = 0; i < ids.length; i++) {
            try (InputStream in = resources.openRawResource(raws[i])) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies the stream in 4096-byte chunks until read returns no more bytes.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                manifests.put(ids[i], out.toByteArray());
            } catch (IOException e) {
                Log.e(LOG_TAG, "cannot read clock manifest " + ids[i], e);
            }
        }
        // Published only after the loop and under the class lock, so no caller sees a half-filled
        // cache.
        sManifests = manifests;
    }

    /**
     * The gadget id comes from the tag, which the launcher sets before onCreate.
     */
    @Override
    public void onCreate() {
        // A second onCreate keeps the view already built instead of stacking another one on top.
        if (this.mView != null) {
            return;
        }
        prepare(getContext());
        // Precondition: the tag is a GadgetItem, and any other tag throws ClassCastException. An
        // id outside 4 to 6 finds no manifest and leaves the frame empty.
        byte[] manifest = sManifests.get(((GadgetItem) getTag()).getGadgetId());
        if (manifest == null) {
            return;
        }
        ScreenElementRoot root = new ScreenElementRoot(new ScreenContext(getContext()));
        try {
            // Each load reads from its own stream over the cached bytes, so one cached array
            // serves every clock instance.
            root.load(new ByteArrayInputStream(manifest));
        } catch (ScreenElementLoadException e) {
            Log.e(LOG_TAG, "cannot load clock manifest", e);
            return;
        }
        this.mView = new AdvancedView(getContext(), root);
        addView(this.mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        if (this.mView != null) {
            this.mView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (this.mView != null) {
            this.mView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (this.mView != null) {
            this.mView.finish();
        }
    }

    @Override
    public void onRemoved() {
        onDestroy();
    }
}
