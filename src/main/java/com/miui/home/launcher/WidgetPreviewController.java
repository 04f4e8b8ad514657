/*
 * Turns two sources into one adapter list and acts on taps on it. onBindingComplete rebuilds
 * entries: each gadget id's item with its resource title, then one PendingWidgetInfo per installed
 * provider with its loaded label, and then tells the grid to redraw. getView renders each entry as
 * a single-line text view with its icon above and tags the view with the entry, which is how
 * onClick and WidgetThumbnailView's long press find it again. Entries serve only as templates:
 * createItem always builds a new item from one, so placing or dragging never alters the list.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetItem;
import com.miui.mihome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the widget strip: the gadgets GadgetFactory lists, then the app widgets installed
 * in the system. The list is built once the workspace has finished binding. Tapping an entry
 * places a new item of its kind on the current screen.
 */
public class WidgetPreviewController extends GridAdapter implements View.OnClickListener {
    /**
     * Used for titles, resources, the package manager and the workspace; setLauncher can replace
     * it, and later calls use the new one.
     */
    private Launcher launcher;
    /**
     * Gadgets first, then providers, in the order they were listed; an entry's index is its
     * adapter position.
     */
    private final ArrayList<ItemInfo> entries = new ArrayList<ItemInfo>();

    public WidgetPreviewController(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void onBindingComplete() {
        // Cleared first so that a second binding replaces the list instead of appending
        // duplicates.
        entries.clear();
        for (int gadgetId : GadgetFactory.getGadgetIds()) {
            GadgetItem gadget = GadgetFactory.createGadgetInfo(gadgetId);
            // A gadget id for which no item can be made is left out.
            if (gadget != null) {
                gadget.title = launcher.getText(gadget.titleId);
                entries.add(gadget);
            }
        }
        List<AppWidgetProviderInfo> providers = AppWidgetManager.getInstance(launcher)
                .getInstalledProviders();
        PackageManager pm = launcher.getPackageManager();
        for (AppWidgetProviderInfo provider : providers) {
            PendingWidgetInfo widget = new PendingWidgetInfo(provider);
            CharSequence label = provider.loadLabel(pm);
            // A provider without a label keeps whatever title PendingWidgetInfo gave it.
            if (label != null) {
                widget.title = label;
            }
            entries.add(widget);
        }
        notifyDataSetChanged();
    }

    /**
     * A fresh item for the entry, to be placed at its cell: a gadget item of the entry's gadget,
     * or a pending widget of the entry's provider with the spans its minimum size needs.
     */
    ItemInfo createItem(ItemInfo entry) {
        ItemInfo item;
        if (entry instanceof GadgetItem) {
            // A new gadget item is built from the entry's id, so the entry itself is never placed.
            item = GadgetFactory.createGadgetInfo(((GadgetItem) entry).getGadgetId());
        } else {
            AppWidgetProviderInfo provider = ((PendingWidgetInfo) entry).providerInfo;
            item = new PendingWidgetInfo(provider);
            // The spans are what the current screen's cell layout needs for the provider's minimum
            // width and height.
            int[] spans = launcher.getWorkspace().getCurrentCellLayout()
                    .getSpanForSize(provider.minWidth, provider.minHeight);
            item.spanX = spans[0];
            item.spanY = spans[1];
        }
        item.title = entry.title;
        // Every new item starts at cell (0, 0); placement looks for room from there.
        item.cellX = 0;
        item.cellY = 0;
        return item;
    }

    /**
     * Places the item on the current screen, from its cell onwards: a gadget through addGadget,
     * an app widget through addAppWidget (bind, configure, completeWidgetAdd).
     */
    void placeItem(ItemInfo item) {
        if (item instanceof GadgetItem) {
            launcher.addGadget((GadgetItem) item);
        } else if (item instanceof PendingWidgetInfo) {
            launcher.addAppWidget((PendingWidgetInfo) item);
        }
    }

    public void onClick(View view) {
        // Taps act only in editing mode, and only on views getView tagged with an entry.
        if (launcher.isEditing() && view.getTag() instanceof ItemInfo) {
            placeItem(createItem((ItemInfo) view.getTag()));
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemInfo entry = entries.get(position);
        // A recycled view is reused only when it is a TextView; anything else gets a new one.
        TextView view = convertView instanceof TextView
                ? (TextView) convertView : new TextView(launcher);
        Drawable icon;
        if (entry instanceof GadgetItem) {
            // A gadget's icon comes from its own drawable resource id.
            icon = launcher.getResources().getDrawable(((GadgetItem) entry).mIconId);
        } else {
            AppWidgetProviderInfo provider = ((PendingWidgetInfo) entry).providerInfo;
            // The provider icon is loaded for the screen's density, with the system's default
            // activity icon when it has none.
            icon = provider.loadIcon(launcher, launcher.getResources().getDisplayMetrics().densityDpi);
            if (icon == null) {
                icon = launcher.getPackageManager().getDefaultActivityIcon();
            }
        }
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        view.setText(entry.title);
        view.setTextColor(launcher.getResources().getColor(R.color.widget_thumbnail_title));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // The tag carries the entry itself, so onClick and the strip's long press act on exactly
        // this entry.
        view.setTag(entry);
        view.setOnClickListener(this);
        return view;
    }
}
