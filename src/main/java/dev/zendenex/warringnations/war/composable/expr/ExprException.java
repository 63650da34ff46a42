package dev.zendenex.warringnations.war.composable.expr;

/** Thrown for any parse/eval failure in the formula language. */
public final class ExprException extends RuntimeException {
    /**
     * Unchecked, so callers of parse and eval need not declare it.
     */
    public ExprException(String message) { super(message); }
}
