package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.village.Village;
import dev.zendenex.warringnations.village.VillageId;
import dev.zendenex.warringnations.village.VillageStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persists the Villages and their chunk-claim ownership. */
public final class VillageSavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(VillageSavedData.class);
    /**
     * Key under which the level's data storage files this data; changing it leaves existing saves
     * unread.
     */
    public static final String ID = "wn_villages";

    /**
     * Flat text form of a Village: UUIDs as strings, and an empty owningNation when the village
     * has no nation.
     */
    private record SerialVillage(String id, String name, String leader, String owningNation,
                                  List<String> members, long foundedAt, long lastCapturedAt) {
    }

    private record SerialClaim(String village, String dimension, int chunkX, int chunkZ) {
    }

    /**
     * The field names are the keys on disk; owningNation is stored under "nation".
     */
    private static final Codec<SerialVillage> VILLAGE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(SerialVillage::id),
            Codec.STRING.fieldOf("name").forGetter(SerialVillage::name),
            Codec.STRING.fieldOf("leader").forGetter(SerialVillage::leader),
            Codec.STRING.fieldOf("nation").forGetter(SerialVillage::owningNation),
            Codec.STRING.listOf().fieldOf("members").forGetter(SerialVillage::members),
            Codec.LONG.fieldOf("foundedAt").forGetter(SerialVillage::foundedAt),
            Codec.LONG.fieldOf("lastCapturedAt").forGetter(SerialVillage::lastCapturedAt)
    ).apply(i, SerialVillage::new));

    /**
     * Chunk coordinates are stored under the short keys "x" and "z".
     */
    private static final Codec<SerialClaim> CLAIM_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("village").forGetter(SerialClaim::village),
            Codec.STRING.fieldOf("dimension").forGetter(SerialClaim::dimension),
            Codec.INT.fieldOf("x").forGetter(SerialClaim::chunkX),
            Codec.INT.fieldOf("z").forGetter(SerialClaim::chunkZ)
    ).apply(i, SerialClaim::new));

    private final VillageStore store;

    public VillageSavedData(VillageStore store) {
        this.store = store;
    }

    /**
     * Replaces the store's whole contents with what tag holds. Without the clear, a reload would
     * merge into stale entries. A missing "villages" or "claims" key leaves that part empty.
     */
    public static VillageSavedData load(CompoundTag tag, VillageStore store) {
        store.clear();
        if (tag.contains("villages")) {
            // On a decode error the error is logged, and any partial list the codec still yields
            // is restored.
            VILLAGE_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("villages"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode villages: {}", err))
                    .ifPresent(list -> {
                        for (SerialVillage sv : list) {
                            // A malformed UUID skips only this village; the rest of the list is
                            // still restored.
                            try {
                                // The empty string is the sentinel that writeNbt uses for "no
                                // owning nation", so it maps back to null.
                                NationId owner = sv.owningNation().isEmpty() ? null
                                        : NationId.of(UUID.fromString(sv.owningNation()));
                                Village village = new Village(VillageId.of(UUID.fromString(sv.id())),
                                        sv.name(), UUID.fromString(sv.leader()), owner, sv.foundedAt());
                                village.setLastCapturedAt(sv.lastCapturedAt());
                                // LinkedHashSet keeps the saved member order and drops repeated
                                // UUIDs.
                                Set<UUID> members = new LinkedHashSet<>();
                                for (String m : sv.members()) {
                                    members.add(UUID.fromString(m));
                                }
                                store.restore(village, members);
                            } catch (IllegalArgumentException e) {
                                LOGGER.warn("Skipping village with a malformed UUID: {}", sv, e);
                            }
                        }
                    });
        }
        // Claims are restored after villages, so any village a claim names has already been
        // restored if it decoded.
        if (tag.contains("claims")) {
            CLAIM_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("claims"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode village claims: {}", err))
                    .ifPresent(list -> {
                        for (SerialClaim sc : list) {
                            try {
                                store.restoreClaim(VillageId.of(UUID.fromString(sc.village())),
                                        new ClaimKey(sc.dimension(), sc.chunkX(), sc.chunkZ()));
                            } catch (IllegalArgumentException e) {
                                LOGGER.warn("Skipping village claim with a malformed UUID: {}", sc, e);
                            }
                        }
                    });
        }
        return new VillageSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // Inverse of load: ids go out as UUID strings, and a missing nation goes out as "".
        List<SerialVillage> villages = new ArrayList<>();
        for (Village v : store.snapshot().values()) {
            List<String> members = new ArrayList<>(v.memberCount());
            for (UUID u : v.members()) {
                members.add(u.toString());
            }
            villages.add(new SerialVillage(v.id().value().toString(), v.name(),
                    v.leader().toString(),
                    v.owningNation().map(n -> n.value().toString()).orElse(""),
                    members, v.foundedAt(), v.lastCapturedAt()));
        }
        // If encoding yields no result, the "villages" key is not written at all, and a later load
        // of this tag restores no villages.
        VILLAGE_CODEC.listOf().encodeStart(NbtOps.INSTANCE, villages)
                .resultOrPartial(err -> LOGGER.error("Failed to encode villages: {}", err))
                .ifPresent(nbt -> tag.put("villages", nbt));

        List<SerialClaim> claims = new ArrayList<>();
        for (Map.Entry<ClaimKey, VillageId> e : store.claimSnapshot().entrySet()) {
            ClaimKey key = e.getKey();
            claims.add(new SerialClaim(e.getValue().value().toString(), key.dimension(),
                    key.chunkX(), key.chunkZ()));
        }
        CLAIM_CODEC.listOf().encodeStart(NbtOps.INSTANCE, claims)
                .resultOrPartial(err -> LOGGER.error("Failed to encode village claims: {}", err))
                .ifPresent(nbt -> tag.put("claims", nbt));
        return tag;
    }
}
