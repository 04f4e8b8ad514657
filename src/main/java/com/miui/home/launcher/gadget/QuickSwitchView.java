/*
 * Builds rows of toggle views from the saved toggle id list. It keeps their icons current through
 * a QuickSwitchController, which it listens to and forwards clicks and long clicks to. The public
 * constructor gives a compact instance showing the first four toggles. showOverlay adds a
 * full-screen window holding a second, detail-mode instance on the same controller, and a posted
 * ShowOverlayTask then hides the compact one. The id list is read and the layout built only in the
 * constructor, so a changed list needs a new view.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mihome.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Toggle panel with two modes. Compact mode has one row of four toggles plus an expand button.
 * Detail mode is built for the overlay and adds up to two more rows, titles and long-click
 * actions.
 */
public class QuickSwitchView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, QuickSwitchListener, GadgetView {
    /**
     * Shared by the compact view and its detail view, so both see the same overlay.
     */
    SoftReference overlayRef;
    /**
     * Toggle ids in display order, held as boxed Integers and unboxed when items are built.
     */
    ArrayList shortcutIds;
    QuickSwitchController controller;
    boolean detailMode;
    /**
     * Holds only views built from a real toggle id, in display order; refreshIcons walks this
     * list.
     */
    List itemViews = new ArrayList();
    /**
     * Row 0 exists in both modes. Rows 1 and 2 are built only in detail mode and stay null
     * otherwise.
     */
    LinearLayout[] rows = new LinearLayout[3];
    /**
     * Set by showOverlay and cleared when this view becomes visible again.
     */
    boolean overlayPending;

    /**
     * Gives the compact view, with a controller of its own; detail views come only from
     * showOverlay.
     */
    public QuickSwitchView(Context context) {
        this(context, false, new QuickSwitchController(context));
    }

    /**
     * The detail instance shares the controller with the compact one, so a toggle flipped in
     * either view refreshes both. shortcutIds needs at least four entries or buildLayout throws.
     */
    private QuickSwitchView(Context context, boolean isDetail, QuickSwitchController controller) {
        super(context);
        this.detailMode = isDetail;
        this.controller = controller;
        this.shortcutIds = QuickSwitchController.loadToggleList(context);
        // Every view built on this controller is told of icon changes through onIconChanged.
        this.controller.addListener(this);
        setOrientation(VERTICAL);
        // Runs after detailMode and shortcutIds are set, because the layout reads both.
        buildLayout();
    }

    /**
     * Detail items are FrameLayouts whose first child is a TextView that shows the icon above its
     * title. Compact items are ImageViews. Any other view type fails the cast.
     */
    private void setIconDrawable(View itemView, Drawable d) {
        if (itemView instanceof FrameLayout) {
            TextView tv = (TextView) ((FrameLayout) itemView).getChildAt(0);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            return;
        }
        ((ImageView) itemView).setImageDrawable(d);
    }

