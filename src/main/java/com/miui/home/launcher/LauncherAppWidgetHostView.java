package com.miui.home.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The view of an app widget on a screen. The widget's own views take the touches, so a long press
 * is detected here (through LongClickHost) and handed to the long-click listener, the launcher by
 * default, which starts dragging the widget. Being long-clickable, the cell layout leaves the
 * detection to it.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView implements ItemProvider {
    private final Launcher launcher;
    private final LongClickHost longClickHost;
    private final int touchSlop;
    /** A new object per press, so a long-press check of an earlier press does not fire. */
    private Object pressToken = new Object();
    private float downX;
    private float downY;

    public LauncherAppWidgetHostView(Context context, Launcher launcher) {
        super(context);
        this.launcher = launcher;
        this.longClickHost = new LongClickHost(this, this);
        this.longClickHost.mOnLongClickListener = launcher;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
        if (longClickHost.hasPerformedLongPress) {
            longClickHost.hasPerformedLongPress = false;
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressToken = new Object();
            downX = ev.getX();
            downY = ev.getY();
            longClickHost.postCheckForLongPress();
        } else {
            trackPress(ev);
        }
        return false;
    }

    /**
     * Touches no widget view took: only the long press is looked for.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPress(ev);
        return true;
    }

    private void trackPress(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop) {
                    longClickHost.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longClickHost.cancelLongPress();
                break;
            default:
                break;
        }
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longClickHost.cancelLongPress();
    }
}
