/*
 * Builds a three-item add dialog and routes the choice made in it: the first two items hand off to
 * the launcher's system pickers, the third adds a folder directly, and cancelling clears the
 * launcher's waitingForResult flag.
 */
package com.miui.home.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.miui.mihome.R;

/**
 * Builds dialog 1, shown by menu Add in editing mode: add a shortcut (through the system's
 * shortcut picker), an app widget (through the system's widget picker) or a new folder.
 */
class AddDialogFactory implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private final Launcher launcher;

    AddDialogFactory(Launcher launcher) {
        this.launcher = launcher;
    }

    Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        builder.setTitle(R.string.menu_add);
        // The order of these labels fixes the which values that onClick tests: 0 shortcuts, 1
        // widgets, 2 folder.
        builder.setItems(new CharSequence[] {
                launcher.getString(R.string.group_shortcuts),
                launcher.getString(R.string.group_widgets),
                launcher.getString(R.string.folder_name)
        }, this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    /**
     * Item 0 picks a shortcut, item 1 a widget; either leaves the launcher waiting for the
     * picker's result. Item 2 places a new folder at once.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            launcher.pickShortcut();
        } else if (which == 1) {
            launcher.pickWidget();
        } else if (which == 2) {
            // A folder needs no picker result, so the wait flag is cleared before the folder is
            // added; the two picker items leave it for their result to clear.
            launcher.waitingForResult = false;
            launcher.addNewFolder();
        }
    }

    /**
     * Showing the dialog blocked input while a result was awaited; backing out unblocks it.
     */
    public void onCancel(DialogInterface dialog) {
        launcher.waitingForResult = false;
    }
}
