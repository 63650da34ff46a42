/*
 * Records a claim-count and member-count snapshot for every nation in the directory whose latest
 * snapshot is missing or at least SNAPSHOT_INTERVAL_MILLIS old. It then calls persist once, and
 * only if anything was recorded.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.claim.ClaimStore;

public final class NationHistoryRecorder {

    private NationHistoryRecorder() {}

    public static void tick(long nowMillis, NationDirectory directory, ClaimStore claimStore,
                            NationHistoryStore history, Runnable persist) {
        boolean changed = false;
        for (Nation nation : directory.all()) {
            NationSizeSnapshot latest = history.latest(nation.id());
            // With the one-hour interval, a latest snapshot taken at 10:00 blocks a new one at
            // 10:59 but not at 11:00.
            if (latest == null || nowMillis - latest.timestamp() >= NationHistoryStore.SNAPSHOT_INTERVAL_MILLIS) {
                history.record(nation.id(),
                        new NationSizeSnapshot(nowMillis, claimStore.claimCountFor(nation.id()),
                                nation.memberCount()));
                changed = true;
            }
        }
        if (changed) {
            persist.run();
        }
    }
}
