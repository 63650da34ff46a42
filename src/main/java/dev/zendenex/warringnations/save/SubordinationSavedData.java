/*
 * Saves and restores the registry's links from a subordinate nation to its parent nation, each
 * with a kind string, as one codec-encoded list under "relationships". load clears the registry,
 * decodes the list and hands each link to the registry's restore, and writeNbt encodes a snapshot
 * of the registry's links. Both ids are written as bare UUID strings and parsed back with
 * UUID.fromString. A malformed id skips only that link.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists {@link SubordinationRegistry}'s parent↔child links, each with its relationship kind,
 * and restores them through the registry on load.
 */
public final class SubordinationSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubordinationSavedData.class);

    public static final String ID = "wn_subordination";

    /**
     * The same registry instance is filled by load and read by every writeNbt.
     */
    private final SubordinationRegistry store;

    public SubordinationSavedData(SubordinationRegistry store) {
        this.store = store;
    }

    /**
     * kind passes through as a plain string in both directions, with no check here.
     */
    private record SerialRelationship(String subordinate, String parent, String kind) {}

    /**
     * All three fields are required, so an element missing one fails to decode.
     */
    private static final Codec<SerialRelationship> RELATIONSHIP_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("subordinate").forGetter(SerialRelationship::subordinate),
                    Codec.STRING.fieldOf("parent").forGetter(SerialRelationship::parent),
                    Codec.STRING.fieldOf("kind").forGetter(SerialRelationship::kind)
            ).apply(instance, SerialRelationship::new));

    public static SubordinationSavedData load(CompoundTag tag, SubordinationRegistry registry) {
        // Cleared first, so a missing list or a failed decode leaves no links from before.
        registry.clear();
        if (tag.contains("relationships")) {
            // Decode errors are logged, and any partial result the codec returns is still
            // restored.
            RELATIONSHIP_CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("relationships"))
                    .resultOrPartial(error -> LOGGER.error("Failed to decode nation subordination relationships: {}", error))
                    .ifPresent(serials -> {
                        for (SerialRelationship s : serials) {
                            try {
                                // The catch covers any IllegalArgumentException thrown inside this
                                // call, whether from UUID.fromString or from restore, and skips
                                // just that link.
                                registry.restore(
                                        NationId.of(UUID.fromString(s.subordinate())),
                                        NationId.of(UUID.fromString(s.parent())),
                                        s.kind());
                            } catch (IllegalArgumentException e) {
                                // SLF4J takes the trailing exception as the throwable, so the
                                // stack trace is logged with the record.
                                LOGGER.warn("Skipping subordination relationship with a malformed UUID: {}", s, e);
                            }
                        }
                    });
        }
        return new SubordinationSavedData(registry);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // value() gives the raw UUID, so its toString is the plain form that load parses.
        List<SerialRelationship> serials = store.snapshot().stream()
                .map(r -> new SerialRelationship(
                        r.subordinate().value().toString(),
                        r.parent().value().toString(),
                        r.kind()))
                .toList();
        // If encoding gives no result, "relationships" is not written and the next load leaves the
        // registry empty.
        RELATIONSHIP_CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, serials)
                .resultOrPartial(error -> LOGGER.error("Failed to encode nation subordination relationships: {}", error))
                .ifPresent(encoded -> tag.put("relationships", encoded));
        return tag;
    }
}
