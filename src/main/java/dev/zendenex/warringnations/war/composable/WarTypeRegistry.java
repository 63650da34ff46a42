package dev.zendenex.warringnations.war.composable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Index of composable war-type definitions by {@code id}. Callers pass in the already-parsed
 * built-in and user-defined definitions; a user-defined definition with the same {@code id} as a
 * built-in one overrides it.
 */
public final class WarTypeRegistry {
    private final Map<String, WarTypeDefinition> byId;

    private WarTypeRegistry(Map<String, WarTypeDefinition> byId) {
        this.byId = byId;
    }

    /** Built-ins first, then user-defined; a user-defined entry sharing an {@code id} wins. */
    public static WarTypeRegistry build(List<WarTypeDefinition> builtins, List<WarTypeDefinition> userDefined) {
        // LinkedHashMap keeps first-insertion order. A user override keeps the built-in's position
        // in ids().
        Map<String, WarTypeDefinition> byId = new LinkedHashMap<>();
        for (WarTypeDefinition def : builtins) byId.put(def.id(), def);
        // Duplicates within one list also overwrite, so the last entry with an id wins.
        for (WarTypeDefinition def : userDefined) byId.put(def.id(), def);
        return new WarTypeRegistry(byId);
    }

    public Optional<WarTypeDefinition> find(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    public List<String> ids() {
        // Returns an unmodifiable copy in registration order.
        return List.copyOf(byId.keySet());
    }

    public int size() {
        return byId.size();
    }
}
