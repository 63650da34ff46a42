package dev.zendenex.warringnations.war.composable.negotiated;

import dev.zendenex.warringnations.nation.NationId;

/**
 * An in-progress peace negotiation. Direct proposals ({@code mediator == null})
 * must be answered by the other belligerent side - the proposer may not sign
 * their own offer. Mediated proposals ({@code mediator != null}) may be
 * accepted by either belligerent.
 */
public record PeaceNegotiation(
        NationId proposer,
        PeaceTerms terms,
        int round,
        boolean ultimatum,
        NationId mediator,
        int deadlineTicksElapsed
) {

    /**
     * Whether {@code party} may accept this proposal at all. Only the attacker
     * or defender may accept; mediated proposals by either of them, direct
     * proposals only by the non-proposing side.
     */
    public boolean canAccept(NationId party, NationId attacker, NationId defender) {
        // Non-belligerents, including the mediator, can never accept.
        if (!(party.equals(attacker) || party.equals(defender))) return false;
        if (mediator != null) return true;
        // For direct proposals, the proposer's own side is refused.
        return !party.equals(proposer);
    }
}
