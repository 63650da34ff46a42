package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimEvents;
import dev.zendenex.warringnations.claim.ClaimOrigin;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.diplomacy.DiplomacyEvents;
import dev.zendenex.warringnations.diplomacy.NonAggressionPactEvents;
import dev.zendenex.warringnations.war.WarEvents;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Subscribes to the domain events that define "your nation achieved something" and
 * credits the matching XP milestones on the owning {@link Nation} aggregate.
 *
 * <p>Each listened-for fact (a claim landing, a capture, a war won, a treasury
 * deposit, a diplomatic milestone) maps to one aggregate method
 * ({@link Nation#recordClaimPeak}, {@link Nation#awardWarWinXp},
 * {@link Nation#recordTreasuryPeak}, {@link Nation#awardDiplomacyMilestone}).</p>
 */
public final class NationXpAwarder {

    private NationXpAwarder() {}

    /**
     * Registers every XP trigger on the bus.
     *
     * @param config   live gameplay config, read per event so a config reload applies
     * @param treasury resolves the current treasury balance for treasury XP
     */
    public static void subscribe(
            DomainEventBus bus,
            NationDirectory nations,
            ClaimStore claims,
            Supplier<WnGameplayConfig> config,
            NationTreasuryService treasury) {

        // Territory growth. Admin-granted land is excluded.
        bus.subscribe(ClaimEvents.Claimed.class, event -> {
            // Admin-granted claims never earn territory XP.
            if (event.origin() == ClaimOrigin.ADMIN) return;
            // The peak is fed the store's current claim count, not a per-event increment.
            awardTerritory(bus, nations, claims, config, event.nationId());
        });
        // A capture also raises the attacker's holdings, so check its peak too.
        bus.subscribe(ClaimEvents.Captured.class,
                event -> awardTerritory(bus, nations, claims, config, event.capturer()));

        // A war resolved in our favour. A draw has no winner and earns no XP here.
        bus.subscribe(WarEvents.WarResolved.class, event -> {
            // A null winner is a draw.
            if (event.winner() == null) return;
            // config.get() is called inside the operation, so the values in force when the event
            // arrives are used.
            award(bus, nations, event.winner(),
                    nation -> nation.awardWarWinXp(config.get()));
        });

        // Treasury deposit: re-measure the balance from the provider, falling back to
        // the last credited balance, and check the milestone peak.
        bus.subscribe(NationEvents.TreasuryDeposited.class, event ->
                award(bus, nations, event.nationId(),
                        nation -> nation.recordTreasuryPeak(config.get(),
                                treasury.balanceOf(nation).orElse(nation.xpCreditedBalance()))));

        // Diplomatic firsts for both parties of a newly formed alliance/NAP.
        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, event -> {
            // Each party is awarded separately; one nation's save and publish do not depend on the
            // other's.
            award(bus, nations, event.from(),
                    nation -> nation.awardDiplomacyMilestone(DiplomacyMilestone.FIRST_ALLY, config.get()));
            award(bus, nations, event.to(),
                    nation -> nation.awardDiplomacyMilestone(DiplomacyMilestone.FIRST_ALLY, config.get()));
        });
        bus.subscribe(NonAggressionPactEvents.Activated.class, event -> {
            award(bus, nations, event.requester(),
                    nation -> nation.awardDiplomacyMilestone(DiplomacyMilestone.FIRST_NAP, config.get()));
            award(bus, nations, event.accepter(),
                    nation -> nation.awardDiplomacyMilestone(DiplomacyMilestone.FIRST_NAP, config.get()));
        });
    }

    /** Re-measures the nation's claim count and fires the "bigger land" peak. */
    private static void awardTerritory(
            DomainEventBus bus,
            NationDirectory nations,
            ClaimStore claims,
            Supplier<WnGameplayConfig> config,
            NationId nationId) {
        award(bus, nations, nationId,
                nation -> nation.recordClaimPeak(claims.claimCountFor(nationId), config.get()));
    }

    /**
     * Applies one XP operation to {@code nationId}'s aggregate; when it produced
     * events, re-persists the nation and publishes them. An operation with no events
     * is skipped without a save.
     */
    private static void award(
            DomainEventBus bus,
            NationDirectory nations,
            NationId nationId,
            Function<Nation, List<DomainEvent>> operation) {
        // An unknown nation id is silently ignored.
        nations.findById(nationId).ifPresent(nation -> {
            List<DomainEvent> events = operation.apply(nation);
            // No events means nothing changed, so there is no save and nothing is published.
            if (events.isEmpty()) return;
            // The mutated aggregate is stored before its events go out, so listeners that reload
            // the nation see the awarded state.
            nations.add(nation);
            bus.publishAll(events);
        });
    }
}
