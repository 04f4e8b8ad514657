/*
 * Sends every key and touch to the drag controller before normal view handling, and draws one
 * extra view above its children for drop animations. animateView, fadeOutView and animateDrop each
 * end any running animation through onStop, then set the shared dropView fields; dispatchDraw
 * reads those fields every frame, and the updater and end listeners are handed this layer.
 * setScroll, onResume and onWallpaperChanged pass wallpaperOffset to the WallpaperManager, which
 * happens only once the view has a window token.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.miui.mihome.R;

/**
 * The launcher's root view. Touches and keys go to the drag controller first; a dropped view is
 * drawn here while it animates to its place (dropView at dropViewPos, dropViewScale,
 * dropViewAlpha); the workspace's scroll moves the wallpaper.
 */
public class DragLayer extends FrameLayout {
    /**
     * Must be set before any event arrives, since the three dispatch methods call it without a
     * null check.
     */
    private DragController dragController;
    private final WallpaperManager wallpaperManager;
    /**
     * The animator currently moving or fading dropView, or null when none is running.
     */
    private ValueAnimator dropAnimator;
    /** Where the wallpaper sits: the screens start unscrolled, on the first screen. */
    private float wallpaperOffset = 0.0f;

    /**
     * Shared with the update listeners: dispatchDraw draws dropView at dropViewPos, scaled about
     * its own centre by dropViewScale, at dropViewAlpha opacity; null means nothing extra is
     * drawn.
     */
    View dropView;
    final int[] dropViewPos = new int[2];
    float dropViewScale = 1.0f;
    float dropViewAlpha = 1.0f;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        wallpaperManager = WallpaperManager.getInstance(context);
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    /** Nothing here needs the launcher. */
    public void setLauncher(Launcher launcher) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees the key first, and normal focus dispatch runs only when it does not
        // consume the key.
        return dragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is decided entirely by the drag controller, so children see only the
        // touches it lets through; once it intercepts, onTouchEvent sends it the rest of the
        // gesture.
        return dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.onTouchEvent(ev);
    }

    /**
     * Told by the workspace as it scrolls or changes state; wallpaperOffset (0 first screen, 1
     * last) moves the wallpaper across, scale and rotation follow the screens onto the
     * background behind them, gadgetAlpha is the opacity of the screens' content.
     */
    public void setScroll(float scale, float rotation, float gadgetAlpha, float wallpaperOffset) {
        // Both views are looked up by id on every call, and either may be missing, in which case
        // its part is skipped.
        View background = findViewById(R.id.drag_layer_background);
        if (background != null) {
            background.setScaleX(scale);
            background.setScaleY(scale);
            background.setRotationY(rotation);
        }
        View workspace = findViewById(R.id.workspace);
        if (workspace != null) {
            workspace.setAlpha(gadgetAlpha);
        }
        // Stored even when there is no window yet, so onResume or onWallpaperChanged can apply it
        // later.
        this.wallpaperOffset = wallpaperOffset;
        updateWallpaperOffset();
    }

    private void updateWallpaperOffset() {
        // The window token is null until the view is attached, and the wallpaper offsets need it,
        // so nothing is sent before then; the vertical offset is always 0.
        IBinder token = getWindowToken();
        if (token != null) {
            wallpaperManager.setWallpaperOffsetSteps(0.0f, 0.0f);
            wallpaperManager.setWallpaperOffsets(token, wallpaperOffset, 0.0f);
        }
    }

    /** A new wallpaper takes the current offset, and the background is drawn again over it. */
    void onWallpaperChanged() {
        updateWallpaperOffset();
        Background background = (Background) findViewById(R.id.drag_layer_background);
        if (background != null) {
            background.redraw();
        }
    }

    /** Editing shows the shrunken screens themselves, so the screen thumbnails go. */
    public void hideWorkspace() {
        WorkspaceThumbnailView preview = (WorkspaceThumbnailView) findViewById(R.id.workspace_preview);
        if (preview != null && preview.isShowing()) {
            preview.show(false);
        }
    }

    public void onResume() {
        updateWallpaperOffset();
    }

    /** A drop animation still running is ended, so its view does not stay drawn here. */
    public void onStop() {
        // Cancelling a ValueAnimator still fires its onAnimationEnd listeners, so a pending onEnd
        // passed to animateView runs here as well.
        if (dropAnimator != null) {
            dropAnimator.cancel();
            dropAnimator = null;
        }
        // Cleared so dispatchDraw stops drawing the previous view.
        dropView = null;
    }

    /**
     * Draws view moving from the from rectangle to the to rectangle (in this layer's
     * coordinates), scaling to finalScale and fading from initAlpha to finalAlpha; onEnd (may be
     * null) runs when it arrives.
     */
    public void animateView(View view, Rect from, Rect to, float initAlpha, float finalAlpha,
            float finalScale, int duration, Interpolator motionInterpolator,
            Interpolator alphaInterpolator, final Runnable onEnd) {
        // The earlier animator is stopped first so it no longer updates the shared fields that are
        // reset below, and only one view is ever animated.
        onStop();
        dropView = view;
        dropViewPos[0] = from.left;
        dropViewPos[1] = from.top;
        // The scale always starts at 1, whatever finalScale is; the move updater carries it toward
        // finalScale.
        dropViewScale = 1.0f;
        dropViewAlpha = initAlpha;
        dropAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        dropAnimator.setDuration(duration);
        // A null interpolator makes the fraction run linearly from 0 to 1; the updater applies the
        // motion and alpha interpolators itself, and motion defaults to a decelerate curve.
        dropAnimator.setInterpolator(null);
        dropAnimator.addUpdateListener(new DragLayerMoveUpdater(this, view, alphaInterpolator,
                motionInterpolator != null ? motionInterpolator : new DecelerateInterpolator(),
                from, to, finalScale, finalAlpha, initAlpha));
        dropAnimator.addListener(new DragLayerEndListener(this));
        if (onEnd != null) {
            dropAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    onEnd.run();
                }
            });
        }
        dropAnimator.start();
    }

    /** Fades the view out where it is, drawn at dropViewPos. */
    public void fadeOutView(View view, int x, int y, int duration) {
        // Same reset as animateView, but only the alpha updater runs, so position and scale stay
        // fixed at (x, y) and 1.
        onStop();
        dropView = view;
        dropViewPos[0] = x;
        dropViewPos[1] = y;
        dropViewScale = 1.0f;
        dropViewAlpha = 1.0f;
        dropAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        dropAnimator.setDuration(duration);
        dropAnimator.addUpdateListener(new DragLayerAlphaUpdater(this));
        dropAnimator.addListener(new DragLayerEndListener(this));
        dropAnimator.start();
    }

    /**
     * A drag's picture, just taken off this layer, settles: it flies onto the view that shows the
     * item once that view is laid out, or fades out where it was let go when there is none.
     */
    public void animateDrop(final View picture, final View itemView) {
        // The platform's short animation time is used for both the fade and the flight.
        final int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The picture's translation gives its position in this layer; with translation (40, 300)
        // and a 96x96 measured size, from becomes (40, 300, 136, 396).
        final Rect from = new Rect((int) picture.getTranslationX(), (int) picture.getTranslationY(), 0, 0);
        from.right = from.left + picture.getMeasuredWidth();
        from.bottom = from.top + picture.getMeasuredHeight();
        onStop();
        dropView = picture;
        dropViewPos[0] = from.left;
        dropViewPos[1] = from.top;
        dropViewScale = 1.0f;
        dropViewAlpha = 1.0f;
        // The picture is drawn at once where it was let go, so it does not disappear during the
        // frame before the posted step runs.
        invalidate();
        // Posted so that itemView can be laid out first; its size and window position are read
        // only then.
        post(new Runnable() {
            @Override
            public void run() {
                // A later animation or onStop has replaced or cleared dropView in the meantime, so
                // this drop no longer owns the drawing.
                if (dropView != picture) {
                    return;
                }
                // A missing, hidden or not yet laid out item view (width 0) leaves nothing to fly
                // to.
                if (itemView == null || !itemView.isShown() || itemView.getWidth() == 0) {
                    fadeOutView(picture, from.left, from.top, duration);
                    return;
                }
                // Subtracting the two window positions puts itemView in this layer's coordinates;
                // a layer at (0, 50) and an item at (120, 410) give to.left/top of (120, 360).
                int[] layer = new int[2];
                int[] item = new int[2];
                getLocationInWindow(layer);
                itemView.getLocationInWindow(item);
                Rect to = new Rect(item[0] - layer[0], item[1] - layer[1], 0, 0);
                to.right = to.left + itemView.getWidth();
                to.bottom = to.top + itemView.getHeight();
                // finalScale is the item's width over the picture's width, with max(1, ...)
                // preventing division by zero; 72 / 96 gives 0.75. Both alphas are 1, so only
                // position and size change.
                animateView(picture, from, to, 1.0f, 1.0f, (float) itemView.getWidth() / Math.max(1, from.width()),
                        duration, null, null, null);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The drop view is drawn after the children so that it appears above them.
        super.dispatchDraw(canvas);
        View view = dropView;
        if (view != null) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            int save = canvas.save();
            // Translating first and then scaling about the view's centre makes it shrink or grow
            // in place at dropViewPos; restoreToCount then undoes the transforms and the alpha
            // layer together.
            canvas.translate(dropViewPos[0], dropViewPos[1]);
            canvas.scale(dropViewScale, dropViewScale, width / 2.0f, height / 2.0f);
            // Maps alpha 0..1 onto 0..255, so 0.5 becomes 127.
            canvas.saveLayerAlpha(0, 0, width, height, (int) (dropViewAlpha * 255.0f));
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
