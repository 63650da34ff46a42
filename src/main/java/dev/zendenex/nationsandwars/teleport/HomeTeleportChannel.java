/*
 * Holds in-flight home teleport countdowns, one per player, in a concurrent map. Each entry
 * records where and when the countdown began and the home it targets. The helper methods decide
 * whether a pending entry is due, how many ticks remain and whether the player has moved or
 * changed dimension since starting. Callers drive the lifecycle with start, cancel and complete.
 */
package dev.zendenex.nationsandwars.teleport;

import dev.zendenex.nationsandwars.nation.NationHome;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HomeTeleportChannel {

    /**
     * This is a squared distance, so comparisons skip the square root; 0.01 corresponds to 0.1
     * blocks of movement.
     */
    public static final double MOVE_CANCEL_DISTANCE_SQ = 0.01;

    public record Pending(
            UUID playerId,
            String dimension,
            double startX,
            double startY,
            double startZ,
            long startTick,
            NationHome target) {}

    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

    public void start(
            UUID playerId,
            String dimension,
            double x,
            double y,
            double z,
            long startTick,
            NationHome target) {
        // Calling start again for the same player replaces the old entry, restarting the countdown
        // with the new position and target.
        pending.put(playerId, new Pending(playerId, dimension, x, y, z, startTick, target));
    }

    public Optional<Pending> get(UUID playerId) {
        return Optional.ofNullable(pending.get(playerId));
    }

    public boolean isChanneling(UUID playerId) {
        return pending.containsKey(playerId);
    }

    public void cancel(UUID playerId) {
        pending.remove(playerId);
    }

    public Optional<Pending> complete(UUID playerId) {
        return Optional.ofNullable(pending.remove(playerId));
    }

    public Set<UUID> playerIds() {
        // This returns a copy, so callers can cancel or complete entries while iterating the
        // returned set.
        return new HashSet<>(pending.keySet());
    }

    public int size() {
        return pending.size();
    }

    public boolean isDue(Pending pending, long currentTick, int channelTicks) {
        // An entry is due once elapsed ticks reach channelTicks: starting at tick 100 with 60
        // channel ticks, it is due from tick 160.
        return currentTick - pending.startTick() >= channelTicks;
    }

    public long ticksRemaining(Pending pending, long currentTick, int channelTicks) {
        long elapsed = currentTick - pending.startTick();
        // The result is clamped at zero, so an overdue entry reports 0 rather than a negative
        // count.
        return Math.max(0, channelTicks - elapsed);
    }

    public boolean movedTooFar(Pending pending, String currentDimension, double x, double y, double z) {
        // Any change of dimension counts as moving too far, whatever the coordinates.
        if (!pending.dimension().equals(currentDimension)) {
            return true;
        }
        double dx = x - pending.startX();
        double dy = y - pending.startY();
        double dz = z - pending.startZ();
        // The comparison is strictly greater, so moving exactly 0.1 blocks still passes.
        return (dx * dx + dy * dy + dz * dz) > MOVE_CANCEL_DISTANCE_SQ;
    }
}
