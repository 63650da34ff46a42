/*
 * Persists per-chunk access grants: writeNbt flattens the store's per-chunk grant lists into one
 * list of records holding only strings and numbers, and encodes it under the "grants" key. load
 * clears the given store, decodes that list and restores each grant. Both directions share
 * GRANT_CODEC, so its field names are the on-disk format. The instance holds no data of its own,
 * only the store it reads when writing.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.claim.ClaimAccessStore;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Round-trips {@link ClaimAccessStore} grants through NBT, the same way {@link ClaimSavedData}
 * does for claim ownership.
 */
public final class ClaimAccessSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClaimAccessSavedData.class);

    public static final String ID = "wn_claim_access_grants";

    /** Flat, primitive-typed mirror of {@link ClaimAccessStore.Grant} for NBT serialisation. */
    private record SerialGrant(String dimension,
                               int chunkX,
                               int chunkZ,
                               String player,
                               String nation,
                               String grantedBy,
                               long grantedAt) {}

    /**
     * The NBT keys here ("dimension", "x", "z" and so on) are what saved worlds contain, so
     * renaming one makes existing entries fail to decode; UUIDs are stored as strings and parsed
     * again in load.
     */
    private static final Codec<SerialGrant> GRANT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dimension").forGetter(SerialGrant::dimension),
            Codec.INT.fieldOf("x").forGetter(SerialGrant::chunkX),
            Codec.INT.fieldOf("z").forGetter(SerialGrant::chunkZ),
            Codec.STRING.fieldOf("player").forGetter(SerialGrant::player),
            Codec.STRING.fieldOf("nation").forGetter(SerialGrant::nation),
            Codec.STRING.fieldOf("grantedBy").forGetter(SerialGrant::grantedBy),
            Codec.LONG.fieldOf("grantedAt").forGetter(SerialGrant::grantedAt)
    ).apply(i, SerialGrant::new));

    /** The live store this data reads from and fills. */
    private final ClaimAccessStore store;

    public ClaimAccessSavedData(ClaimAccessStore store) {
        this.store = store;
    }

    /**
     * Loads the store from {@code tag}. Clears the store first, so only the saved grants remain.
     */
    public static ClaimAccessSavedData load(CompoundTag tag, ClaimAccessStore store) {
        // Clearing before decoding means a missing key or a failed decode leaves the store empty,
        // rather than holding grants from an earlier load.
        store.clear();
        if (tag.contains("grants")) {
            // resultOrPartial logs a decode error and still passes on whatever partial list the
            // codec produced, if any.
            GRANT_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("grants"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode claim access grants: {}", err))
                    .ifPresent(list -> {
                        for (SerialGrant g : list) {
                            // Skip individual entries with malformed UUIDs rather than aborting
                            // the entire load, so the valid grants are still restored.
                            try {
                                store.restore(new ClaimKey(g.dimension(), g.chunkX(), g.chunkZ()),
                                        new ClaimAccessStore.Grant(
                                        UUID.fromString(g.player()),
                                        NationId.of(UUID.fromString(g.nation())),
                                        UUID.fromString(g.grantedBy()),
                                        g.grantedAt()));
                            } catch (IllegalArgumentException e) {
                                LOGGER.warn("Skipping claim access grant with a malformed UUID: {}", g, e);
                            }
                        }
                    });
        }
        // The returned instance wraps the store that was just filled, so a later writeNbt saves
        // that store's current contents.
        return new ClaimAccessSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // Each grant becomes one entry carrying its chunk's dimension and coordinates; for
        // example, a chunk at (3, -2) holding two grants yields two entries that both repeat the
        // dimension, 3 and -2.
        List<SerialGrant> list = new ArrayList<>();
        for (Map.Entry<ClaimKey, List<ClaimAccessStore.Grant>> entry : store.snapshotByChunk().entrySet()) {
            ClaimKey key = entry.getKey();
            for (ClaimAccessStore.Grant grant : entry.getValue()) {
                list.add(new SerialGrant(
                        key.dimension(), key.chunkX(), key.chunkZ(),
                        grant.player().toString(),
                        grant.nation().value().toString(),
                        grant.grantedBy().toString(),
                        grant.grantedAt()));
            }
        }
        // If encoding fails outright, the error is logged and no "grants" key is put, so the tag
        // is returned without it; an empty store writes an empty list.
        GRANT_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(err -> LOGGER.error("Failed to encode claim access grants: {}", err))
                .ifPresent(t -> tag.put("grants", t));
        return tag;
    }
}
