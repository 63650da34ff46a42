package dev.zendenex.warringnations.war.composable.expr;

import java.util.Map;

/**
 * An immutable, parsed formula expression. Evaluated against a flat scalar
 * binding map (indexed variables live under {@code name#index} keys) and
 * producing a {@code double}. Comparisons and logical operators yield
 * {@code 1.0}/{@code 0.0}; any non-zero value counts as true.
 */
public sealed interface Expr {

    /**
     * Throws ExprException for an unbound variable or a division by zero. Otherwise any double is
     * returned, including NaN or an infinity from overflow.
     */
    double eval(Map<String, Double> bindings);

    /** Truthiness of a numeric result: any non-zero value is {@code true}. */
    static boolean truthy(double v) {
        // NaN is not equal to 0.0, so a NaN result counts as true.
        return v != 0.0;
    }

    record Const(double value) implements Expr {
        @Override public double eval(Map<String, Double> b) { return value; }
    }

    record Var(String name) implements Expr {
        @Override public double eval(Map<String, Double> b) {
            // A key mapped to null is treated the same as an absent key.
            Double v = b.get(name);
            if (v == null) throw new ExprException("Unbound variable: " + name);
            return v;
        }
    }

    /**
     * An indexed variable read: {@code get_variable(id, index)} evaluates to
     * the binding under {@code name#index} (indexes are floored).
     */
    record IndexedVar(String name, Expr indexExpr) implements Expr {
        @Override public double eval(Map<String, Double> b) {
            // Floors before the int cast, so 2.7 reads x#2 and -0.5 reads x#-1. NaN casts to 0,
            // and out-of-range values saturate at the int limits.
            int i = (int) Math.floor(indexExpr.eval(b));
            String key = key(name, i);
            Double v = b.get(key);
            if (v == null) throw new ExprException("Unbound indexed variable: " + key);
            return v;
        }

        /** Binding key for an indexed variable. */
        public static String key(String id, int index) {
            return id + "#" + index;
        }
    }

    record Neg(Expr operand) implements Expr {
        @Override public double eval(Map<String, Double> b) { return -operand.eval(b); }
    }

    record Floor(Expr operand) implements Expr {
        @Override public double eval(Map<String, Double> b) { return Math.floor(operand.eval(b)); }
    }

    enum Op {ADD, SUB, MUL, DIV}

    record BinOp(Op op, Expr left, Expr right) implements Expr {
        @Override public double eval(Map<String, Double> b) {
            // Both operands are evaluated before the divisor check, so an unbound variable on
            // either side is reported ahead of a division by zero.
            double l = left.eval(b), r = right.eval(b);
            return switch (op) {
                case ADD -> l + r;
                case SUB -> l - r;
                case MUL -> l * r;
                case DIV -> {
                    // Also matches -0.0. Division by zero throws instead of yielding infinity or
                    // NaN.
                    if (r == 0.0) throw new ExprException("Division by zero");
                    yield l / r;
                }
            };
        }
    }

    enum Cmp {EQ, NEQ, LT, LTE, GT, GTE}

    /** Comparison; yields {@code 1.0} for true, {@code 0.0} for false. */
    record Compare(Cmp cmp, Expr left, Expr right) implements Expr {
        @Override public double eval(Map<String, Double> b) {
            double l = left.eval(b), r = right.eval(b);
            boolean result = switch (cmp) {
                // Uses exact double equality. Any comparison involving NaN is false, except NEQ,
                // which is true.
                case EQ -> l == r;
                case NEQ -> l != r;
                case LT -> l < r;
                case LTE -> l <= r;
                case GT -> l > r;
                case GTE -> l >= r;
            };
            return result ? 1.0 : 0.0;
        }
    }

    enum Logic {AND, OR}

    /** Short-circuiting logical AND/OR; yields {@code 1.0}/{@code 0.0}. */
    record LogicOp(Logic op, Expr left, Expr right) implements Expr {
        @Override public double eval(Map<String, Double> b) {
            // The right operand is evaluated only when needed, so its unbound variables or zero
            // divisors do not throw when the left side already decides the result.
            boolean l = truthy(left.eval(b));
            boolean result = switch (op) {
                case AND -> l && truthy(right.eval(b));
                case OR -> l || truthy(right.eval(b));
            };
            return result ? 1.0 : 0.0;
        }
    }

    record Not(Expr operand) implements Expr {
        @Override public double eval(Map<String, Double> b) {
            return truthy(operand.eval(b)) ? 0.0 : 1.0;
        }
    }
}
