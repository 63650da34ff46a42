package dev.zendenex.warringnations.war.composable.script;

import dev.zendenex.warringnations.war.composable.expr.Expr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Tree-walks script statements against a variable map, resolving each effect call's arguments
 * (numeric expressions and effect symbols) and handing them to an {@link EffectExecutor}.
 *
 * <p>Supports {@code if}/{@code else} chains, bounded {@code while} and {@code for} loops, and effect
 * calls. Conditions and loop bounds are the composable {@link Expr} grammar evaluated against the
 * current variable map. A loop iteration budget ({@link #MAX_LOOP_ITERATIONS}) shared across the whole
 * invocation aborts any runaway loop.
 * On any abort (a {@link RuntimeException} or a {@link StackOverflowError}) an error is reported via
 * the {@code onError} callback and the rest of the script is skipped.
 */
public final class ScriptInterpreter {

    /** Hard cap on total loop iterations per invocation, to abort runaway loops. */
    static final int MAX_LOOP_ITERATIONS = 10_000;

    /**
     * Runs {@code stmts} against {@code vars}. A runtime failure (including an iteration-cap overrun)
     * or a {@link StackOverflowError} skips the rest of the script and is reported via {@code onError}
     * instead of being thrown.
     */
    public void run(List<ScriptAst.Stmt> stmts, Map<String, Double> vars, EffectExecutor executor,
                    String scriptName, Consumer<String> onError) {
        // A fresh Invocation per run resets the budget for each run, while all loops within one
        // run share it.
        Invocation invocation = new Invocation(executor, MAX_LOOP_ITERATIONS);
        try {
            // vars is mutated in place: a for loop writes its variable there and restores it
            // afterwards.
            invocation.execBlock(stmts, vars);
        } catch (RuntimeException e) {
            // Falls back to the exception's class name when it has no message.
            onError.accept(scriptName + ": script aborted (" + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()) + ")");
        } catch (StackOverflowError e) {
            // Deeply nested blocks or expressions can exhaust the stack; catching the error here
            // turns it into a reported abort for this script alone.
            onError.accept(scriptName + ": script aborted (stack overflow, nesting too deep)");
        }
    }

    /** Per-invocation state: the shared iteration budget, so nested loops can't multiply past the cap. */
    private static final class Invocation {

        private final EffectExecutor effects;
        private int iterationsLeft;

        /**
         * iterationBudget is the total number of loop iterations allowed across every loop in this
         * invocation.
         */
        Invocation(EffectExecutor effects, int iterationBudget) {
            this.effects = effects;
            this.iterationsLeft = iterationBudget;
        }

        void execBlock(List<ScriptAst.Stmt> stmts, Map<String, Double> vars) {
            for (ScriptAst.Stmt stmt : stmts) {
                exec(stmt, vars);
            }
        }

        private void exec(ScriptAst.Stmt stmt, Map<String, Double> vars) {
            if (stmt instanceof ScriptAst.Stmt.If as) {
                // An If with no else branch has an empty elseBody, so the else path just runs
                // nothing.
                if (Expr.truthy(as.condition().eval(vars))) {
                    execBlock(as.thenBody(), vars);
                } else {
                    execBlock(as.elseBody(), vars);
                }
            } else if (stmt instanceof ScriptAst.Stmt.While aw) {
                while (Expr.truthy(aw.condition().eval(vars))) {
                    // The budget is charged before each body run, so a loop whose condition is
                    // false from the start costs nothing.
                    consumeIteration();
                    execBlock(aw.body(), vars);
                }
            } else if (stmt instanceof ScriptAst.Stmt.For af) {
                // The loop variable is scoped: any pre-existing binding (or lack of one) is restored after
                // the loop so it can't leak into the enclosing scope or clobber an outer variable.
                long from = (long) Math.floor(af.from().eval(vars));
                // Both bounds are floored once, before the loop starts, so later changes to
                // variables don't move them. Example: from 0.5 and to 3.9 give i = 0, 1, 2; when
                // to is at most from, the body never runs.
                long to = (long) Math.floor(af.to().eval(vars));
                boolean hadPrevious = vars.containsKey(af.loopVar());
                Double previous = vars.get(af.loopVar());
                try {
                    for (long i = from; i < to; i++) {
                        consumeIteration();
                        // The variable is reset from the counter each iteration, so a value
                        // written by the body doesn't carry over.
                        vars.put(af.loopVar(), (double) i);
                        execBlock(af.body(), vars);
                    }
                } finally {
                    if (hadPrevious) {
                        vars.put(af.loopVar(), previous);
                    } else {
                        vars.remove(af.loopVar());
                    }
                }
            } else if (stmt instanceof ScriptAst.Stmt.EffectCall ac) {
                // Arguments are resolved left to right, immediately before the call.
                effects.execute(ac.effectName(), resolveArgs(ac.args(), vars));
            }
        }

        private static List<Object> resolveArgs(List<ScriptAst.Arg> args, Map<String, Double> vars) {
            List<Object> resolved = new ArrayList<>(args.size());
            for (ScriptAst.Arg arg : args) {
                if (arg instanceof ScriptAst.Arg.Num n) {
                    resolved.add(n.expr().eval(vars));
                } else if (arg instanceof ScriptAst.Arg.Sym s) {
                    resolved.add(s.value());
                }
            }
            return resolved;
        }

        /** Counts one unit of loop work against the shared budget, aborting when it's exhausted. */
        private void consumeIteration() {
            // The check comes before the decrement, so exactly MAX_LOOP_ITERATIONS iterations
            // succeed and the next one aborts.
            if (iterationsLeft <= 0) {
                throw new ScriptInvocationException("hard iteration cap (" + MAX_LOOP_ITERATIONS + ") exceeded");
            }
            iterationsLeft--;
        }
    }
}
