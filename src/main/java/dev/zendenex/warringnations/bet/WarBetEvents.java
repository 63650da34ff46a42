package dev.zendenex.warringnations.bet;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

import java.util.UUID;

/** Domain events for bet placement/resolution. */
public final class WarBetEvents {
    /**
     * Holder for the bet event records only; the private constructor keeps it from being
     * instantiated, so use the nested records directly.
     */
    private WarBetEvents() {
    }

    /** A bet was placed on {@code backedNation}. */
    public record Placed(
            WarId warId, UUID bettor, NationId backedNation, long amount
    ) implements DomainEvent {
    }

    /** The bet resolved; {@code amountPaid} is what the bettor received. */
    public record Resolved(
            WarId warId, UUID bettor, NationId backedNation, long amountBet, long amountPaid, boolean winner
    ) implements DomainEvent {
    }
}
