package dev.zendenex.warringnations.war.composable.siege;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

/**
 * Domain events emitted by {@link ComposableSiegeEngine}. All carry the
 * war id plus the two participating nations.
 */
public final class SiegeEvents {

    /**
     * Namespace for the event records only; never instantiated. RingRelieved comes only from
     * relief on a fallen ring, KeepHoldPhaseEntered only from ring 1 falling.
     */
    private SiegeEvents() { }

    /** The attacker has carried breach progress in ring {@code ringIndex} to its threshold. */
    public record RingFallen(WarId warId, NationId attacker, NationId defender, int ringIndex)
            implements DomainEvent { }

    /**
     * Relief pushed an already-fallen ring back below its breach threshold;
     * the ring stands again.
     */
    public record RingRelieved(WarId warId, NationId attacker, NationId defender, int ringIndex)
            implements DomainEvent { }

    /** Every subordinate ring has fallen; the keep-hold timer starts now. */
    public record KeepHoldPhaseEntered(WarId warId, NationId attacker, NationId defender)
            implements DomainEvent { }
}
