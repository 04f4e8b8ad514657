/*
 * AppWidgetHost whose onCreateView returns a LauncherAppWidgetHostView tied to the launcher given
 * at construction.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class LauncherAppWidgetHost extends AppWidgetHost {
    private Launcher launcher;

    public LauncherAppWidgetHost(Context context, Launcher launcher, int hostId) {
        super(context, hostId);
        this.launcher = launcher;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // The widget id and provider info go unused here; the framework's createView binds them to
        // the returned view afterwards.
        return new LauncherAppWidgetHostView(context, this.launcher);
    }
}
