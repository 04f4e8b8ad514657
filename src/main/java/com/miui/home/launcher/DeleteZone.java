/*
 * Drop target shown during drags that removes launcher items. A drop deletes the item from the
 * database, removes a folder or widget, or starts an uninstall, while retained, blocked, system
 * and protected items are refused with an error. The removal runs inside canAcceptDrop, so
 * acceptDrop only reports success. animateDragStart hides the trash icon and may fade in editing
 * tips; onDragEnter and onDragExit swap the trash animation, flip the background transition and
 * tint the dragged view; onDropCompleted restores the idle look. markErrorPending delays the next
 * tip fade-in so that it follows an error message.
 */
package com.miui.home.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.util.PackageUtils;
import com.miui.mihome.R;

public class DeleteZone extends FrameLayout implements DropTarget, DragSource, Animation.AnimationListener {

    Launcher launcher;
    private ImageView trashIcon;
    private TextView editingTips;
    private Animation shrinkAnim;
    private Animation stretchAnim;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    /**
     * Tints the drag view while it hovers over the zone; SRC_ATOP recolours only the drawn pixels,
     * at the alpha taken from resources.
     */
    private final Paint filterPaint = new Paint();
    /**
     * Set by markErrorPending and consumed by the next animateDragStart in state 8.
     */
    private boolean errorPending = false;

    private TransitionDrawable transition;
    private IntentChecker intentChecker = new IntentChecker();

    public DeleteZone(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int color = context.getResources().getColor(R.color.delete_color_filter);
        filterPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        filterPaint.setAlpha(context.getResources().getInteger(R.integer.delete_color_alpha));
        setAnimationCacheEnabled(false);
    }

    void removeFromLauncher(DragItem dragItem, boolean removeFromDatabase) {
        // The cast assumes that any item dragged out of a Folder is a ShortcutInfo. Without
        // removeFromDatabase, only the folder's contents change.
        if (dragItem.source instanceof Folder) {
            ((Folder) dragItem.source).removeItem((ShortcutInfo) dragItem.itemInfo);
        }
        if (removeFromDatabase) {
            LauncherModel.deleteItemFromDatabase(launcher, dragItem.itemInfo);
        }
    }

    void uninstallPackage(String pkgName, ShortcutInfo itemInfo) {
        PackageManager pm = mContext.getPackageManager();
        // The uninstall result goes to a PackageDeleteObserver that holds this zone and the item;
        // the flags are 0.
        pm.deletePackage(pkgName, new PackageDeleteObserver(this, itemInfo), 0);
    }

