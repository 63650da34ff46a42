/*
 * Holds at most one pending rebellion per origin nation in memory and decides when it may go
 * ahead. A rebellion starts with its founder as the first participant, grows through join and
 * shrinks through abandon. It is dropped when its last participant leaves or remove is called. The
 * static helpers compute the needed head count and check it together with the minimum age.
 */
package dev.zendenex.warringnations.rebellion;

import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.nation.NationId;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Transient (non-persisted) state tracking in-progress rebellions.
 *
 * <p>Keyed by the origin nation whose members are rebelling. A nation can only have one
 * pending rebellion at a time.
 */
public final class RebellionStore {
    /** A rebellion in the process of gathering participants. */
    public static final class PendingRebellion {
        private final NationId originNation;
        private final UUID founder;
        /**
         * Insertion order keeps participants in the order they joined, and adding a player twice
         * has no effect.
         */
        private final Set<UUID> participants = new LinkedHashSet<>();
        private final long createdAtMillis;

        private PendingRebellion(NationId originNation, UUID founder, long createdAtMillis) {
            this.originNation = originNation;
            this.founder = founder;
            this.createdAtMillis = createdAtMillis;
            this.participants.add(founder);
        }

        public NationId originNation() { return originNation; }
        public UUID founder() { return founder; }
        /**
         * Returns an unmodifiable copy, so callers cannot change the set; the store edits the
         * field directly.
         */
        public Set<UUID> participants() { return Set.copyOf(participants); }
        public int participantCount() { return participants.size(); }
        public long createdAtMillis() { return createdAtMillis; }
        public boolean isParticipant(UUID playerId) { return participants.contains(playerId); }
    }

    private final Map<NationId, PendingRebellion> byOriginNation = new HashMap<>();

    public Optional<PendingRebellion> current(NationId nationId) {
        return Optional.ofNullable(byOriginNation.get(nationId));
    }

    public PendingRebellion create(NationId originNation, UUID founder, long nowMillis) {
        if (byOriginNation.containsKey(originNation)) {
            throw new IllegalStateException("A rebellion is already brewing in this nation");
        }
        PendingRebellion pending = new PendingRebellion(originNation, founder, nowMillis);
        byOriginNation.put(originNation, pending);
        return pending;
    }

    /**
     * Does not check nation membership or earlier participation, and a repeat join leaves the
     * count unchanged.
     */
    public PendingRebellion join(NationId originNation, UUID playerId) {
        PendingRebellion pending = byOriginNation.get(originNation);
        if (pending == null) {
            throw new IllegalStateException("There is no rebellion brewing in your nation");
        }
        pending.participants.add(playerId);
        return pending;
    }

    public Optional<PendingRebellion> abandon(NationId originNation, UUID playerId) {
        PendingRebellion pending = byOriginNation.get(originNation);
        if (pending == null || !pending.participants.contains(playerId)) {
            throw new IllegalStateException("You are not part of a rebellion in your nation");
        }
        pending.participants.remove(playerId);
        // The founder can leave too. The rebellion survives with the remaining participants and is
        // removed only once nobody is left.
        if (pending.participants.isEmpty()) {
            byOriginNation.remove(originNation);
            return Optional.empty();
        }
        return Optional.of(pending);
    }

    public void remove(NationId originNation) {
        byOriginNation.remove(originNation);
    }

    public void clear() {
        byOriginNation.clear();
    }

    /**
     * Takes the larger of the absolute minimum, raised to at least 1, and the rounded-up fraction
     * of members. With a minimum of 3 and a fraction of 0.25, 20 members need max(3, 5) = 5, and
     * 10 members need max(3, ceil(2.5)) = 3.
     */
    public static int requiredParticipants(int originMemberCount, WnGameplayConfig gameplayConfig) {
        int absolute = Math.max(1, gameplayConfig.rebellionMinParticipants());
        int fraction = (int) Math.ceil(gameplayConfig.rebellionMinParticipantFraction() * originMemberCount);
        return Math.max(absolute, fraction);
    }

    public static boolean eligible(PendingRebellion pending, int originMemberCount,
                                   WnGameplayConfig gameplayConfig, long nowMillis) {
        int required = requiredParticipants(originMemberCount, gameplayConfig);
        if (pending.participantCount() < required) {
            return false;
        }
        // Elapsed minutes are truncated, so 119,999 ms counts as 1 minute. Both the head count and
        // the age must be met.
        return (nowMillis - pending.createdAtMillis()) / 60_000L >= gameplayConfig.rebellionMinMinutes();
    }
}
