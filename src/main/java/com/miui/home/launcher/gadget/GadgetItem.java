/*
 * Launcher item record for a gadget, tagged with item type 5, that persists its gadget id along
 * with the base ItemInfo fields.
 */
package com.miui.home.launcher.gadget;

import android.content.ContentValues;

import com.miui.home.launcher.ItemInfo;

public class GadgetItem extends ItemInfo {
    public int mIconId;
    public int gadgetId;
    public int widthUnits;

    public GadgetItem(int gadgetId) {
        this.itemType = 5;
        this.gadgetId = gadgetId;
    }

    @Override
    public void writeToValues(ContentValues values) {
        // Base fields are written first, then the gadget id goes under the appWidgetId column;
        // mIconId and widthUnits are not written here.
        super.writeToValues(values);
        values.put("appWidgetId", Integer.valueOf(this.gadgetId));
    }

    public int getGadgetId() {
        return this.gadgetId;
    }

    @Override
    public String toString() {
        return "Gadget(id=" + Integer.toString(this.gadgetId) + ")";
    }
}
