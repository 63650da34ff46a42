package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves a DiplomacyStore's relations and pending ally requests under two list keys, "relations"
 * and "pendingRequests". Load clears the store first, so it replaces what the store held instead
 * of merging into it.
 */
public final class DiplomacySavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiplomacySavedData.class);
    public static final String ID = "wn_diplomacy";

    private record SerialRelation(String lowId, String highId, String state) {}

    private static final Codec<SerialRelation> RELATION_CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.STRING.fieldOf("low").forGetter(SerialRelation::lowId),
        Codec.STRING.fieldOf("high").forGetter(SerialRelation::highId),
        Codec.STRING.fieldOf("state").forGetter(SerialRelation::state)
    ).apply(inst, SerialRelation::new));

    // Persists pending ally requests
    private record SerialRequest(String from, String to) {}

    private static final Codec<SerialRequest> REQUEST_CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.STRING.fieldOf("from").forGetter(SerialRequest::from),
        Codec.STRING.fieldOf("to").forGetter(SerialRequest::to)
    ).apply(inst, SerialRequest::new));

    private final DiplomacyStore store;

    public DiplomacySavedData(DiplomacyStore store) {
        this.store = store;
    }

    public static DiplomacySavedData load(CompoundTag tag, DiplomacyStore store) {
        store.clear();
        if (tag.contains("relations")) {
            // resultOrPartial logs the error and still restores whatever the codec managed to
            // decode. With no partial result, no relations are restored.
            RELATION_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("relations"))
                .resultOrPartial(err -> LOGGER.error("Failed to decode diplomacy: {}", err))
                .ifPresent(list -> {
                    for (var r : list) {
                        // States are written with name() and read back with valueOf. Renaming a
                        // RelationState constant therefore makes valueOf throw on rows saved under
                        // the old name.
                        store.restore(
                            NationId.of(UUID.fromString(r.lowId())),
                            NationId.of(UUID.fromString(r.highId())),
                            RelationState.valueOf(r.state()));
                    }
                });
        }
        // Restore pending ally requests
        if (tag.contains("pendingRequests")) {
            REQUEST_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("pendingRequests"))
                .resultOrPartial(err -> LOGGER.error("Failed to decode pending ally requests: {}", err))
                .ifPresent(list -> {
                    for (var r : list) {
                        store.restorePendingRequest(
                            NationId.of(UUID.fromString(r.from())),
                            NationId.of(UUID.fromString(r.to())));
                    }
                });
        }
        return new DiplomacySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        java.util.List<SerialRelation> list = new java.util.ArrayList<>();
        for (var entry : store.snapshot().entrySet()) {
            list.add(new SerialRelation(
                entry.getKey().low().toString(),
                entry.getKey().high().toString(),
                entry.getValue().name()));
        }
        RELATION_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
            .resultOrPartial(err -> LOGGER.error("Failed to encode diplomacy: {}", err))
            .ifPresent(t -> tag.put("relations", t));

        // Write pending ally requests (from → set of to)
        java.util.List<SerialRequest> requests = new java.util.ArrayList<>();
        // Writes one row per (from, to) pair. A sender with requests to three nations writes three
        // rows.
        store.pendingSnapshot().forEach((from, toSet) -> {
            for (NationId to : toSet) {
                // Load parses both ids with UUID.fromString. NationId.toString must stay the bare
                // UUID text, or these rows cannot be read back.
                requests.add(new SerialRequest(from.toString(), to.toString()));
            }
        });
        REQUEST_CODEC.listOf().encodeStart(NbtOps.INSTANCE, requests)
            .resultOrPartial(err -> LOGGER.error("Failed to encode pending ally requests: {}", err))
            .ifPresent(t -> tag.put("pendingRequests", t));

        return tag;
    }
}
