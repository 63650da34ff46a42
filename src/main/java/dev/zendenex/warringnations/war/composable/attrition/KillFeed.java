package dev.zendenex.warringnations.war.composable.attrition;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

import java.util.List;
import java.util.Optional;

/**
 * Buffered source of casualty events. The engine drains once per score interval
 * to compute manpower losses and frontline-weighted kill score.
 */
public interface KillFeed {

    /**
     * Buffers one casualty under its war id until drained.
     */
    void record(Casualty casualty);

    /**
     * Removes and returns everything buffered for the war, so each casualty is returned once.
     * Gives an empty list when nothing was recorded.
     */
    List<Casualty> drainFor(WarId warId);

    record Casualty(WarId warId,
                    NationId victimNation,
                    ClaimKey where,
                    Optional<NationId> killerNation) {
    }
}
