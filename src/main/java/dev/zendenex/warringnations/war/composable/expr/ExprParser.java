/*
 * Turns a formula string into an Expr tree by recursive descent, with one method per precedence
 * level, each calling the next tighter level for its operands. A parser instance holds the source,
 * a cursor that every method reads from and advances, and a nesting counter. The static entry
 * points create a fresh instance per call, so cursor state never carries between inputs. After the
 * top level returns, the whole string must have been consumed. Identifiers become floor calls,
 * get_variable reads or plain variables, and plain variables are checked against the allow-list
 * only in restricted mode.
 */
package dev.zendenex.warringnations.war.composable.expr;

import java.util.Set;

/**
 * Recursive-descent parser for the formula language. Grammar, lowest to highest
 * precedence:
 *
 * <pre>
 *   or      := and ( "||" and )*
 *   and     := not ( "&&" not )*
 *   not     := "!" not | cmp
 *   cmp     := add ( ("=="|"!="|"&lt;="|"&gt;="|"&lt;"|"&gt;") add )?
 *   add     := term ( ("+"|"-") term )*
 *   term    := factor ( ("*"|"/") factor )*
 *   factor  := NUMBER | IDENT | "floor" "(" or ")"
 *            | "get_variable" "(" IDENT "," or ")" | "(" or ")" | "-" factor
 * </pre>
 *
 * <p>Default mode restricts {@code Var} names to {@link #ALLOWED_VARS}.
 * {@link #parseUnrestricted} drops that allow-list but keeps the depth cap
 * and the closed function set.
 */
public final class ExprParser {

    /**
     * Names a plain identifier may use in restricted mode. The first argument of get_variable and
     * the word floor before a parenthesis are not checked against this set.
     */
    public static final Set<String> ALLOWED_VARS = Set.of("tier", "memberCount", "level", "claimCount");

    /**
     * Deepest nesting of parenthesized expressions / function-call arguments.
     * Rejects pathological input (e.g. "(((((..." thousands deep) with a clean
     * {@link ExprException} instead of a {@link StackOverflowError}.
     */
    private static final int MAX_DEPTH = 64;

    private final String src;
    private final boolean restrictVars;
    /**
     * Index of the next unread character; after a successful parse it equals src.length().
     */
    private int pos;
    /**
     * Counts currently open parentheses and floor/get_variable calls only, so chains of unary '-'
     * or '!' do not raise it. The instance is discarded after any exception, so it needs no reset.
     */
    private int depth;

    private ExprParser(String src, boolean restrictVars) {
        this.src = src;
        this.restrictVars = restrictVars;
    }

    public static Expr parse(String source) {
        return parse(source, true);
    }

    /**
     * Like {@link #parse(String)} but without the {@link #ALLOWED_VARS}
     * allow-list. The closed function set ({@code floor}, {@code get_variable},
     * no user functions) is unchanged.
     */
    public static Expr parseUnrestricted(String source) {
        return parse(source, false);
    }

    /**
     * Example: "tier 2" reads tier, finds no operator at '2', and unwinds to this method with pos
     * 5, which fails the length check. An empty string fails earlier, in parseFactor at position
     * 0.
     */
    private static Expr parse(String source, boolean restrictVars) {
        ExprParser p = new ExprParser(source, restrictVars);
        Expr result = p.parseOr();
        p.skipWs();
        if (p.pos != p.src.length()) {
            throw new ExprException("Unexpected trailing input at position " + p.pos + " in: " + source);
        }
        return result;
    }

    /**
     * Left-associative loop: "a || b || c" builds OR(OR(a, b), c). The right operand is evaluated
     * lazily by LogicOp at eval time.
     */
    private Expr parseOr() {
        Expr left = parseAnd();
        while (true) {
            skipWs();
            if (peekAhead("||")) {
                pos += 2;
                left = new Expr.LogicOp(Expr.Logic.OR, left, parseAnd());
            } else return left;
        }
    }

    private Expr parseAnd() {
        Expr left = parseNot();
        while (true) {
            skipWs();
            if (peekAhead("&&")) {
                pos += 2;
                left = new Expr.LogicOp(Expr.Logic.AND, left, parseNot());
            } else return left;
        }
    }

    /**
     * Recursion allows "!!x" as Not(Not(x)). Because '!' sits above comparison, "!tier == 1"
     * parses as Not(tier == 1). A '!' followed by '=' is not read as negation.
     */
    private Expr parseNot() {
        skipWs();
        if (peek('!') && !peekAhead("!=")) {
            pos++;
            return new Expr.Not(parseNot());
        }
        return parseCmp();
    }

    /**
     * At most one comparison is read, so "a < b < c" leaves "< c" unconsumed and the parse fails
     * on trailing input. Two-character operators are tested first so that "<=" is not read as "<"
     * followed by a stray "=".
     */
    private Expr parseCmp() {
        Expr left = parseAdd();
        skipWs();
        Expr.Cmp cmp;
        if (peekAhead("==")) { cmp = Expr.Cmp.EQ; pos += 2; }
        else if (peekAhead("!=")) { cmp = Expr.Cmp.NEQ; pos += 2; }
        else if (peekAhead("<=")) { cmp = Expr.Cmp.LTE; pos += 2; }
        else if (peekAhead(">=")) { cmp = Expr.Cmp.GTE; pos += 2; }
        else if (peek('<')) { cmp = Expr.Cmp.LT; pos++; }
        else if (peek('>')) { cmp = Expr.Cmp.GT; pos++; }
        else return left;
        return new Expr.Compare(cmp, left, parseAdd());
    }

