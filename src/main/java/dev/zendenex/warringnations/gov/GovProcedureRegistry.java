package dev.zendenex.warringnations.gov;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Process-global registry of loaded government procedures keyed by id.
 */
public final class GovProcedureRegistry {
    private GovProcedureRegistry() {}

    /**
     * Copy-on-write: readers get an immutable snapshot without locking, and volatile publishes
     * each replacement map.
     */
    private static volatile Map<String, GovProcedureDefinition> procedures = Map.of();

    /** Registers (or overwrites) a procedure. Last write wins. */
    public static void register(GovProcedureDefinition def) {
        Map<String, GovProcedureDefinition> next = new LinkedHashMap<>(procedures);
        next.put(def.id(), def);
        procedures = Map.copyOf(next);
    }

    public static Optional<GovProcedureDefinition> get(String id) {
        return Optional.ofNullable(procedures.get(id));
    }

    /**
     * Removes a procedure by id. No-op when the id was never registered.
     */
    public static void unregister(String id) {
        // Skips the copy when there is nothing to remove.
        if (!procedures.containsKey(id)) return;
        Map<String, GovProcedureDefinition> next = new LinkedHashMap<>(procedures);
        next.remove(id);
        procedures = Map.copyOf(next);
    }

    /** Snapshot of registered procedure ids. */
    public static Set<String> ids() {
        // The map is immutable, so this key set is a stable view of the current snapshot.
        return procedures.keySet();
    }

    public static void reset() {
        procedures = Map.of();
    }
}
