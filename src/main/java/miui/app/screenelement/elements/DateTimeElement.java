/*
 * Produces date and time text for a scrolling text element. The time comes from the "value"
 * expression, evaluated against the screen variables, or from the system clock when there is no
 * expression. It is formatted with Android's DateFormat using the element's format, after any
 * "NNNN" in that format is replaced by a lunar date and its term. The finished text is cached by
 * time and the lunar text by day, and stripDateUnits post-processes each newly built string.
 */
package miui.app.screenelement.elements;

import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.Log;

import com.miui.mihome.R;

import java.util.Calendar;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.data.Expression;
import miui.util.LunarDate;

import org.w3c.dom.Element;

public class DateTimeElement extends TextScrollElement {
    protected Calendar mCalendar;
    /**
     * Day of month for which lunarDate was last built; starting at -1 forces a build on the first
     * "NNNN" format.
     */
    private int lastDay;
    private String lunarDate;
    /**
     * Loaded from resources on the first stripDateUnits call and reused after that.
     */
    private String chineseDateUnit;
    private Expression valueExpression;
    private String cachedText;
    private long lastUpdateTime;

    public DateTimeElement(Element node, ElementFactoryContext context) throws ScreenElementLoadException {
        super(node, context);
        this.mCalendar = Calendar.getInstance();
        this.lastDay = -1;
        this.chineseDateUnit = null;
        this.valueExpression = Expression.build(node.getAttribute("value"));
    }

    // When a date unit character is followed by spaces and the same unit again, the repeat is dropped.
    private String stripDateUnits(String text) {
        if (this.chineseDateUnit == null) {
            this.chineseDateUnit = this.screenContext.mContext.getString(R.string.chinese_date_unit);
        }
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int length = text.length();
        // With unit character U, the input "U  U5" gives "U5": the scan skips the spaces, finds U
        // again, and moves i onto the repeat so that it is never appended.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (this.chineseDateUnit.indexOf(c) >= 0) {
                int j = i + 1;
                // Stays 0 when the unit is the last character, so nothing is skipped.
                char next = 0;
                while (j < length) {
                    next = text.charAt(j);
                    if (next != c && next == ' ') {
                        j++;
                    } else {
                        break;
                    }
                }
                if (next == c) {
                    i = j;
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    @Override
    protected String getText() {
        long time;
        if (this.valueExpression != null) {
            // The cast drops any fractional part of the evaluated value.
            time = (long) this.valueExpression.evaluate(this.screenContext.variables);
        } else {
            time = System.currentTimeMillis();
        }
        // Text, once built, is reused within 200 ms either side of the last build, so a call at
        // 1150 after one at 1000 returns the cached text, and one at 500 builds anew.
        if (this.cachedText != null && Math.abs(time - this.lastUpdateTime) < 200) {
            return this.cachedText;
        }
        this.mCalendar.setTimeInMillis(time);
        String format = getFormat();
        if (format.contains("NNNN")) {
            // The lunar date and term are rebuilt only when the day of month changes.
            if (this.mCalendar.get(Calendar.DAY_OF_MONTH) != this.lastDay) {
                Resources resources = this.screenContext.mContext.getResources();
                this.lunarDate = LunarDate.getLunarDate(resources, this.mCalendar);
                // A null term leaves the lunar date without a suffix.
                String term = LunarDate.getLunarTerm(resources, this.mCalendar);
                if (term != null) {
                    this.lunarDate += " " + term;
                }
                this.lastDay = this.mCalendar.get(Calendar.DAY_OF_MONTH);
                Log.i("DateTimeScreenElement", "get lunar date:" + this.lunarDate);
            }
            format = format.replace("NNNN", this.lunarDate);
        }
        // Both the cache and its timestamp are updated only after a full rebuild.
        this.cachedText = stripDateUnits(DateFormat.format(format, this.mCalendar).toString());
        this.lastUpdateTime = time;
        return this.cachedText;
    }
}
