package dev.zendenex.nationsandwars.koth;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Function;

/**
 * Per-site round state machine. {@link #tick} advances every site, opening rounds
 * on schedule, accumulating the round's presence tally, and (on round end) awarding
 * prizes to treasuries. The winner's balance change is stored back into the
 * directory and its events are returned along with the round events.
 */
public final class KothScheduler {
    /**
     * One per site, keyed by lowercase site id like KothSiteStore, and created lazily by tick.
     */
    private static final class RoundState {
        /** Absolute game time the next round opens; -1 means "not yet scheduled". */
        long nextActivationAtTick = -1L;
        boolean active;
        long activeUntilTick;
        final Map<NationId, Integer> tally = new HashMap<>();
    }

    private final Map<String, RoundState> rounds = new HashMap<>();

    /** Whether the round for {@code siteId} is open right now. */
    public boolean isActive(String siteId) {
        RoundState state = rounds.get(siteId.toLowerCase());
        return state != null && state.active;
    }

    /** Game ticks until the active round closes, or the next round opens, or empty if unscheduled. */
    public OptionalLong ticksUntilNextTransition(String siteId, long now) {
        RoundState state = rounds.get(siteId.toLowerCase());
        if (state == null || state.nextActivationAtTick < 0L) return OptionalLong.empty();
        long target = state.active ? state.activeUntilTick : state.nextActivationAtTick;
        // Clamped to 0 when a transition is due but the tick that performs it has not run yet.
        return OptionalLong.of(Math.max(0L, target - now));
    }

    /** The current round's accumulated presence, or an empty map between rounds. */
    public Map<NationId, Integer> currentTally(String siteId) {
        RoundState state = rounds.get(siteId.toLowerCase());
        // A copy, so callers cannot change the live tally. It is cleared at round start and end,
        // so it is empty between rounds.
        return state == null ? Map.of() : Map.copyOf(state.tally);
    }

    /**
     * Advances every site's round by one tick of game time.
     *
     * @param tallyFor returns presence for a site's chunk during an active round
     * @param reward   prize for the round winner (0 disables payouts)
     */
    public List<DomainEvent> tick(KothSiteStore store, long now,
                                  Function<ClaimKey, Map<NationId, Integer>> tallyFor, long reward,
                                  NationDirectory directory) {
        List<DomainEvent> events = new ArrayList<>();
        for (KothSite site : store.all().values()) {
            RoundState state = rounds.computeIfAbsent(site.id().toLowerCase(), k -> new RoundState());

            // First sight of this site: schedule its first round one full interval out.
            if (state.nextActivationAtTick < 0L) {
                // With now = 1000 and intervalTicks = 6000, the first round opens at 7000.
                state.nextActivationAtTick = now + site.intervalTicks();
                continue;
            }

            if (!state.active) {
                if (now < state.nextActivationAtTick) continue;
                state.active = true;
                // The opening tick records no presence. For a round opened at 7000 with
                // durationTicks = 1200, ticks 7001 to 8200 are tallied.
                state.activeUntilTick = now + site.durationTicks();
                state.tally.clear();
                events.add(new KothEvents.RoundStarted(site.id()));
                continue;
            }

            // Active round: accumulate this tick's presence.
            tallyFor.apply(site.chunk()).forEach((nation, ticks) -> {
                // Zero or negative counts are skipped, so they never add a nation to the tally or
                // lower a score.
                if (ticks > 0) state.tally.merge(nation, ticks, Integer::sum);
            });

            // The closing tick's presence is added before the winner is picked.
            if (now < state.activeUntilTick) continue;

            // Round end: the highest tally wins (ties broken arbitrarily), gets the prize.
            Optional<NationId> winner = state.tally.entrySet().stream()
                    .max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey);
            long paid = 0L;
            // A reward of 0 or below disables payment. A winner missing from the directory is
            // still reported in RoundEnded but with paid = 0.
            if (winner.isPresent() && reward > 0L) {
                Optional<Nation> opt = directory.findById(winner.get());
                if (opt.isPresent()) {
                    Nation nation = opt.get();
                    events.addAll(nation.addBalance(reward));
                    // Written back so the balance change is kept in the directory.
                    directory.add(nation);
                    paid = reward;
                }
            }
            events.add(new KothEvents.RoundEnded(site.id(), winner, paid));
            state.active = false;
            // Measured from round end, not start: a round ending at 8200 with intervalTicks = 6000
            // reopens at 14200.
            state.nextActivationAtTick = now + site.intervalTicks();
            state.tally.clear();
        }
        return events;
    }
}
