package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;
import dev.zendenex.warringnations.war.composable.ComposableWarState;

import java.util.List;
import java.util.Optional;

/**
 * Pure derivation of <em>capitulation</em>: when a nation's capital is taken
 * during an ongoing composable war, the losing nation surrenders that war to
 * the captor. Only composable wars are considered; without one between the two
 * nations the result is empty.
 */
public final class CapitalCapitulationService {
    /** What capitulation produced: the ending war plus the surrender events. */
    public record Result(WarId warId, NationId capitulator, NationId captor,
                         String capitalName, List<DomainEvent> events) {}

    /**
     * Derives capitulation from a capital loss. Returns empty when capitals or
     * capture-ends-war are off, the pass was {@code silent}, the chunk has no
     * owner or is still owned by the former capital's nation, no composable war
     * runs between the two nations, or the surrender produced no events.
     *
     * @param formerCapital the nation whose capital fell
     * @param capitalName   the capital's settlement name
     * @param chunk         where the capital stood (for the live claim lookup)
     */
    public Optional<Result> onCapitalLost(NationId formerCapital,
                                          String capitalName,
                                          ClaimKey chunk,
                                          boolean silent,
                                          ClaimStore claims,
                                          ComposableWarRegistry composable,
                                          WnGameplayConfig config) {
        // A null config counts as disabled. Both capitals and capture-ends-war must be on.
        if (config == null || !config.capitalsEnabled() || !config.capitalCaptureEndsWar()) {
            return Optional.empty();
        }
        if (silent || formerCapital == null || chunk == null || claims == null) {
            return Optional.empty();
        }
        // The current owner of the capital chunk is taken as the captor.
        NationId captor = claims.owner(chunk).orElse(null);
        // A free chunk has no captor. A chunk still held by the former capital's own nation has no
        // one to surrender to.
        if (captor == null || captor.equals(formerCapital)) {
            return Optional.empty();
        }
        if (composable == null) {
            return Optional.empty();
        }
        // Only a composable war between exactly these two nations is looked up. This method leaves
        // any other war either nation is fighting untouched.
        Optional<ComposableWarState> warOpt = composable.activeWarBetween(formerCapital, captor);
        if (warOpt.isEmpty()) {
            return Optional.empty();
        }
        ComposableWarState war = warOpt.get();
        List<DomainEvent> events = war.surrender(formerCapital);
        // An empty event list means the surrender changed nothing, so no Result is reported.
        if (events.isEmpty()) {
            return Optional.empty();
        }
        // The Result carries the war id and both sides, so callers can announce the surrender
        // without querying again.
        return Optional.of(new Result(war.id(), formerCapital, captor, capitalName, events));
    }
}
