package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Resolves the outcome of a war that has ended and returns the resulting
 * events in order; the caller publishes them.
 */
public final class WarOutcomeService {
    /**
     * Resolves a war-end. Three effects, in this order:
     * <ol>
     *   <li>cancels every in-flight capture whose capturer is the
     *       attacker or the defender (emits {@link CaptureEvents.ChunkCaptureInterrupted}
     *       per cancelled capture);</li>
     *   <li>computes the winner and records a victory for the winner and a
     *       defeat for the loser;</li>
     *   <li>emits one {@link WarEvents.WarResolved} at the end.</li>
     * </ol>
     *
     * <p>For outcomes without a winner ({@code PEACE_TREATY, ADMIN_ENDED, NATION_DISBANDED})
     * or a war of a nation against itself, {@code winner} and {@code loser} are
     * {@code null} and no war result is recorded. Returns an empty list when
     * any of the ids or the reason is {@code null}.
     */
    public List<DomainEvent> resolve(
            WarId warId,
            NationId attacker,
            NationId defender,
            String warTypeId,
            WarEndReason reason,
            NationDirectory directory,
            CaptureStore store,
            WnGameplayConfig config) {
        // A new list is made on each call. An empty list means nothing is to be published.
        List<DomainEvent> events = new ArrayList<>();
        if (warId == null || attacker == null || defender == null || reason == null) {
            return events;
        }

        // Runs before any winner logic, so self-wars and wars without a winner still stop their
        // nations' captures. Captures are matched only by capturer nation, not by war.
        cancelCaptures(warId, attacker, defender, store, events);

        // A war against itself has no winner: otherwise the same nation would
        // record both a victory and a defeat.
        if (attacker.equals(defender)) {
            events.add(new WarEvents.WarResolved(warId, attacker, defender, null, null, warTypeId, 0, reason));
            return events;
        }

        Optional<NationId> winner = winnerOf(reason, attacker, defender);
        // No winner means no war result is recorded for either nation.
        if (winner.isEmpty()) {
            events.add(new WarEvents.WarResolved(warId, attacker, defender, null, null, warTypeId, 0, reason));
            return events;
        }
        NationId winnerId = winner.get();
        // The loser is simply the other side of the pair.
        NationId loserId = winnerId.equals(attacker) ? defender : attacker;
        // A nation missing from the directory gets no recorded result, but WarResolved still names
        // it as winner or loser.
        directory.findById(winnerId).ifPresent(n -> { n.recordWarResult(true); directory.add(n); });
        directory.findById(loserId).ifPresent(n -> { n.recordWarResult(false); directory.add(n); });
        events.add(new WarEvents.WarResolved(warId, attacker, defender, winnerId, loserId, warTypeId, 0, reason));
        return events;
    }

    private static Optional<NationId> winnerOf(WarEndReason reason, NationId attacker, NationId defender) {
        // The switch has no default, so a new WarEndReason will not compile until it gets a winner
        // rule here.
        return switch (reason) {
            case ATTACKER_WON -> Optional.of(attacker);
            case DEFENDER_WON, TIMEOUT -> Optional.of(defender);
            case PEACE_TREATY, ADMIN_ENDED, NATION_DISBANDED -> Optional.empty();
        };
    }

    /**
     * Iterates a snapshot of the ongoing captures and cancels any whose capturer
     * is {@code attacker} or {@code defender}. Each cancellation emits a
     * {@link CaptureEvents.ChunkCaptureInterrupted} carrying the capturer.
     */
    private static void cancelCaptures(
            WarId warId, NationId attacker, NationId defender,
            CaptureStore store, List<DomainEvent> events) {
        // Works on a snapshot so that cancel can change the store during the loop.
        List<ClaimKey> ongoing = new ArrayList<>(store.allOngoing());
        for (ClaimKey key : ongoing) {
            // Checked against the live store, so only captures still ongoing are cancelled and
            // reported.
            if (!store.isOngoing(key)) {
                continue;
            }
            Optional<NationId> capturerOpt = store.get(key).map(CaptureProgress::capturer);
            boolean touched = capturerOpt
                    .map(id -> id.equals(attacker) || id.equals(defender))
                    .orElse(false);
            if (!touched) {
                continue;
            }
            store.cancel(key);
            // get() cannot fail here, because touched is only true when a capturer was present.
            events.add(new CaptureEvents.ChunkCaptureInterrupted(warId, key, capturerOpt.get()));
        }
    }
}
