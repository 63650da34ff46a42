package dev.zendenex.warringnations.war.composable.ongoing;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Runtime registry of vassalage conditions. A vassal is subordinate to its overlord until the
 * deadline; effects can then be gated on "is vassal of X".
 */
public final class VassalageRegistry {

    /**
     * Only the overlord and the deadline are stored; the vassal is the map key.
     */
    private record Vassalage(NationId overlord, long endAtTick) {
    }

    /** Serializable snapshot of one vassalage condition (see {@link #all()}). */
    public record VassalageRecord(NationId vassal, NationId overlord, long endAtTick) {
    }

    /**
     * One entry per vassal, so a nation has at most one overlord. Insertion order is kept for
     * snapshots.
     */
    private final Map<NationId, Vassalage> byVassal = new LinkedHashMap<>();

    /**
     * endTick is an absolute tick stored as given, unlike tribute, which takes a duration.
     * Imposing again on the same vassal replaces the earlier overlord and deadline.
     */
    public List<DomainEvent> impose(NationId vassal, NationId overlord, long endTick) {
        if (vassal.equals(overlord)) {
            throw new IllegalArgumentException("A nation cannot be its own vassal");
        }
        byVassal.put(vassal, new Vassalage(overlord, endTick));
        return List.of(new OngoingConditionEvents.VassalageImposed(vassal, overlord, endTick));
    }

    /** Snapshot of every active vassalage condition for persistence. */
    public List<VassalageRecord> all() {
        List<VassalageRecord> out = new ArrayList<>(byVassal.size());
        byVassal.forEach((vassal, vassalage) -> out.add(new VassalageRecord(
                vassal, vassalage.overlord(), vassalage.endAtTick())));
        return out;
    }

    /** Drops every condition (used before re-hydrating from a snapshot). */
    public void clear() {
        byVassal.clear();
    }

    /** Re-adds one condition verbatim when re-hydrating after a restart. */
    public void restore(VassalageRecord record) {
        // Replaces any existing entry for the same vassal.
        byVassal.put(record.vassal(), new Vassalage(record.overlord(), record.endAtTick()));
    }

    /** True if {@code vassal} is currently vassalized by {@code overlord} (still active). */
    public boolean isVassalOf(NationId vassal, NationId overlord) {
        // Reflects the last tick(): an entry past its deadline still counts until tick removes it.
        Vassalage entry = byVassal.get(vassal);
        return entry != null && entry.overlord().equals(overlord);
    }

    /** True if {@code vassal} is currently a vassal of anyone (still active). */
    public boolean isVassal(NationId vassal) {
        return byVassal.containsKey(vassal);
    }

    /**
     * The overlord this nation is currently a vassal of, or empty if it is not
     * (anymore) a vassal.
     */
    public Optional<NationId> overlordOf(NationId vassal) {
        Vassalage entry = byVassal.get(vassal);
        return entry == null ? Optional.empty() : Optional.of(entry.overlord());
    }

    /**
     * An entry expires once now reaches endAtTick. One VassalageEnded event is produced per
     * removed entry, in insertion order.
     */
    public List<DomainEvent> tick(long now) {
        List<DomainEvent> events = new ArrayList<>();
        byVassal.entrySet().removeIf(entry -> {
            if (now < entry.getValue().endAtTick()) {
                return false;
            }
            events.add(new OngoingConditionEvents.VassalageEnded(entry.getKey(), entry.getValue().overlord()));
            return true;
        });
        return events;
    }
}
