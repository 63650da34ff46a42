package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.nation.NationId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Tracks the in-progress war-declaration vote of each nation.
 *
 * <p>At most one vote is pending per nation at a time. {@link #castVote} moves
 * an existing voter between the yes/no sets rather than double-counting.
 * Expiry is lazy - {@link #current} treats a timed-out entry as absent and
 * removes it, so no tick scheduling is needed here.
 */
public final class WarVoteStore {
    public static final class PendingVote {
        private final NationId nationId;
        private final NationId target;
        private final Optional<String> warTypeId;
        private final Set<UUID> yesVoters = new HashSet<>();
        private final Set<UUID> noVoters = new HashSet<>();
        /**
         * An absolute tick; the vote counts as expired from this tick onward.
         */
        private final long expiresAtTick;

        private PendingVote(NationId nationId, NationId target, Optional<String> warTypeId, long expiresAtTick) {
            this.nationId = nationId;
            this.target = target;
            this.warTypeId = warTypeId;
            this.expiresAtTick = expiresAtTick;
        }

        public NationId nationId() {
            return nationId;
        }

        public NationId target() {
            return target;
        }

        public Optional<String> warTypeId() {
            return warTypeId;
        }

        public Set<UUID> yesVoters() {
            // Returns copies so callers cannot change the tally. Inside the store, the live sets
            // are written directly.
            return Set.copyOf(yesVoters);
        }

        public Set<UUID> noVoters() {
            return Set.copyOf(noVoters);
        }

        public long expiresAtTick() {
            return expiresAtTick;
        }
    }

    public enum Outcome {
        PENDING,
        PASSED,
        FAILED
    }

    /**
     * Holds at most one vote per nation, because start refuses while one is still live.
     */
    private final Map<NationId, PendingVote> pending = new HashMap<>();

    public Optional<PendingVote> current(NationId nationId, long currentTick) {
        PendingVote vote = pending.get(nationId);
        if (vote == null) {
            return Optional.empty();
        }
        // Expiry is inclusive. A vote started at tick 100 for 200 ticks is gone at tick 300, and
        // it is removed here, on read.
        if (currentTick >= vote.expiresAtTick()) {
            pending.remove(nationId);
            return Optional.empty();
        }
        return Optional.of(vote);
    }

    /**
     * Starts a new vote, with {@code initiator} counted as the first yes
     * voter. Throws {@link IllegalStateException} if a vote is already
     * pending for this nation and not yet expired.
     */
    public PendingVote start(NationId nationId, NationId target, Optional<String> warTypeId,
            UUID initiator, long currentTick, int voteDurationTicks) {
        // Goes through current so an expired vote is cleared first and does not block a new one.
        if (current(nationId, currentTick).isPresent()) {
            throw new IllegalStateException("A war-declaration vote is already in progress");
        }
        PendingVote vote = new PendingVote(nationId, target, warTypeId, currentTick + voteDurationTicks);
        // The initiator counts as a yes vote from the start, so a fresh vote has one vote cast.
        vote.yesVoters.add(initiator);
        pending.put(nationId, vote);
        return vote;
    }

    /**
     * Records {@code voter}'s vote, moving them out of whichever set they were
     * in (yes or no) if they had already voted - a second press switches sides
     * rather than double-counting. Throws {@link IllegalStateException} if no
     * vote is currently pending (expired or never started).
     */
    public PendingVote castVote(NationId nationId, UUID voter, boolean yes, long currentTick) {
        PendingVote vote = current(nationId, currentTick)
                .orElseThrow(() -> new IllegalStateException("No war-declaration vote is in progress"));
        // Removing the voter from both sets first makes a repeated vote a no-op and a changed vote
        // a switch.
        vote.yesVoters.remove(voter);
        vote.noVoters.remove(voter);
        if (yes) {
            vote.yesVoters.add(voter);
        } else {
            vote.noVoters.add(voter);
        }
        return vote;
    }

    public void clear(NationId nationId) {
        pending.remove(nationId);
    }

    /**
     * Returns {@link Outcome#PENDING} until turnout (votes cast, {@code yes + no},
     * as a percentage of {@code totalEligible}) reaches {@code turnoutPercent};
     * then {@link Outcome#PASSED} if the yes share of cast votes reaches
     * {@code passPercent}, otherwise {@link Outcome#FAILED}.
     */
    public static Outcome evaluate(PendingVote vote, int totalEligible, double turnoutPercent, double passPercent) {
        int totalVotes = vote.yesVoters().size() + vote.noVoters().size();
        // With no eligible voters, turnout is 0, so the vote stays pending unless turnoutPercent
        // is 0 or less. Example: 10 eligible, 4 yes and 2 no give 60% turnout.
        double turnout = totalEligible <= 0 ? 0.0 : (100.0 * totalVotes / totalEligible);
        if (turnout < turnoutPercent) {
            return Outcome.PENDING;
        }
        // totalVotes is only 0 here when turnoutPercent is 0 or less. In the example, 4 of 6 gives
        // 66.7% yes, which passes at 60.
        double yesPercent = totalVotes == 0 ? 0.0 : (100.0 * vote.yesVoters().size() / totalVotes);
        // A yes share exactly equal to passPercent passes.
        return yesPercent >= passPercent ? Outcome.PASSED : Outcome.FAILED;
    }
}
