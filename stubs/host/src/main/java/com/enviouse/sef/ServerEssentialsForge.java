// Stand-in for ServerEssentialsForge's main class (the host, not shipped with the mod): Warring Nations only
// checks that this class exists (integration/sef/WnSefPresence).
package com.enviouse.sef;

public final class ServerEssentialsForge {
    private ServerEssentialsForge() {
    }
}
