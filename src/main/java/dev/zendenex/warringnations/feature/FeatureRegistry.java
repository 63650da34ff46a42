package dev.zendenex.warringnations.feature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Central, data-driven registry of gameplay features. Holds the static descriptors
 * and the per-feature enabled suppliers; resolves runtime "is this available?"
 * questions by combining both with dependency chains.
 *
 * <p>Resolution order for {@link #isEnabled(String)}:
 * <ol>
 *   <li>Unknown ids stay available, so call sites keep working without opting
 *       into the registry.</li>
 *   <li>If a descriptor's enabled-supplier returns {@code false}, the feature is off.</li>
 *   <li>Every declared dependency must itself be enabled (recursively).</li>
 * </ol>
 *
 * <p>Updates replace the volatile maps with fresh immutable copies; {@link #reset()}
 * clears the registry.
 */
public final class FeatureRegistry {

    private static volatile Map<String, FeatureDescriptor> descriptors = Map.of();
    private static volatile Map<String, BooleanSupplier> enabledSuppliers = Map.of();

    private FeatureRegistry() {}

    /**
     * Registers (or replaces) a descriptor and its enabled-supplier.
     */
    public static void register(FeatureDescriptor descriptor, BooleanSupplier enabledSupplier) {
        // The two maps are replaced one after the other, so a reader in between can see the new
        // descriptor before its supplier. isEnabled treats a missing supplier as on.
        var nextDescriptors = new LinkedHashMap<>(descriptors);
        nextDescriptors.put(descriptor.id(), descriptor);
        // Map.copyOf does not keep the LinkedHashMap order, so all() is not in registration order.
        // It also throws on null values, so enabledSupplier must not be null.
        descriptors = Map.copyOf(nextDescriptors);

        var nextEnabled = new LinkedHashMap<>(enabledSuppliers);
        nextEnabled.put(descriptor.id(), enabledSupplier);
        enabledSuppliers = Map.copyOf(nextEnabled);
    }

    /** Clears the registry. */
    public static void reset() {
        descriptors = Map.of();
        enabledSuppliers = Map.of();
    }

    public static Optional<FeatureDescriptor> find(String id) {
        return Optional.ofNullable(descriptors.get(id));
    }

    public static List<FeatureDescriptor> all() {
        return List.copyOf(descriptors.values());
    }

    /** True when the feature is fully usable: present, supplier-enabled, deps OK. Unknown ids are treated as enabled. */
    public static boolean isEnabled(String id) {
        // Each top-level call gets a fresh set, so ids marked during one query never affect
        // another.
        return isEnabled(id, new HashSet<>());
    }

    private static boolean isEnabled(String id, Set<String> visiting) {
        FeatureDescriptor descriptor = descriptors.get(id);
        if (descriptor == null) {
            return true;
        }
        // Cycle guard: a feature that depends on itself (code bug) does not infinitely recurse.
        if (!visiting.add(id)) {
            // A repeat visit reports true. In a diamond A→B, A→C, B→D, C→D, the walk already
            // checked D on the B path, and it would have stopped there had D been off.
            return true;
        }
        BooleanSupplier switchSupplier = enabledSuppliers.get(id);
        if (switchSupplier != null && !switchSupplier.getAsBoolean()) {
            return false;
        }
        for (String dependency : descriptor.dependencies()) {
            if (!isEnabled(dependency, visiting)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Audits the descriptor graph for unknown dependencies and circular dependency chains.
     * Returns an empty list when the catalogue is internally consistent.
     */
    public static List<String> validateDependencies() {
        List<String> problems = new ArrayList<>();
        for (FeatureDescriptor descriptor : descriptors.values()) {
            for (String dependency : descriptor.dependencies()) {
                if (!descriptors.containsKey(dependency)) {
                    problems.add("Feature '" + descriptor.id() + "' declares a dependency on '"
                            + dependency + "', which is not registered.");
                }
            }
        }
        // Each feature gets its own walk, so only features on a cycle are reported. With A→B, B→C,
        // C→B, the problems name B and C but not A.
        for (FeatureDescriptor descriptor : descriptors.values()) {
            if (dependsOnItself(descriptor.id(), descriptor.id(), new HashSet<>())) {
                problems.add("Feature '" + descriptor.id() + "' has a circular dependency chain back to itself.");
            }
        }
        return problems;
    }

    private static boolean dependsOnItself(String target, String current, Set<String> visiting) {
        FeatureDescriptor descriptor = descriptors.get(current);
        // The visited set stops a cycle that does not pass through target from recursing forever,
        // such as B↔C when target is A.
        if (descriptor == null || !visiting.add(current)) {
            return false;
        }
        for (String dependency : descriptor.dependencies()) {
            if (dependency.equals(target)) {
                return true;
            }
            if (dependsOnItself(target, dependency, visiting)) {
                return true;
            }
        }
        return false;
    }
}
