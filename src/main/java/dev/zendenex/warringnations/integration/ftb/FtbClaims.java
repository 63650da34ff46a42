package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimEvents;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimOrigin;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * FTB Chunks implementation of {@link ClaimStore}. A nation's id is the id of its FTB team, and all
 * claim state lives in FTB Chunks itself.
 *
 * NOTE: claim() throws if the chunk is owned by a DIFFERENT nation.
 */
public class FtbClaims extends ClaimStore {

    /**
     * The server is resolved on every operation rather than once at construction.
     */
    private final Supplier<MinecraftServer> serverSupplier;

    public FtbClaims(Supplier<MinecraftServer> serverSupplier) {
        this.serverSupplier = serverSupplier;
    }

    private ClaimedChunkManager manager() {
        return FTBChunksAPI.api().getManager();
    }

    /** Server console command source used for all FTB claim operations. */
    private CommandSourceStack consoleSource() {
        return serverSupplier.get().createCommandSourceStack();
    }

    private static Team ftbTeam(NationId id) {
        return FTBTeamsAPI.api().getManager().getTeamByID(id.value())
                .orElseThrow(() -> new IllegalStateException("No FTB team for nation " + id));
    }

    private static Team ftbTeamOrNull(NationId id) {
        return FTBTeamsAPI.api().getManager().getTeamByID(id.value()).orElse(null);
    }

