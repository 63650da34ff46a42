package dev.zendenex.warringnations.war.composable.script;

import dev.zendenex.warringnations.war.composable.expr.Expr;

import java.util.List;

/**
 * Abstract syntax tree for composable-effect scripts. Conditions and loop bounds reuse
 * {@link Expr} from the composable expression module; effect-argument expressions are {@link Expr}
 * trees and effect-argument symbols are raw strings. Evaluation lives in {@link ScriptInterpreter}.
 */
public final class ScriptAst {

    /**
     * Namespace for the AST types only; it is never instantiated.
     */
    private ScriptAst() {
    }

    /** A statement: an {@code if}/{@code else} chain, a {@code while} loop, a {@code for} loop, or an effect call. */
    public sealed interface Stmt permits Stmt.If, Stmt.While, Stmt.For, Stmt.EffectCall {

        /**
         * {@code if (condition) { thenBody } else { elseBody }}. An empty {@code elseBody} means there was
         * no {@code else} branch.
         */
        record If(Expr condition, List<Stmt> thenBody, List<Stmt> elseBody) implements Stmt {
        }

        /** Re-evaluates {@code condition} and runs {@code body} until it is falsy (guarded by a hard iteration cap). */
        record While(Expr condition, List<Stmt> body) implements Stmt {
        }

        /** {@code for (loopVar, from, to) { body }} — {@code loopVar} takes {@code from, from+1, ..., to-1} (exclusive end), guarded by the same iteration cap. */
        record For(String loopVar, Expr from, Expr to, List<Stmt> body) implements Stmt {
        }

        /** {@code effectName(arg0, arg1, ...);} — {@code args} are resolved before {@link EffectExecutor#execute} is called. */
        record EffectCall(String effectName, List<Arg> args) implements Stmt {
        }
    }

    /** An effect argument: a numeric expression, or a symbol (bare identifier or string literal). */
    public sealed interface Arg permits Arg.Num, Arg.Sym {

        /**
         * Evaluated against the variable map each time the call runs, giving a Double.
         */
        record Num(Expr expr) implements Arg {
        }

        /**
         * Handed to the executor as a String. String literals are stored with their escapes
         * already resolved, and bare identifiers as their name.
         */
        record Sym(String value) implements Arg {
        }
    }
}
