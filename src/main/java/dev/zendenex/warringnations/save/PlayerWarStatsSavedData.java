/*
 * Saves and restores per-player war counters (kills, deaths, wars won, wars fought) as one
 * codec-encoded list under "entries". load clears the store, decodes the list and restores each
 * player's stats, and writeNbt encodes a snapshot of the store the same way. The store instance is
 * shared: the saved-data object holds it so each write sees its current contents.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.war.PlayerWarStats;
import dev.zendenex.warringnations.war.PlayerWarStatsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists per-player war statistics (kills, deaths, wars won/fought).
 */
public final class PlayerWarStatsSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerWarStatsSavedData.class);

    public static final String ID = "wn_player_war_stats";

    private final PlayerWarStatsStore store;

    public PlayerWarStatsSavedData(PlayerWarStatsStore store) {
        this.store = store;
    }

    /**
     * Flat form of one player's stats, with the UUID kept as a string for the codec.
     */
    private record SerialEntry(String playerId, int kills, int deaths, int warsWon, int warsFought) {}

    /**
     * All five fields are required, so an element missing any of them fails to decode.
     */
    private static final Codec<SerialEntry> ENTRY_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("player").forGetter(SerialEntry::playerId),
                    Codec.INT.fieldOf("kills").forGetter(SerialEntry::kills),
                    Codec.INT.fieldOf("deaths").forGetter(SerialEntry::deaths),
                    Codec.INT.fieldOf("warsWon").forGetter(SerialEntry::warsWon),
                    Codec.INT.fieldOf("warsFought").forGetter(SerialEntry::warsFought)
            ).apply(instance, SerialEntry::new));

    public static PlayerWarStatsSavedData load(CompoundTag tag, PlayerWarStatsStore store) {
        // The store is cleared first, so a missing "entries" key or a failed decode leaves it
        // empty rather than keeping old stats.
        store.clear();
        if (tag.contains("entries")) {
            // Decode errors are logged, and any partial result the codec returns is still
            // restored.
            ENTRY_CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("entries"))
                    .resultOrPartial(error -> LOGGER.error("Failed to decode player war stats: {}", error))
                    .ifPresent(serials -> {
                        for (SerialEntry e : serials) {
                            // No try surrounds this call, so an IllegalArgumentException from a
                            // malformed player id leaves load, and the entries after it are not
                            // restored.
                            store.restore(
                                    UUID.fromString(e.playerId()),
                                    new PlayerWarStats(e.kills(), e.deaths(), e.warsWon(), e.warsFought()));
                        }
                    });
        }
        return new PlayerWarStatsSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialEntry> serials = new ArrayList<>();
        // Iterating the snapshot rather than the live store, so the list reflects one point in
        // time.
        for (Map.Entry<UUID, PlayerWarStats> e : store.snapshot().entrySet()) {
            PlayerWarStats s = e.getValue();
            serials.add(new SerialEntry(
                    e.getKey().toString(), s.kills(), s.deaths(), s.warsWon(), s.warsFought()));
        }
        // If encoding gives no result, "entries" is left out of the tag and the next load restores
        // nothing.
        ENTRY_CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, serials)
                .resultOrPartial(error -> LOGGER.error("Failed to encode player war stats: {}", error))
                .ifPresent(encoded -> tag.put("entries", encoded));
        return tag;
    }
}
