/*
 * Saves and restores pending join requests, each a nation paired with a requesting player, as a
 * flat NBT list under "requests". writeNbt flattens the store's snapshot into one string record
 * per pair. load calls clear on the given store, decodes the list, feeds each pair back through
 * restore, then wraps that same store in a new instance.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.JoinRequestStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the {@link JoinRequestStore} across restarts.
 */
public final class JoinRequestSavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(JoinRequestSavedData.class);
    public static final String ID = "wn_join_requests";

    /**
     * One request on disk. player holds a UUID string; nation holds the nation id's string form,
     * which load parses back with UUID.fromString.
     */
    private record Serial(String nation, String player) {}

    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(in -> in.group(
            Codec.STRING.fieldOf("nation").forGetter(Serial::nation), Codec.STRING.fieldOf("player").forGetter(Serial::player)).apply(in, Serial::new));

    private final JoinRequestStore store;

    public JoinRequestSavedData(JoinRequestStore store) {
        this.store = store;
    }

    public static JoinRequestSavedData load(CompoundTag tag, JoinRequestStore store) {
        store.clear();
        if (tag.contains("requests")) {
            // resultOrPartial logs a decode error and still yields any list that partly decoded;
            // without a "requests" key nothing is restored after the clear.
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("requests")).resultOrPartial(e -> LOGGER.error("Failed to decode join requests: {}", e)).ifPresent(list -> {
                for (Serial serial : list)
                    try {
                        store.restore(NationId.of(UUID.fromString(serial.nation())), UUID.fromString(serial.player()));
                    } catch (Exception e) {
                        LOGGER.warn("Skipping malformed join-request entry: {}", e.getMessage());
                    }
            });
        }
        return new JoinRequestSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        // A nation with three pending players yields three records, each repeating that nation's
        // string.
        for (Map.Entry<NationId, Set<UUID>> entry : store.snapshot().entrySet())
            for (UUID player : entry.getValue())
                list.add(new Serial(entry.getKey().toString(), player.toString()));
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, list).resultOrPartial(e -> LOGGER.error("Failed to encode join requests: {}", e)).ifPresent(t -> tag.put("requests", t));
        return tag;
    }
}
