/*
 * Converts CapitalStore state to and from NBT as two lists. "capitals" has one row per nation with
 * the capital's name, chunk, designating player and time. "cooldowns" has one row per nation with
 * the chunk and time of its last capital move. load clears the store, then restores both lists,
 * skipping any single row whose UUIDs fail to parse. writeNbt rebuilds the same rows from
 * snapshot() and cooldownSnapshot(). The store passed to load is the one the returned object
 * writes from.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.CapitalStore;
import dev.zendenex.warringnations.nation.NationCapital;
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
 * Persists nation capitals and each nation's capital move cooldown.
 * The wire format stores UUIDs as strings.
 */
public final class CapitalSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CapitalSavedData.class);

    public static final String ID = "wn_nation_capitals";

    /**
     * The chunk coordinates are written under the keys "x" and "z", not under the record's
     * component names, so both codecs and any saved data depend on those two keys.
     */
    private record SerialCapital(String nation, String name, String dimension,
                                 int chunkX, int chunkZ, String designatedBy, long designatedAt) {}

    /**
     * Cooldown row: the chunk recorded with the nation's last capital move and lastMoveAt, the
     * time of that move.
     */
    private record SerialCooldown(String nation, String dimension,
                                  int chunkX, int chunkZ, long lastMoveAt) {}

    private static final Codec<SerialCapital> CAPITAL_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("nation").forGetter(SerialCapital::nation),
            Codec.STRING.fieldOf("name").forGetter(SerialCapital::name),
            Codec.STRING.fieldOf("dimension").forGetter(SerialCapital::dimension),
            Codec.INT.fieldOf("x").forGetter(SerialCapital::chunkX),
            Codec.INT.fieldOf("z").forGetter(SerialCapital::chunkZ),
            Codec.STRING.fieldOf("designatedBy").forGetter(SerialCapital::designatedBy),
            Codec.LONG.fieldOf("designatedAt").forGetter(SerialCapital::designatedAt)
    ).apply(inst, SerialCapital::new));

    private static final Codec<SerialCooldown> COOLDOWN_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("nation").forGetter(SerialCooldown::nation),
            Codec.STRING.fieldOf("dimension").forGetter(SerialCooldown::dimension),
            Codec.INT.fieldOf("x").forGetter(SerialCooldown::chunkX),
            Codec.INT.fieldOf("z").forGetter(SerialCooldown::chunkZ),
            Codec.LONG.fieldOf("lastMoveAt").forGetter(SerialCooldown::lastMoveAt)
    ).apply(inst, SerialCooldown::new));

    private final CapitalStore store;

    public CapitalSavedData(CapitalStore store) {
        this.store = store;
    }

    public static CapitalSavedData load(CompoundTag tag, CapitalStore store) {
        // Clearing first makes the load replace the previous state, so a list that is absent or
        // fails to decode leaves that part of the store empty.
        store.clear();
        if (tag.contains("capitals")) {
            CAPITAL_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("capitals"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode nation capitals: {}", e))
                    .ifPresent(list -> list.forEach(c -> {
                        // Both the nation and designatedBy strings are parsed inside this block,
                        // so a bad value in either one drops the whole row.
                        try {
                            store.restore(
                                    NationId.of(UUID.fromString(c.nation())),
                                    new NationCapital(c.name(),
                                            new ClaimKey(c.dimension(), c.chunkX(), c.chunkZ()),
                                            UUID.fromString(c.designatedBy()),
                                            c.designatedAt()));
                        } catch (IllegalArgumentException e) {
                            // Skip the one bad row rather than failing the whole load.
                            LOGGER.warn("Skipping nation capital with a malformed UUID: {}", c, e);
                        }
                    }));
        }
        if (tag.contains("cooldowns")) {
            COOLDOWN_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("cooldowns"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode capital move cooldowns: {}", e))
                    .ifPresent(list -> list.forEach(c -> {
                        try {
                            // This uses the same per-row guard as capitals, but here only the
                            // nation field is parsed as a UUID. The chunk is a plain dimension
                            // string and two ints.
                            store.restoreCooldown(NationId.of(UUID.fromString(c.nation())),
                                    new ClaimKey(c.dimension(), c.chunkX(), c.chunkZ()), c.lastMoveAt());
                        } catch (IllegalArgumentException e) {
                            LOGGER.warn("Skipping capital move cooldown with a malformed UUID: {}", c, e);
                        }
                    }));
        }
        return new CapitalSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialCapital> capitals = new ArrayList<>();
        for (Map.Entry<NationId, NationCapital> e : store.snapshot().entrySet()) {
            NationCapital c = e.getValue();
            // The key is written through value().toString(), which gives the bare UUID text that
            // load parses back with UUID.fromString.
            capitals.add(new SerialCapital(e.getKey().value().toString(), c.name(),
                    c.chunk().dimension(), c.chunk().chunkX(), c.chunk().chunkZ(),
                    c.designatedBy().toString(), c.designatedAt()));
        }
        // If encoding fails, the error is logged and "capitals" is not put into the tag, so the
        // next load finds no capitals and the store stays empty of them.
        CAPITAL_CODEC.listOf().encodeStart(NbtOps.INSTANCE, capitals)
                .resultOrPartial(e -> LOGGER.error("Failed to encode nation capitals: {}", e))
                .ifPresent(t -> tag.put("capitals", t));

        // Only moves that carry a chunk are saved. After a reload, a nation whose last move had no
        // chunk has no cooldown entry, because load clears the store first.
        List<SerialCooldown> cooldowns = new ArrayList<>();
        for (Map.Entry<NationId, CapitalStore.Move> e : store.cooldownSnapshot().entrySet()) {
            ClaimKey chunk = e.getValue().chunk();
            if (chunk == null) continue; // moves without a chunk are not persisted
            cooldowns.add(new SerialCooldown(e.getKey().value().toString(),
                    chunk.dimension(), chunk.chunkX(), chunk.chunkZ(), e.getValue().at()));
        }
        COOLDOWN_CODEC.listOf().encodeStart(NbtOps.INSTANCE, cooldowns)
                .resultOrPartial(e -> LOGGER.error("Failed to encode capital move cooldowns: {}", e))
                .ifPresent(t -> tag.put("cooldowns", t));
        return tag;
    }
}
