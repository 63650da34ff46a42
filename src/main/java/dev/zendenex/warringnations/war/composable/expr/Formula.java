package dev.zendenex.warringnations.war.composable.expr;

import java.util.Map;

/** A parsed formula together with its source text. */
public record Formula(String source, Expr expr) {

    /**
     * Uses the restricted parser, so only ALLOWED_VARS names are accepted. The source text is kept
     * as given.
     */
    public static Formula parse(String source) {
        return new Formula(source, ExprParser.parse(source));
    }

    public double eval(Map<String, Double> bindings) {
        return expr.eval(bindings);
    }
}
