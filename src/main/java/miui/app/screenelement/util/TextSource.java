/*
 * Holds a text element's literal text, its format string and the parsed para expressions. getText
 * uses the literal text when it is set. Otherwise it walks the format's conversions to type each
 * para's value and fills the format with String.format.
 */
package miui.app.screenelement.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miui.app.screenelement.data.Expression;
import miui.app.screenelement.data.ScreenContext;

/**
 * The text of a text element: the text attribute as it stands, or else the format filled with the
 * paras, a comma separated list of expressions (format "%d:%02d" with paras "#h,#m").
 */
public class TextSource {
    /**
     * Group 1 captures the conversion letter after optional flags, width and precision: in "%02d"
     * it is d, and in "%.1f" it is f.
     */
    private static final Pattern CONVERSION = Pattern.compile("%[-#+ 0,(]*\\d*(?:\\.\\d+)?([a-zA-Z%])");

    private String text;
    private final String format;
    private final ArrayList<Expression> paras = new ArrayList<Expression>();

    public TextSource(String text, String format, String paras) {
        this.text = text;
        this.format = format;
        // An empty or null paras string leaves the list empty.
        if (!TextUtils.isEmpty(paras)) {
            for (String para : paras.split(",")) {
                this.paras.add(Expression.build(para));
            }
        }
    }

    public String getFormat(ScreenContext screenContext) {
        return this.format;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Each para is passed as the format's conversion asks: whole for d/x/o, a number for
     * e/f/g, text otherwise.
     */
    public String getText(ScreenContext screenContext) {
        // Non-empty text always wins; with both text and format empty, the text is returned as it
        // is.
        if (!TextUtils.isEmpty(this.text) || TextUtils.isEmpty(this.format)) {
            return this.text;
        }
        Object[] args = new Object[this.paras.size()];
        Matcher matcher = CONVERSION.matcher(this.format);
        int i = 0;
        // Stops once every para is used, so extra conversions get no argument; String.format then
        // throws and the raw format is returned.
        while (matcher.find() && i < args.length) {
            char conversion = Character.toLowerCase(matcher.group(1).charAt(0));
            // %% and %n take no argument, so they are skipped without consuming a para.
            if (conversion == '%' || conversion == 'n') {
                continue;
            }
            Expression para = this.paras.get(i);
            if ("dxo".indexOf(conversion) >= 0) {
                // A para that built to null gives 0, and the cast truncates: with #h 9.0 and #m
                // 5.7, "%d:%02d" gives "9:05".
                args[i] = para == null ? 0L : (long) para.evaluate(screenContext);
            } else if ("efga".indexOf(conversion) >= 0) {
                args[i] = para == null ? 0.0d : para.evaluate(screenContext);
            } else {
                args[i] = para == null ? "" : para.evaluateStr(screenContext);
            }
            i++;
        }
        try {
            // Locale.US keeps the digits and the decimal point the same whatever the device's
            // locale.
            return String.format(Locale.US, this.format, args);
        } catch (IllegalArgumentException e) {
            return this.format;
        }
    }
}
