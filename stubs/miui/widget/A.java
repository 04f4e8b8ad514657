/*
 * Stand-in for miui.widget.A, the framework's guide tip popup (not served by any registry): a
 * popup window holding a line of text, shown beside an anchor view. aO sets the text, az the side
 * it shows on (0 below the anchor, 1 above it), a shows it, dismiss hides it.
 */
package miui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class A {
    private final PopupWindow popup;
    private final TextView text;
    private int side = 0;

    public A(Context context) {
        text = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xE0303030);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
    }

    public void aO(String message) {
        text.setText(message);
    }

    public void az(int side) {
        this.side = side;
    }

    /** Shows the tip next to the anchor, moved by x and y; animate picks the popup animation. */
    public void a(View anchor, int x, int y, boolean animate) {
        if (anchor.getWindowToken() == null) {
            return;
        }
        popup.setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        text.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int top = side == 1 ? location[1] - text.getMeasuredHeight() : location[1] + anchor.getHeight();
        popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, location[0] + x, top + y);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