    /**
     * A negative toggleId gives a view with no tag, no title and no click listeners. Width 0 with
     * weight 1 gives each item a quarter of a row whose weightSum is 4.
     */
    private View createItemView(int toggleId) {
        View view;
        if (this.detailMode) {
            FrameLayout fl = new FrameLayout(this.mContext);
            view = fl;
            TextView tv = new TextView(this.mContext);
            fl.addView(tv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            tv.setGravity(Gravity.CENTER);
            if (toggleId >= 0) {
                tv.setText(QuickSwitchController.getToggleTitleId(toggleId));
            }
            tv.setTextColor(Color.rgb(166, 166, 166));
        } else {
            ImageView iv = new ImageView(this.mContext);
            view = iv;
            iv.setScaleType(ImageView.ScaleType.CENTER);
        }
        if (toggleId >= 0) {
            view.setTag(Integer.valueOf(toggleId));
            view.setOnClickListener(this);
            if (this.detailMode) {
                view.setOnLongClickListener(this);
            }
        }
        // Every item, the expand button included, gets the same background.
        view.setBackgroundResource(R.drawable.quick_switch_icon_bg);
        // LayoutParams here is LinearLayout's, which matches the rows the items go into.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        return view;
    }

    private void buildLayout() {
        LinearLayout firstRow = createRow();
        this.rows[0] = firstRow;
        // Row 0 is built in both modes; only its background differs.
        firstRow.setBackgroundResource(this.detailMode ?
                R.drawable.quick_switch_detail_first_row_bg : R.drawable.quick_switch_bg);
        addView(firstRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The first four ids fill row 0 in both modes.
        for (int i = 0; i < 4; i++) {
            View view = createItemView(((Integer) this.shortcutIds.get(i)).intValue());
            firstRow.addView(view);
            this.itemViews.add(view);
        }
        // One long line separates the four toggles from the expand button.
        ImageView dottedLine = new ImageView(this.mContext);
        dottedLine.setImageResource(R.drawable.quick_switch_long_line);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        firstRow.addView(dottedLine, params);
        // Created with -1, so it carries no tag and stays out of itemViews. Wrap width and weight
        // 0 keep it from taking a quarter slot.
        View expandButton = createItemView(-1);
        // Compact mode uses status_bar_toggle_divider as the expand icon, and detail mode uses the
        // collapse icon.
        setIconDrawable(expandButton, this.mContext.getResources().
                getDrawable(this.detailMode ? R.drawable.quick_switch_collapse
                        : R.drawable.status_bar_toggle_divider));
        ((LayoutParams) expandButton.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
        ((LayoutParams) expandButton.getLayoutParams()).weight = 0.0f;
        firstRow.addView(expandButton);
        // Wired here because the -1 id left the button without a click listener.
        expandButton.setOnClickListener(new ExpandClickListener(this));
        if (this.detailMode) {
            LinearLayout moreRows = new LinearLayout(this.mContext);
            moreRows.setBackgroundResource(R.drawable.quick_switch_detail_content_row_bg);
            moreRows.setOrientation(VERTICAL);
            addView(moreRows, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Only rows 1 and 2 are built, so detail mode shows at most twelve toggles. An id at
            // index twelve or later would index past rows.
            for (int i = 1; i < this.rows.length; i++) {
                this.rows[i] = createRow();
                // Height 0 with weight 1 shares the height of moreRows equally between rows 1 and
                // 2.
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
                moreRows.addView(this.rows[i], lp);
            }
            // round the item count up to a whole number of rows of four
            int size = (this.shortcutIds.size() / 4) * 4;
            // For example, ten ids give 8 here, which is less than 10, so size becomes 12 and
            // slots 10 and 11 stay empty.
            if (size < this.shortcutIds.size()) {
                size += 4;
            }
            // Starts at index 4 because ids 0 to 3 already sit in row 0. For i = 6 the slot is row
            // 1, column 2.
            int i = 4;
            while (i < size) {
                int row = i / 4;
                int column = i % 4;
                // With six ids, slots 6 and 7 get no item. weightSum 4 keeps the two real items at
                // their quarter share and leaves the rest of row 1 blank.
                if (i < this.shortcutIds.size()) {
                    View itemView = createItemView(((Integer) this.shortcutIds.get(i)).intValue());
                    this.rows[row].addView(itemView);
                    this.itemViews.add(itemView);
                }
                // Lines go after columns 0 to 2 only. They are added even for empty slots, so
                // every row keeps the same spacing.
                if (column < 3) {
                    ImageView dottedLine2 = new ImageView(this.mContext);
                    dottedLine2.setImageResource(R.drawable.quick_switch_short_line);
                    LayoutParams dottedLineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    dottedLineParams.gravity = Gravity.CENTER;
                    this.rows[row].addView(dottedLine2, dottedLineParams);
                }
                i++;
            }
            // Added last, so the hint sits below rows 1 and 2.
            TextView hintView = new TextView(this.mContext);
            hintView.setGravity(Gravity.CENTER);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            hintView.setTextColor(Color.rgb(71, 71, 71));
            hintView.setShadowLayer(1.0f, 0.0f, 1.0f, Color.rgb(224, 224, 224));
            hintView.setBackgroundResource(R.drawable.quick_switch_detail_bottom_bg);
            hintView.setText(R.string.longclick_goto_detail);
            addView(hintView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Runs after all items exist. refreshIcons unboxes every tag, so itemViews must hold only
        // views built from a non-negative id.
        refreshIcons();
    }

    /**
     * overlayPending blocks a second addView until this view becomes visible again. The overlay is
     * held softly and rebuilt with a new detail view if it was collected. The detail view shares
     * the same reference.
     */
    final void showOverlay() {
        if (!this.overlayPending) {
            this.overlayPending = true;
            QuickSwitchOverlay overlay = this.overlayRef == null ? null : (QuickSwitchOverlay) this.overlayRef.get();
            if (overlay == null) {
                // The overlay is given this compact view, not the detail view it will hold.
                overlay = new QuickSwitchOverlay(this.mContext, this);
                this.overlayRef = new SoftReference(overlay);
                QuickSwitchView quickSwitch = new QuickSwitchView(this.mContext, true, this.controller);
                quickSwitch.overlayRef = this.overlayRef;
                overlay.addView(quickSwitch, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // An application window laid out over the whole screen, with per-pixel alpha.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.RGBA_8888);
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                overlay.setLayoutParams(lp);
            }
            int[] loc = new int[2];
            // Example: a row at screen point (0, 300) that is 120 tall, with padding 10 at top and
            // bottom, gives Rect(0, 310, width, 410).
            this.rows[0].getLocationOnScreen(loc);
            // Screen rectangle of the first row, inset by its padding; the overlay starts its open
            // animation from here.
            overlay.setBounds(new Rect(loc[0], loc[1] + this.rows[0].getPaddingTop(),
                    loc[0] + this.rows[0].getWidth(),
                    loc[1] + this.rows[0].getHeight() - this.rows[0].getPaddingBottom()));
            ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).addView(overlay, overlay.getLayoutParams());
            // Posted so it runs after the overlay has been handed to the window manager.
            post(new ShowOverlayTask(this));
        }
    }

    /**
     * weightSum 4 sizes every weight-1 item as a quarter of the row.
     */
    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(this.mContext);
        row.setWeightSum(4.0f);
        return row;
    }

    private void refreshIcons() {
        for (int i = 0; i < this.itemViews.size(); i++) {
            View view = (View) this.itemViews.get(i);
            // Each drawable comes from the controller, for the toggle id held in the view's tag.
            setIconDrawable(view, QuickSwitchController.getToggleDrawable(this.mContext, ((Integer) view.getTag()).intValue()));
        }
    }

    @Override
    public void onIconChanged(int toggleId) {
        // Any icon change redraws all items, not only the one for toggleId.
        refreshIcons();
    }

    @Override
    public void onClick(View v) {
        Integer i = (Integer) v.getTag();
        // Views without a tag are ignored.
        if (i != null) {
            // Goes to the shared controller, whose listeners include both views once the overlay
            // exists.
            this.controller.toggleAndRefresh(i.intValue());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks are registered only in detail mode.
        Integer i = (Integer) v.getTag();
        // Returns the controller's answer, or false for a view with no tag, so that long click is
        // not consumed.
        return i != null ? this.controller.launchToggleAction(i.intValue()) : false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Becoming visible again re-arms showOverlay. QuickSwitchOverlay.exit sets this visibility
        // when the overlay closes.
        if (visibility == VISIBLE) {
            this.overlayPending = false;
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onDestroy() {
        // Ends the controller this view holds, which any detail view built by showOverlay shares.
        this.controller.onDestroy();
    }
}
