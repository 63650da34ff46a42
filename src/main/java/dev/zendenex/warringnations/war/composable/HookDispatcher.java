package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.war.composable.axis.ScoringSource;
import dev.zendenex.warringnations.war.composable.script.ScriptInterpreter;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Drives the two halves of a war-type's behaviour at a lifecycle hook: the registered
 * {@link AxisHookHandler} for the type's scoring source and the composable {@code scripts} block
 * (via {@link ScriptInterpreter}).
 */
public final class HookDispatcher {
    private final Map<ScoringSource, AxisHookHandler> scoringSourceHandlers;
    private final ScriptInterpreter interpreter = new ScriptInterpreter();

    public HookDispatcher(Map<ScoringSource, AxisHookHandler> scoringSourceHandlers) {
        this.scoringSourceHandlers = scoringSourceHandlers;
    }

    /**
     * Run the scoring-source handler (if the definition declares one and a handler is registered)
     * and then the {@code scripts} block for {@code hook}, both against the given {@link EffectContext}.
     *
     * @param onError passed to the interpreter, which runs the scripts under the label
     *     {@code "warTypeId:hook"}
     */
    public void dispatch(
            WarTypeDefinition def,
            HookType hook,
            Map<String, Double> values,
            EffectContext ctx,
            Consumer<String> onError) {
        // A declared scoring source with no registered handler maps to an empty Optional, so only
        // the scripts run for this hook.
        var scoringSource = def.scoringSource().map(scoringSourceHandlers::get);
        if (scoringSource.isPresent()) {
            // The handler runs before the scripts, and both get the same values map and ctx, so
            // any changes it makes to them are visible to the scripts.
            scoringSource.get().run(hook, def, values, ctx);
        }
        // Runs even when the hook has no script, with an empty statement list. Label example: id
        // "breach" with CAPTURE_COMPLETE gives "breach:capture_complete".
        interpreter.run(def.scriptsFor(hook), values, ctx, def.id() + ":" + hook.name().toLowerCase(), onError);
    }
}
