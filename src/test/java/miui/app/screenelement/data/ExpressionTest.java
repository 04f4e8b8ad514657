/*
 * Robolectric tests that fix Expression's contract for arithmetic, #name numeric and @name string
 * variables, joining text, null results and rejected text. JUnit makes a new instance for each
 * test, so each test starts with a fresh ScreenContext and no variables carry over from another
 * test.
 */
package miui.app.screenelement.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {
    private final ScreenContext context = new ScreenContext(RuntimeEnvironment.getApplication());

    /**
     * Builds and evaluates in one step. Since build returns null on malformed text, passing such
     * text here fails with a NullPointerException rather than a clean assertion.
     */
    private double eval(String text) {
        return Expression.build(text).evaluate(context);
    }

    private String str(String text) {
        return Expression.build(text).evaluateStr(context);
    }

    @Test
    public void precedenceParenthesesAndOperators() {
        assertEquals(7.0, eval("1 + 2 * 3"), 0);
        assertEquals(9.0, eval("(1 + 2) * 3"), 0);
        assertEquals(1.0, eval("10 % 3"), 0);
        assertEquals(2.5, eval("10 / 4"), 0);
        assertEquals(-4.0, eval("-(1 + 3)"), 0);
        // Passes only with left grouping: (10 - 4) - 3 is 3, while 10 - (4 - 3) would be 9.
        assertEquals(3.0, eval("10 - 4 - 3"), 0);
    }

    @Test
    public void variablesAndComparisons() {
        context.variables.putNum("a", 4.0);
        context.variables.putNum("w.text_width", 30.0);
        context.variables.putStr("s", "on");
        assertEquals(8.0, Expression.build("#a * 2").evaluate(context.variables), 0);
        // The dot is part of the variable name, so w.text_width is looked up as one key.
        assertEquals(35.0, eval("#w.text_width + 5"), 0);
        // Comparisons yield 1.0 for true and 0.0 for false.
        assertEquals(1.0, eval("#a >= 4"), 0);
        assertEquals(0.0, eval("#a < 4"), 0);
        assertEquals(1.0, eval("#a != 3"), 0);
        assertEquals(1.0, eval("@s == 'on'"), 0);
        assertEquals(0.0, eval("@s == 'off'"), 0);
    }

    @Test
    public void stringsJoinAndWholeNumbersPrintWithoutFraction() {
        context.variables.putStr("name", "Wi-Fi");
        // Once either side is a string, + joins as text, and the whole number 1 prints as 1, not
        // 1.0.
        assertEquals("Wi-Fi is 1", str("@name + ' is ' + 1"));
        assertEquals("3", str("1 + 2"));
        assertEquals("2.5", str("5 / 2"));
        assertTrue(Expression.build("@name").isNull(context) == false);
        assertTrue(Expression.build("@missing").isNull(context));
    }

    @Test
    public void unknownNumbersAndDivisionByZeroAreNull() {
        Expression unset = Expression.build("#nothing + 1");
        assertTrue(unset.isNull(context));
        // Unset input still evaluates to 0.0, so only isNull tells a missing value from a real
        // zero.
        assertEquals(0.0, unset.evaluate(context), 0);
        assertNull(unset.evaluateStr(context));
        assertTrue(Expression.build("1 / 0").isNull(context));
        assertTrue(Expression.build("5 % (2 - 2)").isNull(context));
        // Variables are read at each evaluation, not at build time, so the same object now gives 2
        // + 1 = 3.
        context.variables.putNum("nothing", 2.0);
        assertFalse(unset.isNull(context));
        assertEquals(3.0, unset.evaluate(context), 0);
    }

    @Test
    public void emptyOrMalformedTextBuildsNothing() {
        assertNull(Expression.build(null));
        assertNull(Expression.build("  "));
        assertNull(Expression.build("1 +"));
        assertNull(Expression.build("(1 + 2"));
        assertNull(Expression.build("1 2"));
        assertNull(Expression.build("#"));
        assertNull(Expression.build("'open"));
        assertNull(Expression.build("1 $ 2"));
    }
}
