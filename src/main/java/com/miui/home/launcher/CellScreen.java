/*
 * Wraps one workspace page's CellLayout in an editing frame made of a background container, a
 * delete button and a new-screen button. While editing, scaleRect shrinks layout rectangles to
 * 0.8096 of the page, and mapX, mapY, mapTouchPoint, mapItemPosition and dispatchTouchEvent map
 * touches and drag positions back before they reach the CellLayout. setEditing sets the editing
 * flag, switches drawing caches or layers, and starts enter or exit animations. The end of the
 * centre exit animation or the background centre enter animation calls updateCaching to settle the
 * caches. Preview thumbnails are held in soft references through getTag and setTag, and any child
 * invalidation marks them dirty.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.mihome.R;

import java.lang.ref.SoftReference;

public class CellScreen extends FrameLayout implements View.OnClickListener, ScreenHolder {
    /**
     * Every mapping and touch method reads this; scaling and touch remapping happen only while it
     * is true. setEditing is where this class sets it.
     */
    boolean editing = false;

    private CellLayout cellLayout;

    private FrameLayout backgroundContainer;
    private ImageView background;
    private ImageView deleteButton;
    private ImageView newButton;

    private Animation centerEnterAnim;
    private Animation centerExitAnim;
    private Animation leftEnterAnim;
    private Animation leftExitAnim;
    private Animation rightEnterAnim;
    private Animation rightExitAnim;
    private Animation othersEnterAnim;

    private Animation bgCenterEnterAnim;
    private Animation bgCenterExitAnim;
    private Animation bgLeftEnterAnim;
    private Animation bgLeftExitAnim;
    private Animation bgRightEnterAnim;
    private Animation bgRightExitAnim;

    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    /**
     * Marks this page as the placeholder set up by addNewScreen; no method here clears it again.
     */
    private boolean newScreenAdded = false;

    /**
     * Bitmap-filtering paint for the software layer. It is created only without hardware
     * acceleration, which is also the only case in which restoreNormalLayers uses it.
     */
    private Paint paint = null;
    /**
     * Scratch array reused by dispatchTouchEvent, so a touch event allocates nothing.
     */
    private float[] touchPoint = new float[2];
    /**
     * Thumbnails stored through setTag under the two preview keys. Soft references let the VM
     * reclaim them under memory pressure, after which getTag returns null.
     */
    private SoftReference previewThumbnail = null;
    private SoftReference editingPreviewThumbnail = null;

    /**
     * Last bitmap returned by the getDrawingCache override.
     */
    private Bitmap drawingCache = null;

    public CellScreen(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Starts in the non-editing setup, where the whole page is cached as one software-layer
        // bitmap.
        setDrawingCacheEnabled(true);
        setLayerType(FrameLayout.LAYER_TYPE_SOFTWARE, null);
        if (!Launcher.isHardwareAccelerated()) {
            paint = new Paint();
            paint.setFilterBitmap(true);
        }
    }

    // Maps a coordinate of the scaled-down editing screen back to the unscaled layout.
    private float mapX(float x) {
        // Inverse of scaleRect on x: 1.2351779 is 1/0.8096 and 0.23517787 is 0.1904/0.8096. With
        // width 1000, scaleRect sends x 500 to 405 + 95 = 500, and mapX(500) = 617.59 − 117.59 =
        // 500. The centre stays fixed and the edges move outward.
        return 1.2351779f * x - getMeasuredWidth() * 0.23517787f / 2.0f;
    }

    /**
     * Uses the same 1/0.8096 scale as mapX, with the vertical offset divided by 4 rather than 2, as
     * scaleRect moves the screen down by a quarter of the freed height.
     */
    private float mapY(float y) {
        // With height 1600, scaleRect moves the top edge from 0 to 76, and mapY(76) = 93.87 −
        // 94.07 ≈ 0. The small gap comes from the truncation and shift in scaleRect.
        return 1.2351779f * y - getMeasuredHeight() * 0.23517787f / 4.0f;
    }

    /**
     * The flag is set before updateDeleteButton reads it, and layers are switched before any
     * animation starts. In the default branch, entering edit mode animates only the cell layout,
     * and leaving it clears any running animation instead of playing an exit.
     */
    public void setEditing(boolean edit, int target) {
        editing = edit;
        cellLayout.setEditing(edit);
        updateDeleteButton();
        backgroundContainer.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
        // Entering edit mode prepares the child caches first. Leaving caches the two children
        // while they animate out; for the centre page, updateCaching later hands caching back to
        // the whole page.
        if (edit) prepareEditingLayers();
        else cacheScreenLayers();
        // -1: screen on the left, 0: current screen, 1: screen on the right
        switch (target) {
            case -1:
                if (edit) {
                    cellLayout.startAnimation(othersEnterAnim);
                    backgroundContainer.startAnimation(bgLeftEnterAnim);
                    break;
                }
                cellLayout.startAnimation(leftExitAnim);
                backgroundContainer.startAnimation(bgLeftExitAnim);
                break;
            case 0:
                // centerExitAnim and bgCenterEnterAnim carry animationListener, so the end of
                // either one calls updateCaching(false).
                cellLayout.startAnimation(edit ? centerEnterAnim : centerExitAnim);
                backgroundContainer.startAnimation(edit ? bgCenterEnterAnim : bgCenterExitAnim);
                break;
            case 1:
                if (edit) {
                    cellLayout.startAnimation(othersEnterAnim);
                    backgroundContainer.startAnimation(bgRightEnterAnim);
                    break;
                }
                cellLayout.startAnimation(rightExitAnim);
                backgroundContainer.startAnimation(bgRightExitAnim);
                break;
            default:
                if (edit) {
                    cellLayout.startAnimation(othersEnterAnim);
                    break;
                }
                cellLayout.clearAnimation();
                break;
        }
    }

    @Override
    public void mapTouchPoint(final float[] point) {
        // Rewrites the caller's array in place; outside edit mode the point is left as it is.
        if (editing) {
            point[0] = mapX(point[0]);
            point[1] = mapY(point[1]);
        }
    }

    boolean acceptDrop(DragItem dragItem, View view) {
        // mapItemPosition rewrites dragItem.x and dragItem.y in place, so the item keeps layout
        // coordinates after this call and must not be mapped a second time.
        mapItemPosition(dragItem);
        return cellLayout.acceptDrop(dragItem, view);
    }

    public void addNewScreen() {
        // Shows the new-screen image and button and gives the layout screen id -1. While the flag
        // is set, drags only highlight the new button, and the delete button stays hidden.
        background.setImageResource(R.drawable.editing_new_screen);
        newButton.setVisibility(View.VISIBLE);
        cellLayout.setScreenId(-1L);
        newScreenAdded = true;
    }

    void markThumbnailDirty() {
        // Both dirty flags go through super.setTag, because only the two thumbnail keys are
        // redirected to soft references.
        setTag(R.id.celllayout_thumbnail_for_workspace_preview_dirty, true);
        setTag(R.id.celllayout_thumbnail_for_workspace_editing_preview_dirty, true);
    }

    public CellLayout getCellLayout() {
        return cellLayout;
    }

    public void updateDeleteButton() {
        if (editing) {
            // The button shows only on an empty, real page while editing, and each call under that
            // condition restarts the fade-in. Otherwise it fades out only if it was visible, so
            // repeated calls don't replay the fade-out.
            if (!isNewScreenAdded() && cellLayout.getChildCount() == 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.startAnimation(fadeInAnim);
            } else {
                if (deleteButton.getVisibility() == View.VISIBLE) {
                    deleteButton.setVisibility(View.INVISIBLE);
                    deleteButton.startAnimation(fadeOutAnim);
                }
            }
        }
        // Runs whether or not the page is editing.
        cellLayout.refreshVisibility();
    }

    void prepareEditingLayers() {
        // On the software path, the page's own cache is turned off and each child builds its cache
        // at once with getDrawingCache(true), so the first animated frame draws ready bitmaps.
        // Under hardware acceleration, only the layer is dropped.
        if (Launcher.isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_NONE, null);
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setDrawingCacheEnabled(false);

            backgroundContainer.setDrawingCacheEnabled(true);
            cellLayout.setDrawingCacheEnabled(true);

            backgroundContainer.getDrawingCache(true);
            cellLayout.getDrawingCache(true);
        }
    }

    void restoreNormalLayers() {
        // Reverses the software path of prepareEditingLayers: the page is cached as one layer
        // again, now drawn with the filtering paint. Under hardware acceleration nothing changes.
        if (!Launcher.isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, paint);
            setDrawingCacheEnabled(true);

            backgroundContainer.setDrawingCacheEnabled(false);
            cellLayout.setDrawingCacheEnabled(false);
        }
    }

    void cacheScreenLayers() {
        // Same steps as the software path of prepareEditingLayers, but under hardware acceleration
        // the layer type is left alone.
        if (!Launcher.isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setDrawingCacheEnabled(false);

            backgroundContainer.setDrawingCacheEnabled(true);
            cellLayout.setDrawingCacheEnabled(true);

            backgroundContainer.getDrawingCache(true);
            cellLayout.getDrawingCache(true);
        }
    }

    public boolean isNewScreenAdded() {
        return newScreenAdded;
    }

    void forwardDragStart(DragItem dragItem) {
        cellLayout.onDragStart(dragItem);
    }

    /**
     * Applies the edit-mode shrink: scale by 0.8096 around the origin, then shift right by half
     * the freed width and down by a quarter of the freed height. A width of 1000 gives dx = 190 >>
     * 1 = 95, and a height of 1600 gives dy = 304 >> 2 = 76.
     */
    @Override
    public void scaleRect(Rect r) {
        if (editing) {
            r.scale(0.8096f);
            int dx = (int) (getMeasuredWidth() * 0.1904f) >> 1;
            int dy = (int) (getMeasuredHeight() * 0.1904f) >> 2;
            r.offset(dx, dy);
        }
    }

    void onDragEnter(DragItem dragItem) {
        // A placeholder page only lights the new button and skips the cell layout. Other pages map
        // the drag position first, so the layout sees unscaled coordinates.
        if (isNewScreenAdded()) {
            newButton.setSelected(true);
        } else {
            mapItemPosition(dragItem);
            cellLayout.onDragEnter(dragItem);
        }
    }

    void onDragExit(DragItem dragItem) {
        // Unlike onDragEnter, the exit reaches the cell layout even on the placeholder page.
        if (isNewScreenAdded()) {
            newButton.setSelected(false);
        }
        cellLayout.onDragExit(dragItem);
    }

    /**
     * Does nothing, so requests to drop this page's drawing cache leave it in place.
     */
    @Override
    public void destroyDrawingCache() {
    }

    /**
     * While editing, appends a sample at the mapped position with the same time and pressure.
     * Because getX and getY report the newest sample, children read unscaled layout coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (editing) {
            touchPoint[0] = ev.getX();
            touchPoint[1] = ev.getY();
            mapTouchPoint(touchPoint);
            ev.addBatch(ev.getEventTime(), touchPoint[0], touchPoint[1], ev.getPressure(), ev.getSize(), ev.getMetaState());
        }
        return super.dispatchTouchEvent(ev);
    }

    void mapItemPosition(DragItem dragItem) {
        if (editing) {
            dragItem.x = (int) mapX(dragItem.x);
            dragItem.y = (int) mapY(dragItem.y);
        }
    }

    void updateCaching(boolean checkItemShrinking) {
        // Settles caching after an animation; with false, the cell layout's animation is cleared
        // first. Without hardware acceleration the whole page caches again and the children stop;
        // with it, a software layer is set.
        if (!checkItemShrinking) {
            cellLayout.clearAnimation();
        }
        if (!Launcher.isHardwareAccelerated()) {
            setDrawingCacheEnabled(true);
            backgroundContainer.setDrawingCacheEnabled(false);
            cellLayout.setDrawingCacheEnabled(false);
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public Bitmap getDrawingCache(boolean autoScale) {
        drawingCache = super.getDrawingCache(autoScale);
        return drawingCache;
    }

    /**
     * The two thumbnail keys read from soft references and yield null if the thumbnail was never
     * set, was cleared or was reclaimed. Every other key uses the normal view tags.
     */
    @Override
    public Object getTag(int key) {
        if (key == R.id.celllayout_thumbnail_for_workspace_preview) {
            return previewThumbnail == null ? null : previewThumbnail.get();
        } else if (key == R.id.celllayout_thumbnail_for_workspace_editing_preview) {
            return editingPreviewThumbnail == null ? null : editingPreviewThumbnail.get();
        } else {
            return super.getTag(key);
        }
    }

    void setHardwareLayer(boolean hardware) {
        // Acts only under hardware acceleration: true removes the layer and false sets a software
        // layer.
        if (Launcher.isHardwareAccelerated()) {
            setLayerType(hardware ? LAYER_TYPE_NONE : LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Any child redraw makes both preview thumbnails stale before the invalidation continues
     * upward.
     */
    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        markThumbnailDirty();
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void onClick(View view) {
        ViewParent viewParent = getParent();
        // The buttons act only when the page sits in a Workspace. Delete removes the screen at the
        // layout's index, and new asks for a screen with -1.
        if (viewParent instanceof Workspace) {
            if (view == deleteButton) {
                ((Workspace) viewParent).removeScreen(cellLayout.getScreenIndex());
            } else if (view == newButton) {
                ((Workspace) viewParent).addScreen(-1);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        cellLayout = (CellLayout) findViewById(R.id.cell_layout);

        backgroundContainer = (FrameLayout) findViewById(R.id.background_container);
        background = (ImageView) findViewById(R.id.background);

        deleteButton = (ImageView) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);
        newButton = (ImageView) findViewById(R.id.new_btn);
        newButton.setOnClickListener(this);

        centerEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_editing_center_enter);
        centerExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_editing_center_exit);
        // Only this exit animation and bgCenterEnterAnim get the listener, so caching is reset
        // only when the centre page finishes one of those.
        centerExitAnim.setAnimationListener(animationListener);

        leftEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_editing_left_enter);
        leftExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_editing_left_exit);
        rightEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_editing_right_enter);
        rightExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_editing_right_exit);
        othersEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_editing_others_enter);

        bgCenterEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_bg_editing_center_enter);
        bgCenterEnterAnim.setAnimationListener(animationListener);
        bgCenterExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_bg_editing_center_exit);

        bgLeftEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_bg_editing_left_enter);
        bgLeftExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_bg_editing_left_exit);

        bgRightEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_bg_editing_right_enter);
        bgRightExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.cell_bg_editing_right_exit);

        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Blocks the cell layout's touches while editing a placeholder or empty page, so only the
        // buttons respond. Returning false never takes events away from the children.
        cellLayout.setTouchBlocked(editing && (isNewScreenAdded() || cellLayout.getChildCount() == 0));
        return false;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Long clicks are handled by the cell layout, not by this frame.
        cellLayout.setOnLongClickListener(listener);
    }

    /**
     * For the two thumbnail keys, a soft reference is stored, and null clears the slot. Other
     * keys, including the dirty flags from markThumbnailDirty, go to the normal view tags.
     */
    @Override
    public void setTag(int key, Object tag) {
        if (key == R.id.celllayout_thumbnail_for_workspace_preview) {
            previewThumbnail = tag == null ? null : new SoftReference(tag);
        } else if (key == R.id.celllayout_thumbnail_for_workspace_editing_preview) {
            editingPreviewThumbnail = tag == null ? null : new SoftReference(tag);
        } else {
            super.setTag(key, tag);
        }
    }

    /**
     * Shared by centerExitAnim and bgCenterEnterAnim; only the end event does any work.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            updateCaching(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}
