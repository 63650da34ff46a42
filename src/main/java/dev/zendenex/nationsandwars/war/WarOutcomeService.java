package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Resolves a war that has just ended (the final consequence step). Pure domain
 * type — no Minecraft imports.
 *
 * <p>It records the win/loss on both nations, annexes the home chunk on a siege
 * win, clears stray mid-capture state, and emits {@link WarEvents.WarResolved}.
 */
public final class WarOutcomeService {

    /**
     * Resolves the outcome of {@code session} for the given {@code reason}.
     * Returns nothing if either is {@code null}.
     *
     * @return the events to publish: chunk-ownership events, any
     *         {@link CaptureEvents.ChunkCaptureInterrupted} for captures cancelled
     *         here, and a terminal {@link WarEvents.WarResolved}.
     */
    public List<DomainEvent> resolve(
            WarSession session,
            WarEndReason reason,
            ClaimStore claimStore,
            NationDirectory nationDirectory,
            CaptureStore captureStore,
            WnGameplayConfig gameplayConfig
    ) {
        List<DomainEvent> out = new ArrayList<>();
        // A null session or reason produces no events at all, not even WarResolved.
        if (session == null || reason == null) return out;

        NationId attacker = session.attacker();
        NationId defender = session.defender();

        // Cancel any in-flight captures involving either side.
        cancelCaptures(session, claimStore, captureStore, out);

        // Captures were cancelled before this check, so they are cleared for every end reason,
        // including the no-decision returns below.
        if (attacker.equals(defender)) {
            // Degenerate war against itself: no win/loss.
            out.add(new WarEvents.WarResolved(session.id(), attacker, defender, null, null, session.model(), 0, reason));
            return out;
        }

        Optional<NationId> winnerOpt = winnerOf(reason, attacker, defender);
        if (winnerOpt.isEmpty()) {
            // ADMIN_ENDED etc. — emit the terminal event with no decision.
            out.add(new WarEvents.WarResolved(session.id(), attacker, defender, null, null, session.model(), 0, reason));
            return out;
        }
        NationId winner = winnerOpt.get();
        NationId loser = winner.equals(attacker) ? defender : attacker;

        // Record the win/loss on both nations.
        nationDirectory.findById(winner).ifPresent(n -> n.recordWarResult(true));
        // A nation missing from the directory is skipped silently, and the other side is still
        // recorded.
        nationDirectory.findById(loser).ifPresent(n -> n.recordWarResult(false));

        int chunksAnnexed = 0;
        // Only a SIEGE won by the attacker annexes land here. Other models flip chunks during
        // play, so they report 0.
        if (session.model() == WarModel.SIEGE && winner.equals(attacker)) {
            chunksAnnexed = annexSiegeHome(session, winner, claimStore, captureStore, out);
        }

        out.add(new WarEvents.WarResolved(
                session.id(), attacker, defender, winner, loser, session.model(), chunksAnnexed, reason));
        return out;
    }

    /** The decision rule: who is the winner, if any, for a given end reason. */
    private static Optional<NationId> winnerOf(WarEndReason reason, NationId attacker, NationId defender) {
        return switch (reason) {
            case ATTACKER_WON -> Optional.of(attacker);
            // Running out the timer counts as a defender win.
            case DEFENDER_WON, TIMEOUT -> Optional.of(defender);
            case PEACE_TREATY, ADMIN_ENDED, NATION_DISBANDED -> Optional.empty();
        };
    }

    /** On a SIEGE attacker win, flip the defender's home chunk to the winner. */
    private static int annexSiegeHome(
            WarSession session,
            NationId winner,
            ClaimStore claimStore,
            CaptureStore captureStore,
            List<DomainEvent> out
    ) {
        NationHome target = session.defenderHome();
        if (target == null) return 0;
        ClaimKey homeChunk = ClaimKey.of(target.dimension(), target.chunkX(), target.chunkZ());
        // If the winner already owns the home chunk, nothing is captured and 0 is reported.
        if (claimStore.owner(homeChunk).map(o -> o.equals(winner)).orElse(false)) return 0;
        // Any capture record on the home chunk is cleared before ownership flips.
        captureStore.cancel(homeChunk);
        List<DomainEvent> events = claimStore.capture(homeChunk, winner);
        out.addAll(events);
        // The annexation counts only if the claim store reported a change.
        return events.isEmpty() ? 0 : 1;
    }

    /**
     * Cancels any in-progress capture by either side of {@code session} on a chunk
     * owned by either side or used as one of its objectives.
     */
    private static void cancelCaptures(
            WarSession session,
            ClaimStore claimStore,
            CaptureStore captureStore,
            List<DomainEvent> out
    ) {
        NationId attacker = session.attacker();
        NationId defender = session.defender();
        // The copy lets cancel modify the ongoing set while this loop runs.
        for (ClaimKey key : new ArrayList<>(captureStore.allOngoing())) {
            if (!captureStore.isOngoing(key)) continue;
            Optional<NationId> capturerOpt = captureStore.get(key).map(CaptureProgress::capturer);
            boolean isPartyCapture = capturerOpt
                    .map(c -> c.equals(attacker) || c.equals(defender))
                    .orElse(false);
            if (!isPartyCapture) continue;
            Optional<NationId> ownerOpt = claimStore.owner(key);
            // A capture by either party on a third nation's chunk that is not an objective keeps
            // running.
            boolean touchesWar = ownerOpt.map(o -> o.equals(attacker) || o.equals(defender)).orElse(false)
                    || session.objectives().containsKey(key);
            if (!touchesWar) continue;
            captureStore.cancel(key);
            // capturerOpt is present here, because an empty one makes isPartyCapture false.
            out.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), key, capturerOpt.get()));
        }
    }
}
