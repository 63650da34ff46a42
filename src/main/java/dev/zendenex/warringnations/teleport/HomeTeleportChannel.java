package dev.zendenex.warringnations.teleport;

import dev.zendenex.warringnations.nation.NationHome;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pure, dependency-free state holder for in-flight home teleports.
 *
 * <p>The channel is keyed by player UUID; arming a new teleport while one is
 * already in flight overwrites the previous entry. Readiness logic is pure:
 * {@link #isDue(Pending, long, int)} compares tick deltas, and
 * {@link #movedTooFar(Pending, String, double, double, double)} compares
 * squared distances. The channel itself never reaches into Minecraft.
 */
public final class HomeTeleportChannel {
	/** Squared-distance threshold that aborts the channel; 0.1 blocks. */
	public static final double MOVE_CANCEL_DISTANCE_SQ = 0.01;

	/**
	 * Snapshot taken when the channel is armed; the movement and due checks compare against these
	 * fields.
	 */
	public record Pending(
			UUID playerId,
			String dimension,
			double startX,
			double startY,
			double startZ,
			long startTick,
			NationHome target
	) {
	}

	private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();

	public void start(
			UUID playerId,
			String dimension,
			double startX,
			double startY,
			double startZ,
			long startTick,
			NationHome target
	) {
		pending.put(playerId, new Pending(playerId, dimension, startX, startY, startZ, startTick, target));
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

	/**
	 * Removes the pending entry and returns it, or empty if not present.
	 * Used by the tick driver when the channel completes.
	 */
	public Optional<Pending> complete(UUID playerId) {
		return Optional.ofNullable(pending.remove(playerId));
	}

	public Set<UUID> playerIds() {
		// Returns a copy, so callers can cancel or complete entries while they iterate it.
		return new HashSet<>(pending.keySet());
	}

	public int size() {
		return pending.size();
	}

	/**
	 * True once {@code nowTick} has reached
	 * {@code pending.startTick + channelTicks}.
	 */
	public boolean isDue(Pending p, long nowTick, int channelTicks) {
		// Example: startTick 100 and channelTicks 60 make it due from tick 160. A nowTick before
		// startTick gives a negative delta, which is never due.
		return nowTick - p.startTick() >= channelTicks;
	}

	/**
	 * Ticks remaining on the channel, clamped to zero. Used for the action-bar
	 * countdown.
	 */
	public long ticksRemaining(Pending p, long nowTick, int channelTicks) {
		// Example: startTick 100, channelTicks 60, now 130 leaves 30 ticks. Anything past due
		// clamps to 0.
		return Math.max(0L, channelTicks - (nowTick - p.startTick()));
	}

	/** Compares squared distance from the recorded start to {@code (x, y, z)}. */
	public boolean movedTooFar(Pending p, String currentDimension, double x, double y, double z) {
		if (!p.dimension().equals(currentDimension)) {
			// Any dimension change cancels, whatever the coordinates.
			return true;
		}
		double dx = x - p.startX();
		double dy = y - p.startY();
		double dz = z - p.startZ();
		// Squared values avoid a square root. The test is strictly greater, so a move of exactly
		// 0.1 blocks keeps the channel.
		return (dx * dx) + (dy * dy) + (dz * dz) > MOVE_CANCEL_DISTANCE_SQ;
	}
}