    /**
     * Left-associative, so "10 - 3 - 2" evaluates as (10 - 3) - 2 = 5.
     */
    private Expr parseAdd() {
        Expr left = parseTerm();
        while (true) {
            skipWs();
            if (peek('+')) { pos++; left = new Expr.BinOp(Expr.Op.ADD, left, parseTerm()); }
            else if (peek('-')) { pos++; left = new Expr.BinOp(Expr.Op.SUB, left, parseTerm()); }
            else return left;
        }
    }

    private Expr parseTerm() {
        Expr left = parseFactor();
        while (true) {
            skipWs();
            if (peek('*')) { pos++; left = new Expr.BinOp(Expr.Op.MUL, left, parseFactor()); }
            else if (peek('/')) { pos++; left = new Expr.BinOp(Expr.Op.DIV, left, parseFactor()); }
            else return left;
        }
    }

    /**
     * Unary minus binds tighter than '*', so "-2*3" is MUL(Neg(2), 3), and "2--3" is SUB(2,
     * Neg(3)) = 5.
     */
    private Expr parseFactor() {
        skipWs();
        if (peek('-')) {
            pos++;
            return new Expr.Neg(parseFactor());
        }
        if (peek('(')) {
            // The depth check runs before the parenthesis is consumed. A 65th open level throws
            // instead of recursing further.
            enterNesting();
            pos++;
            Expr inner = parseOr();
            skipWs();
            expect(')');
            exitNesting();
            return inner;
        }
        if (isIdentStart()) {
            String name = readIdent();
            skipWs();
            // floor is a function only when '(' follows, with whitespace allowed before it. A bare
            // "floor" falls through as a plain identifier and, in restricted mode, is rejected as
            // unknown.
            if (name.equals("floor") && peek('(')) {
                enterNesting();
                pos++;
                Expr arg = parseOr();
                skipWs();
                expect(')');
                exitNesting();
                return new Expr.Floor(arg);
            }
            if (name.equals("get_variable") && peek('(')) {
                enterNesting();
                pos++;
                skipWs();
                // The first argument is taken as a raw name, not an expression, and is not checked
                // against ALLOWED_VARS. The index after the comma may be any full expression.
                if (!isIdentStart()) {
                    throw new ExprException("get_variable expects a variable name as its first argument, in: " + src);
                }
                String varId = readIdent();
                skipWs();
                expect(',');
                Expr index = parseOr();
                skipWs();
                expect(')');
                exitNesting();
                return new Expr.IndexedVar(varId, index);
            }
            // In unrestricted mode any identifier is accepted here, and a missing binding only
            // surfaces as an ExprException at eval time.
            if (restrictVars && !ALLOWED_VARS.contains(name)) {
                throw new ExprException(
                        "Unknown variable '" + name + "', expected one of " + ALLOWED_VARS);
            }
            return new Expr.Var(name);
        }
        // A leading '.' counts as a digit start, so ".5" parses as 0.5.
        if (isDigitStart()) {
            return new Expr.Const(readNumber());
        }
        // Also reached at end of input, e.g. "1+" fails here at position 2.
        throw new ExprException("Unexpected character at position " + pos + " in: " + src);
    }

    private void enterNesting() {
        if (++depth > MAX_DEPTH) {
            throw new ExprException("Formula nested too deeply (max " + MAX_DEPTH + "): " + src);
        }
    }

    private void exitNesting() {
        depth--;
    }

    private boolean peek(char c) {
        return pos < src.length() && src.charAt(pos) == c;
    }

    /**
     * regionMatches returns false when the region runs past the end of src, so no separate bounds
     * check is needed.
     */
    private boolean peekAhead(String s) {
        return src.regionMatches(pos, s, 0, s.length());
    }

    private void expect(char c) {
        if (!peek(c)) throw new ExprException("Expected '" + c + "' at position " + pos + " in: " + src);
        pos++;
    }

    private void skipWs() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
    }

    private boolean isIdentStart() {
        // Character.isLetter also accepts non-ASCII letters. Later characters may also be digits
        // (see readIdent).
        return pos < src.length() && (Character.isLetter(src.charAt(pos)) || src.charAt(pos) == '_');
    }

    private boolean isDigitStart() {
        return pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.');
    }

    private String readIdent() {
        int start = pos;
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) pos++;
        return src.substring(start, pos);
    }

    /**
     * Digits and dots are consumed greedily with no sign or exponent. "5." gives 5.0, while
     * "1.2.3" or a lone "." is rejected by parseDouble and rethrown as ExprException.
     */
    private double readNumber() {
        int start = pos;
        while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) pos++;
        try {
            return Double.parseDouble(src.substring(start, pos));
        } catch (NumberFormatException e) {
            throw new ExprException("Invalid number at position " + start + " in: " + src);
        }
    }
}
