package dev.zendenex.warringnations.feature;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Catalogue of known systems by id, regardless of whether they are
 * {@link FeatureRegistry}-tracked features.
 *
 * <p>Not the same as {@link FeatureRegistry}: the feature registry tracks toggleable
 * features with enabled-suppliers and dependencies; this registry only lists systems.
 */
public final class KnownSystemRegistry {

    private static volatile Map<String, KnownSystemDescriptor> descriptors = Map.of();

    private KnownSystemRegistry() {}

    public static void register(KnownSystemDescriptor descriptor) {
        // Copy-on-write: readers keep the map they already read, and registering an existing id
        // replaces its entry. Map.copyOf drops insertion order, so all() is unordered.
        var next = new LinkedHashMap<>(descriptors);
        next.put(descriptor.id(), descriptor);
        descriptors = Map.copyOf(next);
    }

    public static void reset() {
        descriptors = Map.of();
    }

    public static Optional<KnownSystemDescriptor> find(String id) {
        return Optional.ofNullable(descriptors.get(id));
    }

    public static List<KnownSystemDescriptor> all() {
        return List.copyOf(descriptors.values());
    }

    /** All descriptors whose classification matches the given value. */
    public static List<KnownSystemDescriptor> byClassification(FeatureClassification classification) {
        // Passing null returns an empty list, because the descriptor constructor rejects a null
        // classification. The result is unmodifiable.
        return descriptors.values().stream()
            .filter(descriptor -> descriptor.classification() == classification)
            .toList();
    }
}
