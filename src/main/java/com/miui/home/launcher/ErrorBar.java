/*
 * Shows a message in a centred, padded text view and hides it again after a delay read from
 * resources, and each call to show restarts that delay.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.mihome.R;

/**
 * A bar across the top that shows an error message for error_notification_duration ms.
 */
public class ErrorBar extends TextView {
    /**
     * Kept as a single instance so that removeCallbacks can find and cancel a pending hide.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public ErrorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.error_bar_background);
        setTextColor(getResources().getColor(R.color.error_bar_text));
        int padding = getResources().getDimensionPixelSize(R.dimen.error_bar_padding);
        setPadding(padding, padding, padding, padding);
    }

    public void show(int resId) {
        setText(resId);
        setVisibility(View.VISIBLE);
        // Without this, a hide queued by an earlier show would cut the new message short; with a 3
        // s duration, two shows 1 s apart hide the bar at 4 s rather than 3 s.
        removeCallbacks(hideTask);
        postDelayed(hideTask, getResources().getInteger(R.integer.error_notification_duration));
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // The bar's parent must give it margin layout params, and the params are set back so the
        // new margins take effect.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        setLayoutParams(lp);
    }
}
