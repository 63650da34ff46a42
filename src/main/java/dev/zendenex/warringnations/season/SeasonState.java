package dev.zendenex.warringnations.season;

/**
 * The season meta: the current season number and the world tick a wipe is next
 * due. Purely game logic with no Minecraft coupling.
 */
public final class SeasonState {
	private int seasonNumber = 1;
	/** World tick a wipe is due; {@code -1} when nothing is scheduled. */
	private long nextWipeAtTick = -1;

	public int seasonNumber() {
		return seasonNumber;
	}

	/** World tick a wipe is due, or {@code -1} when unscheduled. */
	public long nextWipeAtTick() {
		return nextWipeAtTick;
	}

	public boolean isScheduled() {
		// Any negative value counts as unscheduled, not just -1.
		return nextWipeAtTick >= 0;
	}

	/** Schedules the next wipe {@code lengthTicks} after {@code startTick}. */
	public void scheduleNext(long startTick, long lengthTicks) {
		// Example: startTick 1000 with lengthTicks 72000 makes the wipe due at tick 73000.
		nextWipeAtTick = startTick + lengthTicks;
	}

	/** Clears any pending schedule. */
	public void unschedule() {
		nextWipeAtTick = -1;
	}

	/** Moves to the next season number (called as part of a wipe). */
	public void advanceSeason() {
		seasonNumber++;
	}

	/** Restores persisted fields; the season number is clamped to at least 1. */
	public void restore(int seasonNumber, long nextWipeAtTick) {
		// The clamp stops a persisted 0 or negative number from restoring a season below 1; the
		// wipe tick is taken as given.
		this.seasonNumber = Math.max(1, seasonNumber);
		this.nextWipeAtTick = nextWipeAtTick;
	}
}
