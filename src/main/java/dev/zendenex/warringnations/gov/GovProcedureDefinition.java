package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.war.composable.script.ParsedScript;

import java.util.Map;
import java.util.Objects;

/**
 * A loaded government procedure: an id matched against {@link GovProposal#kind()}
 * plus per-event hook scripts.
 *
 * <p>Hooks are optional per event; a missing hook is simply not run.
 *
 * @param id    procedure id; matches {@link GovProposal#kind()}
 * @param hooks per-event scripts keyed by hook name
 */
public record GovProcedureDefinition(
        String id,
        Map<String, ParsedScript> hooks
) {
    public GovProcedureDefinition {
        Objects.requireNonNull(id, "id");
        // Immutable copy; Map.copyOf throws on a null map, a null key or a null value.
        hooks = Map.copyOf(hooks);
    }
}
