/*
 * Parses a manifest expression once into a tree of nodes and evaluates that tree against a
 * Variables map each time a value is read. build runs the Parser over the text and rejects
 * leftover characters. Each Node answers num, str and isString, and BinaryNode uses whether its
 * operands are strings to choose between joining text, comparing strings and doing arithmetic.
 * Unknown numbers travel up the tree as null until evaluate or isNull turns them into a result.
 */
package miui.app.screenelement.data;

import android.text.TextUtils;
import android.util.Log;

/**
 * An expression of a manifest attribute: numbers, #number and @string variables, 'string'
 * literals, + - * / %, comparisons (== != < > <= >=, giving 1 or 0), unary minus and parentheses.
 * + joins text when either side is a string. A number that is not known (an unset variable, or a
 * division or remainder by zero) makes the result null: evaluate then gives 0 and isNull true.
 */
public class Expression {
    private static final String LOG_TAG = "Expression";

    /**
     * The whole parse tree; its fields are final, so one Expression can be evaluated again and
     * again while the variables change.
     */
    private final Node root;

    private Expression(Node root) {
        this.root = root;
    }

    /**
     * Returns null for an empty text and, after logging, for text that does not parse.
     */
    public static Expression build(String text) {
        if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
            return null;
        }
        try {
            Parser parser = new Parser(text);
            Node node = parser.parseComparison();
            parser.skipSpaces();
            // parseComparison stops at the first thing it cannot use, so "1 2" leaves pos at the
            // 2, which is then reported.
            if (parser.pos < text.length()) {
                throw new IllegalArgumentException("unexpected '" + text.charAt(parser.pos) + "' at " + parser.pos);
            }
            return new Expression(node);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "bad expression: " + text + ": " + e.getMessage());
            return null;
        }
    }

    public double evaluate(Variables variables) {
        // A null result, for example from #a / 0 or an unset #a, is returned as 0.
        Double value = this.root.num(variables);
        return value == null ? 0.0d : value.doubleValue();
    }

    public double evaluate(ScreenContext screenContext) {
        return evaluate(screenContext.variables);
    }

    /**
     * A number is written without a fraction when it is whole (3, not 3.0); null stays null.
     */
    public String evaluateStr(ScreenContext screenContext) {
        return this.root.str(screenContext.variables);
    }

    public boolean isNull(ScreenContext screenContext) {
        // A string root is null only when its text is null, and a numeric one only when its number
        // is unknown, so 'abc' + 1 is not null even though it has no number.
        return this.root.isString() ? this.root.str(screenContext.variables) == null
                : this.root.num(screenContext.variables) == null;
    }

    static String format(Double value) {
        if (value == null) {
            return null;
        }
        double d = value.doubleValue();
        // The 1e15 limit keeps the long cast exact: 3.0 gives "3", 2.5 gives "2.5" and 1e20 gives
        // Double.toString's "1.0E20".
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    /**
     * Every node is numeric by default; str falls back to formatting its number.
     */
    private abstract static class Node {
        abstract Double num(Variables variables);

        String str(Variables variables) {
            return format(num(variables));
        }

        boolean isString() {
            return false;
        }
    }

    private static class NumberNode extends Node {
        private final double value;

        NumberNode(double value) {
            this.value = value;
        }

        @Override
        Double num(Variables variables) {
            return this.value;
        }
    }

    private static class NumberVariable extends Node {
        private final String name;

        NumberVariable(String name) {
            this.name = name;
        }

        @Override
        Double num(Variables variables) {
            // An unset name, or one stored as null, yields null.
            return variables.getNum(this.name);
        }
    }

    /** An @variable or a 'literal'; read as a number, it is parsed (null when it is no number). */
    private static class StringNode extends Node {
        private final String variable;
        private final String literal;

        StringNode(String variable, String literal) {
            this.variable = variable;
            this.literal = literal;
        }

        @Override
        String str(Variables variables) {
            return this.variable != null ? variables.getStr(this.variable) : this.literal;
        }

        @Override
        Double num(Variables variables) {
            String s = str(variables);
            try {
                // Surrounding spaces are ignored, so ' 42 ' reads as 42 while 'abc' reads as null.
                return s == null ? null : Double.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        boolean isString() {
            return true;
        }
    }

    private static class NegateNode extends Node {
        private final Node operand;

        NegateNode(Node operand) {
            this.operand = operand;
        }

        @Override
        Double num(Variables variables) {
            Double v = this.operand.num(variables);
            // Negation keeps an unknown operand unknown.
            return v == null ? null : -v.doubleValue();
        }
    }

    private static class BinaryNode extends Node {
        private final String op;
        private final Node left;
        private final Node right;

        BinaryNode(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        boolean isString() {
            // Only + can produce text; every other operator yields a number even with string
            // operands.
            return "+".equals(this.op) && (this.left.isString() || this.right.isString());
        }

        @Override
        String str(Variables variables) {
            if (!isString()) {
                return super.str(variables);
            }
            String l = this.left.str(variables);
            String r = this.right.str(variables);
            // A null side joins as empty text, so @unset + 'x' gives "x".
            return (l == null ? "" : l) + (r == null ? "" : r);
        }

        @Override
        Double num(Variables variables) {
            if (isString()) {
                // The joined text is read back as a number, so '1' + '2' is 12, while 'a' + 1 has
                // no number.
                return new StringNode(null, str(variables)).num(variables);
            }
            // The operators that are two characters long are exactly the four comparisons ==, !=,
            // <= and >=.
            boolean comparison = this.op.length() == 2 || "<".equals(this.op) || ">".equals(this.op);
            // Both sides must be strings to compare as text; when a string meets a number the two
            // are compared as numbers, and a string that is no number makes the result null.
            if (comparison && this.left.isString() && this.right.isString()) {
                int c = compare(this.left.str(variables), this.right.str(variables));
                return test(c);
            }
            Double l = this.left.num(variables);
            Double r = this.right.num(variables);
            if (l == null || r == null) {
                return null;
            }
            double a = l.doubleValue();
            double b = r.doubleValue();
            switch (this.op) {
                case "+":
                    return a + b;
                case "-":
                    return a - b;
                case "*":
                    return a * b;
                case "/":
                    // A zero divisor makes the result unknown instead of infinity or NaN.
                    return b == 0.0d ? null : Double.valueOf(a / b);
                case "%":
                    return b == 0.0d ? null : Double.valueOf(a % b);
                default:
                    // Only comparison operators reach here, and test maps the sign to 1 or 0.
                    return test(Double.compare(a, b));
            }
        }

        private static int compare(String a, String b) {
            if (a == null || b == null) {
                // A null text sorts before any text and equals only another null.
                return a == b ? 0 : a == null ? -1 : 1;
            }
            return a.compareTo(b);
        }

        private Double test(int c) {
            boolean result;
            switch (this.op) {
                case "==":
                    result = c == 0;
                    break;
                case "!=":
                    result = c != 0;
                    break;
                case "<":
                    result = c < 0;
                    break;
                case ">":
                    result = c > 0;
                    break;
                case "<=":
                    result = c <= 0;
                    break;
                default:
                    // Only >= can arrive here.
                    result = c >= 0;
                    break;
            }
            return result ? 1.0d : 0.0d;
        }
    }

    /** Recursive descent: comparison, then + -, then * / %, then unary minus and primaries. */
    private static class Parser {
        final String text;
        /**
         * Index of the next unread character; build reads it after parsing to detect trailing
         * text.
         */
        int pos;

        Parser(String text) {
            this.text = text;
        }

        void skipSpaces() {
            while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
                this.pos++;
            }
        }

        /**
         * Leading spaces are skipped, so tokens may be separated by any whitespace.
         */
        private boolean take(String token) {
            skipSpaces();
            if (this.text.startsWith(token, this.pos)) {
                this.pos += token.length();
                return true;
            }
            return false;
        }

        Node parseComparison() {
            Node left = parseSum();
            // Two-character operators are tried first so that "<=" is not read as "<" followed by
            // "=". Only one comparison is taken, so "1 < 2 < 3" leaves "< 3" unread and build
            // rejects the text.
            for (String op : new String[]{"==", "!=", "<=", ">=", "<", ">"}) {
                if (take(op)) {
                    return new BinaryNode(op, left, parseSum());
                }
            }
            return left;
        }

        private Node parseSum() {
            Node node = parseProduct();
            while (true) {
                // The loop makes + and - left-associative: 8 - 3 - 2 is (8 - 3) - 2 = 3.
                if (take("+")) {
                    node = new BinaryNode("+", node, parseProduct());
                } else if (take("-")) {
                    node = new BinaryNode("-", node, parseProduct());
                } else {
                    return node;
                }
            }
        }

        private Node parseProduct() {
            Node node = parseUnary();
            while (true) {
                if (take("*")) {
                    node = new BinaryNode("*", node, parseUnary());
                } else if (take("/")) {
                    node = new BinaryNode("/", node, parseUnary());
                } else if (take("%")) {
                    node = new BinaryNode("%", node, parseUnary());
                } else {
                    return node;
                }
            }
        }

        private Node parseUnary() {
            if (take("-")) {
                // Recursion allows repeated signs, so --2 is 2; a leading + is not accepted.
                return new NegateNode(parseUnary());
            }
            return parsePrimary();
        }

        private Node parsePrimary() {
            skipSpaces();
            if (this.pos >= this.text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = this.text.charAt(this.pos);
            if (c == '(') {
                this.pos++;
                // Parentheses restart at the comparison level, which is how a second comparison
                // can be nested, as in (1 < 2) == 1.
                Node node = parseComparison();
                if (!take(")")) {
                    throw new IllegalArgumentException("missing )");
                }
                return node;
            }
            if (c == '#' || c == '@') {
                this.pos++;
                int start = this.pos;
                // Names may contain letters, digits, underscores and dots; a sigil with no name
                // after it, as in "#+", is rejected.
                while (this.pos < this.text.length() && isNameChar(this.text.charAt(this.pos))) {
                    this.pos++;
                }
                if (start == this.pos) {
                    throw new IllegalArgumentException("missing variable name at " + start);
                }
                String name = this.text.substring(start, this.pos);
                return c == '#' ? new NumberVariable(name) : new StringNode(name, null);
            }
            if (c == '\'') {
                // Literals have no escapes: the next quote ends them, so a quote cannot appear
                // inside one.
                int end = this.text.indexOf('\'', this.pos + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed string");
                }
                String literal = this.text.substring(this.pos + 1, end);
                this.pos = end + 1;
                return new StringNode(null, literal);
            }
            if (Character.isDigit(c) || c == '.') {
                int start = this.pos;
                // Digits and dots are gathered greedily; text such as 1.2.3 then fails parseDouble
                // and is reported as a bad number.
                while (this.pos < this.text.length()
                        && (Character.isDigit(this.text.charAt(this.pos)) || this.text.charAt(this.pos) == '.')) {
                    this.pos++;
                }
                try {
                    return new NumberNode(Double.parseDouble(this.text.substring(start, this.pos)));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("bad number at " + start);
                }
            }
            throw new IllegalArgumentException("unexpected '" + c + "' at " + this.pos);
        }

        private static boolean isNameChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '.';
        }
    }
}
