/*
 * Builds lookup tables that turn the ordinal of a Paint.Align or ScreenElement.AlignV constant
 * into a case number: 1 for CENTER, 2 for RIGHT or BOTTOM, and 0 for every other constant.
 */
package miui.app.screenelement.elements;

import android.graphics.Paint;

class AlignSwitchMap {
    static final int[] $SwitchMap$android$graphics$Paint$Align = new int[Paint.Align.values().length];
    static final int[] $SwitchMap$miui$app$screenelement$elements$ScreenElement$AlignV;

    static {
        // Each slot is filled in its own try, so a constant missing at run time throws
        // NoSuchFieldError, leaves only that slot at 0 and lets the rest load.
        try {
            $SwitchMap$android$graphics$Paint$Align[Paint.Align.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$android$graphics$Paint$Align[Paint.Align.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$miui$app$screenelement$elements$ScreenElement$AlignV = new int[ScreenElement.AlignV.values().length];
        try {
            $SwitchMap$miui$app$screenelement$elements$ScreenElement$AlignV[ScreenElement.AlignV.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$miui$app$screenelement$elements$ScreenElement$AlignV[ScreenElement.AlignV.BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
