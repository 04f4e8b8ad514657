/*
 * Turns numeric gadget ids into launcher gadgets: createGadgetInfo builds a GadgetItem with grid
 * span, title and icon for an id, and createGadgetView builds the view for that item's id and tags
 * the view with the item. Ids 1 to 10 are recognised. One clock class serves ids 4 to 6 and one
 * photo class serves 7 to 9, in different sizes. The remaining helpers map a few names to ids,
 * read a callback id from attach arguments and forward preparation to the clock view.
 */
package com.miui.home.launcher.gadget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.miui.mihome.R;

public class GadgetFactory {
    /**
     * Ids 3 to 10 in ascending order; 1 and 2 are known to both factory methods but absent here.
     * getGadgetIds hands out this same array, so an element written by a caller changes it for
     * every other caller.
     */
    public static final int[] gadgetIds = new int[]{3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * Switches on the item's id, not on requestCode, which only the clock and photo views receive.
     * For an id outside 1 to 10 no view is built and null is returned.
     */
    public static GadgetView createGadgetView(Activity activity, GadgetItem gadgetInfo, int requestCode) {
        View gadgetView = null;
        switch (gadgetInfo.getGadgetId()) {
            case 1:
                gadgetView = new FavoriteContactsView(activity);
                break;
            case 2:
                gadgetView = new PlayerGadgetView(activity);
                break;
            case 3:
                gadgetView = new GlobalSearchView(activity);
                break;
            case 4:
            case 5:
            case 6:
                gadgetView = new ClockGadgetView(activity, requestCode);
                break;
            case 7:
            case 8:
            case 9:
                gadgetView = new PhotoGadgetView(activity, requestCode);
                break;
            case 10:
                gadgetView = new QuickSwitchView(activity);
                break;
        }
        if (gadgetView != null) {
            // The view keeps its GadgetItem as tag, so code holding only the view can get back to
            // the item.
            gadgetView.setTag(gadgetInfo);
        }
        return (GadgetView) gadgetView;
    }

    /**
     * Only ids 1 to 10 get spans, title and icon; for example id 6 yields a 4 by 2 clock item. Any
     * other id returns null, although a GadgetItem has already been constructed for it.
     */
    public static GadgetItem createGadgetInfo(int id) {
        GadgetItem info = new GadgetItem(id);
        switch (id) {
            case 1:
                info.spanX = 4;
                info.spanY = 4;
                info.titleId = R.string.widget_favorite_contacts_label;
                info.mIconId = R.drawable.gadget_contact_icon;
                break;
            case 2:
                info.spanX = 4;
                info.spanY = 4;
                info.titleId = R.string.widget_gadget_player;
                info.mIconId = R.drawable.gadget_player_icon;
                break;
            case 3:
                info.spanX = 4;
                info.spanY = 1;
                info.titleId = R.string.widget_global_search;
                info.mIconId = R.drawable.global_search_widget_icon;
                break;
            case 4:
                info.spanX = 2;
                info.spanY = 1;
                info.titleId = R.string.gadget_clock_12_label;
                info.mIconId = R.drawable.gadget_clock_12_icon;
                break;
            case 5:
                info.spanX = 2;
                info.spanY = 2;
                info.titleId = R.string.gadget_clock_22_label;
                info.mIconId = R.drawable.gadget_clock_22_icon;
                break;
            case 6:
                info.spanX = 4;
                info.spanY = 2;
                info.titleId = R.string.gadget_clock_24_label;
                info.mIconId = R.drawable.gadget_clock_24_icon;
                break;
            case 7:
                info.spanX = 2;
                info.spanY = 2;
                info.titleId = R.string.gadget_photo_22_label;
                info.mIconId = R.drawable.gadget_photo_22_icon;
                break;
            case 8:
                info.spanX = 4;
                info.spanY = 2;
                info.titleId = R.string.gadget_photo_24_label;
                info.mIconId = R.drawable.gadget_photo_24_icon;
                break;
            case 9:
                info.spanX = 4;
                info.spanY = 4;
                info.titleId = R.string.gadget_photo_44_label;
                info.mIconId = R.drawable.gadget_photo_44_icon;
                break;
            case 10:
                info.spanX = 4;
                info.spanY = 1;
                info.titleId = R.string.quick_switch_label;
                info.mIconId = R.drawable.quick_switch_icon;
                break;
            default:
                return null;
        }
        return info;
    }

    public static void prepareGadgets(Context context) {
        ClockGadgetView.prepare(context);
    }

    /**
     * Exact, case-sensitive match on five names; the photo ids and ids 1 and 2 have no name here.
     * A null or unknown name throws IllegalArgumentException that includes the name.
     */
    public static int getGadgetIdByName(String widgetName) {
        if ("quick_switch_14".equals(widgetName)) {
            return 10;
        }
        if ("clock_12".equals(widgetName)) {
            return 4;
        }
        if ("clock_22".equals(widgetName)) {
            return 5;
        }
        if ("clock_24".equals(widgetName)) {
            return 6;
        }
        if ("global_search".equals(widgetName)) {
            return 3;
        }
        throw new IllegalArgumentException("gadgetName:'" + widgetName + "' not found!");
    }

    /**
     * Prefers the long extra "callback_id", where -1 marks it absent; only then is the string
     * extra TRACK_ID parsed as a decimal long, so "42" gives 42.
     */
    public static long getCallbackId(Bundle attachArgs) {
        long callbackId = attachArgs.getLong("callback_id", -1);
        if (callbackId == -1) {
            try {
                // Long.valueOf throws NumberFormatException for a missing (null) or non-numeric
                // string, and the catch then returns the -1 still held.
                callbackId = Long.valueOf(attachArgs.getString("com.miui.android.resourcebrowser.TRACK_ID")).longValue();
                return callbackId;
            } catch (NumberFormatException e) {
                return callbackId;
            }
        }
        return callbackId;
    }

    public static final int[] getGadgetIds() {
        return gadgetIds;
    }
}
