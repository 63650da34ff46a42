// Stand-in for FTB Chunks' ClaimedChunkManagerImpl (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import host.WorldStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The claims of one server, by chunk and by team. */
public class ClaimedChunkManagerImpl implements ClaimedChunkManager {
    private static ClaimedChunkManagerImpl current;

    private final MinecraftServer server;
    final Map<ChunkDimPos, ClaimedChunkImpl> claims = new LinkedHashMap<>();
    private final Map<UUID, ChunkTeamDataImpl> dataByTeam = new LinkedHashMap<>();
    private final WorldStore storage = new WorldStore("ftbchunks", this::read, this::write);

    private ClaimedChunkManagerImpl(MinecraftServer server) {
        this.server = server;
    }

    /** The manager of the running server. */
    public static synchronized ClaimedChunkManagerImpl getInstance() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (current == null || current.server != server) {
            current = new ClaimedChunkManagerImpl(server);
            current.storage.attach(server);
        }
        return current;
    }

    /** Claims are kept in the overworld's saved data ("ftbchunks"): read now, written on every save. */
    private synchronized void write(CompoundTag tag) {
        // The real FTB Chunks keeps each team's claims in its own files under the world folder,
        // not in one saved-data tag like this stub.
        ListTag list = new ListTag();
        for (ClaimedChunkImpl chunk : getAllClaimedChunks()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("team", chunk.getTeamData().getTeamId());
            c.putString("dimension", chunk.getPos().dimension().location().toString());
            c.putInt("x", chunk.getPos().x());
            c.putInt("z", chunk.getPos().z());
            list.add(c);
        }
        tag.put("claims", list);
    }

    private synchronized void read(CompoundTag tag) {
        ListTag list = tag.getList("claims", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            Team team = FTBTeamsAPI.api().getManager().getTeamByID(c.getUUID("team")).orElse(null);
            if (team == null) continue; // the team is gone: its claims went with it
            ChunkDimPos pos = new ChunkDimPos(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(c.getString("dimension"))), c.getInt("x"), c.getInt("z"));
            claims.put(pos, new ClaimedChunkImpl(getOrCreateData(team), pos));
        }
    }

    public MinecraftServer getMinecraftServer() {
        return server;
    }

    @Override
    public synchronized ClaimedChunk getChunk(ChunkDimPos pos) {
        return claims.get(pos);
    }

    @Override
    public synchronized ChunkTeamDataImpl getOrCreateData(Team team) {
        return dataByTeam.computeIfAbsent(team.getId(), id -> new ChunkTeamDataImpl(this, team));
    }

    @Override
    public synchronized Collection<ClaimedChunkImpl> getAllClaimedChunks() {
        return new ArrayList<>(claims.values());
    }

    synchronized List<ClaimedChunkImpl> claimsOf(UUID teamId) {
        List<ClaimedChunkImpl> out = new ArrayList<>();
        for (ClaimedChunkImpl c : claims.values()) {
            if (c.getTeamData().getTeamId().equals(teamId)) out.add(c);
        }
        return out;
    }

    /**
     * Whether the entity is kept from interacting at {@code pos}: a player may not touch a chunk
     * claimed by a team they aren't in; other entities are not checked.
     */
    public boolean shouldPreventInteraction(Entity entity, InteractionHand hand, BlockPos pos, Protection protection,
                                            Entity sourceEntity) {
        // The hand, protection and sourceEntity arguments are ignored, and team membership alone
        // decides. In FTB Chunks the answer depends on the Protection passed in and on the
        // claiming team's settings, such as allies.
        if (!(entity instanceof ServerPlayer player)) return false;
        ChunkDimPos chunkPos = new ChunkDimPos(player.serverLevel().dimension(), pos.getX() >> 4, pos.getZ() >> 4);
        ClaimedChunk chunk = getChunk(chunkPos);
        if (chunk == null) return false;
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID())
                .map(team -> !team.getId().equals(chunk.getTeamData().getTeam().getId()))
                .orElse(true);
    }
}
