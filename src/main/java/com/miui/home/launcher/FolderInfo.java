/*
 * Holds a folder's shortcuts in a list without duplicates, along with its icon on screen and one
 * cached adapter over that same list. Callers change the list through add or remove and then call
 * notifyDataSetChanged, which refreshes the adapter's views and the icon's preview. unbind drops
 * both the icon and the adapter.
 */
package com.miui.home.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miui.mihome.R;

import java.util.ArrayList;

/**
 * A folder (item type 2). Its items are the shortcuts whose container is the folder's id, kept
 * in contents in the order of their cellX.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();
    /** The folder's icon on screen, set by FolderIcon.createFolderIcon. */
    public FolderIcon icon;
    public boolean opened;
    private ShortcutsAdapter adapter;

    public FolderInfo() {
        // Type 2 marks this item as a folder.
        this.itemType = 2;
    }

    public void add(ShortcutInfo item) {
        // A shortcut already present (by equals) is not added again, so count stays the same.
        if (!contents.contains(item)) {
            contents.add(item);
        }
    }

    public void addItem(ShortcutInfo item) {
        add(item);
    }

    public void remove(ShortcutInfo item) {
        // Removing a shortcut that is not present does nothing; nothing is notified here, so
        // callers follow up with notifyDataSetChanged.
        contents.remove(item);
    }

    public int count() {
        return contents.size();
    }

    /** Tells the open folder's grid and the icon's preview that the contents changed. */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (icon != null) {
            icon.refreshPreview();
        }
    }

    /** The adapter over contents that the folder's grid and the icon's preview read. */
    public ShortcutsAdapter getAdapter(Launcher launcher) {
        // The adapter wraps contents itself, so list changes show after notifyDataSetChanged; it
        // is rebuilt only when another launcher asks.
        if (adapter == null || adapter.launcher != launcher) {
            adapter = new ShortcutsAdapter(launcher, contents);
        }
        return adapter;
    }

    @Override
    public void unbind() {
        super.unbind();
        icon = null;
        adapter = null;
    }

    @Override
    public String toString() {
        return "Folder(id=" + id + " title=" + title + " items=" + contents.size() + ")";
    }

    public static class ShortcutsAdapter extends ArrayAdapter<ShortcutInfo> {
        final Launcher launcher;

        ShortcutsAdapter(Launcher launcher, ArrayList<ShortcutInfo> items) {
            // The layout resource 0 is never inflated, because getView builds each icon itself.
            super(launcher, 0, items);
            this.launcher = launcher;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortcutInfo info = getItem(position);
            // A new icon is built on every call and convertView is never reused.
            ShortcutIcon view = ShortcutIcon.createShortcutIcon(R.layout.application, launcher, parent, info);
            // Clicks go to the launcher, which launches the item.
            view.setOnClickListener(launcher);
            return view;
        }
    }
}
