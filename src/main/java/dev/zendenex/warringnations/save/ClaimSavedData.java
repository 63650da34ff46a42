/*
 * Persists chunk ownership. writeNbt turns the store's chunk-to-nation snapshot into a list of
 * flat records under the "claims" key, and load clears the given store and claims each decoded
 * chunk again for its nation. CLAIM_CODEC is used both ways, so its field names define the saved
 * format. The instance keeps only a reference to the live store.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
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
 * Round-trips {@link ClaimStore} through NBT using the project's {@link WnPersistable} contract.
 */
public final class ClaimSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClaimSavedData.class);

    /** Save id for claims. */
    public static final String ID = "wn_claims";

    /** Flat, primitive-typed mirror of a claimed chunk and its owning nation, for the codec. */
    private record SerialClaim(String dimension, int chunkX, int chunkZ, String nationId) {}

    /**
     * The dimension is stored under "dim" and the coordinates under "x" and "z"; these keys must
     * match what was saved earlier, or decoding fails.
     */
    private static final Codec<SerialClaim> CLAIM_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dim").forGetter(SerialClaim::dimension),
            Codec.INT.fieldOf("x").forGetter(SerialClaim::chunkX),
            Codec.INT.fieldOf("z").forGetter(SerialClaim::chunkZ),
            Codec.STRING.fieldOf("nationId").forGetter(SerialClaim::nationId)
    ).apply(i, SerialClaim::new));

    /** The live store this data reads from and fills. */
    private final ClaimStore store;

    public ClaimSavedData(ClaimStore store) {
        this.store = store;
    }

    /**
     * Loads the store from {@code tag}. Clears the store first, so only the saved claims remain.
     */
    public static ClaimSavedData load(CompoundTag tag, ClaimStore store) {
        // Clearing first means a save with no "claims" key, or one whose list fails to decode,
        // loads as no claims at all.
        store.clear();
        if (tag.contains("claims")) {
            // A decode error is logged, and any partial list the codec yields is still applied.
            CLAIM_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("claims"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode claims: {}", err))
                    .ifPresent(list -> {
                        for (SerialClaim c : list) {
                            // Entries are applied again in list order through the same claim call
                            // the store exposes.
                            store.claim(ClaimKey.of(c.dimension(), c.chunkX(), c.chunkZ()),
                                    NationId.of(UUID.fromString(c.nationId())));
                        }
                    });
        }
        return new ClaimSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialClaim> list = new ArrayList<>();
        // Each snapshot entry becomes one record holding the chunk's dimension and coordinates
        // plus the owning nation's string form.
        for (Map.Entry<ClaimKey, NationId> entry : store.snapshot().entrySet()) {
            ClaimKey key = entry.getKey();
            list.add(new SerialClaim(key.dimension(), key.chunkX(), key.chunkZ(), entry.getValue().toString()));
        }
        // If encoding fails outright, the error is logged and the tag comes back without a
        // "claims" key.
        CLAIM_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(err -> LOGGER.error("Failed to encode claims: {}", err))
                .ifPresent(t -> tag.put("claims", t));
        return tag;
    }
}
