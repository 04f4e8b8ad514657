/*
 * Feeds every touch seen in onInterceptTouchEvent or onTouchEvent to one LongClickHost, which
 * posts the long-press check on each down and follows the press after that. Once the host reports
 * a performed long press, the next event is intercepted. pressToken is replaced on every down and
 * handed out through provide().
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The view of an app widget on a screen. The widget's own views take the touches, so a long press
 * is detected here (through LongClickHost) and handed to the long-click listener, the launcher by
 * default, which starts dragging the widget. Being long-clickable, the cell layout leaves the
 * detection to it.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView implements ItemProvider {
    private final Launcher launcher;
    private final LongClickHost longClickHost;
    /** A new object per press, so a long-press check of an earlier press does not fire. */
    private Object pressToken = new Object();

    public LauncherAppWidgetHostView(Context context, Launcher launcher) {
        super(context);
        this.launcher = launcher;
        this.longClickHost = new LongClickHost(this, this);
        // The launcher listens until another listener is set, and setting null makes it listen
        // again.
        this.longClickHost.mOnLongClickListener = launcher;
        setLongClickable(true);
    }

    public Object provide() {
        return pressToken;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        longClickHost.mOnLongClickListener = l != null ? l : launcher;
    }

    /**
     * Once the long press has fired, the rest of the gesture is taken from the widget's views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is reset so that only one event is intercepted per long press. Intercepting
        // sends ACTION_CANCEL to the widget's views and routes the rest of the gesture to
        // onTouchEvent.
        if (longClickHost.hasPerformedLongPress) {
            longClickHost.hasPerformedLongPress = false;
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressToken = new Object();
            longClickHost.postCheckForLongPress(ev);
        } else {
            longClickHost.trackPress(ev);
        }
        return false;
    }

    /**
     * Touches no widget view took: only the long press is looked for.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        longClickHost.trackPress(ev);
        // Returning true keeps the following events of the gesture coming to this view.
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // The host's pending check is cancelled too, so a cancelled press can't fire later.
        longClickHost.cancelLongPress();
    }
}
