/*
 * Matches the text against one pattern for a signed decimal plus unit, maps the unit to a
 * TypedValue unit constant, converts with TypedValue.applyDimension using the system display
 * metrics, and rounds the pixels to an int.
 */
package common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses dimension text such as "12dp", "8px", "14sp" or "1.5mm" into pixels of the system's
 * display.
 */
public class DimensionParser {
    /**
     * Whitespace around and between the parts is allowed; the number may carry a sign and be
     * written as 12, 12., 1.5 or .5; units are lowercase only, so "12DP" gives null.
     */
    private static final Pattern DIMENSION = Pattern
            .compile("\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+))\\s*(px|dip|dp|sp|pt|in|mm)\\s*");

    /**
     * Returns the size in whole pixels, rounded as resources round dimension sizes, or null when
     * the text is not a number followed by a known unit.
     */
    public static Integer parseDimension(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = DIMENSION.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        // The pattern already guarantees a parsable number here, so parseFloat cannot throw.
        float value = Float.parseFloat(matcher.group(1));
        int unit;
        switch (matcher.group(2)) {
            case "px":
                unit = TypedValue.COMPLEX_UNIT_PX;
                break;
            case "dip":
            case "dp":
                unit = TypedValue.COMPLEX_UNIT_DIP;
                break;
            case "sp":
                unit = TypedValue.COMPLEX_UNIT_SP;
                break;
            case "pt":
                unit = TypedValue.COMPLEX_UNIT_PT;
                break;
            case "in":
                unit = TypedValue.COMPLEX_UNIT_IN;
                break;
            // Only mm reaches this branch, since the pattern admits no other unit.
            default:
                unit = TypedValue.COMPLEX_UNIT_MM;
                break;
        }
        // The system resources' metrics are used, so the result depends on the whole display's
        // density and not on any context passed in.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float pixels = TypedValue.applyDimension(unit, value, metrics);
        // Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
        int size = (int) (pixels >= 0 ? pixels + 0.5f : pixels - 0.5f);
        // A non-zero size never collapses to 0: 0.3px becomes 1 and -0.3px becomes -1; only an
        // exact zero stays 0.
        if (size == 0 && pixels != 0) {
            size = pixels > 0 ? 1 : -1;
        }
        return Integer.valueOf(size);
    }
}
