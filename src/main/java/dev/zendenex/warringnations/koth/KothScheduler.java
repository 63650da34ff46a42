package dev.zendenex.warringnations.koth;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationTreasuryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Function;

/**
 * King-of-the-hill rounds as timed, contested chunks. While a round is active, nations accrue
 * points each scheduler tick from the site's {@link ClaimKey chunk}. When the round closes, the
 * highest-tally nation is credited the reward. A round ending with no points simply passes.
 */
public final class KothScheduler {
    private static final class RoundState {
        /**
         * The first tick that sees a site only schedules it, so the first round starts
         * intervalTicks after that tick.
         */
        long nextActivationAtTick = -1; // < 0: not scheduled yet (initialized on first tick)
        boolean active;
        long activeUntilTick;
        final Map<NationId, Integer> tally = new HashMap<>();
    }

    private final Map<String, RoundState> rounds = new HashMap<>();

    public boolean isActive(String siteId) {
        // Lookups lower-case the id to match the keys that tick() writes.
        RoundState s = rounds.get(siteId.toLowerCase());
        return s != null && s.active;
    }

    /** Ticks until the next transition (activate if idle, end if active); empty when untracked. */
    public OptionalLong ticksUntilNextTransition(String siteId, long nowTick) {
        RoundState s = rounds.get(siteId.toLowerCase());
        if (s == null || s.nextActivationAtTick < 0) return OptionalLong.empty();
        long target = s.active ? s.activeUntilTick : s.nextActivationAtTick;
        // The result is clamped to 0 once the target has passed. The transition itself happens
        // only on the next tick().
        return OptionalLong.of(Math.max(0, target - nowTick));
    }

    public Map<NationId, Integer> currentTally(String siteId) {
        RoundState s = rounds.get(siteId.toLowerCase());
        // This returns a copy, so callers cannot change the live tally.
        return s == null ? Map.of() : Map.copyOf(s.tally);
    }

    /**
     * Advance the scheduler to {@code now} and return the events produced, including any treasury
     * credit events. {@code claimTallies} maps a site's chunk to each nation's points for this tick.
     */
    public List<DomainEvent> tick(
            KothSiteStore sites,
            long now,
            Function<ClaimKey, Map<NationId, Integer>> claimTallies,
            long reward,
            NationDirectory directory,
            NationTreasuryService treasury,
            WnGameplayConfig config) {
        if (!config.kothEnabled()) return List.of();
        List<DomainEvent> out = new ArrayList<>();
        for (KothSite site : sites.all().values()) {
            RoundState round = rounds.computeIfAbsent(site.id().toLowerCase(), k -> new RoundState());
            if (round.nextActivationAtTick < 0) {
                round.nextActivationAtTick = now + site.intervalTicks();
                continue;
            }
            if (!round.active) {
                // A round opens on the tick it becomes due but scores nothing on that tick. Points
                // start on the next tick.
                if (now >= round.nextActivationAtTick) {
                    round.active = true;
                    round.activeUntilTick = now + site.durationTicks();
                    round.tally.clear();
                    out.add(new KothEvents.RoundStarted(site.id()));
                }
                continue;
            }
            // Active: accumulate this tick's points, then close if the window elapsed.
            Map<NationId, Integer> per = claimTallies.apply(site.chunk());
            per.forEach((nation, pts) -> {
                // Zero or negative points are dropped and never lower a tally.
                if (pts > 0) round.tally.merge(nation, pts, Integer::sum);
            });
            // Points from the closing tick are counted before the winner is chosen.
            if (now >= round.activeUntilTick) {
                Optional<NationId> winner =
                        round.tally.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey);
                long paid = 0L;
                if (winner.isPresent() && reward > 0) {
                    Optional<Nation> nation = directory.findById(winner.get());
                    if (nation.isPresent()) {
                        List<DomainEvent> credit = treasury.credit(
                                nation.get(), reward, "koth:" + site.id() + ":" + round.activeUntilTick, "koth reward");
                        out.addAll(credit);
                        // paid stays 0 unless the treasury returned events, so RoundEnded reports
                        // what was actually credited.
                        if (!credit.isEmpty()) paid = reward;
                    }
                }
                out.add(new KothEvents.RoundEnded(site.id(), winner, paid));
                round.active = false;
                // The interval runs from the round's end. With interval 6000, duration 1200 and a
                // start at 6000, the round ends at 7200 and the next one starts at 13200.
                round.nextActivationAtTick = now + site.intervalTicks();
                round.tally.clear();
            }
        }
        return out;
    }
}
