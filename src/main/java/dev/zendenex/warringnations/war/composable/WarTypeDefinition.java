package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.war.composable.axis.DurationPacing;
import dev.zendenex.warringnations.war.composable.axis.RewardStructure;
import dev.zendenex.warringnations.war.composable.axis.ScoringSource;
import dev.zendenex.warringnations.war.composable.axis.Target;
import dev.zendenex.warringnations.war.composable.axis.TerritoryEffect;
import dev.zendenex.warringnations.war.composable.axis.WinCondition;
import dev.zendenex.warringnations.war.composable.expr.Formula;
import dev.zendenex.warringnations.war.composable.objectives.ObjectiveSpec;
import dev.zendenex.warringnations.war.composable.script.ParsedScript;
import dev.zendenex.warringnations.war.composable.script.ScriptAst;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A composable war type: six axes picked as independent, optional JSON fields, plus an optional
 * {@code formulas} map, an optional {@code scripts} map and an optional {@code objectives} list.
 *
 * <p>Empty maps (the default when the JSON omits the field) mean "no formulas/no scripts for this
 * war type" — not an error. Scripts are parsed at decode time by {@link WarTypeCodecs#CODEC}, so a
 * malformed script surfaces at load rather than at first hook fire.
 */
public record WarTypeDefinition(
        String id,
        Optional<ScoringSource> scoringSource,
        Optional<WinCondition> winCondition,
        Optional<TerritoryEffect> territoryEffect,
        Optional<Target> target,
        Optional<RewardStructure> rewardStructure,
        Optional<DurationPacing> durationPacing,
        Map<String, Formula> formulas,
        Map<HookType, ParsedScript> scripts,
        List<ObjectiveSpec> objectives) {
    /** Constructor without an {@code objectives} list; uses an empty one. */
    public WarTypeDefinition(
            String id,
            Optional<ScoringSource> scoringSource,
            Optional<WinCondition> winCondition,
            Optional<TerritoryEffect> territoryEffect,
            Optional<Target> target,
            Optional<RewardStructure> rewardStructure,
            Optional<DurationPacing> durationPacing,
            Map<String, Formula> formulas,
            Map<HookType, ParsedScript> scripts) {
        // Delegates with an immutable empty objectives list.
        this(
                id,
                scoringSource,
                winCondition,
                territoryEffect,
                target,
                rewardStructure,
                durationPacing,
                formulas,
                scripts,
                List.of());
    }

    /**
     * Evaluate a named formula against {@code values}, or return {@code defaultValue} if this war
     * type does not define one under {@code name}.
     */
    public double formula(String name, double defaultValue, Map<String, Double> values) {
        // The default applies only when no formula has this name. A defined formula is always
        // evaluated and its result returned as is.
        Formula f = formulas.get(name);
        return f == null ? defaultValue : f.eval(values);
    }

    /** The script body for {@code hook}, or an empty list if this war type declares none. */
    public List<ScriptAst.Stmt> scriptsFor(HookType hook) {
        // An absent hook returns an immutable empty list, so callers can iterate it but not add to
        // it.
        ParsedScript s = scripts.get(hook);
        return s == null ? List.of() : s.stmts();
    }
}
