/*
 * Saves and restores force-loaded chunk claims through a Mojang codec as a list under "entries".
 * Each claim is a dimension, a chunk X/Z pair and the owning nation's UUID. load wipes the
 * supplied ForceLoadStore, refills it and wraps that same store. writeNbt reads a fresh snapshot
 * of the store, so changes made after loading show up at the next save.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ForceLoadStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists {@link ForceLoadStore} contents.
 */
public final class ForceLoadSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForceLoadSavedData.class);
    public static final String ID = "wn_force_loaded_chunks";

    /**
     * Flat, string-and-int shape of one saved claim; the nation UUID is held as text so the codec
     * needs only STRING and INT fields.
     */
    private record SerialEntry(String dimension, int chunkX, int chunkZ, String nationId) {}

    private static final Codec<SerialEntry> ENTRY_CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.STRING.fieldOf("dimension").forGetter(SerialEntry::dimension),
        Codec.INT.fieldOf("x").forGetter(SerialEntry::chunkX),
        Codec.INT.fieldOf("z").forGetter(SerialEntry::chunkZ),
        Codec.STRING.fieldOf("nation").forGetter(SerialEntry::nationId)
    ).apply(inst, SerialEntry::new));

    private final ForceLoadStore store;

    public ForceLoadSavedData(ForceLoadStore store) {
        this.store = store;
    }

    public static ForceLoadSavedData load(CompoundTag tag, ForceLoadStore store) {
        // Clearing first means an absent or wholly undecodable "entries" list leaves the store
        // empty instead of keeping claims from before the load.
        store.clear();
        if (tag.contains("entries")) {
            // resultOrPartial logs the decode error and still hands over whatever partial list the
            // codec could recover, so readable claims are restored.
            ENTRY_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("entries"))
                .resultOrPartial(err -> LOGGER.error("Failed to decode force-loaded chunks: {}", err))
                .ifPresent(list -> {
                    for (var e : list) {
                        store.restore(
                            new ClaimKey(e.dimension(), e.chunkX(), e.chunkZ()),
                            NationId.of(UUID.fromString(e.nationId())));
                    }
                });
        }
        return new ForceLoadSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialEntry> list = new ArrayList<>();
        // Each snapshot entry maps a ClaimKey to its owning NationId; the UUID inside the NationId
        // is written as its string form, which load reads back with UUID.fromString.
        for (var entry : store.snapshot().entrySet()) {
            var key = entry.getKey();
            list.add(new SerialEntry(key.dimension(), key.chunkX(), key.chunkZ(),
                entry.getValue().value().toString()));
        }
        // If encoding fails, the error is logged and "entries" is left unset, so the next load
        // finds no entries and starts with an empty store.
        ENTRY_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
            .resultOrPartial(err -> LOGGER.error("Failed to encode force-loaded chunks: {}", err))
            .ifPresent(t -> tag.put("entries", t));
        return tag;
    }
}