    /**
     * Inverse of fromPos: a key such as ("minecraft:overworld", 3, -2) round-trips to the same
     * chunk. A dimension string that is not a valid resource location fails here, before FTB is
     * queried.
     */
    private static ChunkDimPos toPos(ClaimKey k) {
        return new ChunkDimPos(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(k.dimension())),
                k.chunkX(), k.chunkZ());
    }

    private static ClaimKey fromPos(ChunkDimPos p) {
        return new ClaimKey(p.dimension().location().toString(), p.x(), p.z());
    }

    /**
     * The owner is the id of whichever FTB team holds the chunk, whether or not that team is
     * marked as a nation.
     */
    private static NationId ownerOf(ClaimedChunk chunk) {
        return new NationId(chunk.getTeamData().getTeam().getId());
    }

    @Override
    public List<DomainEvent> claim(ClaimKey key, NationId nationId, ClaimOrigin origin, UUID actor) {
        ChunkDimPos pos = toPos(key);
        // A chunk held by the same nation returns no events and makes no FTB call. A chunk held by
        // any other team throws.
        ClaimedChunk existing = manager().getChunk(pos);
        if (existing != null) {
            NationId owner = ownerOf(existing);
            if (nationId.equals(owner)) return List.of(); // idempotent for a repeat owner
            throw new IllegalStateException("Chunk is already claimed by " + owner);
        }
        // Throws if the nation has no FTB team, before anything is claimed.
        ChunkTeamData data = manager().getOrCreateData(ftbTeam(nationId));
        ClaimResult result = WnClaimGate.call(() -> data.claim(consoleSource(), pos, false));
        // A rejected claim throws, so no Claimed event is produced for it.
        if (!result.isSuccess()) {
            throw new IllegalStateException("Claim failed for " + key + ": " + result);
        }
        return List.of(new ClaimEvents.Claimed(key, nationId, origin, actor));
    }

    @Override
    public List<DomainEvent> unclaim(ClaimKey key, NationId nationId) {
        ChunkDimPos pos = toPos(key);
        ClaimedChunk existing = manager().getChunk(pos);
        // Unclaiming a free chunk is a no-op with no event. A chunk held by another team throws
        // instead.
        if (existing == null) return List.of(); // idempotent for an already-unclaimed chunk
        if (!ownerOf(existing).equals(nationId)) {
            throw new IllegalStateException("Nation does not own this chunk");
        }
        ClaimResult result = existing.getTeamData().unclaim(consoleSource(), pos, false);
        if (!result.isSuccess()) {
            throw new IllegalStateException("Unclaim failed for " + key + ": " + result);
        }
        return List.of(new ClaimEvents.Unclaimed(key, nationId));
    }

    /**
     * War-capture a chunk for {@code nationId}: unclaim it from its current owner (if any) and
     * claim it for the capturer. A previously owned chunk yields one {@link ClaimEvents.Captured}
     * instead of an Unclaimed+Claimed pair; an unowned one yields a war-origin Claimed.
     */
    @Override
    public List<DomainEvent> capture(ClaimKey key, NationId nationId) {
        ChunkDimPos pos = toPos(key);
        ClaimedChunk existing = manager().getChunk(pos);
        // Read the previous owner before mutating; after the claim, ownerOf would report the
        // capturer.
        NationId previous = existing == null ? null : ownerOf(existing);
        if (nationId.equals(previous)) return List.of();  // defensive: already ours
        // Resolve the capturer's team before entering the gates, so a missing team throws while
        // the old owner still holds the chunk.
        ChunkTeamData data = manager().getOrCreateData(ftbTeam(nationId));
        CommandSourceStack src = consoleSource();
        WnClaimGate.run(() -> WarCaptureGate.run(() -> {
            // The old owner's claim is dropped before the new claim is made. If the claim step
            // then throws, the chunk stays unclaimed, the exception propagates, and no event is
            // returned.
            if (existing != null) {
                ClaimResult u = existing.getTeamData().unclaim(src, pos, false);
                if (!u.isSuccess())
                    throw new IllegalStateException("War-capture unclaim failed for " + key + ": " + u);
            }
            ClaimResult c = data.claim(src, pos, false);
            if (!c.isSuccess())
                throw new IllegalStateException("War-capture claim failed for " + key + ": " + c);
        }));
        if (previous == null) {
            // War claims of unowned chunks carry no acting player.
            return List.of(new ClaimEvents.Claimed(key, nationId, ClaimOrigin.WAR, null));
        }
        return List.of(new ClaimEvents.Captured(key, previous, nationId));
    }

    /**
     * Drop every chunk of a nation in one sweep. Emits one {@link ClaimEvents.Unclaimed} per
     * chunk that was successfully unclaimed.
     */
    @Override
    public List<DomainEvent> unclaimAll(NationId nationId) {
        Team team = ftbTeamOrNull(nationId);
        if (team == null) return List.of();  // already gone; idempotent
        ChunkTeamData data = manager().getOrCreateData(team);
        // Copy the positions first so unclaiming does not change the collection being iterated.
        List<ChunkDimPos> positions = new ArrayList<>();
        for (ClaimedChunk chunk : data.getClaimedChunks()) positions.add(chunk.getPos());
        List<DomainEvent> events = new ArrayList<>(positions.size());
        CommandSourceStack src = consoleSource();
        for (ChunkDimPos pos : positions) {
            // A failed unclaim is skipped without throwing, so the result can be shorter than the
            // nation's claim count.
            if (data.unclaim(src, pos, false).isSuccess()) {
                events.add(new ClaimEvents.Unclaimed(fromPos(pos), nationId));
            }
        }
        return events;
    }

    /** Claims are owned by FTB teams, so there are no adapter-side orphans to prune. */
    @Override
    public int pruneOrphans(Predicate<NationId> isKnownNation) { return 0; }

    @Override
    public Optional<NationId> owner(ClaimKey key) {
        // Reports any FTB team's claim, including teams that are not nations.
        ClaimedChunk chunk = manager().getChunk(toPos(key));
        return chunk == null ? Optional.empty() : Optional.of(ownerOf(chunk));
    }

    @Override
    public boolean isClaimed(ClaimKey key) {
        // True for claims by any FTB team, nation or not.
        return manager().getChunk(toPos(key)) != null;
    }

    @Override
    public Set<ClaimKey> claimsFor(NationId nationId) {
        Team team = ftbTeamOrNull(nationId);
        // A nation without an FTB team has no claims. Otherwise a fresh, mutable set is returned.
        if (team == null) return Set.of();
        Set<ClaimKey> out = new HashSet<>();
        for (ClaimedChunk chunk : manager().getOrCreateData(team).getClaimedChunks()) {
            out.add(fromPos(chunk.getPos()));
        }
        return out;
    }

    @Override
    public int totalClaims() {
        // Counts claims of every FTB team, not only nations.
        return manager().getAllClaimedChunks().size();
    }

    @Override
    public int claimCountFor(NationId nationId) {
        Team team = ftbTeamOrNull(nationId);
        if (team == null) return 0;
        return manager().getOrCreateData(team).getClaimedChunks().size();
    }

    @Override
    public boolean hasAdjacentClaim(ClaimKey key, NationId nationId) {
        // Only the four edge neighbours count; diagonals never do. For key (5, -3) it checks
        // (6,-3), (4,-3), (5,-2) and (5,-4), each as a separate lookup.
        return nationId.equals(owner(new ClaimKey(key.dimension(), key.chunkX() + 1, key.chunkZ())).orElse(null))
                || nationId.equals(owner(new ClaimKey(key.dimension(), key.chunkX() - 1, key.chunkZ())).orElse(null))
                || nationId.equals(owner(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() + 1)).orElse(null))
                || nationId.equals(owner(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() - 1)).orElse(null));
    }

    /** True if the nation has at least one claim in this dimension. */
    @Override
    public boolean hasClaimInDimension(NationId nationId, String dimension) {
        // Builds the nation's full claim set on every call, so the cost grows with its claim
        // count.
        for (ClaimKey k : claimsFor(nationId)) if (k.dimension().equals(dimension)) return true;
        return false;
    }

    @Override
    public boolean satisfiesContiguity(ClaimKey key, NationId nationId, boolean requireContiguity) {
        if (!requireContiguity) return true;
        // the first claim in a dimension is unconstrained; contiguity bites only once the
        // nation already has a claim in the dimension
        if (!hasClaimInDimension(nationId, key.dimension())) return true;
        return hasAdjacentClaim(key, nationId);
    }

    @Override
    public Map<ClaimKey, NationId> snapshot() {
        Collection<? extends ClaimedChunk> all = manager().getAllClaimedChunks();
        // Sized so the default 0.75 load factor never triggers a resize. For example, 300 claims
        // gives capacity 401.
        Map<ClaimKey, NationId> out = new HashMap<>((int) (all.size() / 0.75f) + 1);
        for (ClaimedChunk chunk : all) out.put(fromPos(chunk.getPos()), ownerOf(chunk));
        return out;
    }

    @Override
    public void clear() {
        // FTB persists its own claim state; there is no adapter-side cache to wipe.
    }
}
