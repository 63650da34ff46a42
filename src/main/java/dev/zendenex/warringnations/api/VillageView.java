package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * A compact, read-only snapshot of one village. {@link #leader} is the village leader.
 * {@link #owningNation} is null for a standalone village.
 */
public record VillageView(UUID id, String name, UUID owningNation, UUID leader, int memberCount,
                          int claimCount) {

    /** True for a village not owned by any nation. */
    public boolean isStandalone() {
        // A null owner is the only marker of a standalone village.
        return owningNation == null;
    }

    public boolean isLeader(UUID uuid) {
        // A null uuid gives false, but a null stored leader would throw.
        return leader.equals(uuid);
    }
}
