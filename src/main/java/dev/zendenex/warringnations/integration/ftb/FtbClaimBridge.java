package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimEvents;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimOrigin;
import dev.zendenex.warringnations.nation.NationId;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Mirrors chunk claims recorded by FTB Chunks for nation teams into Warring Nations by
 * publishing {@link ClaimEvents.Claimed}.
 *
 * <p>Claims made while {@link WnClaimGate#isActive()} are skipped: those are issued by our
 * own claim pipeline, which publishes its own events.
 */
public final class FtbClaimBridge {

    /**
     * Until install runs, claims are dropped by the null check below rather than throwing.
     */
    private static volatile Supplier<WnWorldState> worldState = () -> null;

    private FtbClaimBridge() {
    }

    public static void install(Supplier<WnWorldState> ws) {
        worldState = ws;
    }

    public static void register() {
        ClaimedChunkEvent.AFTER_CLAIM.register(FtbClaimBridge::onClaimed);
    }

    private static void onClaimed(CommandSourceStack source, ClaimedChunk chunk) {
        // The gate is checked first, so claims from our own pipeline are never looked up or
        // published twice.
        if (WnClaimGate.isActive()) return; // our pipeline owns this claim

        Team team = chunk.getTeamData().getTeam();
        if (!WnTeamMeta.isNation(team)) return;

        WnWorldState ws = worldState.get();
        if (ws == null) return; // world state not ready

        ChunkDimPos pos = chunk.getPos();
        // The key is built from the dimension location string, the same form
        // GoatHornWarDeclarationListener uses for its claim lookups.
        ClaimKey key = ClaimKey.of(pos.dimension().location().toString(),
                pos.x(), pos.z());
        ServerPlayer player = source.getPlayer();
        // The actor is null when the claim does not come from a player, for example from the
        // console.
        UUID actor = player == null ? null : player.getUUID();

        // The origin is always PLAYER here, even when the actor is null.
        ws.bus().publishAll(List.of(new ClaimEvents.Claimed(
                key, new NationId(team.getId()), ClaimOrigin.PLAYER, actor)));
    }
}
