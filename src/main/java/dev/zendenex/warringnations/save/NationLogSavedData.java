/*
 * Saves and restores per-nation log entries, each a timestamp and a message, as a flat NBT list
 * under "entries". writeNbt visits every nation the store reports and every entry of that nation,
 * writing one record per entry with the nation's UUID string repeated. load clears the given
 * store, decodes the list and restores each record in list order, skipping any that fail. The
 * returned object wraps the same store, so later saves read whatever that store then holds.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationLogEntry;
import dev.zendenex.warringnations.nation.NationLogStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the {@link NationLogStore} across restarts.
 *
 * <p>{@link #load} restores the store from a previous {@link #writeNbt(CompoundTag)} call;
 * malformed entries are skipped.</p>
 *
 * <p>The on-disk shape is a flat list of {@code (nation, timestamp, message)} tuples.</p>
 */
public final class NationLogSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(NationLogSavedData.class);

    /** SavedData key. */
    public static final String ID = "wn_nation_log";

    /** Single on-disk record. {@code nation} is the UUID's string form. */
    private record Serial(String nation, long timestamp, String message) {}

    /**
     * "t" and "m" are the on-disk keys for timestamp and message. They must stay stable for
     * existing saves to decode.
     */
    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(in -> in.group(
        Codec.STRING.fieldOf("nation").forGetter(Serial::nation),
        Codec.LONG.fieldOf("t").forGetter(Serial::timestamp),
        Codec.STRING.fieldOf("m").forGetter(Serial::message)
    ).apply(in, Serial::new));

    private final NationLogStore store;

    public NationLogSavedData(NationLogStore store) {
        this.store = store;
    }

    public static NationLogSavedData load(CompoundTag tag, NationLogStore store) {
        store.clear();
        // A missing "entries" key leaves the store as clear left it.
        if (tag.contains("entries")) {
            CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("entries"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode nation log: {}", e))
                    .ifPresent(list -> {
                        for (Serial s : list) {
                            try {
                                store.restore(NationId.of(UUID.fromString(s.nation())),
                                        new NationLogEntry(s.timestamp(), s.message()));
                            } catch (Exception ex) {
                                LOGGER.warn("Skipping malformed nation-log entry: {}", ex.getMessage());
                            }
                        }
                    });
        }
        return new NationLogSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        for (NationId id : store.nations()) {
            // value() gives the UUID, whose string form load parses back with UUID.fromString.
            String nationKey = id.value().toString();
            for (NationLogEntry e : store.all(id)) {
                list.add(new Serial(nationKey, e.timestamp(), e.message()));
            }
        }
        // A nation with 4 log entries adds 4 records, and a store with no nations encodes an empty
        // list.
        CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(err -> LOGGER.error("Failed to encode nation log: {}", err))
                .ifPresent(t -> tag.put("entries", t));
        return tag;
    }
}
