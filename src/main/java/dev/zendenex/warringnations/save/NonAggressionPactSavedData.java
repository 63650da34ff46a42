package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.diplomacy.NonAggressionPactStore;
import dev.zendenex.warringnations.diplomacy.RelationKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists all active and pending non-aggression pacts. Serialized as a list of
 * compounds with "low"/"high" nation ids for active pacts,
 * and a separate list of "from"/"to" pairs for pending requests.
 */
public final class NonAggressionPactSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(NonAggressionPactSavedData.class);
    public static final String ID = "wn_nonaggression_pacts";

    /**
     * The nation ids are kept as strings so the codec only handles plain STRING fields. Load
     * parses them back with UUID.fromString.
     */
    private record SerialPact(String lowId, String highId) {}
    private static final Codec<SerialPact> PACT_CODEC = RecordCodecBuilder.create(
            inst -> inst.group(
                            Codec.STRING.fieldOf("low").forGetter(SerialPact::lowId),
                            Codec.STRING.fieldOf("high").forGetter(SerialPact::highId))
                    .apply(inst, SerialPact::new));

    private record SerialRequest(String from, String to) {}
    private static final Codec<SerialRequest> REQUEST_CODEC = RecordCodecBuilder.create(
            inst -> inst.group(
                            Codec.STRING.fieldOf("from").forGetter(SerialRequest::from),
                            Codec.STRING.fieldOf("to").forGetter(SerialRequest::to))
                    .apply(inst, SerialRequest::new));

    private final NonAggressionPactStore store;

    public NonAggressionPactSavedData(NonAggressionPactStore store) {
        this.store = store;
    }

    /**
     * The store is cleared first, so repeated loads do not merge with earlier pacts. On a decode
     * error the error is logged, and any entries that did decode are still restored.
     */
    public static NonAggressionPactSavedData load(CompoundTag tag, NonAggressionPactStore store) {
        store.clear();
        if (tag.contains("active")) {
            PACT_CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("active"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode non-aggression pacts: {}", err))
                    .ifPresent(list -> {
                        for (SerialPact rec : list) {
                            // A string that is not a UUID throws out of load. Pacts after it are
                            // then not restored.
                            store.restoreActive(
                                    NationId.of(UUID.fromString(rec.lowId())),
                                    NationId.of(UUID.fromString(rec.highId())));
                        }
                    });
        }
        if (tag.contains("pendingRequests")) {
            REQUEST_CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("pendingRequests"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode pending pact requests: {}", err))
                    .ifPresent(list -> {
                        for (SerialRequest rec : list) {
                            store.restorePendingRequest(
                                    NationId.of(UUID.fromString(rec.from())),
                                    NationId.of(UUID.fromString(rec.to())));
                        }
                    });
        }
        return new NonAggressionPactSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialPact> pacts = new ArrayList<>();
        for (RelationKey k : store.activeSnapshot()) {
            // Load parses these with UUID.fromString, so NationId.toString must produce the bare
            // UUID form.
            pacts.add(new SerialPact(k.low().toString(), k.high().toString()));
        }
        // If encoding fails, this call leaves the "active" key unset.
        PACT_CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, pacts)
                .resultOrPartial(err -> LOGGER.error("Failed to encode non-aggression pacts: {}", err))
                .ifPresent(encoded -> tag.put("active", encoded));

        List<SerialRequest> requests = new ArrayList<>();
        // The map from requester to targets is flattened to one pair per target. A requester with
        // no targets writes nothing.
        store.pendingSnapshot().forEach((from, targets) -> {
            for (NationId target : targets) {
                requests.add(new SerialRequest(from.toString(), target.toString()));
            }
        });
        // Both lists are encoded even when empty, so a save with no pacts still writes both keys.
        REQUEST_CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, requests)
                .resultOrPartial(err -> LOGGER.error("Failed to encode pending pact requests: {}", err))
                .ifPresent(encoded -> tag.put("pendingRequests", encoded));
        return tag;
    }
}
