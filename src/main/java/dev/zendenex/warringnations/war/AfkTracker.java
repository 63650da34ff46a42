package dev.zendenex.warringnations.war;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pure-logic AFK tracker: keeps the last-movement sample per player and
 * reports who has stood still long enough to be treated as idle.
 *
 * <p>A position counts as motion only when it moves more than a small epsilon
 * ({@link #MOVE_EPSILON_SQ}) so tiny position jitter does not reset the clock.
 */
public final class AfkTracker {
    /** Squared-movement floor below which a sample counts as standing still (0.02 blocks). */
    private static final double MOVE_EPSILON_SQ = 0.0004;

    /** Last sample that registered real movement, keyed by player. */
    private final Map<UUID, Sample> lastMoved = new HashMap<>();

    /**
     * Samples {@code playerId}'s position and reports whether they have been
     * idle long enough to count as AFK.
     *
     * @param idleMillis how long the player must stand still;
     *                   {@code <= 0} disables the feature (always returns {@code false})
     */
    public boolean sampleAndIsIdle(UUID playerId, double x, double y, double z,
                                   long nowMillis, long idleMillis) {
        // When disabled, the sample is still refreshed, so turning idle detection on later counts
        // from the latest position rather than an old one.
        if (idleMillis <= 0L) {
            lastMoved.put(playerId, new Sample(x, y, z, nowMillis));
            return false;
        }
        Sample last = lastMoved.get(playerId);
        // A first sample or real motion restarts the clock. Otherwise the stored sample stays as
        // it was, so idle time counts from the last real move.
        if (last == null || moved(last, x, y, z)) {
            lastMoved.put(playerId, new Sample(x, y, z, nowMillis));
            return false;
        }
        return nowMillis - last.atMillis() >= idleMillis;
    }

    /** Drops a player's sample. */
    public void remove(UUID playerId) {
        lastMoved.remove(playerId);
    }

    /**
     * Compares squared distances to avoid a square root. The 0.02-block floor squared is 0.0004.
     */
    private static boolean moved(Sample last, double x, double y, double z) {
        double dx = x - last.x(), dy = y - last.y(), dz = z - last.z();
        return (dx * dx + dy * dy + dz * dz) > MOVE_EPSILON_SQ;
    }

    private record Sample(double x, double y, double z, long atMillis) {}
}
