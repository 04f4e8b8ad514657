/*
 * Shows a folder on the workspace as a base icon with up to four preview images and an animated
 * cover image on top, and acts as a drop target for adding items. createFolderIcon inflates the
 * view and links it with its FolderInfo in both directions. A drop adds the shortcut to the folder
 * and moves its database row. Drag enter and exit, opening and closing each swap in an
 * AnimationDrawable cover and start it. refreshPreview copies the first four adapter items into
 * the preview slots, and removeIfEmpty takes the icon off its cell and fades it out once the
 * folder has no contents.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.mihome.R;

public class FolderIcon extends IconBadgeView implements DropTarget {

    /**
     * A fixed 60dp height, used in onMeasure to centre the preview container vertically instead of
     * using the measured icon height.
     */
    private static final int iconSize = Utilities.dpToPx(60);

    private ImageView[] previewIcons;
    private ImageView coverImage;
    private LinearLayout previewContainer;
    private FolderInfo folderInfo;
    private IconCache iconCache;
    private Drawable folderDrawable;

    Launcher launcher;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
    }


    static FolderIcon createFolderIcon(int resId, Launcher launcher, ViewGroup group, FolderInfo folderInfo){
        FolderIcon icon = (FolderIcon)LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.folderDrawable = launcher.getResources().getDrawable(R.drawable.icon_folder);
        icon.setIcon(icon.folderDrawable);
        icon.setTitle(folderInfo.title);
        icon.setTag(folderInfo);
        icon.folderInfo = folderInfo;
        icon.launcher = launcher;
        // The back-reference is assigned before notifyDataSetChanged, so the notification already
        // sees this icon through folderInfo.icon.
        folderInfo.icon = icon;
        folderInfo.notifyDataSetChanged();
        return icon;
    }

    private boolean isDropAllowed(ItemInfo itemInfo){
        // Refuses every drop while the folder is open, and also items of other types or whose
        // container is -1.
        return (itemInfo.itemType == 0 || itemInfo.itemType == 1) && itemInfo.container!=-1 && !folderInfo.opened;
    }

    @Override
    public DropTarget getDropTarget(DragItem dragItem) {
        return null;
    }

    @Override
    public boolean canAcceptDrop(DragItem dragItem) {
        return isDropAllowed(dragItem.itemInfo);
    }

    @Override
    public boolean acceptDrop(DragItem dragItem) {
        // The cast needs the item to be a ShortcutInfo; any other ItemInfo subtype throws
        // ClassCastException.
        ShortcutInfo shortcutInfo = (ShortcutInfo) dragItem.itemInfo;
        // An item dropped back into its own folder changes nothing, but the drop still reports
        // success.
        if(dragItem.itemInfo.container!=folderInfo.id){
            folderInfo.add(shortcutInfo);
            folderInfo.notifyDataSetChanged();
            LauncherModel.moveItemInDatabase(launcher, shortcutInfo, folderInfo.id, -1L, -1, 0);
        }
        return true;
    }

    @Override
    public void onDragEnter(DragItem dragItem) {
        if(isDropAllowed(dragItem.itemInfo)){
            coverImage.setImageResource(R.drawable.folder_icon_cover_half_open);
            ((AnimationDrawable) coverImage.getDrawable()).start();
        }
    }

    @Override
    public void onDragOver(DragItem dragItem) {

    }

    @Override
    public void onDragExit(DragItem dragItem) {
        coverImage.setImageResource(R.drawable.folder_icon_cover_half_close);
        ((AnimationDrawable) coverImage.getDrawable()).start();
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void getHitRect(Rect rect) {
        // Horizontally the hit area covers only the icon image, vertically the whole view, in
        // parent coordinates; with mLeft 100, icon left 20 and width 60 it spans x 120 to 180.
        rect.set(this.mLeft+mIcon.getLeft(), this.mTop, this.mLeft + mIcon.getWidth()+mIcon.getLeft(), this.mBottom);
    }

    public void onClose(){
        coverImage.setImageResource(R.drawable.folder_icon_cover_close);
        ((AnimationDrawable) coverImage.getDrawable()).start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        previewIcons = new ImageView[]{
                (ImageView)findViewById(R.id.item1),
                (ImageView)findViewById(R.id.item2),
                (ImageView)findViewById(R.id.item3),
                (ImageView)findViewById(R.id.item4)
        };
        coverImage = (ImageView)findViewById(R.id.icon_cover);
        previewContainer = (LinearLayout)findViewById(R.id.preview_icons_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int iconWidth = mIcon.getMeasuredWidth();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIcon.getLayoutParams();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        FrameLayout.LayoutParams lpContainer = (FrameLayout.LayoutParams)previewContainer.getLayoutParams();
        // Preview container is a square 76% of the icon width; an icon 90 px wide gives 68 by 68.
        previewContainer.measure(View.MeasureSpec.makeMeasureSpec((int)(iconWidth * 0.76f), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)(iconWidth * 0.76f), View.MeasureSpec.EXACTLY));
        // Centres the container within iconSize below the icon's top margin; with iconSize 90 px
        // and container 68, (90 - 68 + 0.5) / 2 = 11.25 truncates to 11.
        lpContainer.setMargins(0, params.topMargin+ (int) ((iconSize - previewContainer.getMeasuredWidth() + 0.5f) / 2.0f), 0, 0);
        previewContainer.setLayoutParams(lpContainer);
        // Keeps the cover aligned with the top of the base icon.
        lp.setMargins(0, params.topMargin, 0, 0);
        coverImage.setLayoutParams(lp);
    }

    void refreshPreview(){
        // Fills at most four slots in adapter order and clears slots beyond the item count.
        // Disabled items are drawn at disabledIconAlpha.
        for(int index=0; index<previewIcons.length; index++){
            // Slots past the item count get a null bitmap, so a folder with two items shows two
            // previews and two empty slots.
            if(folderInfo.count()>index){
                ShortcutInfo itemInfo = folderInfo.getAdapter(launcher).getItem(index);
                previewIcons[index].setImageBitmap(itemInfo.getIcon(iconCache));
                previewIcons[index].setAlpha(itemInfo.isDisabled() ? disabledIconAlpha : 1.0f);
            }else{
                previewIcons[index].setImageBitmap(null);
            }
        }
        // Runs after every slot is updated, including when the folder is empty.
        launcher.updateFolder(folderInfo);

    }

    public void playCoverOpenAnimation(){
        coverImage.setImageResource(R.drawable.folder_icon_cover_open);
        ((AnimationDrawable) coverImage.getDrawable()).start();
    }

    public void removeIfEmpty(){
        if(folderInfo.contents.isEmpty()){
            // The view leaves its cell before the fade-out starts; the animation runs on the
            // detached view.
            launcher.removeViewFromCell(this);
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
            anim.setAnimationListener(new FadeOutListener(this));
            startAnimation(anim);
        }
    }

}
