package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ProtectedAssetStore;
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
 * Persists the protected assets — each a {@link ClaimKey} tagged with an owning
 * {@link NationId}.
 */
public final class ProtectedAssetSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProtectedAssetSavedData.class);

    public static final String ID = "wn_protected_assets";

    private final ProtectedAssetStore store;

    public ProtectedAssetSavedData(ProtectedAssetStore store) {
        this.store = store;
    }

    /**
     * One row per protected chunk. Rows come from a map keyed by ClaimKey, so each chunk appears
     * at most once.
     */
    private record SerialEntry(String dimension, int chunkX, int chunkZ, String nationId) {}

    private static final Codec<SerialEntry> ENTRY_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("dimension").forGetter(SerialEntry::dimension),
                    Codec.INT.fieldOf("x").forGetter(SerialEntry::chunkX),
                    Codec.INT.fieldOf("z").forGetter(SerialEntry::chunkZ),
                    Codec.STRING.fieldOf("nation").forGetter(SerialEntry::nationId)
            ).apply(instance, SerialEntry::new));

    public static ProtectedAssetSavedData load(CompoundTag tag, ProtectedAssetStore store) {
        // Cleared first so the loaded assets replace the existing set.
        store.clear();
        if (tag.contains("entries")) {
            ENTRY_CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("entries"))
                    .resultOrPartial(error -> LOGGER.error("Failed to decode protected assets: {}", error))
                    .ifPresent(serials -> {
                        for (SerialEntry e : serials) {
                            // The nation is saved as its raw UUID via value(), so it is parsed
                            // with UUID.fromString and wrapped with NationId.of.
                            store.restore(
                                    new ClaimKey(e.dimension(), e.chunkX(), e.chunkZ()),
                                    NationId.of(UUID.fromString(e.nationId())));
                        }
                    });
        }
        return new ProtectedAssetSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialEntry> serials = new ArrayList<>();
        for (Map.Entry<ClaimKey, NationId> e : store.snapshot().entrySet()) {
            ClaimKey k = e.getKey();
            serials.add(new SerialEntry(
                    k.dimension(), k.chunkX(), k.chunkZ(), e.getValue().value().toString()));
        }
        // If encoding yields no result, "entries" is omitted and the next load leaves the store
        // empty.
        ENTRY_CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, serials)
                .resultOrPartial(error -> LOGGER.error("Failed to encode protected assets: {}", error))
                .ifPresent(encoded -> tag.put("entries", encoded));
        return tag;
    }
}
