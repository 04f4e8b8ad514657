/*
 * Runs the home screen: onCreate builds the view tree and wires the workspace, hot seats, delete
 * zone, folder overlay and widget thumbnails to one DragController, then starts the model loading.
 * The model reports back through the ItemsCallback bind methods, which place shortcuts, folders,
 * app widgets and gadgets and record desktop items in desktopItems and sFolders. The integer state
 * field (7 normal, 8 and 9 editing) drives setEditingMode, gadget editing events, back handling
 * and the options menu. Adding shortcuts and widgets runs as chains of activity results keyed by
 * request code, with the target cell carried in dropPosition and with waitingForResult and
 * ignoreResume keeping input blocked and the edit state intact across the round trip. Lifecycle
 * callbacks forward start, stop, pause and resume to the workspace, the widget host and every
 * gadget view through dispatchGadgetEvent.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetItem;
import com.miui.home.launcher.gadget.GadgetView;
import com.miui.home.util.LauncherUtils;
import com.miui.home.util.StatisticsHelper;
import com.miui.mihome.R;
import com.miui.mihome.common.util.ActivityTracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as click listener for item icons, as long-click listener for the workspace, and as the
 * ItemsCallback through which the model delivers loaded items.
 */
public final class Launcher extends Activity
        implements View.OnClickListener, View.OnLongClickListener, ItemsCallback {

    /**
     * Set once in onCreate from the window's hardware-acceleration flag. It is static so that
     * isHardwareAccelerated can be read without a Launcher instance.
     */
    private static boolean sHardwareAccelerated;
    /**
     * Maps folder id to FolderInfo. bindFolders replaces the whole map, addFolder and removeFolder
     * edit it, and findFolderFor reads it. Being static, one map is shared by every Launcher
     * instance in the process.
     */
    private static HashMap sFolders = new HashMap();
    /**
     * When true, the next onNewIntent resets it and kills the process through checkRestart before
     * doing anything else.
     */
    public static Boolean restartPending = Boolean.valueOf(false);
    /**
     * Single-byte payloads that writeSysFile writes for the off and on cases.
     */
    private static final byte[] offValue = {48};
    private static final byte[] onValue = {49};
    private DragController dragController;
    private IconCache dataStore;
    DragLayer dragLayer;
    private LauncherModel model;
    /**
     * True from a result-returning launch until onActivityResult or dismissAllPanels. While set,
     * isInputBlocked reports true, so long clicks, the options menu and preview are refused.
     */
    boolean waitingForResult;
    private Bundle savedInstanceState;
    private LauncherStats launcherStats;
    miui.c.a_2 statsHelper;
    private miui.widget.A guideTips;
    private Animation deleteZoneEnterAnim, deleteZoneExitAnim;
    private Animation hotSeatEnterAnim, hotSeatExitAnim;
    private Animation widgetEnterAnim, widgetExitAnim;
    private ValueAnimator animator;
    private Background background;
    Workspace workspace;
    private WorkspaceThumbnailView workspacePreview;
    View screen;
    private FolderCling folderCling;
    private HotSeats hotSeats;
    private DeleteZone deleteZone;
    private ErrorBar errorBar;
    private WidgetThumbnailView widgetThumbnailView;
    private WidgetPreviewController widgetPreviewController;
    private AppWidgetManager appWidgetManager;
    private LauncherAppWidgetHost appWidgetHost;
    private CellInfo pendingCell;
    /**
     * If non-null when loading finishes, onLoadFinished moves focus to the workspace's focused
     * view and then clears it.
     */
    private Bundle savedState;
    private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
    private final BroadcastReceiver closeDialogsReceiver = new CloseSystemDialogsReceiver(this);
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver(this);
    private final ContentObserver providerObserver = new ProviderObserver(this);
    /**
     * Every live gadget view. dispatchGadgetEvent walks it, addGadget and bindGadget append to it,
     * removeGadgetItem and clearWorkspace shrink it.
     */
    public ArrayList<GadgetView> gadgets = new ArrayList<GadgetView>();
    /**
     * Typed-ahead search text. It stays null until onCreate creates it, and getQueryText and
     * clearQueryText must not run before then.
     */
    private SpannableStringBuilder queryText = null;
    /**
     * Starts true, so input is blocked until onLoadFinished clears it.
     */
    private boolean workspaceLoading = true;
    /**
     * Set by onActivityResult for certain request codes. It makes the following onResume skip the
     * forced return to state 7, then onResume clears it.
     */
    private boolean ignoreResume = false;
    // 7 is the normal state, 8 and 9 are editing states
    private int state = 7;
    /**
     * Cell x and y where the next shortcut, folder or widget should go. Written before a launch
     * and read when its result arrives.
     */
    private int dropPosition[] = new int[2];
    /**
     * Items bound into the desktop container, plus widgets bound or added here. They are unbound
     * in onDestroy and scanned by bindIconMap.
     */
    private ArrayList desktopItems = new ArrayList();
    /**
     * Handlers are asked in insertion order, and the first to accept an intent stops onNewIntent.
     */
    private List<NewIntentHandler> newIntentHandlers = new ArrayList<NewIntentHandler>();
    private final ContentObserver settingsObserver = new SettingsObserver(this, new Handler());
    private Time lastSetupTime = new Time();
    /**
     * Uptime of the last onPause, -1 until the first pause. onNewIntent compares it against a 100
     * ms window.
     */
    private long lastPauseTime = -1L;
    /**
     * Shortcut whose uninstall is in progress. If the uninstall activity returns cancelled,
     * onActivityResult puts it back on screen and clears this field.
     */
    private ShortcutInfo pendingDeleteItem = null;

    /**
     * Event codes map as follows: 1 start, 2 stop, 3 pause, 4 resume, 5 create, 6 destroy, 7 exit
     * editing, 8 enter editing. Any other code does nothing. Views are visited from last to first,
     * and each view's tag is read as its GadgetItem.
     */
    private void dispatchGadgetEvent(int what) {
        for (int i = gadgets.size() - 1; i >= 0; i--) {
            GadgetView gadgetView = gadgets.get(i);
            GadgetItem gadgetItem = (GadgetItem) ((View) gadgetView).getTag();
            switch (what) {
            case 1:
                gadgetView.onStart();
                break;
            case 2:
                gadgetView.onStop();
                break;
            case 3:
                gadgetView.onPause();
                break;
            case 4:
                // Resume reaches only gadgets on the current screen. Pausing everything and then
                // resuming with 4 leaves off-screen gadgets paused, which is how
                // onCurrentScreenChanged works.
                if (gadgetItem.screen == workspace.getCurrentScreenId()) {
                    gadgetView.onResume();
                }
                break;
            case 5:
                gadgetView.onCreate();
                break;
            case 6:
                gadgetView.onDestroy();
                break;
            case 7:
                gadgetView.onExitEditing();
                break;
            case 8:
                gadgetView.onEnterEditing();
                break;
            default:
                break;
            }
        }
    }

    /** The gadgets pause, then those of the new current screen resume. */
    void onCurrentScreenChanged() {
        dispatchGadgetEvent(3);
        dispatchGadgetEvent(4);
    }

    private FolderIcon createFolderIcon(ViewGroup group, FolderInfo folderInfo)
    {
        return FolderIcon.createFolderIcon(R.layout.folder_icon, this, group, folderInfo);
    }

    private ShortcutIcon createShortcutIcon(ViewGroup group,
            ShortcutInfo shortcutInfo)
    {
        return ShortcutIcon.createShortcutIcon(R.layout.application, this,
                group, shortcutInfo);
    }

    /**
     * Asks the current CellLayout for a free area of spanX by spanY near (cellX, cellY). The
     * result is a CellInfo on the current screen, or null. With no current layout it returns null
     * silently; when nothing is free it returns null and, if showError is set, shows the
     * out-of-space message.
     */
    private CellInfo findEmptyCell(int cellX, int cellY, int spanX,
            int spanY, boolean showError)
    {
        CellInfo cellInfo;
        CellLayout cellLayout = workspace.getCurrentCellLayout();
        if (cellLayout == null) {
            cellInfo = null;
        } else {
            int[] vacantCell = cellLayout.findVacantCell(cellX, cellY,
                    spanX, spanY, false);
            if (vacantCell == null) {
                if (showError) {
                    showError(R.string.out_of_space);
                }
                cellInfo = null;
            } else {
                cellInfo = new CellInfo();
                cellInfo.cellX = vacantCell[0];
                cellInfo.cellY = vacantCell[1];
                cellInfo.spanX = spanX;
                cellInfo.spanY = spanY;
                cellInfo.screen = workspace.getCurrentScreenId();
            }
        }
        return cellInfo;
    }

    /**
     * Reads the stored locale and carrier codes into carrierInfo. If the file is missing or
     * unreadable, the fields keep whatever they held before. An error partway through can leave
     * only the earlier fields filled.
     */
    private static void loadLocale(Context context,
            CarrierInfo carrierInfo)
    {
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(context.openFileInput(
                    "launcher.preferences"));
            // The read order (string, int, int) must match the write order in saveLocale, or the
            // values come back misaligned.
            carrierInfo.ID = in.readUTF();
            carrierInfo.mcc = in.readInt();
            carrierInfo.mnc = in.readInt();
        } catch (FileNotFoundException e)
        {
        } catch (IOException e)
        {
        } finally
        {
            if (in != null)
                try
                {
                    in.close();
                } catch (IOException e)
                {
                }
        }
    }

    /**
     * Raising waitingForResult keeps input blocked while add dialog 1 is open. dismissAllPanels
     * lowers it again.
     */
    private void showCellDialog(CellInfo cellInfo)
    {
        waitingForResult = true;
        showDialog(1);
    }

    /**
     * Binds and opens the folder overlay, then runs the shared animator from 1.0 down to 0.3
     * through DimAnimatorListener. closeFolder runs the reverse.
     */
    private void openFolder(FolderInfo folderInfo, View view)
    {
        folderCling.bind(folderInfo);
        folderCling.open();
        // Cancelling first lets a close animation still in progress be replaced rather than run
        // alongside the new one.
        animator.cancel();
        animator.setFloatValues(1.0f, 0.3f);
        animator.start();
    }

    /**
     * One-by-one variant of findEmptyCell, used for shortcuts, new folders and the menu's add
     * check.
     */
    private CellInfo findCell(int x, int y, boolean showError) {
        return findEmptyCell(x, y, 1, 1, showError);
    }

    /**
     * MODE_PRIVATE replaces the old file. An IOException deletes the file so a
     * partial record is never read back. The NullPointerException catch covers writeUTF being
     * given a null ID.
     */
    private static void saveLocale(Context context, CarrierInfo carrierInfo)
    {
        DataOutputStream out = null;
        try
        {
            out = new DataOutputStream(context.openFileOutput("launcher.preferences", Context.MODE_PRIVATE));
            out.writeUTF(carrierInfo.ID);
            out.writeInt(carrierInfo.mcc);
            out.writeInt(carrierInfo.mnc);
            out.flush();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
            context.getFileStreamPath("launcher.preferences").delete();
        }
        catch (NullPointerException e)
        {
        }
        finally
        {
            if (out != null)
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                }
        }
    }

    /**
     * The dialog for a shortcut whose app is uninstalled shows the app's icon and title. The
     * negative button only dismisses; the positive button hands the shortcut to
     * InstallClickListener.
     */
    private void showInstallDialog(ShortcutInfo shortcutInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Drawable drawable = new AppIconDrawable(shortcutInfo.getIcon(getDataStore()));
        builder.setIcon(drawable);
        builder.setTitle(shortcutInfo.title);
        builder.setMessage(getString(R.string.install_body_format,
                shortcutInfo.title));
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel_action), null);
        builder.setPositiveButton(getString(R.string.install),
                new InstallClickListener(this, shortcutInfo));
        builder.create().show();
    }

    /**
     * Overwrites the given path with the single byte chosen by writeOn. A missing or unwritable
     * file is ignored and nothing is reported.
     */
    private void writeSysFile(String path, boolean writeOn)
    {
        try (FileOutputStream out = new FileOutputStream(path))
        {
            byte[] value;
            if (writeOn)
                value = onValue;
            else
                value = offValue;
            out.write(value);
            return;
        }
        catch (FileNotFoundException e)
        {
            return;
        }
        catch (IOException e)
        {
        }
    }

    /**
     * With deleteZoneOnly true only the fullscreen flag and delete zone change; background, hot
     * seats, widget thumbnails and guide tips are left alone. This is how states 8 and 9 differ on
     * entry, and how leaving 9 avoids replaying those animations. Hot seats animate out while
     * widget thumbnails animate in, and the reverse on exit.
     */
    private void setEditingMode(boolean enterEditing, boolean deleteZoneOnly) {
        // setFullscreen(true) clears FLAG_FULLSCREEN and false sets it. So editing runs with the
        // fullscreen flag set, and normal state runs without it.
        setFullscreen(!enterEditing);
        deleteZone.setVisibility(enterEditing
                ? View.VISIBLE
                : View.INVISIBLE);
        deleteZone
                .startAnimation(enterEditing
                        ? deleteZoneEnterAnim
                        : deleteZoneExitAnim);
        if (!deleteZoneOnly) {
            if (enterEditing) {
                background.showEditingBackground();
            } else {
                background.hideEditingBackground();
            }
            hotSeats.startAnimation(enterEditing
                    ? hotSeatExitAnim
                    : hotSeatEnterAnim);
            hotSeats.setVisibility(enterEditing
                    ? View.INVISIBLE
                    : View.VISIBLE);
            widgetThumbnailView.startAnimation(enterEditing
                    ? widgetEnterAnim
                    : widgetExitAnim);
            widgetThumbnailView.setVisibility(enterEditing
                    ? View.VISIBLE
                    : View.INVISIBLE);
            // After the editing tip is shown, its preference is written false, so the next
            // bindViews does not create it again.
            if (enterEditing && guideTips != null) {
                guideTips.a(widgetThumbnailView, 0, 0, true);
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(this).edit();
                editor.putBoolean("pref_key_guide_tips_editing_mode", false);
                editor.commit();
            } else if (guideTips != null) {
                guideTips.dismiss();
                guideTips = null;
            }
        }
    }

    /**
     * Loads the six edit-mode view animations once, so setEditingMode and showPreview can reuse
     * them. It also builds the single dim animator that openFolder and closeFolder retarget.
     */
    private void initAnimations() {
        deleteZoneEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.deletezone_editing_enter);
        deleteZoneExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.deletezone_editing_exit);
        hotSeatEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.hotseat_editing_enter);
        hotSeatExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.hotseat_editing_exit);
        widgetEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.widget_editing_enter);
        widgetExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.widget_editing_exit);
        // One animator is shared by folder open and close, each of which cancels it and sets new
        // endpoints before starting.
        animator = new ValueAnimator();
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(getResources().getInteger(
                android.R.integer.config_mediumAnimTime));
        animator.addUpdateListener(new DimAnimatorListener(this));
    }

    private void resetEditState() {
    }

    private void showEmptyCellDialog() {
        showCellDialog(pendingCell);
    }

    /**
     * Uses request code 10. When that result comes back cancelled, onActivityResult sets
     * ignoreResume.
     */
    private void openWallpaperSettings() {
        Intent intent = new Intent();
        intent.setClassName("com.miui.mihome",
                "com.android.thememanager.WallpaperSettings");
        startActivityForResult(intent, 10);
    }

    private void openThemeManager() {
        Intent intent = new Intent();
        intent.setClassName("com.miui.mihome",
                "com.miui.home.main.ThemeManagerMainActivity");
        startActivity(intent);
    }

    /**
     * Both observers are registered with notifyForDescendants true, so changes to any URI under
     * either content root are reported. onDestroy unregisters both.
     */
    private void registerObservers() {
        ContentResolver contentResolver = getContentResolver();
        contentResolver.registerContentObserver(LauncherProvider.CONTENT_URI,
                true, providerObserver);
        contentResolver.registerContentObserver(LauncherSettings.CONTENT_URI,
                true, settingsObserver);
    }

    final void startWidgetListening() {
        appWidgetHost.startListening();
    }

    /**
     * Called from onDestroy so each bound desktop item releases its views.
     */
    private void unbindDesktopItems() {
        for (Iterator iterator = desktopItems.iterator(); iterator.hasNext();) {
            ((ItemInfo) iterator.next()).unbind();
        }
    }

    /**
     * Opens the activity picker over shortcut-creating activities with request code 7. The picked
     * intent comes back to onActivityResult, which launches it with code 1 through
     * startPickActivity, and that result lands in addShortcutFromIntent.
     */
    final void pickShortcut() {
        Intent intent = new Intent("android.intent.action.PICK_ACTIVITY");
        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        intent.putExtra(Intent.EXTRA_INTENT, shortcutIntent);
        intent.putExtra("android.intent.extra.TITLE",
                getText(R.string.title_select_shortcut));
        startActivityForResult(intent, 7);
    }

    /**
     * Compares the current locale string, mcc and mnc with the values saved on the last run. If
     * any differs, it saves the new values and flushes the icon cache. If no file was read, the
     * comparison is against whatever a new CarrierInfo holds.
     */
    private void checkLocaleChange() {
        CarrierInfo lastInfo = new CarrierInfo();
        loadLocale(this, lastInfo);
        boolean localeChanged;
        Configuration config = getResources().getConfiguration();
        String lastLocale = lastInfo.ID;
        String locale = config.locale.toString();
        int lastMcc = lastInfo.mcc;
        int mcc = config.mcc;
        int lastMnc = lastInfo.mnc;
        int mnc = config.mnc;
        // All three must match to count as unchanged. For example, the same locale with a new mnc
        // still triggers a save and a flush.
        if (locale.equals(lastLocale) && mcc == lastMcc && mnc == lastMnc) {
            localeChanged = false;
        } else {
            localeChanged = true;
        }
        if (localeChanged) {
            lastInfo.ID = locale;
            lastInfo.mcc = mcc;
            lastInfo.mnc = mnc;
            saveLocale(this, lastInfo);
            dataStore.flush();
        }
    }

    /**
     * Tells the wallpaper manager the wallpaper dimensions it should use.
     */
    private void suggestWallpaperSize() {
        WallpaperManager wm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
        Display display = getWindowManager().getDefaultDisplay();
        boolean isPortrait = display.getWidth() < display.getHeight();

        // Width is twice the short side, height is the long side, so rotation does not change the
        // request. For example, a portrait 480x800 display and a landscape 800x480 display both
        // suggest 960x800.
        final int width = (isPortrait ? display.getWidth() : display.getHeight()) * 2;
        final int height = isPortrait ? display.getHeight() : display.getWidth();
        wm.suggestDesiredDimensions(width, height);
    }

    /**
     * While a fullscreen input method is showing, onKeyDown does not collect type-ahead text.
     */
    private boolean isNotFullscreenIme() {
        return !((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .isFullscreenMode();
    }

    private String getQueryText()
    {
        return queryText.toString();
    }

    /**
     * Empties the buffer, drops its spans and puts the cursor back at 0, ready for the next
     * keystrokes.
     */
    private void clearQueryText()
    {
        queryText.clear();
        queryText.clearSpans();
        Selection.setSelection(queryText, 0);
    }

    /**
     * Needs dragController to exist already, since every drag source and drop target gets it here,
     * which is why onCreate builds it first. The workspace and delete zone are the drop targets,
     * and the delete zone is also a drag source.
     */
    private void bindViews() {
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        background = (Background) findViewById(R.id.drag_layer_background);
        dragLayer.setDragController(dragController);
        dragLayer.setLauncher(this);

        screen = findViewById(R.id.screen);

        widgetThumbnailView = (WidgetThumbnailView) findViewById(R.id.widget_thumbnail_view);
        widgetPreviewController = new WidgetPreviewController(this);
        widgetPreviewController.setLauncher(this);
        widgetThumbnailView.setWidgetPreviewController(widgetPreviewController);
        widgetThumbnailView.setDragController(dragController);

        errorBar = (ErrorBar) findViewById(R.id.error);

        this.workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
        Workspace workspace = this.workspace;
        workspace.setHapticFeedbackEnabled(false);
        this.workspacePreview = (WorkspaceThumbnailView) dragLayer.findViewById(R.id.workspace_preview);

        workspace.setOnLongClickListener(this);
        workspace.setDragController(dragController);
        workspace.setLauncher(this);
        workspace.setWorkspacePreview(this.workspacePreview);

        deleteZone = (DeleteZone) dragLayer.findViewById(R.id.delete_zone);
        deleteZone.setLauncher(this);
        deleteZone.setDragController(dragController);

        hotSeats = (HotSeats) dragLayer.findViewById(R.id.hot_seats);
        hotSeats.setLauncher(this);
        hotSeats.setDragController(dragController);

        folderCling = (FolderCling) findViewById(R.id.folder_cling);
        folderCling.setLauncher(this);
        folderCling.setFolderStateListener(dragController);

        // The drag controller learns the drag layer, workspace and hot seats here, so drags that
        // start before this point have nowhere to go.
        dragController.setTouchScrollListener(workspace);
        dragController.addDragSource(deleteZone);
        dragController.setDragLayer(dragLayer);
        dragController.setWorkspace(workspace);
        dragController.setHotSeats(hotSeats);
        dragController.addDropTarget(workspace);
        dragController.addDropTarget(deleteZone);

        initAnimations();

        // The guide tip is created only while its preference is still true; setEditingMode sets it
        // false after the tip has been shown once.
        boolean showGuideTips = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "pref_key_guide_tips_editing_mode", true);
        if (showGuideTips) {
            guideTips = new miui.widget.A(this);
            guideTips.aO(getString(R.string.guide_tips_editing_mode));
            guideTips.az(1);
        }
    }

    /**
     * Returns true as soon as one handler consumes the intent, so later handlers never see it.
     */
    private boolean dispatchToNewIntentHandlers(Intent intent) {
        for (NewIntentHandler handler : newIntentHandlers) {
            if (handler.handleNewIntent(intent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs at most once per calendar day, because the day is marked before the scan. It walks the
     * installed packages for one fixed package name and, on a match, shows a non-cancellable
     * warning whose positive button passes that package's URI to UninstallClickListener.
     */
    private void checkMiuiLockScreen() {
        if (hasCheckedToday())
            return;
        markCheckedToday();
        Iterator localIterator = getPackageManager().getInstalledPackages(0)
                .iterator();
        Uri uri;
        PackageInfo localPackageInfo;
        // Loops until the package is found; when the list runs out without a match, it returns
        // without showing anything.
        do {
            if (!localIterator.hasNext())
                return;
            localPackageInfo = (PackageInfo) localIterator.next();
        } while (!localPackageInfo.packageName.equals("com.miui.home"));
        uri = Uri.fromParts("package", localPackageInfo.packageName, null);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setIcon(android.R.drawable.stat_sys_warning);
        localBuilder.setTitle(R.string.warning_title_has_milockscreen);
        localBuilder.setMessage(R.string.warning_body_has_milockscreen);
        localBuilder.setCancelable(false);
        localBuilder.setNegativeButton(
                getString(R.string.cancel_action),
                new CancelClickListener(this));
        localBuilder.setPositiveButton(getString(R.string.uninstall),
                new UninstallClickListener(this, uri));
        localBuilder.create().show();
    }

    /**
     * If the in-memory time is not today, it reloads the stored check time before deciding. So a
     * fresh instance still honours a check made earlier the same day.
     */
    private boolean hasCheckedToday() {
        if (!isSameDay())
            this.lastSetupTime = LauncherUtils.loadLastCheckTime(this);
        return isSameDay();
    }

    private void markCheckedToday()
    {
        this.lastSetupTime.setToNow();
        LauncherUtils.saveLastCheckTime(this, this.lastSetupTime);
    }

    /**
     * Compares day of month, month and year, so 23:59 and 00:01 on the next day count as different
     * days.
     */
    private boolean isSameDay() {
        Time now = new Time();
        now.setToNow();
        return lastSetupTime.monthDay == now.monthDay && lastSetupTime.month == now.month
                && lastSetupTime.year == now.year;
    }

    /**
     * Finds a one-by-one cell near dropPosition and shows the error if there is none. The model
     * builds the shortcut from the returned intent, and the new icon goes into that cell only when
     * the model returns a shortcut.
     */
    private void addShortcutFromIntent(Intent data) {
        CellInfo cell = findCell(dropPosition[0], dropPosition[1], true);
        if (cell != null) {
            CellLayout cellLayout = workspace.getCurrentCellLayout();
            ShortcutInfo shortcutInfo = model.addShortcut(this, data, cell);
            if (shortcutInfo != null) {
                IconBadgeView badgeView = createItemView(cellLayout, shortcutInfo);
                workspace.addToCell(badgeView, cell.cellX, cell.cellY, 1, 1, isInputBlocked());
            }
        }
    }

    /**
     * Reached with request code 15 after the widget picker. If the chosen provider declares a
     * configure activity, that activity runs with code 5. Otherwise the code-5 result is delivered
     * directly, so completeWidgetAdd runs at once with the same data.
     */
    private void configureWidget(Intent data) {
        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo.configure != null) {
            Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE");
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, 5);
        } else {
            onActivityResult(5, RESULT_OK, data);
        }
    }

    /**
     * Final step of every widget add. It sizes the widget from the provider's minimum size, finds
     * room near dropPosition, stores the item, creates its host view and places it. With no room,
     * an allocated widget id is deleted so it is not left bound.
     */
    private void completeWidgetAdd(Intent data) {
        int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        int[] spans = workspace.getCurrentCellLayout()
                .getSpanForSize(appWidgetInfo.minWidth, appWidgetInfo.minHeight);
        final CellInfo cell = findEmptyCell(dropPosition[0], dropPosition[1], spans[0], spans[1],
                true);
        if (cell == null) {
            if (appWidgetId != -1) {
                appWidgetHost.deleteAppWidgetId(appWidgetId);
            }
            return;
        }
        // The item is written to the database on the current screen and added to desktopItems
        // before its view exists. The host view is tagged with the item so later lookups by tag
        // can find it.
        LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(appWidgetId);
        launcherAppWidgetInfo.spanX = spans[0];
        launcherAppWidgetInfo.spanY = spans[1];
        LauncherModel.addItemToDatabase(this, launcherAppWidgetInfo, LauncherSettings.CONTAINER_DESKTOP,
                workspace.getCurrentScreenId(), cell.cellX, cell.cellY);
        desktopItems.add(launcherAppWidgetInfo);
        launcherAppWidgetInfo.hostView = appWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        launcherAppWidgetInfo.hostView.setAppWidget(appWidgetId, appWidgetInfo);
        launcherAppWidgetInfo.hostView.setTag(launcherAppWidgetInfo);
        workspace.addToCell(launcherAppWidgetInfo.hostView, cell.cellX, cell.cellY,
                launcherAppWidgetInfo.spanX, launcherAppWidgetInfo.spanY, isInputBlocked());
    }

    public static final boolean isHardwareAccelerated() {
        return sHardwareAccelerated;
    }

    /**
     * hide true clears FLAG_FULLSCREEN and false sets it; the result is applied through
     * setAttributes.
     */
    private void setFullscreen(boolean hide) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags = hide
                ? layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN
                : layoutParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(layoutParams);

        ViewRootImpl viewRootImpl = (ViewRootImpl) getWindow().getDecorView().getParent();
        if (viewRootImpl != null) {
        }
    }

    /**
     * Writes both proc entries with the same value, and only when the static flag it checks is
     * set. onResume passes true and onPause passes false.
     */
    private void setTouchRamp(boolean isOpen) {
        if (miui.b.g.Bp) {
            writeSysFile("/proc/touch_ramp", isOpen);
            writeSysFile("/proc/touch_idle_lock", isOpen);
        }
    }

    public boolean isMiuiLocked() {
        return statsHelper.B();
    }

    /**
     * Shows the message on the error bar and tells the delete zone an error is pending.
     */
    void showError(int resId) {
        errorBar.show(resId);
        deleteZone.markErrorPending();
    }

    /**
     * Moves between state 7 and the editing states 8 and 9. Nothing changes if the target equals
     * the current state, if the workspace is mid-transition, or if leaving state 7 while
     * isMiuiLocked reports true.
     */
    public void setState(int state) {
        if (state == this.state
                || workspace.isTransitioning()
                || (this.state == 7 && isMiuiLocked())) {
            return;
        }
        switch (state) {
        case 7:
            // this.state still holds the old value here. So leaving state 9 passes true, only the
            // delete zone animates back, and the workspace changes state the same way. This is why
            // the assignment comes after the switch.
            setEditingMode(false, 9 == this.state);
            dispatchGadgetEvent(7);
            workspace.changeState(state, 9 == this.state);
            break;
        case 8:
            // Entering 8 runs the full edit-mode change, tells gadgets they are editing and hides
            // the workspace in the drag layer. Entering 9 touches only the delete zone and sends
            // no gadget event.
            setEditingMode(true, false);
            dispatchGadgetEvent(8);
            workspace.changeState(state, false);
            dragLayer.hideWorkspace();
            break;
        case 9:
            setEditingMode(true, true);
            workspace.changeState(state, true);
            break;
        default:
            break;
        }
        this.state = state;
        // In state 7 the fullscreen flag is clear, so the error bar is pushed down by the status
        // bar height. In the editing states its top margin is 0.
        errorBar.setMargins(0,
                this.state == 7 ? getResources().getDimensionPixelSize(
                        R.dimen.status_bar_height) : 0, 0, 0);
    }

    /**
     * Creates a titled folder record in the database, indexes it in sFolders by the id it then
     * carries, and returns its icon. The caller must add the icon to a cell.
     */
    FolderIcon addFolder(long screen, int x, int y) {
        final FolderInfo folderInfo = new FolderInfo();
        folderInfo.title = getText(R.string.folder_name);
        LauncherModel.addItemToDatabase(this, folderInfo, LauncherSettings.CONTAINER_DESKTOP,
                screen, x, y);
        sFolders.put(folderInfo.id, folderInfo);
        return (FolderIcon) createItemView(workspace.getCurrentCellLayout(), folderInfo);
    }

    /** A new, empty folder on a free cell of the current screen, found as for a shortcut. */
    void addNewFolder() {
        CellInfo cell = findCell(dropPosition[0], dropPosition[1], true);
        if (cell != null) {
            placeFolder(new FolderInfo(), cell.cellX, cell.cellY);
        }
    }

    /**
     * Closes any open folder first. A folder whose id is -1 is treated as not yet stored and
     * created through addFolder; any other id moves the existing record to (x, y) on the current
     * screen. Either way the icon goes in a one-by-one cell and is made clickable.
     */
    FolderIcon placeFolder(FolderInfo folderInfo, int x, int y) {
        closeOpenFolder();
        FolderIcon folderIcon;

        if (folderInfo.id == -1L) {
            folderIcon = addFolder(workspace.getCurrentScreenId(), x, y);
        } else {
            folderIcon = createFolderIcon(workspace.getCurrentCellLayout(), folderInfo);
            LauncherModel.moveItemInDatabase(this, folderInfo, LauncherSettings.CONTAINER_DESKTOP,
                    workspace.getCurrentScreenId(), x, y);
        }

        workspace.addToCell(folderIcon, x, y, 1, 1, isInputBlocked());
        folderIcon.setOnClickListener(this);
        return folderIcon;
    }

    /**
     * Builds the padding to add around a widget. Providers targeting API 14 or later get the
     * default padding dimensions. Older targets, or packages that cannot be looked up, get the
     * WidgetPadding exactly as constructed.
     */
    WidgetPadding getWidgetPadding(ComponentName componentName) {
        PackageManager packageManager = getPackageManager();
        WidgetPadding widgetPadding = new WidgetPadding(this);
        ApplicationInfo appInfo;
        try {
            appInfo = packageManager.getApplicationInfo(componentName.getPackageName(), 0);
        } catch (Exception e) {
            return widgetPadding;
        }
        if (appInfo.targetSdkVersion >= 14) {
            Resources resources = getResources();
            widgetPadding.left = resources.
                getDimensionPixelSize(R.dimen.default_app_widget_padding_left);
            widgetPadding.right = resources.
                getDimensionPixelSize(R.dimen.default_app_widget_padding_right);
            widgetPadding.top = resources.
                getDimensionPixelSize(R.dimen.default_app_widget_padding_top);
            widgetPadding.bottom = resources.
                getDimensionPixelSize(R.dimen.default_app_widget_padding_bottom);
        }
        return widgetPadding;
    }

    /**
     * Only shortcuts and folders get a view here; any other item yields null. The launcher is set
     * as click listener so onClick can dispatch on the view's tag.
     */
    public IconBadgeView createItemView(ViewGroup viewGroup, ItemInfo itemInfo) {
        IconBadgeView iconBadgeView = null;
        if (itemInfo instanceof ShortcutInfo) {
            iconBadgeView = createShortcutIcon(viewGroup, (ShortcutInfo) itemInfo);
        } else if (itemInfo instanceof FolderInfo) {
            iconBadgeView = createFolderIcon(viewGroup, (FolderInfo) itemInfo);
        }
        if (iconBadgeView != null) {
            iconBadgeView.setOnClickListener(this);
        }
        return iconBadgeView;
    }

    public void setWorkspaceScroll(float scale, float rotation, float gadgetAlpha, float wallpaperOffset) {
        dragLayer.setScroll(scale, rotation, gadgetAlpha, wallpaperOffset);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK to the intent. For shortcuts, the launch is recorded on the
     * item, in the model and in launch stats before the activity starts. A NullPointerException
     * during any of this shows a toast and a log line instead of crashing.
     */
    void startItemActivity(Intent intent, Object tag) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (tag instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) tag;
                info.onLaunch();
                LauncherModel.markLaunched(this, info);
                launcherStats.recordAppLaunch(intent.getComponent());
            }
            startActivity(intent);
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.start_activity_failed, Toast.LENGTH_SHORT).show();
            Log.e("Launcher", "Launcher cannot start this activity(app2sd?)tag=" + tag + " intent="
                    + intent, e);
        }
    }

    public void onShortcutComponent(ShortcutIcon shortcutIcon, ComponentName componentName) {
        launcherStats.recordShortcutLaunch(shortcutIcon, componentName);
    }

    /**
     * Drops the widget from desktopItems and clears its host view reference. The view itself is
     * not removed here.
     */
    public void removeWidget(LauncherAppWidgetInfo itemInfo) {
        desktopItems.remove(itemInfo);
        itemInfo.hostView = null;
    }

    /**
     * The drag item's cell becomes the drop position, or (0, 0) without one. Request code 1 routes
     * the result to addShortcutFromIntent.
     */
    void startPickActivity(DragItem dragItem, Intent intent) {
        if (dragItem != null) {
            dropPosition[0] = dragItem.cellInfo.cellX;
            dropPosition[1] = dragItem.cellInfo.cellY;
        } else {
            dropPosition[0] = 0;
            dropPosition[1] = 0;
        }
        startActivityForResult(intent, 1);
    }

    /**
     * The package: URI carries the package name and uses the class name as its fragment. The
     * shortcut is remembered so that a cancelled uninstall, result code 13, puts it back.
     */
    public void startUninstall(ShortcutInfo shortcut) {
        final Intent uninstall = new Intent(
                Intent.ACTION_DELETE,
                Uri.fromParts("package", shortcut.intent.getComponent().getPackageName(),
                        shortcut.intent.getComponent().getClassName()));
        uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingDeleteItem = shortcut;
        startActivityForResult(uninstall, 13);
    }

    /**
     * A shortcut whose container is a folder with a visible icon, on the desktop or in the hot
     * seats, is added to that folder's data and the folder is notified. Otherwise an icon is
     * created and placed at the shortcut's own screen and cell. move is passed through to the
     * workspace.
     */
    void addShortcutToWorkspace(ShortcutInfo shortcutInfo, boolean move) {
        if (getFolderIconFor(shortcutInfo) != null) {
            FolderInfo folderInfo = findFolderFor(shortcutInfo);
            if (folderInfo != null && folderInfo instanceof FolderInfo) {
                folderInfo.addItem(shortcutInfo);
                folderInfo.notifyDataSetChanged();
                launcherStats.recordFolderUpdate(folderInfo);
            } else {
                Log.e("Launcher", "Can't find user folder of id " + shortcutInfo.container);
            }
        } else {
            IconBadgeView badgeView = createItemView(workspace.getCurrentCellLayout(),
                    shortcutInfo);
            workspace.addToScreen(badgeView, shortcutInfo.screen, shortcutInfo.cellX,
                    shortcutInfo.cellY, 1, 1, move);
        }
    }

    /**
     * The hot seat container is checked first, so any item type there goes to the hot seats.
     * Elsewhere, shortcuts go through folder lookup and folders are placed directly; other item
     * types are ignored.
     */
    void addItemToScreen(ItemInfo item, boolean move) {
        if (item.container == LauncherSettings.CONTAINER_HOTSEAT) {
            hotSeats.addItem(item);
        } else if (item instanceof ShortcutInfo) {
            addShortcutToWorkspace((ShortcutInfo) item, move);
        } else if (item instanceof FolderInfo) {
            IconBadgeView badgeView = createItemView(workspace.getCurrentCellLayout(),
                    item);
            workspace.addToScreen(badgeView, item.screen, item.cellX, item.cellY, 1, 1,
                    false);
        }
    }

    /**
     * Adds a widget dropped from the thumbnails at its drop cell. It checks for room silently
     * first so it can show a widget-specific error, then allocates and binds an id. If the
     * provider has no configure activity, it delivers a code-5 result itself, which reaches
     * completeWidgetAdd through onActivityResult.
     */
    void addAppWidget(PendingWidgetInfo widgetInfo) {
        AppWidgetProviderInfo providerInfo = widgetInfo.providerInfo;
        int[] spans = workspace.getCurrentCellLayout()
                .getSpanForSize(providerInfo.minWidth, providerInfo.minHeight);
        dropPosition[0] = widgetInfo.cellX;
        dropPosition[1] = widgetInfo.cellY;
        // The result is only a room check; completeWidgetAdd searches again from dropPosition,
        // which is why dropPosition is set just above.
        if (findEmptyCell(widgetInfo.cellX, widgetInfo.cellY, spans[0], spans[1], false) == null) {
            showError(R.string.failed_to_drop_widget_nospace);
        } else {
            int appWidgetId = appWidgetHost.allocateAppWidgetId();
            try {
                // A rejected bind frees the allocated id and reports an invalid widget, so no id
                // is left without a provider.
                appWidgetManager.bindAppWidgetId(appWidgetId, providerInfo.provider);
            } catch (IllegalArgumentException e) {
                appWidgetHost.deleteAppWidgetId(appWidgetId);
                errorBar.show(R.string.failed_to_drop_widget_invalid);
                return;
            }
            if (providerInfo.configure != null) {
                Intent intent = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE");
                intent.setComponent(providerInfo.configure);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                startActivityForResult(intent, 5);
            } else {
                String packageName = providerInfo.provider.getPackageName();
                String className = providerInfo.provider.getClassName();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                if (packageName != null && className != null) {
                    intent.setClassName(packageName, className);
                } else {
                    intent.setAction("android.intent.action.CREATE_SHORTCUT");
                    intent.putExtra("android.intent.extra.shortcut.NAME", providerInfo.label);
                }
                // Calling onActivityResult directly also clears waitingForResult and sets
                // ignoreResume, because code 5 is in its ignore list.
                onActivityResult(5, RESULT_OK, intent);
            }
        }
    }

    void removeFolder(FolderInfo folderInfo) {
        sFolders.remove(folderInfo.id);
    }

    public void addNewIntentHandler(NewIntentHandler handler) {
        newIntentHandlers.add(handler);
    }

    /**
     * Places a new gadget on the current screen. The lifecycle order is onAdded, onCreate, add to
     * the cell, then onResume, plus onEnterEditing when the launcher is already in state 8, so the
     * gadget matches its neighbours' mode.
     */
    void addGadget(GadgetItem gadgetItem) {
        CellInfo cell = findEmptyCell(gadgetItem.cellX, gadgetItem.cellY, gadgetItem.spanX,
                gadgetItem.spanY, true);
        if (cell != null) {
            // The value 101 matches the request code onActivityResult uses to route results back
            // to gadgets.
            GadgetView gadgetView = GadgetFactory.createGadgetView(this, gadgetItem, 101);
            if (gadgetView != null) {
                LauncherModel.addItemToDatabase(this, gadgetItem, LauncherSettings.CONTAINER_DESKTOP,
                        workspace.getCurrentScreenId(), cell.cellX, cell.cellY);
                gadgetView.onAdded();
                gadgetView.onCreate();
                workspace.addToCell((View) gadgetView, cell.cellX, cell.cellY, gadgetItem.spanX,
                        gadgetItem.spanY, isInputBlocked());
                gadgets.add(gadgetView);
                gadgetView.onResume();
                if (state == 8) {
                    gadgetView.onEnterEditing();
                }
            }
        }
    }

    /**
     * Discards cached dialog 1 so it is rebuilt next time. Binding is posted to the workspace's
     * message queue instead of being done in this call.
     */
    @Override
    public void onItemsLoaded(ArrayList itemsLoaded) {
        removeDialog(1);
        workspace.post(new BindRunnable(this, itemsLoaded));
    }

    /**
     * Binds items from start inclusive to end exclusive. Items in the desktop container are
     * recorded whatever their type, but only item types 0 to 2 are placed here. Layout is
     * requested once after the loop, not per item.
     */
    @Override
    public void bindItems(ArrayList itemsToBind, int start, int end) {
        if (this.workspace == null) {
            return;
        }
        Workspace workspace = this.workspace;
        for (int j = start; j < end; j++) {
            ItemInfo item = (ItemInfo) itemsToBind.get(j);
            if (item.container == LauncherSettings.CONTAINER_DESKTOP) {
                desktopItems.add(item);
            }
            switch (item.itemType) {
            case 0:
            case 1:
            case 2:
                addItemToScreen(item, false);
                break;
            default:
                break;
            }
        }
        workspace.requestLayout();
    }

    @Override
    public void bindFolders(HashMap folders) {
        sFolders.clear();
        sFolders.putAll(folders);
    }

    @Override
    public void bindItems(ArrayList itemsToBind) {
        bindItems(itemsToBind, 0, itemsToBind.size());
    }

    @Override
    public void bindWidgets() {
        startWidgetListening();
    }

    /** Icons read again for changed packages, by component: the icons shown take them. */
    @Override
    public void bindIconMap(HashMap iconMap) {
        // Matching is by component name, so every desktop shortcut of a package that shares a
        // component with the map picks up the new bitmap.
        for (Object item : desktopItems) {
            if (item instanceof ShortcutInfo && iconMap.containsKey(((ShortcutInfo) item).getComponent())) {
                ((ShortcutInfo) item).icon = (android.graphics.Bitmap) iconMap.get(((ShortcutInfo) item).getComponent());
                View view = workspace.findViewWithTag(item);
                if (view instanceof ShortcutIcon) {
                    ((ShortcutIcon) view).refreshIcon(this, (ShortcutInfo) item);
                }
            }
        }
    }

    /** Launchable apps that had no icon: the loader placed them on free cells; written and shown here. */
    @Override
    public void addMissingIcons(ArrayList missingApps) {
        // Each item is stored with the container, screen and cell it already carries, then bound
        // like a loaded item.
        for (ShortcutInfo info : (ArrayList<ShortcutInfo>) missingApps) {
            LauncherModel.addItemToDatabase(this, info, info.container, info.screen, info.cellX, info.cellY);
        }
        bindItems(missingApps);
    }

    /** Icons of apps no longer installed (left unbound by the loader): their rows go. */
    @Override
    public void removeUselessIcons(ArrayList uselessItems) {
        for (ItemInfo item : (ArrayList<ItemInfo>) uselessItems) {
            LauncherModel.deleteItemFromDatabase(this, item);
        }
    }

    /**
     * Uses the provider's minimum resize size instead of its minimum size.
     */
    int[] getMinSpanForWidget(AppWidgetProviderInfo info, int[] spans) {
        return getSpanForWidget(info.provider, info.minResizeWidth, info.minResizeHeight, spans);
    }

    /**
     * Adds the padding on both sides before conversion to cells. For example, left and right
     * padding of 8 around a minimum width of 294 gives 310 pixels, and CellLayout.calculateSpans
     * turns that into a cell count.
     */
    int[] getSpanForWidget(ComponentName component, int minWidth, int minHeight, int[] spans) {
        WidgetPadding padding = getWidgetPadding(component);
        int width = padding.left + minWidth + padding.right;
        int height = padding.top + minHeight + padding.bottom;
        return CellLayout.calculateSpans(getResources(), width, height, null);
    }

    /**
     * Desktop folders are found by tag in the workspace and hot seat folders through the hot
     * seats. A null folder or any other container gives null.
     */
    public FolderIcon getFolderIcon(FolderInfo folderInfo) {
        if (folderInfo != null) {
            if (folderInfo.container == LauncherSettings.CONTAINER_DESKTOP) {
                return (FolderIcon) workspace.findViewWithTag(folderInfo);
            } else if (folderInfo.container == LauncherSettings.CONTAINER_HOTSEAT) {
                return (FolderIcon) hotSeats.findFolderIcon(folderInfo);
            }
        }
        return null;
    }

    /**
     * CellLayout parents remove through removeItem and hot seats through removeView. Views under
     * any other parent stay where they are.
     */
    void removeViewFromCell(View view) {
        ViewGroup viewParent = (ViewGroup) view.getParent();
        if (viewParent instanceof CellLayout) {
            ((CellLayout) viewParent).removeItem(view);
        } else if (viewParent instanceof HotSeats) {
            viewParent.removeView(view);
        }
    }

    /**
     * Removes the icon from its parent, deletes the folder's record and drops it from sFolders.
     * The shortcuts inside are not handled here.
     */
    void deleteFolder(FolderIcon folderIcon) {
        ViewGroup viewGroup = (ViewGroup) folderIcon.getParent();
        viewGroup.removeView(folderIcon);
        FolderInfo folderInfo = (FolderInfo) folderIcon.getTag();
        LauncherModel.deleteItemFromDatabase(this, folderInfo);
        removeFolder(folderInfo);
    }

    /**
     * Recreates the host view for a stored widget and places it at its saved screen and cell.
     * Timing is logged from start to finish.
     */
    @Override
    public void bindAppWidget(LauncherAppWidgetInfo item) {
        final long start = SystemClock.uptimeMillis();
        Log.d("Launcher", "bindAppWidget: " + item);
        final Workspace workspace = this.workspace;
        final int appWidgetId = item.appWidgetId;
        final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

        // An id without a provider is skipped entirely, so the item is neither shown nor added to
        // desktopItems.
        if (appWidgetInfo == null) {
            Log.d("Launcher",
                    "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it." + appWidgetId);
            return;
        }
        Log.d("Launcher", "bindAppWidget: id=" + item.appWidgetId + " belongs to component "
                + appWidgetInfo.provider);
        item.hostView = appWidgetHost.createView(this, appWidgetId, appWidgetInfo);
        item.hostView.setAppWidget(appWidgetId, appWidgetInfo);

        item.hostView.setTag(item);

        workspace.addToScreen(item.hostView, item.screen, item.cellX, item.cellY, item.spanX,
                item.spanY, false);
        workspace.requestLayout();

        desktopItems.add(item);
        Log.d("Launcher", "bound widget id=" + item.appWidgetId + " in "
                + (SystemClock.uptimeMillis() - start) + "ms");
    }

    /**
     * Only item type 5 is handled. The gadget is found by the equality of its view's tag, taken
     * out of the list, then given onDestroy followed by onRemoved, the reverse of addGadget's
     * onAdded and onCreate.
     */
    public void removeGadgetItem(ItemInfo itemInfo) {
        if (itemInfo.itemType == 5) {
            GadgetView gadgetView = null;
            for (GadgetView gadget : gadgets) {
                if (((View) gadget).getTag().equals(itemInfo)) {
                    gadgetView = gadget;
                    break;
                }
            }
            if (gadgetView != null) {
                gadgets.remove(gadgetView);
                gadgetView.onDestroy();
                gadgetView.onRemoved();
            }
        }
    }

    public void removeNewIntentHandler(NewIntentHandler handler) {
        newIntentHandlers.remove(handler);
    }

    /**
     * Restores a stored gadget: tags the view with its item, creates it, places it at its saved
     * cell and registers it. Unlike addGadget there is no onAdded and no database write, and only
     * a gadget on the current screen resumes right away.
     */
    @Override
    public void bindGadget(GadgetItem gadgetItem) {
        GadgetView gadgetView = GadgetFactory
                .createGadgetView(this, gadgetItem, 101);
        if (gadgetView != null && gadgetView instanceof View) {
            View view = (View) gadgetView;
            view.setTag(gadgetItem);
            gadgetView.onCreate();
            workspace.addToScreen(view, gadgetItem.screen, gadgetItem.cellX,
                    gadgetItem.cellY, gadgetItem.spanX, gadgetItem.spanY, false);
            workspace.requestLayout();
            gadgets.add(gadgetView);
            if (gadgetItem.screen == workspace.getCurrentScreenId()) {
                gadgetView.onResume();
            }
        }
    }

    /**
     * Removes the packages' items from both the workspace and the hot seats and tells the stats
     * about each removed package. Dialog 1 is discarded as in onItemsLoaded.
     */
    @Override
    public void onItemsRemoved(ArrayList removedPackageItems) {
        removeDialog(1);
        workspace.removeItems(removedPackageItems);
        hotSeats.removeItems(removedPackageItems);
        for (PackageItem packageItem : (ArrayList<PackageItem>) removedPackageItems) {
            launcherStats.onPackageRemoved(packageItem.packageName);
        }
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    /**
     * Sleeps 500 ms on the calling thread before telling the widget preview controller that
     * binding has finished; an interrupt cuts the wait short.
     */
    @Override
    public void onFinishBinding() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        widgetPreviewController.onBindingComplete();
    }

    /**
     * dismissDialog throws if dialog 1 was never shown, so the exception is swallowed. Clearing
     * waitingForResult then unblocks input.
     */
    void dismissAllPanels() {
        getWindow().closeAllPanels();

        try {
            dismissDialog(1);
        } catch (Exception e) {
        }
        waitingForResult = false;
    }

    public boolean isInputBlocked() {
        return workspaceLoading || waitingForResult;
    }

    /**
     * Returns whether a folder was open. onBackPressed relies on this to decide whether back was
     * used up.
     */
    boolean closeOpenFolder() {
        return closeFolder(true);
    }

    public boolean isFolderOpen() {
        return folderCling.isOpened();
    }

    View getOpenFolderView() {
        return isFolderOpen() ? folderCling : null;
    }

    public boolean isEditing() {
        return state != 7;
    }

    public int getState() {
        return state;
    }

    /**
     * The workspace's screen holder is returned only in state 8; in any other state the result is
     * null.
     */
    ScreenHolder getPreviewScreen() {
        return state == 8 ? getWorkspace()
                .getScreenHolder() : null;
    }

    void dismissWorkspaceDialog() {
        if (guideTips != null) {
            guideTips.dismiss();
            guideTips = null;
        }
    }

    Workspace getWorkspace() {
        return workspace;
    }

    /**
     * Returns -1 before bindViews has set the workspace.
     */
    @Override
    public int getCurrentScreen() {
        return workspace != null ? workspace.getCurrentScreenIndex() : -1;
    }

    /**
     * Gadgets are paused and forgotten before the views go. Each screen is emptied with
     * removeAllViewsInLayout and the hot seats are cleared. desktopItems and sFolders are left as
     * they are.
     */
    @Override
    public void clearWorkspace() {
        dispatchGadgetEvent(3);
        gadgets.clear();
        Workspace workspace = this.workspace;
        int count = workspace.getScreenCount();
        for (int i = 0; i < count; i++) {
            workspace.getCellLayoutAt(i).removeAllViewsInLayout();
        }
        hotSeats.clearHotSeats();
    }

    /**
     * Runs once loading is done. It restores focus and any deferred instance state, then sets
     * workspaceLoading false, which is what unblocks input, and starts stats tracking.
     */
    @Override
    public void onLoadFinished() {
        if (savedState != null) {
            if (!workspace.hasFocus()) {
                workspace.getFocusedView().requestFocus();
            }
            savedState = null;
        }
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
            savedInstanceState = null;
        }
        workspaceLoading = false;
        launcherStats.startTracking();
        hotSeats.onLoadFinished();
    }

    /**
     * Logs the loading and waiting flags, the saved state, the item and folder counts, and the
     * model's own state. dispatchKeyEvent calls it on volume-down when the debug property is
     * non-zero.
     */
    public void dumpState() {
        Log.d("Launcher", "BEGIN launcher2 dump state for launcher " + this);
        Log.d("Launcher", "mSavedState=" + savedState);
        Log.d("Launcher", "mWorkspaceLoading=" + workspaceLoading);
        Log.d("Launcher", "mWaitingForResult=" + waitingForResult);
        Log.d("Launcher", "mSavedInstanceState=" + savedInstanceState);
        Log.d("Launcher", "mDesktopItems.size=" + desktopItems.size());
        Log.d("Launcher", "mFolders.size=" + sFolders.size());
        model.dumpState();
        Log.d("Launcher", "END launcher2 dump state");
    }

    /**
     * Allocates the widget id before the picker opens. Request code 15 then leads to
     * configureWidget, and a cancelled code-5 result deletes the id again.
     */
    public void pickWidget() {
        int appWidgetId = getAppWidgetHost().allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityForResult(pickIntent, 15);
    }

    IconCache getDataStore() {
        return dataStore;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    /**
     * When a restart is pending, it clears the flag and kills the process; true tells onNewIntent
     * to stop.
     */
    public boolean checkRestart() {
        if (restartPending) {
            restartPending = false;
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }

    /**
     * Touch mode normally refuses focus, so focusability in touch mode is granted just long enough
     * to take focus and then withdrawn.
     */
    public void focusQueryView() {
        View view = getWorkspace().getFocusedView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setFocusableInTouchMode(false);
        }
    }

    void addShortcut(ShortcutInfo info) {
        addShortcutToWorkspace(info, false);
    }

    public void updateFolder(FolderInfo folderInfo) {
        launcherStats.recordFolderUpdate(folderInfo);
    }

    /**
     * A shortcut inside a folder has the folder's id as its container. Desktop and hot seat
     * containers are not folders, so they return null before the map lookup.
     */
    public FolderInfo findFolderFor(ShortcutInfo info) {
        if (info.container == LauncherSettings.CONTAINER_HOTSEAT
                || info.container == LauncherSettings.CONTAINER_DESKTOP) {
            return null;
        }
        return (FolderInfo) sFolders.get(Long.valueOf(info.container));
    }

    /**
     * HOME is consumed on both key down and key up, so the superclass never sees it. Volume down
     * is consumed only when the dump property is non-zero; otherwise it falls through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SystemProperties.getInt("debug.launcher2.dumpstate", 0) != 0) {
                    dumpState();
                    return true;
                }
                break;
            default:
                break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public FolderIcon getFolderIconFor(ShortcutInfo shortcutInfo) {
        return getFolderIcon(findFolderFor(shortcutInfo));
    }

    /**
     * The animate argument applies only to the overlay; the dim animator always runs back from 0.3
     * to 1.0. onStop passes false.
     */
    boolean closeFolder(boolean animate) {
        boolean closing = false;
        if (folderCling.isOpened()) {
            folderCling.close(animate);
            animator.cancel();
            animator.setFloatValues(0.3f, 1.0f);
            animator.start();
            closing = true;
        }
        return closing;
    }

    /**
     * Ignored while input is blocked. Showing the preview swaps the background, hides the hot
     * seats with their exit animation and puts the workspace in preview mode; hiding reverses each
     * step.
     */
    public void showPreview(boolean toShow) {
        if (isInputBlocked()) {
            return;
        }
        if (toShow) {
            background.showPreviewBackground();
        } else {
            background.hidePreviewBackground();
        }
        hotSeats.setVisibility(toShow ? View.INVISIBLE : View.VISIBLE);
        hotSeats.startAnimation(toShow ? hotSeatExitAnim : hotSeatEnterAnim);
        workspace.setPreviewMode(toShow);
    }

    /**
     * Reads every gadget view's tag as a GadgetItem and compares ids; returns null when no id
     * matches.
     */
    GadgetView findGadgetById(long itemId) {
        for (GadgetView gadgetView : gadgets) {
            if (((GadgetItem) ((View) gadgetView).getTag()).id == itemId) {
                return gadgetView;
            }
        }
        return null;
    }

    /**
     * waitingForResult is cleared first, whatever the outcome. Successful results are routed by
     * request code: 1 adds a shortcut, 5 completes a widget, 7 launches the picked shortcut
     * creator, 15 configures a picked widget, and 101 forwards extras to the gadget named by the
     * callback id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        waitingForResult = false;
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case 1:
                addShortcutFromIntent(data);
                break;
            case 5:
                completeWidgetAdd(data);
                break;
            case 7:
                // The activity picked by pickShortcut is started with request code 1, and the drop
                // position is reset to (0, 0).
                startPickActivity((DragItem) null, data);
                break;
            case 15:
                workspace.resetPendingState();
                configureWidget(data);
                break;
            case 101:
            {
                Bundle extras = data.getExtras();
                if (extras != null)
                {
                    long gadgetId = GadgetFactory.getCallbackId(extras);
                    if (gadgetId != -1L)
                    {
                        GadgetView gadgetView = findGadgetById(gadgetId);
                        if (gadgetView != null)
                            gadgetView.onResult(extras);
                    }
                }
                break;
            }
            default:
                break;
            }
        }
        else if ((requestCode == 5) && (resultCode == RESULT_CANCELED) && (data != null))
        {
            int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (appWidgetId != -1)
                this.appWidgetHost.deleteAppWidgetId(appWidgetId);
        }
        else if ((requestCode == 13) && (resultCode == RESULT_CANCELED) && (this.pendingDeleteItem != null))
        {
            addItemToScreen(pendingDeleteItem, false);
            pendingDeleteItem = null;
        }
        // For these codes the flag is set whatever the result, except code 10, which sets it only
        // when cancelled. Results arrive before onResume, so the next resume keeps the edit state.
        // For example, adding a shortcut from state 8 returns to state 8 instead of 7.
        if ((requestCode == 5) || (requestCode == 15) || (requestCode == 20) || (requestCode == 7) || (requestCode == 1) || (requestCode == 101) || ((requestCode == 10) && (resultCode == RESULT_CANCELED))) {
            ignoreResume = true;
        }
    }

    /**
     * Back first closes the preview, then an open folder. Only when neither was showing does it
     * ask for state 7, which setState ignores if already there.
     */
    @Override
    public void onBackPressed() {
        if (workspacePreview.isShowing()) {
            showPreview(false);
        } else if (!closeOpenFolder()) {
            setState(7);
        }
    }

    /**
     * Shortcut clicks are ignored while editing; folder clicks open the folder in any state.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof ShortcutInfo) {
            if (!isEditing()) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
                if (shortcutInfo.isUninstalled()) {
                    showInstallDialog(shortcutInfo);
                    return;
                }
                // The source bounds are the view's screen rectangle. A view at (40, 300) that is
                // 96 by 120 gives Rect(40, 300, 136, 420).
                int[] location = new int[2];
                Intent intent = new Intent(shortcutInfo.intent);
                view.getLocationOnScreen(location);
                intent.setSourceBounds(new Rect(location[0], location[1],
                        location[0] + view.getWidth(), location[1]
                                + view.getHeight()));
                startItemActivity(intent, tag);
                // For shortcut type 2, after launching, the shortcut's status is updated and its
                // icon redrawn.
                if (2 == shortcutInfo.shortcutType) {
                    shortcutInfo.updateStatus(this);
                    ((ShortcutIcon) view)
                            .refreshIcon(this, shortcutInfo);
                }
            }
        } else if (tag instanceof FolderInfo) {
            openFolder((FolderInfo) tag, view);
        }
    }

    /**
     * Order matters here. The data store is initialized before checkLocaleChange can flush it, and
     * the drag controller exists before bindViews wires it. Views are bound before loading starts,
     * since the bind callbacks use them. queryText and the receivers are set up after loading
     * begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("Launcher", "onCreate");

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setFlags(~WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);

        LauncherApplication application = (LauncherApplication) getApplication();
        window.getDecorView().setBackgroundDrawable(null);
        // The static flag is read from the window attributes after the window flags above are set.
        sHardwareAccelerated = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
        GadgetFactory.prepareGadgets(this);
        model = application.getModel(this);
        dataStore = application.getDataStore();
        dataStore.initialize();
        dataStore.flush();

        dragController = new DragController(this);
        registerObservers();
        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetHost = new LauncherAppWidgetHost(this, this, 1024);
        launcherStats = new LauncherStats(this);
        checkLocaleChange();
        suggestWallpaperSize();
        setContentView(R.layout.launcher);
        bindViews();
        model.startLoading(getApplicationContext(), true);
        // onKeyDown and startSearch rely on this buffer, and it starts empty with the cursor at 0.
        queryText = new SpannableStringBuilder();
        Selection.setSelection(queryText, 0);
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(closeDialogsReceiver, filter);
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
        registerReceiver(wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        statsHelper = new miui.c.a_2(this);
        getWindow().addFlags(134217728);
    }

    /**
     * Only dialog 1, the add dialog, is built here; every other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog;
        switch (id)
        {
        case 1:
            dialog = new AddDialogFactory(this).create();
            break;
        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    /**
     * Returns false while input is blocked, so no menu appears during loading or while waiting for
     * a result. Item 2 is in group 2 and item 5 in group 1, which onPrepareOptionsMenu toggles as
     * groups.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (isInputBlocked())
            return false;
        menu.add(2, 2, 0, R.string.menu_edit);
        MenuItem wallpaperItem = menu.add(0, 3, 0, R.string.menu_wallpaper);
        wallpaperItem.setIcon(android.R.drawable.ic_menu_gallery);
        wallpaperItem.setAlphabeticShortcut('W');

        menu.add(0, 7, 0, R.string.menu_theme);

        MenuItem previewItem = menu.add(1, 5, 0, R.string.menu_workspace_preview);
        previewItem.setIcon(R.drawable.ic_menu_preview);

        Intent preferencesIntent = new Intent(this, LauncherPreferenceActivity.class);
        menu.add(0, 0, 0, R.string.menu_launcher_setting).setIntent(preferencesIntent);

        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        MenuItem settingsItem = menu.add(0, 6, 0, R.string.menu_settings);
        settingsItem.setIcon(android.R.drawable.ic_menu_preferences);
        settingsItem.setAlphabeticShortcut('P');
        settingsItem.setIntent(settingsIntent);
        return true;
    }

    /**
     * Tears down in roughly the reverse order of onCreate: the model, bound items, observers,
     * preview mode, receivers, stats, and finally a destroy event to every gadget.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TextKeyListener.getInstance().release();
        model.cleanup();
        unbindDesktopItems();
        getContentResolver().unregisterContentObserver(providerObserver);
        getContentResolver().unregisterContentObserver(settingsObserver);
        showPreview(false);
        unregisterReceiver(closeDialogsReceiver);
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(wallpaperReceiver);
        launcherStats.stopTracking();
        dispatchGadgetEvent(6);
    }

    /**
     * Keys nobody else handled are fed to the type-ahead buffer, unless a fullscreen input method
     * is up or the key is ENTER. Once the buffer holds text, a search starts with it. A long MENU
     * press is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (!handled
                && isNotFullscreenIme()
                && keyCode != KeyEvent.KEYCODE_ENTER
                && TextKeyListener.getInstance().onKeyDown(workspace, queryText, keyCode, event)
                && queryText != null && queryText.length() > 0) {
            handled = onSearchRequested();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            handled = true;
        }

        return handled;
    }

    /**
     * Refused while input is blocked. A long press on an empty cell toggles between state 7 and
     * state 8. A long press on an item other than a Folder starts a drag. Both paths give haptic
     * feedback even when haptics are turned off for the view.
     */
    @Override
    public boolean onLongClick(View view) {
        if (isInputBlocked()) {
            return false;
        }
        // The workspace itself, as a CellLayout, carries the CellInfo tag; for a child view the
        // parent's tag is used. A missing tag still consumes the press.
        View cellView = view instanceof CellLayout ? view : (View) view.getParent();
        CellInfo cellInfo = (CellInfo) cellView.getTag();
        if (cellInfo == null) {
            return true;
        }

        if (workspace.isLongPressEnabled()) {
            if (cellInfo.item == null) {
                setState(isEditing() ? 7 : 8);
                workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            } else if (!(cellInfo.item instanceof Folder)) {
                workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                workspace.beginDrag(cellInfo);
            }
        }
        return true;
    }

    /**
     * A pending restart and the registered handlers come first. A plain MAIN intent then dismisses
     * panels and dialogs, and acts further only when it comes within 100 ms of the last pause.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (checkRestart() || dispatchToNewIntentHandlers(intent)) {
            return;
        }
        final String action = intent.getAction();
        if (Intent.ACTION_MAIN.equals(action)) {
            dismissAllPanels();
            // Home pressed again shortly after the launcher was paused
            if (SystemClock.uptimeMillis() - lastPauseTime <= 100) {
                // For example, a pause at uptime 1000 and an intent at 1080 differ by 80. The
                // preview then closes, or, if not editing and no folder is open, the workspace
                // scrolls to its default screen.
                if (workspacePreview.isShowing()) {
                    showPreview(false);
                } else if (!isEditing() && !isFolderOpen()) {
                    // The scroll happens only when FLAG_ACTIVITY_BROUGHT_TO_FRONT is absent and
                    // the workspace is not already scrolling.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
                        if (!workspace.isScrolling()) {
                            workspace.scrollToDefaultScreen(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Item 2 opens the add dialog in state 8 and enters editing from state 7 when the preview is
     * not showing. Item 5 closes the preview, otherwise leaves editing, otherwise opens the
     * preview. Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
        case 2:
            if (state == 8)
            {
                showEmptyCellDialog();
                break;
            }
            else if (state == 7)
            {
                if (workspacePreview.isShowing())
                    resetEditState();
                else
                    setState(8);
            }
            break;
        case 3:
            openWallpaperSettings();
            break;
        case 4:
            onSearchRequested();
            break;
        case 5:
            if (workspacePreview.isShowing())
            {
                showPreview(false);
                break;
            }
            if (state != 7)
                setState(7);
            else
                showPreview(true);
            break;
        case 7:
            openThemeManager();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        dragController.onPause();
        dispatchGadgetEvent(3);
        // Recorded after gadgets are paused; onNewIntent compares against it.
        lastPauseTime = SystemClock.uptimeMillis();
        setTouchRamp(false);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    }

    /**
     * Item 2 becomes Add in state 8, Edit in state 7 without preview, and Sort in state 7 with
     * preview. Its group is hidden whenever Sort applies, so only Add and Edit can actually show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        boolean showAdd = state == 8;
        boolean showEdit = (state == 7) && (!workspacePreview.isShowing());
        boolean showSort = (state == 7) && (workspacePreview.isShowing());
        if (showAdd)
        {
            menu.findItem(2).setIcon(android.R.drawable.ic_menu_add);
            menu.findItem(2).setTitle(R.string.menu_add);
            menu.findItem(2).setAlphabeticShortcut('A');
            // The free cell found from (0, 0) is kept in pendingCell for the add dialog. When the
            // screen is full, the Add group is disabled and no error is shown.
            pendingCell = findCell(0, 0, false);
            menu.setGroupEnabled(2, pendingCell != null);
        }
        else if (showEdit)
        {
            menu.findItem(2).setIcon(android.R.drawable.ic_menu_edit);
            menu.findItem(2).setTitle(R.string.menu_edit);
            menu.findItem(2).setAlphabeticShortcut('E');
            menu.setGroupEnabled(2, true);
        }
        else if (showSort)
        {
            menu.findItem(2).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
            menu.findItem(2).setTitle(R.string.menu_sort);
            menu.findItem(2).setAlphabeticShortcut('S');
            menu.setGroupEnabled(2, true);
        }
        menu.setGroupVisible(2, !showSort);
        // Item 5 reads "preview" only in state 7 with the preview hidden; every other case
        // relabels it to go back to the desktop.
        if ((!workspacePreview.isShowing()) && (state == 7))
        {
            menu.findItem(5).setTitle(R.string.menu_workspace_preview);
            menu.findItem(5).setAlphabeticShortcut('P');
            menu.setGroupEnabled(1, true);
        }
        else
        {
            menu.findItem(5).setTitle(R.string.menu_back_desktop);
            menu.findItem(5).setAlphabeticShortcut('B');
            menu.setGroupEnabled(1, true);
        }
        return true;
    }

    /**
     * Each resume returns the launcher to state 7 and closes any folder, unless a result just
     * returned set ignoreResume. The flag is cleared right after, so only one resume is spared.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        checkMiuiLockScreen();
        ActivityTracker.onResume(this);
        StatisticsHelper.recordResume(this, false, true);
        closeOpenFolder();
        if (!ignoreResume && isEditing()) {
            setState(7);
        }
        ignoreResume = false;
        // Resumes only the gadgets on the current screen.
        dispatchGadgetEvent(4);
        launcherStats.startTracking();
        dragLayer.onResume();
        setTouchRamp(true);
        focusQueryView();
    }

    /**
     * Cleans up the model before a configuration change and hands Boolean.TRUE to the next
     * instance.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        model.cleanup();
        return Boolean.TRUE;
    }

    /**
     * A null query makes startSearch use and empty the type-ahead buffer; the search is global.
     */
    @Override
    public boolean onSearchRequested()
    {
        startSearch(null, false, null, true);
        return true;
    }

    /**
     * Widget listening and gadget start events are paired with stopListening and stop events in
     * onStop.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        workspace.onStart();
        appWidgetHost.startListening();
        dispatchGadgetEvent(1);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        workspace.onStop();
        closeFolder(false);
        dragLayer.onStop();
        try
        {
            // stopListening can throw NullPointerException during teardown, so it is caught and
            // logged so the rest of onStop still runs.
            this.appWidgetHost.stopListening();
        }
        catch (NullPointerException e)
        {
            Log.w("Launcher", "problem while stopping AppWidgetHost during Launcher destruction", e);
        }
        dispatchGadgetEvent(2);
        System.gc();
    }

    /**
     * Negative request codes leave waitingForResult alone, matching the framework rule that they
     * deliver no result. Launch failures show a toast instead of propagating, and wait for nothing.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            if (requestCode >= 0) {
                // This flag makes isInputBlocked return true until onActivityResult,
                // dismissAllPanels or one of the catch blocks below clears it.
                waitingForResult = true;
            }
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            waitingForResult = false;
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            waitingForResult = false;
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("Launcher", "Launcher does not have the permission to launch " + intent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.",
                    e);
        }
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch)
    {
        // With no query supplied, the typed buffer becomes the query and is cleared, so the next
        // keystrokes start a fresh search.
        if (initialQuery == null)
        {
            initialQuery = getQueryText();
            clearQueryText();
        }
        ((SearchManager) getSystemService(Context.SEARCH_SERVICE)).startSearch(initialQuery, selectInitialQuery, getComponentName(), appSearchData, globalSearch);
    }
}
