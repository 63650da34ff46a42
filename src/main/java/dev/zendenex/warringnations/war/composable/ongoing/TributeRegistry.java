/*
 * Tracks at most one tribute per payer nation, keyed in insertion order, and charges it
 * periodically. impose sets or replaces a payer's obligation and schedules its first charge one
 * interval after now. tick walks every obligation, drops those that expired or whose payer is
 * gone, and transfers a share of the payer's treasury balance to the beneficiary when a charge is
 * due. all, clear and restore round-trip the state for persistence, with clear run before the
 * restores.
 */
package dev.zendenex.warringnations.war.composable.ongoing;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationTreasuryService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime registry of continuing tribute effects: which nation currently owes which beneficiary
 * how much, how often, and until when.
 */
public final class TributeRegistry {

    private record Tribute(NationId beneficiary, int percent, long intervalTicks,
                           long nextChargeAtTick, long endAtTick) {
    }

    /** Serializable snapshot of one tribute obligation (see {@link #all()}). */
    public record TributeRecord(NationId payer, NationId beneficiary, int percent,
                                long intervalTicks, long nextChargeAtTick, long endAtTick) {
    }

    private final Map<NationId, Tribute> byPayer = new LinkedHashMap<>();

    public List<DomainEvent> impose(NationId payer, NationId beneficiary, int percent,
            long intervalTicks, long durationTicks, long now) {
        if (payer.equals(beneficiary)) {
            throw new IllegalArgumentException("A nation cannot owe tribute to itself");
        }
        // Interval and duration are clamped to at least one tick, so zero or negative inputs still
        // give a first charge after now and an end after now: now=100, interval=0, duration=50
        // gives a first charge at 101 and an end at 150.
        long interval = Math.max(1L, intervalTicks);
        long endTick = now + Math.max(1L, durationTicks);
        // A second impose for the same payer replaces its earlier obligation, whatever its
        // beneficiary was.
        byPayer.put(payer, new Tribute(beneficiary, percent, interval,
                now + interval, endTick));
        return List.of(new OngoingConditionEvents.TributeImposed(payer, beneficiary, percent, endTick));
    }

    /** True if {@code payer} already owes an active tribute. */
    public boolean owesTribute(NationId payer) {
        return byPayer.containsKey(payer);
    }

    /** Snapshot of every active tribute obligation for persistence. */
    public List<TributeRecord> all() {
        List<TributeRecord> out = new ArrayList<>(byPayer.size());
        byPayer.forEach((payer, tribute) -> out.add(new TributeRecord(
                payer, tribute.beneficiary(), tribute.percent(), tribute.intervalTicks(),
                tribute.nextChargeAtTick(), tribute.endAtTick())));
        return out;
    }

    /** Drops every obligation (used before re-hydrating from a snapshot). */
    public void clear() {
        byPayer.clear();
    }

    /** Re-adds one obligation verbatim when re-hydrating after a restart. */
    public void restore(TributeRecord record) {
        byPayer.put(record.payer(), new Tribute(record.beneficiary(), record.percent(),
                record.intervalTicks(), record.nextChargeAtTick(), record.endAtTick()));
    }

    public List<DomainEvent> tick(long now, NationDirectory directory, NationTreasuryService treasury) {
        if (byPayer.isEmpty()) {
            return List.of();
        }
        List<DomainEvent> events = new ArrayList<>();
        var iterator = byPayer.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            NationId payerId = entry.getKey();
            Tribute tribute = entry.getValue();
            // Expiry is checked before the charge, so a charge that falls due on the end tick
            // itself is never made.
            if (now >= tribute.endAtTick()) {
                events.add(new OngoingConditionEvents.TributeEnded(payerId, tribute.beneficiary()));
                iterator.remove();
                continue;
            }
            if (now < tribute.nextChargeAtTick()) {
                continue;
            }
            Nation payer = directory.findById(payerId).orElse(null);
            if (payer == null) {
                events.add(new OngoingConditionEvents.TributeEnded(payerId, tribute.beneficiary()));
                iterator.remove();
                continue;
            }
            long balance = treasury.balanceOf(payer).orElse(0L);
            // A missing balance counts as 0, so nothing moves; a balance of 1,050 at 10 percent
            // gives 105.
            long amount = Math.round(balance * (tribute.percent() / 100.0));
            if (amount > 0L) {
                Nation beneficiary = directory.findById(tribute.beneficiary()).orElse(null);
                if (beneficiary != null) {
                    // The reference string pairs the payer with the scheduled charge tick rather
                    // than now, and TributeCharged is added only when the transfer returns events.
                    var transferEvents = treasury.transferBetweenTreasuries(payer, beneficiary, amount,
                            "tribute:" + payerId + ":" + tribute.nextChargeAtTick(), "tribute");
                    events.addAll(transferEvents);
                    if (!transferEvents.isEmpty()) {
                        events.add(new OngoingConditionEvents.TributeCharged(payerId, tribute.beneficiary(), amount));
                    }
                }
            }
            // The next charge is scheduled from now, not from the due tick, so charges missed
            // between ticks are not made up; this also runs when nothing moved because of a zero
            // amount or a missing beneficiary.
            entry.setValue(new Tribute(tribute.beneficiary(), tribute.percent(), tribute.intervalTicks(),
                    now + tribute.intervalTicks(), tribute.endAtTick()));
        }
        return events;
    }
}