    private void showUninstallDialog(final String pkgName) {
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo appInfo = null;
        // NameNotFoundException is swallowed, so appInfo stays null and no dialog appears.
        try {
            appInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appInfo != null) {
            CharSequence label = appInfo.loadLabel(pm);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(appInfo.loadIcon(pm));
            builder.setTitle(label);
            builder.setMessage(mContext.getString(R.string.uninstall_body_format, label));
            builder.setCancelable(true);
            builder.setNegativeButton(mContext.getString(R.string.cancel_action), null);
            builder.setPositiveButton(mContext.getString(R.string.uninstall), new RemovePackageClickListener(this, pkgName));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private boolean isSystemApp(final String pkg) {
        PackageManager pm = mContext.getPackageManager();
        // True only when FLAG_SYSTEM is set; an unknown package counts as not system.
        try {
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private void showRemoveItemDialog(DragItem dragItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Assumes the item is a ShortcutInfo; confirming hands the whole DragItem to
        // DeleteItemClickListener.
        ShortcutInfo itemInfo = (ShortcutInfo) dragItem.itemInfo;
        builder.setIcon(new AppIconDrawable(itemInfo.getIcon(launcher.getDataStore())));
        builder.setTitle(itemInfo.title);
        builder.setMessage(mContext.getString(R.string.uninstall_body_format, itemInfo.title));
        builder.setCancelable(true);
        builder.setNegativeButton(mContext.getString(R.string.cancel_action), null);
        builder.setPositiveButton(mContext.getString(R.string.uninstall), new DeleteItemClickListener(this, dragItem));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void setLauncher(Launcher l) {
        launcher = l;
    }

    /** The controller reaches this zone through its drop targets and drag sources; nothing is kept. */
    void setDragController(DragController controller) {
    }

    /**
     * State 8 fades the tips out and any other state hides them at once. The trash icon then
     * stretches back, and the background transition returns to its start.
     */
    @Override
    public void onDropCompleted(DragSourceHandle target, ItemInfo itemInfo, int dropAction) {
        if (launcher.getState() == 8) {
            editingTips.startAnimation(fadeOutAnim);
            editingTips.setVisibility(INVISIBLE);
        } else {
            editingTips.setVisibility(INVISIBLE);
        }
        trashIcon.startAnimation(stretchAnim);
        trashIcon.setVisibility(VISIBLE);
        transition.resetTransition();
    }

    /**
     * Does the removal work for every accepted drop. Retained items and shortcuts whose intent
     * IntentChecker blocks are refused first.
     */
    @Override
    public boolean canAcceptDrop(DragItem dragItem) {
        if (dragItem.itemInfo.retained || (dragItem.itemInfo instanceof ShortcutInfo && intentChecker.isBlocked(((ShortcutInfo) dragItem.itemInfo).intent))) {
            launcher.showError(R.string.cant_remove_retained_app);
            return false;
        }
        // Items in container -1 are accepted without any change unless their itemType is 6.
        if (dragItem.itemInfo.container != -1L || dragItem.itemInfo.itemType == 6) {
            if (dragItem.itemInfo.container == LauncherSettings.CONTAINER_DESKTOP
                    && dragItem.itemInfo instanceof LauncherAppWidgetInfo) {
               launcher.removeWidget((LauncherAppWidgetInfo) dragItem.itemInfo);
            }

            // A folder is removed only when empty; one holding 3 items shows an error and the drop
            // is refused.
            if (dragItem.itemInfo.itemType == 2) {
                final FolderInfo folderInfo = (FolderInfo) dragItem.itemInfo;
                if (folderInfo.count() != 0) {
                    launcher.showError(R.string.cant_remove_folder);
                    return false;
                }
                LauncherModel.deleteFolderFromDatabase(launcher, folderInfo);
                launcher.removeFolder(folderInfo);
            } else if (dragItem.itemInfo.itemType == 4) {
                LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) dragItem.itemInfo;
                LauncherAppWidgetHost appWidgetHost = launcher.getAppWidgetHost();

                // The widget id is freed only when an app widget host exists.
                if (appWidgetHost != null) {
                    appWidgetHost.deleteAppWidgetId(appWidgetInfo.appWidgetId);
                }
            }

            // Types 2 and 4, having passed the block above, also reach the final else branch
            // below.
            if (dragItem.itemInfo.itemType == 0) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) dragItem.itemInfo;
                // A shortcut with no intent or component, or one that resolves to no activity, is
                // only deleted from the database. A resolvable one must be neither a system nor a
                // protected package; it then leaves its folder without a database change, and the
                // launcher starts the uninstall.
                if (shortcutInfo.intent == null || shortcutInfo.intent.getComponent() == null) {
                    LauncherModel.deleteItemFromDatabase(launcher, dragItem.itemInfo);
                } else {
                    ResolveInfo resolved = mContext.getPackageManager().resolveActivity(shortcutInfo.intent, 0);

                    if (resolved == null) {
                        LauncherModel.deleteItemFromDatabase(mContext, shortcutInfo);
                    } else {
                        final String pkg = shortcutInfo.intent.getComponent().getPackageName();
                        if (isSystemApp(pkg)) {
                            launcher.showError(R.string.cant_remove_system_app);
                            return false;
                        }
                        if (PackageUtils.isProtectedPackage(shortcutInfo.intent.getComponent().getPackageName())) {
                            launcher.showError(R.string.cant_remove_system_app);
                            return false;
                        }
                        removeFromLauncher(dragItem, false);
                        launcher.startUninstall(shortcutInfo);
                    }
                }
            } else if (dragItem.itemInfo.itemType == 6) {
                // A pending widget with a system provider is refused; otherwise the user is asked
                // to uninstall the provider package, and nothing else is removed here.
                PendingAppWidgetInfo info = (PendingAppWidgetInfo) dragItem.itemInfo;
                String pkgName = info.providerInfo.provider.getPackageName();
                if (isSystemApp(pkgName)) {
                    launcher.showError(R.string.cant_remove_system_app);
                    return false;
                }
                showUninstallDialog(pkgName);
            } else {
                // Gadgets (type 5) are removed from the launcher first. Items that need a dialog
                // then wait for the user's confirmation, and the rest are removed from their
                // folder and the database at once.
                if (dragItem.itemInfo.itemType == 5) {
                    launcher.removeGadgetItem(dragItem.itemInfo);
                }
                if (dragItem.itemInfo.needsDialog()) {
                    showRemoveItemDialog(dragItem);
                } else {
                    removeFromLauncher(dragItem, true);
                }
            }

            // Every path that doesn't refuse the drop returns true, including the early container
            // -1 case.
            return true;
        }
        return true;
    }

    void onDropTargetChanged(DragController dragController) {
    }

    @Override
    public void animateDragStart() {
        // State 8 fades the tips in, delayed by the error notification duration when an error is
        // pending so that the tip follows the error. The flag is cleared only in that state.
        if (launcher.getState() == 8) {
            fadeInAnim.setStartOffset(errorPending ? getContext().getResources().getInteger(R.integer.error_notification_duration) : 0);
            errorPending = false;
            editingTips.startAnimation(fadeInAnim);
            editingTips.setVisibility(VISIBLE);
        } else {
            editingTips.setVisibility(INVISIBLE);
        }
        // This zone listens to shrinkAnim, so when it ends, onAnimationEnd makes the tips visible
        // whatever the state.
        trashIcon.startAnimation(shrinkAnim);
        trashIcon.setVisibility(INVISIBLE);
    }

    @Override
    public void onDragEnter(DragItem dragItem) {
        // Only removable items change the look. The trash drawable must be an AnimationDrawable,
        // and reverseTransition flips the background over 250 ms, so each enter must be paired
        // with an exit to bring it back.
        if (isRemovable(dragItem)) {
            trashIcon.setImageResource(R.drawable.delete_zone_in);
            ((AnimationDrawable) trashIcon.getDrawable()).start();
            transition.reverseTransition(250);
            dragItem.dragView.setPaint(filterPaint);
        }
    }

    @Override
    public void onDragOver(DragItem dragItem) {

    }

    @Override
    public void onDragExit(DragItem dragItem) {
        // Uses the same removable check as onDragEnter, so the flip and the tint are undone for
        // exactly the items that got them.
        if (isRemovable(dragItem)) {
            trashIcon.setImageResource(R.drawable.delete_zone_out);
            ((AnimationDrawable) trashIcon.getDrawable()).start();
            transition.reverseTransition(250);
            dragItem.dragView.setPaint(null);
        }
    }

    public void markErrorPending() {
        errorPending = true;
    }

    /**
     * No nested drop target; the zone itself is the target.
     */
    @Override
    public DropTarget getDropTarget(DragItem dragItem) {
        return null;
    }

    @Override
    public boolean isRemovable(DragItem dragItem) {
        // Only a folder (type 2) in container -1 is excluded, so the trash doesn't react to it.
        return !(dragItem.itemInfo.container == -1L
                && dragItem.itemInfo.itemType == 2);
    }

    @Override
    public boolean acceptsDrops() {
        return true;
    }

    // The removal already happened in canAcceptDrop.
    @Override
    public boolean acceptDrop(DragItem dragItem) {
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only shrinkAnim registers this listener, so this runs when the trash icon finishes
     * shrinking.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        editingTips.setVisibility(VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        trashIcon = (ImageView) findViewById(R.id.trash);
        editingTips = (TextView) findViewById(R.id.editing_tips);
        editingTips.setDrawingCacheEnabled(true);
        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        shrinkAnim = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_to_top);
        shrinkAnim.setAnimationListener(this);
        stretchAnim = AnimationUtils.loadAnimation(getContext(), R.anim.stretch_from_top);
        // The trash icon's background must be a TransitionDrawable, which onDragEnter and
        // onDragExit flip.
        transition = (TransitionDrawable) trashIcon.getBackground();
    }
}
