/*
 * Tracks the current season number, starting at 1, and the absolute tick of the next wipe. A value
 * of -1 means no wipe is scheduled, and isScheduled tests for any non-negative tick.
 */
package dev.zendenex.nationsandwars.season;

public final class SeasonState {

    private int seasonNumber = 1;

    private long nextWipeAtTick = -1;

    public int seasonNumber() {
        return seasonNumber;
    }

    public long nextWipeAtTick() {
        return nextWipeAtTick;
    }

    public boolean isScheduled() {
        return nextWipeAtTick >= 0;
    }

    public void scheduleNext(long currentTick, long seasonLengthTicks) {
        // This is an absolute tick, not a delta: currentTick 1000 with a length of 72000 schedules
        // the wipe at 73000, replacing any earlier schedule.
        this.nextWipeAtTick = currentTick + seasonLengthTicks;
    }

    public void unschedule() {
        this.nextWipeAtTick = -1;
    }

    public void advanceSeason() {
        seasonNumber++;
    }

    public void restore(int seasonNumber, long nextWipeAtTick) {
        // Saved season numbers below 1 are raised to 1. The wipe tick is kept as given, so a saved
        // -1 stays unscheduled.
        this.seasonNumber = Math.max(1, seasonNumber);
        this.nextWipeAtTick = nextWipeAtTick;
    }
}
