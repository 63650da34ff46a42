package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.List;

/**
 * The nation-treasury contract that the {@code grant_treasury} / {@code take_treasury} script
 * effects call into.
 */
public interface TreasuryOps {
    /**
     * Credit a positive {@code delta} or debit a negative one against {@code nation}'s treasury.
     * The returned event list may be empty.
     */
    List<DomainEvent> adjust(NationId nation, long delta);

    /** No-op implementation — drops every adjustment and produces no events. */
    TreasuryOps NONE = (nation, delta) -> List.of();
}
