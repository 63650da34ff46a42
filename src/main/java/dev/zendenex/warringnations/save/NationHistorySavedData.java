/*
 * Saves and restores each nation's series of size snapshots, holding a timestamp, claim count and
 * member count, as one flat NBT list under "snapshots". writeNbt goes through the store's nations
 * and, for each, every snapshot returned by all, writing one record per snapshot with the nation
 * repeated. load clears the given store, decodes the list and restores the records one at a time
 * in list order.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.NationHistoryStore;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationSizeSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the {@link NationHistoryStore} series across restarts.
 *
 * <p>{@link #load} restores the store from a previous {@link #writeNbt(CompoundTag)} call;
 * malformed entries are skipped.</p>
 *
 * <p>The on-disk shape is a flat list of tuples {@code (nation, timestamp, claims, members)}.</p>
 */
public final class NationHistorySavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(NationHistorySavedData.class);

    /** SavedData key. */
    public static final String ID = "wn_nation_history";

    /** Single on-disk record. {@code nation} is the UUID's string form. */
    private record Serial(String nation, long timestamp, int claims, int members) {}

    /**
     * The on-disk keys are "nation", "t", "c" and "m". Renaming any of them makes previously saved
     * records fail to decode.
     */
    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(in -> in.group(
        Codec.STRING.fieldOf("nation").forGetter(Serial::nation),
        Codec.LONG.fieldOf("t").forGetter(Serial::timestamp),
        Codec.INT.fieldOf("c").forGetter(Serial::claims),
        Codec.INT.fieldOf("m").forGetter(Serial::members)
    ).apply(in, Serial::new));

    private final NationHistoryStore store;

    public NationHistorySavedData(NationHistoryStore store) {
        this.store = store;
    }

    public static NationHistorySavedData load(CompoundTag tag, NationHistoryStore store) {
        store.clear();
        if (tag.contains("snapshots")) {
            CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("snapshots"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode nation history: {}", e))
                    .ifPresent(list -> {
                        for (Serial s : list) {
                            try {
                                store.restore(NationId.of(UUID.fromString(s.nation())),
                                        new NationSizeSnapshot(s.timestamp(), s.claims(), s.members()));
                            } catch (Exception ex) {
                                LOGGER.warn("Skipping malformed nation-history entry: {}", ex.getMessage());
                            }
                        }
                    });
        }
        return new NationHistorySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        for (NationId id : store.nations()) {
            // The nation key is the raw UUID string from value(), which matches the
            // UUID.fromString parse in load.
            String nationKey = id.value().toString();
            // Two nations with 3 and 2 snapshots produce a list of 5 records, grouped by nation.
            for (NationSizeSnapshot s : store.all(id)) {
                list.add(new Serial(nationKey, s.timestamp(), s.claimCount(), s.memberCount()));
            }
        }
        // If encoding fails outright, no "snapshots" key is put, and a later load of that tag
        // restores nothing.
        CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode nation history: {}", e))
                .ifPresent(t -> tag.put("snapshots", t));
        return tag;
    }
}
