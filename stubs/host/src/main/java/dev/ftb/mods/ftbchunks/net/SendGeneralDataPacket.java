// Stand-in for FTB Chunks' SendGeneralDataPacket (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.net;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;

/** A team's claim totals for FTB Chunks' client. The stand-in has no FTB Chunks client, so nothing receives it. */
public final class SendGeneralDataPacket {
    private SendGeneralDataPacket() {
    }

    public static void send(ChunkTeamData data, Collection<ServerPlayer> players) {
        // no FTB Chunks client in the stand-in host: nothing to deliver to
    }
}
