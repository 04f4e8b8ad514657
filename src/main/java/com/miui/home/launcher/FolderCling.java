/*
 * Hosts a Folder view in an overlay frame that opens it, closes it and places it vertically next
 * to the icon it was opened from. open() makes the frame visible, registers it as a drop target
 * with the drag controller, opens the folder and sets opened. close() unregisters it and hands
 * hideAction to the folder's close. While a drag hovers over the frame, showAction is posted after
 * 200 ms and cancelled if the drag leaves first. setFolderStateListener must run before open() or
 * close(), and onFinishInflate must run before setLauncher, because each uses a field set by the
 * other.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.mihome.R;

public class FolderCling extends FrameLayout implements View.OnClickListener, DropTarget {

    /**
     * Looked up in onFinishInflate, so it is null until inflation finishes.
     */
    Folder folder;
    Launcher launcher;
    boolean opened = false;
    private int[] location = new int[2];
    private Runnable hideAction = new FolderClingHider(this);
    private Runnable showAction = new ShowFolderRunnable(this);
    private DragController folderStateListener;


    public FolderCling(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off clipping lets the folder draw outside this frame's bounds after onLayout
        // shifts it.
        setClipChildren(false);
        setClipToPadding(false);
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        folder.setLauncher(launcher);
    }

    @Override
    public DropTarget getDropTarget(DragItem dragItem) {
        return null;
    }

    @Override
    public boolean canAcceptDrop(DragItem dragItem) {
        // Only item types 0 and 1 count as acceptable, yet acceptDrop returns false, so the frame
        // works as a hover target rather than a place to drop.
        return dragItem.itemInfo.itemType == 0 || dragItem.itemInfo.itemType == 1;
    }

    @Override
    public boolean acceptDrop(DragItem dragItem) {
        return false;
    }

    @Override
    public void onDragEnter(DragItem dragItem) {
        // Opens the delayed show only if the drag stays 200 ms; onDragExit cancels the pending
        // runnable.
        postDelayed(showAction, 200);
    }

    @Override
    public void onDragOver(DragItem dragItem) {
    }

    @Override
    public void onDragExit(DragItem dragItem) {
        removeCallbacks(showAction);
    }

    void open() {
        setVisibility(VISIBLE);
        // Registered only while open, which pairs with the removal in close().
        folderStateListener.addDropTarget(this);
        folder.open(true);
        opened = true;
    }

    boolean isOpened() {
        return opened;
    }

    void close(boolean animate) {
        folderStateListener.removeDropTarget(this);
        folder.close(animate, hideAction);
    }

    void bind(FolderInfo folderInfo){
        folder.bind(folderInfo);
    }

    @Override
    public void onClick(View view) {
        launcher.closeOpenFolder();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        folder = (Folder) findViewById(R.id.folder);
        setOnClickListener(this);
    }

    // Moves the folder so that it does not cover the icon it was opened from
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: folder top 0, available height 1000, measured height 400, preview top 600 and
        // bottom 700 give 600 space above, which fits, so translateY = 600 - 400 = 200 and the
        // folder ends exactly at the preview's top.
        if(opened){
            View folderPreview = folder.getInfo().icon;
            folderPreview.getLocationInWindow(location);
            int folderPreviewTop = location[1];
            int folderPreviewBottom = folderPreviewTop + folderPreview.getMeasuredHeight();
            int remainAboveSpace = folderPreviewTop - folder.getTop();
            int remainBelowSpace = folder.getTop() + folder.getAvailableHeight() - folderPreviewBottom;
            int translateY;
            if(remainAboveSpace>=folder.getMeasuredHeight()){
               translateY = folderPreviewTop - folder.getBottom();
            }else if(remainBelowSpace>=folder.getMeasuredHeight()){
                translateY = folderPreviewBottom - folder.getTop();
            }else if(remainAboveSpace>=remainBelowSpace){
                // Neither side fits and there is more room above, so the folder stays where
                // super.onLayout put it.
                return;
            }else {
                translateY = folder.getAvailableHeight() - folder.getMeasuredHeight();
            }
            // Limits the shift so the folder's top moves down by at most getAvailableHeight()
            // minus its measured height.
            translateY = Math.min(translateY, folder.getAvailableHeight()-folder.getMeasuredHeight());
            folder.layout(folder.getLeft(), folder.getTop()+translateY, folder.getRight(), folder.getBottom()+translateY);
        }
    }

    @Override
    public boolean isDropEnabled() {
        return isOpened();
    }

    public void setFolderStateListener(DragController dragController){
        folder.setDragController(dragController);
        folderStateListener = dragController;
    }
}
