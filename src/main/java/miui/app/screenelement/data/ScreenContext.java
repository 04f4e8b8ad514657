/*
 * Bundles the per-screen Android context, variable store and scale factor that elements read when
 * they evaluate and size themselves.
 */
package miui.app.screenelement.data;

import android.content.Context;

/**
 * What every element of one screen shares: the Android context, the variables and the scale from
 * the manifest's design density to the device's.
 */
public class ScreenContext {
    public final Context mContext;
    public final Variables variables = new Variables();
    public float scale = 1.0f;

    public ScreenContext(Context context) {
        this.mContext = context;
    }
}
