package dev.zendenex.warringnations.nation.hierarchy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Maps subordination kinds to policies. The map is replaced as a whole on
 * every change, so readers always see a consistent snapshot.
 */
public final class SubordinationPolicyRegistry {
    /**
     * Volatile so that a newly assigned map becomes visible to readers on other threads without
     * locking.
     */
    private static volatile Map<String, SubordinationPolicy> policies = Map.of();

    private SubordinationPolicyRegistry() {}

    /** Install or replace a kind's policy. */
    public static void register(String kind, SubordinationPolicy policy) {
        Map<String, SubordinationPolicy> next = new LinkedHashMap<>(policies);
        next.put(kind, policy);
        // Map.copyOf throws on a null kind or policy, and it does not keep insertion order.
        policies = Map.copyOf(next);
    }

    public static Optional<SubordinationPolicy> get(String kind) {
        // Immutable maps throw on get(null), which is why the explicit null check is needed.
        if (kind == null) return Optional.empty();
        return Optional.ofNullable(policies.get(kind));
    }

    /** Drop every registered policy. */
    public static void reset() {
        policies = Map.of();
    }
}
