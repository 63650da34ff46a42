package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WarringNationsAPI;
import dev.zendenex.warringnations.war.composable.script.ParsedScript;
import dev.zendenex.warringnations.war.composable.script.ScriptInterpreter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Runs a {@link GovProcedureDefinition}'s hook for a proposal or vote event.
 */
public final class GovProcedureRunner {
    private static final ScriptInterpreter INTERPRETER = new ScriptInterpreter();

    private GovProcedureRunner() {}

    /**
     * Runs the named hook against {@code proposal} and returns the events the
     * script produced. The empty list means no procedure or hook is defined,
     * or the hook produced no events. Script errors go to {@code errorSink}.
     */
    public static List<DomainEvent> run(
            String hook,
            GovProposal proposal,
            GovRegistry registry,
            WarringNationsAPI api,
            Consumer<String> sink,
            long now,
            Consumer<String> errorSink
    ) {
        Objects.requireNonNull(proposal, "proposal");
        // Procedures are looked up by proposal kind, so a kind with no loaded procedure runs
        // nothing.
        Optional<GovProcedureDefinition> defOpt = GovProcedureRegistry.get(proposal.kind());
        if (defOpt.isEmpty()) return List.of();
        GovProcedureDefinition def = defOpt.get();
        ParsedScript script = def.hooks().get(hook);
        // A procedure need not define every hook; an absent hook is skipped without any error.
        if (script == null) return List.of();

        // The context collects events raised by the script's effects; they are returned to the
        // caller here, not published.
        GovEffectContext ctx = new GovEffectContext(registry, api, proposal, sink, now);
        Map<String, Double> vars = baseVars(proposal, registry, now);
        // The label names the procedure and hook, so script errors can be traced to their source.
        INTERPRETER.run(
                script.stmts(),
                vars,
                ctx,
                "gov procedure " + proposal.kind() + "." + hook,
                errorSink
        );
        return ctx.drainEvents();
    }

    /** Variables exposed to every hook script. */
    private static Map<String, Double> baseVars(GovProposal proposal, GovRegistry registry, long now) {
        Map<String, Double> vars = new HashMap<>();
        // Script variables are doubles, so tick values are widened; for example, now = 1200
        // becomes 1200.0.
        vars.put("now", (double) now);
        vars.put("deadline", (double) proposal.deadlineTick());
        // Raw count of votes recorded for the proposal.
        vars.put("voteCount", (double) registry.votesOf(proposal.id()).size());
        return vars;
    }
}
