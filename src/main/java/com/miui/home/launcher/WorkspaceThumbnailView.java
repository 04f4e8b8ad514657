/*
 * Shows every screen as a thumbnail and passes taps and reorders back to the workspace. Each
 * show(true) builds a new ScreenAdapter over the launcher's workspace, so the count and the
 * highlighted screen are those of that moment. Thumbnails are cached as bitmaps in each
 * CellScreen's tags and redrawn only when stale. A tap hides the preview through the launcher and
 * then snaps to that screen. A finished drag hands its order to reorderScreens and redraws the
 * grid. The context must be the Launcher, since getLauncher casts it.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.mihome.R;

/**
 * The workspace preview: a thumbnail of every screen, in screen order. Tapping one leaves the
 * preview on that screen; a long-press drag moves a screen to another place in the order.
 */
public class WorkspaceThumbnailView extends ThumbnailPagedView {

    public WorkspaceThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Interactive, so the grid handles taps and long-press reordering itself.
        setInteractive(true);
        setGridSize(context.getResources().getInteger(R.integer.preview_rows),
                context.getResources().getInteger(R.integer.preview_columns));
    }

    private Launcher getLauncher() {
        return (Launcher) getContext();
    }

    /**
     * Showing takes fresh thumbnails of the screens as they are now.
     */
    @Override
    public void show(boolean shouldShow) {
        // Showing twice or hiding twice does nothing, so no second adapter is built.
        if (shouldShow == isShowing()) {
            return;
        }
        if (shouldShow) {
            setAdapter(new ScreenAdapter(getLauncher().getWorkspace()));
        }
        super.show(shouldShow);
        setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    /** The workspace's screens as thumbnails. */
    private class ScreenAdapter extends GridAdapter implements View.OnClickListener {
        private final Workspace workspace;

        ScreenAdapter(Workspace workspace) {
            this.workspace = workspace;
        }

        @Override
        public int getCount() {
            // The placeholder page is left out, so it never gets a thumbnail.
            return workspace.getScreenCount();
        }

        @Override
        public Object getItem(int position) {
            return workspace.getCellLayoutAt(position);
        }

        @Override
        public int getCurrentPosition() {
            return workspace.getCurrentScreenIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = getResources().getDimensionPixelSize(R.dimen.preview_thumbnail_padding);
            thumbnail.setPadding(padding, padding, padding, padding);
            // The current screen's thumbnail gets the highlighted background.
            thumbnail.setBackgroundResource(position == getCurrentPosition()
                    ? R.drawable.preview_thumbnail_current : R.drawable.preview_thumbnail);
            thumbnail.setImageBitmap(getThumbnail(workspace.getCellScreenAt(position)));
            // The position tag is what onClick reads back.
            thumbnail.setTag(Integer.valueOf(position));
            // The description counts from 1, e.g. position 0 reads as screen 1.
            thumbnail.setContentDescription(getResources().getString(R.string.preview_screen_format,
                    position + 1));
            thumbnail.setOnClickListener(this);
            return thumbnail;
        }

        /**
         * The screen's thumbnail kept in its tag, drawn again when the screen marked it dirty
         * (or the memory was reclaimed).
         */
        private Bitmap getThumbnail(CellScreen screen) {
            Bitmap thumbnail = (Bitmap) screen.getTag(R.id.celllayout_thumbnail_for_workspace_preview);
            // Redrawn when there is no bitmap yet, when its width no longer matches the thumbnail
            // width, or when the dirty tag is anything but FALSE, an unset tag included.
            if (thumbnail == null || thumbnail.getWidth() != Math.max(1, mThumbnailWidth)
                    || !Boolean.FALSE.equals(screen.getTag(R.id.celllayout_thumbnail_for_workspace_preview_dirty))) {
                thumbnail = drawScreen(screen);
                screen.setTag(R.id.celllayout_thumbnail_for_workspace_preview, thumbnail);
                // Marked clean, so the next show reuses the bitmap until the screen sets the tag
                // again.
                screen.setTag(R.id.celllayout_thumbnail_for_workspace_preview_dirty, Boolean.FALSE);
            }
            return thumbnail;
        }

        /** The screen's content drawn at the thumbnail's scale. */
        private Bitmap drawScreen(View screen) {
            // At least 1 pixel each way, since a bitmap cannot have zero size.
            int width = Math.max(1, mThumbnailWidth);
            int height = Math.max(1, mThumbnailHeight);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A screen that has not been laid out yet leaves the bitmap transparent.
            if (screen != null && screen.getWidth() > 0 && screen.getHeight() > 0) {
                // Fits the whole screen and centres it. E.g. a 200x300 thumbnail and a 1080x1920
                // screen give scale min(0.185, 0.156) = 0.156. The drawing is then about 169x300,
                // shifted about 15.6 px right and not at all down.
                float scale = Math.min((float) width / screen.getWidth(),
                        (float) height / screen.getHeight());
                Canvas canvas = new Canvas(bitmap);
                canvas.translate((width - screen.getWidth() * scale) / 2.0f,
                        (height - screen.getHeight() * scale) / 2.0f);
                canvas.scale(scale, scale);
                screen.draw(canvas);
            }
            return bitmap;
        }

        /** Goes to the tapped screen and leaves the preview. */
        @Override
        public void onClick(View view) {
            int position = ((Integer) view.getTag()).intValue();
            // The preview is hidden before snapping, so the workspace is visible again when it
            // moves.
            getLauncher().showPreview(false);
            workspace.snapToScreen(position);
        }

        @Override
        public void commitItemOrder(int[] order) {
            // order[i] is the old position of the screen now at i; the grid is redrawn to show the
            // new order.
            workspace.reorderScreens(order);
            notifyDataSetChanged();
        }
    }
}
