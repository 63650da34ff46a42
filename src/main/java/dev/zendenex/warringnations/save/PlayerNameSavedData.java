/*
 * Saves and restores a name cache's player-id-to-name mapping and each entry's lastSeen value, as
 * one list under "names" built with a Mojang codec. load clears the cache, decodes the list and
 * feeds each record to the cache, and writeNbt turns the cache's entries map into records and
 * encodes them.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.PlayerNameCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists every name+id mapping known to {@link PlayerNameCache}, together with its
 * {@code lastSeen} value.
 */
public final class PlayerNameSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerNameSavedData.class);

    public static final String ID = "wn_player_names";

    private final PlayerNameCache cache;

    public PlayerNameSavedData(PlayerNameCache cache) {
        this.cache = cache;
    }

    /**
     * The id is kept as a string, so a malformed id fails later in the restore loop for that entry
     * alone and not during decoding.
     */
    private record SerialName(String playerId, String name, long lastSeen) {}

    /**
     * id and name are required, but lastSeen is optional and decodes to 0 when absent, so entries
     * saved without it still load.
     */
    private static final Codec<SerialName> NAME_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("id").forGetter(SerialName::playerId),
                    Codec.STRING.fieldOf("name").forGetter(SerialName::name),
                    Codec.LONG.optionalFieldOf("lastSeen", 0L).forGetter(SerialName::lastSeen)
            ).apply(instance, SerialName::new));

    public static PlayerNameSavedData load(CompoundTag tag, PlayerNameCache cache) {
        cache.clear();
        if (tag.contains("names")) {
            // On a decode error the message is logged, and any partial result the codec gives is
            // still restored; with no result at all the cache stays empty after the clear above.
            NAME_CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("names"))
                    .resultOrPartial(error -> LOGGER.error("Failed to decode player names: {}", error))
                    .ifPresent(serials -> {
                        for (SerialName s : serials) {
                            try {
                                // UUID.fromString throws on a malformed id; the catch skips that
                                // entry and keeps going.
                                cache.restore(UUID.fromString(s.playerId()), s.name(), s.lastSeen());
                            } catch (Exception e) {
                                LOGGER.error("Failed to load player-name entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new PlayerNameSavedData(cache);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialName> serials = new ArrayList<>();
        // Records are written in the order the entries map iterates.
        for (Map.Entry<UUID, PlayerNameCache.Entry> e : cache.entries().entrySet()) {
            serials.add(new SerialName(e.getKey().toString(), e.getValue().name(), e.getValue().lastSeen()));
        }
        // If encoding gives no result, "names" is not written and the next load leaves the cache
        // empty.
        NAME_CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, serials)
                .resultOrPartial(error -> LOGGER.error("Failed to encode player names: {}", error))
                .ifPresent(encoded -> tag.put("names", encoded));
        return tag;
    }
}
