// Stand-in for TAB's TabPlayer (the host, not shipped with the mod): only what Warring Nations calls.
package me.neznamy.tab.api;

import java.util.UUID;

public final class TabPlayer {
    private final UUID uniqueId;

    public TabPlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
