/*
 * Carries out accepted peace terms against the side that is not the beneficiary, in a fixed order:
 * cession, reparations, tribute, vassalage, DMZ. Each step runs only when its term is non-zero or
 * set, and their events are appended in that order. Reparations are sized from the payer's balance
 * at call time. DMZ selection reads the claim store after the cession step has run.
 */
package dev.zendenex.warringnations.war.composable.negotiated;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.api.economy.EconomyIdempotencyLedger;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationTreasuryService;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.EffectContext;
import dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Applies a signed negotiated-peace treaty's terms to the world. White peace
 * applies nothing; otherwise cession, reparations, tribute, vassalage and DMZ
 * terms are applied in turn against the side that is not the beneficiary.
 */
public final class NegotiationSettlement {

    /**
     * @return events emitted by the claim annexation, the treasury transfer and
     * the imposed ongoing conditions
     */
    public static List<DomainEvent> apply(ComposableWarState state, PeaceTerms terms,
                                   ClaimStore store, NationDirectory directory,
                                   OngoingConditionsTickService ongoing,
                                   WnGameplayConfig config, long currentTick) {
        List<DomainEvent> events = new ArrayList<>();
        // White peace returns the still-empty mutable list without touching the store or
        // treasuries.
        if (terms.ceasefireOnly()) return events;

        NationTreasuryService treasury = new NationTreasuryService(EconomyIdempotencyLedger.NOOP);
        NationId beneficiary = terms.beneficiary();
        // Any beneficiary that is not the attacker makes the attacker the payer.
        NationId payer = state.attacker().equals(beneficiary) ? state.defender() : state.attacker();

        if (terms.cessionPercent() > 0) {
            // The context gets an event sink that discards lines and empty bindings; only its
            // drained domain events are kept.
            EffectContext context = new EffectContext(state, store, line -> {}, new HashMap<>(),
                    Integer.MAX_VALUE);
            context.annexClaims(payer, beneficiary, terms.cessionPercent());
            events.addAll(context.drainEvents());
        }

        if (terms.reparationsPercent() > 0) {
            Nation from = directory.findById(payer).orElse(null);
            Nation to = directory.findById(beneficiary).orElse(null);
            // If either nation is missing from the directory, reparations are skipped without an
            // event.
            if (from != null && to != null) {
                long balance = treasury.balanceOf(from).orElse(0L);
                // Dividing by 100.0 keeps the fraction: 25% of 1,000 gives 250, and 50% of 3
                // rounds 1.5 up to 2. A missing balance counts as 0, giving a transfer of 0.
                long amount = Math.round(balance * (terms.reparationsPercent() / 100.0));
                events.addAll(treasury.transferBetweenTreasuries(from, to, amount,
                        "reparations:" + state.id(), "war reparations"));
            }
        }

        if (terms.tributePercent() > 0) {
            events.addAll(ongoing.tribute().impose(payer, beneficiary, terms.tributePercent(),
                    config.tributeIntervalTicks(), config.tributeDurationTicks(), currentTick));
        }

        // Vassalage receives an absolute end tick, while tribute above receives its interval and
        // duration separately along with the current tick.
        if (terms.vassalage()) {
            events.addAll(ongoing.vassalage().impose(payer, beneficiary,
                    currentTick + config.vassalageDurationTicks()));
        }

        if (terms.dmzPercent() > 0) {
            Set<ClaimKey> selected = selectClaims(store, payer, terms.dmzPercent());
            // Establishing is skipped when nothing is selected, e.g. when the payer holds no
            // claims.
            if (!selected.isEmpty()) {
                events.addAll(ongoing.dmz().establish(selected,
                        currentTick + config.dmzDurationTicks()));
            }
        }

        return events;
    }

    /** Deterministic selection of {@code percent}% (rounded up) of {@code losing}'s claims, sorted by dimension and chunk coordinates. */
    private static Set<ClaimKey> selectClaims(ClaimStore store, NationId losing, int percent) {
        List<ClaimKey> claims = new ArrayList<>(store.claimsFor(losing));
        // Sorting makes the chosen chunks independent of the store's iteration order.
        claims.sort(Comparator.comparing(ClaimKey::dimension)
                .thenComparingInt(ClaimKey::chunkX)
                .thenComparingInt(ClaimKey::chunkZ));
        // Example: 7 claims at 10% gives ceil(0.7) = 1 claim, and at 100% gives 7. The min below
        // keeps the sublist within bounds.
        int count = (int) Math.ceil(claims.size() * (percent / 100.0));
        // LinkedHashSet keeps the sorted order of the selected prefix.
        return new LinkedHashSet<>(claims.subList(0, Math.min(count, claims.size())));
    }

    private NegotiationSettlement() {}
}
