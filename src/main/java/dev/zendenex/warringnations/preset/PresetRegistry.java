package dev.zendenex.warringnations.preset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Immutable collection of every known preset, split by category.
 * Within a category, user presets override built-ins that share the same id; presets with
 * unique ids from either source are retained.
 */
public final class PresetRegistry {
    private final Map<String, NationPresetDefinition> nationPresets;
    private final Map<String, GovernmentPreset> governmentPresets;
    private final Map<String, EconomyPreset> economyPresets;
    private final Map<String, MilitaryDoctrinePreset> militaryPresets;
    private final Map<String, ServerRulesetPreset> serverRulesetPresets;
    private final Map<String, StateLibraryPreset> stateLibraryPresets;

    private PresetRegistry(Map<String, NationPresetDefinition> nationPresets,
                           Map<String, GovernmentPreset> governmentPresets,
                           Map<String, EconomyPreset> economyPresets,
                           Map<String, MilitaryDoctrinePreset> militaryPresets,
                           Map<String, ServerRulesetPreset> serverRulesetPresets,
                           Map<String, StateLibraryPreset> stateLibraryPresets) {
        this.nationPresets = nationPresets;
        this.governmentPresets = governmentPresets;
        this.economyPresets = economyPresets;
        this.militaryPresets = militaryPresets;
        this.serverRulesetPresets = serverRulesetPresets;
        this.stateLibraryPresets = stateLibraryPresets;
    }

    /** Returns an empty registry with no presets. */
    public static PresetRegistry empty() {
        return build(Loaded.empty());
    }

    /**
     * Builds a registry from raw built-in and user preset lists, resolving id collisions
     * per category with the user entry winning. Pure given its inputs.
     *
     * @param loaded the raw built-in and user preset lists per category.
     * @return a new registry reflecting the merged contents.
     */
    public static PresetRegistry build(Loaded loaded) {
        return new PresetRegistry(
                merge(loaded.nationBuiltins(), loaded.nationOverrides(), NationPresetDefinition::metadata),
                merge(loaded.governmentBuiltins(), loaded.governmentOverrides(), GovernmentPreset::metadata),
                merge(loaded.economyBuiltins(), loaded.economyOverrides(), EconomyPreset::metadata),
                merge(loaded.militaryBuiltins(), loaded.militaryOverrides(), MilitaryDoctrinePreset::metadata),
                merge(loaded.serverRulesetBuiltins(), loaded.serverRulesetOverrides(), ServerRulesetPreset::metadata),
                merge(loaded.stateLibraryBuiltins(), loaded.stateLibraryOverrides(), StateLibraryPreset::metadata));
    }

    /**
     * Later puts replace earlier ones, so within one list the last entry with a given id wins.
     * Because the override list is processed second, a user entry also replaces a built-in with
     * the same id. Example: built-ins "a" and "b" plus override "b" leave built-in "a" and the
     * user's "b".
     */
    private static <T> Map<String, T> merge(List<T> builtins, List<T> overrides, Function<T, PresetMetadata> metadataOf) {
        // Insertion order lasts only until Map.copyOf. The returned map's iteration order is
        // unspecified, so list accessors and validate() output do not follow file or index order.
        Map<String, T> merged = new LinkedHashMap<>();
        for (T item : builtins) {
            merged.put(metadataOf.apply(item).id(), item);
        }
        for (T item : overrides) {
            merged.put(metadataOf.apply(item).id(), item);
        }
        // Map.copyOf returns an unmodifiable map and throws NullPointerException if any id is
        // null, which fails the whole build.
        return Map.copyOf(merged);
    }

    /** Finds a nation preset by id. */
    public Optional<NationPresetDefinition> findNationPreset(String id) {
        // The maps come from Map.copyOf, so a null id throws NullPointerException here instead of
        // returning an empty Optional. The same applies to every find method.
        return Optional.ofNullable(nationPresets.get(id));
    }

    /** Finds a government preset by id. */
    public Optional<GovernmentPreset> findGovernmentPreset(String id) {
        return Optional.ofNullable(governmentPresets.get(id));
    }

    /** Finds an economy preset by id. */
    public Optional<EconomyPreset> findEconomyPreset(String id) {
        return Optional.ofNullable(economyPresets.get(id));
    }

    /** Finds a military doctrine preset by id. */
    public Optional<MilitaryDoctrinePreset> findMilitaryDoctrinePreset(String id) {
        return Optional.ofNullable(militaryPresets.get(id));
    }

    /** Finds a server ruleset preset by id. */
    public Optional<ServerRulesetPreset> findServerRulesetPreset(String id) {
        return Optional.ofNullable(serverRulesetPresets.get(id));
    }

    /** Finds a state library preset by id. */
    public Optional<StateLibraryPreset> findStateLibraryPreset(String id) {
        return Optional.ofNullable(stateLibraryPresets.get(id));
    }

    public List<NationPresetDefinition> nationPresets() {
        // Returns an immutable snapshot in the map's unspecified order.
        return List.copyOf(nationPresets.values());
    }

    public List<GovernmentPreset> governmentPresets() {
        return List.copyOf(governmentPresets.values());
    }

    public List<EconomyPreset> economyPresets() {
        return List.copyOf(economyPresets.values());
    }

    public List<MilitaryDoctrinePreset> militaryDoctrinePresets() {
        return List.copyOf(militaryPresets.values());
    }

    public List<ServerRulesetPreset> serverRulesetPresets() {
        return List.copyOf(serverRulesetPresets.values());
    }

    public List<StateLibraryPreset> stateLibraryPresets() {
        return List.copyOf(stateLibraryPresets.values());
    }

    /** Returns the total number of presets across every category. */
    public int totalSize() {
        // Categories are counted separately, so an id used in two categories counts twice here.
        return nationPresets.size() + governmentPresets.size() + economyPresets.size()
                + militaryPresets.size() + serverRulesetPresets.size() + stateLibraryPresets.size();
    }

    /**
     * Returns the distinct collection names across every category, sorted.
     */
    public Set<String> collections() {
        // TreeSet sorts by case-sensitive natural order, so "Europe" and "europe" stay distinct. A
        // null collection would throw NullPointerException.
        TreeSet<String> result = new TreeSet<>();
        nationPresets.values().forEach(p -> result.add(p.metadata().collection()));
        governmentPresets.values().forEach(p -> result.add(p.metadata().collection()));
        economyPresets.values().forEach(p -> result.add(p.metadata().collection()));
        militaryPresets.values().forEach(p -> result.add(p.metadata().collection()));
        serverRulesetPresets.values().forEach(p -> result.add(p.metadata().collection()));
        stateLibraryPresets.values().forEach(p -> result.add(p.metadata().collection()));
        return result;
    }

    /**
     * Returns all nation presets whose collection matches, case-insensitively, sorted by display name.
     */
    public List<NationPresetDefinition> nationPresetsInCollection(String collection) {
        // equalsIgnoreCase(null) is false, so a null argument yields an empty list rather than an
        // error.
        return nationPresets.values().stream()
                .filter(p -> p.metadata().collection().equalsIgnoreCase(collection))
                .sorted((a, b) -> a.metadata().displayName().compareToIgnoreCase(b.metadata().displayName()))
                .toList();
    }

    /**
     * Ids shared across categories collapse to one entry, so a dependsOn reference resolves if the
     * id exists in any category.
     */
    private Set<String> allIds() {
        Set<String> ids = new LinkedHashSet<>();
        nationPresets.keySet().forEach(ids::add);
        governmentPresets.keySet().forEach(ids::add);
        economyPresets.keySet().forEach(ids::add);
        militaryPresets.keySet().forEach(ids::add);
        serverRulesetPresets.keySet().forEach(ids::add);
        stateLibraryPresets.keySet().forEach(ids::add);
        return ids;
    }

    /**
     * Cross-checks every metadata block's id-reference lists, every nation preset's
     * id-reference fields and every state template's preset references against the loaded
     * preset ids.
     *
     * <p>The registry is never mutated here, including for contradictions such as the same
     * id appearing in both {@code compatibleWith} and {@code incompatibleWith}.
     *
     * @return human-readable problem descriptions, or an empty list when nothing is flagged.
     */
    public List<String> validate() {
        ArrayList<String> problems = new ArrayList<>();
        Set<String> ids = allIds();
        validateMetadata(nationPresets.values().stream().map(NationPresetDefinition::metadata).toList(), ids, problems);
        validateMetadata(governmentPresets.values().stream().map(GovernmentPreset::metadata).toList(), ids, problems);
        validateMetadata(economyPresets.values().stream().map(EconomyPreset::metadata).toList(), ids, problems);
        validateMetadata(militaryPresets.values().stream().map(MilitaryDoctrinePreset::metadata).toList(), ids, problems);
        validateMetadata(serverRulesetPresets.values().stream().map(ServerRulesetPreset::metadata).toList(), ids, problems);
        validateMetadata(stateLibraryPresets.values().stream().map(StateLibraryPreset::metadata).toList(), ids, problems);
        // Nation reference fields resolve only against their own category's map. A government id
        // that exists only as an economy preset is still reported as not found.
        for (NationPresetDefinition nation : nationPresets.values()) {
            nation.governmentPresetId().filter(ref -> !governmentPresets.containsKey(ref))
                    .ifPresent(ref -> problems.add(nation.metadata().id() + ": governmentPresetId '" + ref + "' not found"));
            nation.economyPresetId().filter(ref -> !economyPresets.containsKey(ref))
                    .ifPresent(ref -> problems.add(nation.metadata().id() + ": economyPresetId '" + ref + "' not found"));
            nation.militaryDoctrinePresetId().filter(ref -> !militaryPresets.containsKey(ref))
                    .ifPresent(ref -> problems.add(nation.metadata().id() + ": militaryDoctrinePresetId '" + ref + "' not found"));
            nation.subNationLibraryId().filter(ref -> !stateLibraryPresets.containsKey(ref))
                    .ifPresent(ref -> problems.add(nation.metadata().id() + ": subNationLibraryId '" + ref + "' not found"));
        }
        // Only the government and economy references of a state template are checked.
        for (StateLibraryPreset library : stateLibraryPresets.values()) {
            for (StateTemplate state : library.states()) {
                state.governmentPresetId().filter(ref -> !governmentPresets.containsKey(ref))
                        .ifPresent(ref -> problems.add(library.metadata().id() + ": state '" + state.stateName() + "' governmentPresetId '" + ref + "' not found"));
                state.economyPresetId().filter(ref -> !economyPresets.containsKey(ref))
                        .ifPresent(ref -> problems.add(library.metadata().id() + ": state '" + state.stateName() + "' economyPresetId '" + ref + "' not found"));
            }
        }
        return problems;
    }

    private static void validateMetadata(List<PresetMetadata> entries, Set<String> allIds, List<String> problems) {
        for (PresetMetadata meta : entries) {
            // The self-reference test comes first because the preset's own id is always in allIds
            // and would otherwise pass as found.
            for (String ref : meta.dependsOn()) {
                if (ref.equals(meta.id())) {
                    problems.add(meta.id() + ": dependsOn references itself");
                } else if (!allIds.contains(ref)) {
                    problems.add(meta.id() + ": dependsOn '" + ref + "' not found");
                }
            }
            // compatibleWith entries are not checked for existence, only for self-reference and
            // contradiction.
            for (String ref : meta.compatibleWith()) {
                if (ref.equals(meta.id())) {
                    problems.add(meta.id() + ": compatibleWith references itself");
                }
                // A contradiction is reported once, from this loop; the incompatibleWith loop
                // below does not report it again.
                if (meta.incompatibleWith().contains(ref)) {
                    problems.add(meta.id() + ": '" + ref + "' listed in both compatibleWith and incompatibleWith");
                }
            }
            // incompatibleWith entries are checked only for self-reference, not for existence.
            for (String ref : meta.incompatibleWith()) {
                if (ref.equals(meta.id())) {
                    problems.add(meta.id() + ": incompatibleWith references itself");
                }
            }
        }
    }

    /**
     * Raw built-in and user preset records grouped by category, as supplied to {@link #build}.
     *
     * @param nationBuiltins             built-in nation presets.
     * @param nationOverrides            user nation presets that may override built-ins.
     * @param governmentBuiltins         built-in government presets.
     * @param governmentOverrides        user government presets that may override built-ins.
     * @param economyBuiltins            built-in economy presets.
     * @param economyOverrides           user economy presets that may override built-ins.
     * @param militaryBuiltins           built-in military doctrine presets.
     * @param militaryOverrides          user military doctrine presets that may override built-ins.
     * @param serverRulesetBuiltins      built-in server ruleset presets.
     * @param serverRulesetOverrides     user server ruleset presets that may override built-ins.
     * @param stateLibraryBuiltins       built-in state library presets.
     * @param stateLibraryOverrides      user state library presets that may override built-ins.
     */
    public record Loaded(
            List<NationPresetDefinition> nationBuiltins, List<NationPresetDefinition> nationOverrides,
            List<GovernmentPreset> governmentBuiltins, List<GovernmentPreset> governmentOverrides,
            List<EconomyPreset> economyBuiltins, List<EconomyPreset> economyOverrides,
            List<MilitaryDoctrinePreset> militaryBuiltins, List<MilitaryDoctrinePreset> militaryOverrides,
            List<ServerRulesetPreset> serverRulesetBuiltins, List<ServerRulesetPreset> serverRulesetOverrides,
            List<StateLibraryPreset> stateLibraryBuiltins, List<StateLibraryPreset> stateLibraryOverrides) {
        /** Returns a value with every list empty. */
        public static Loaded empty() {
            return new Loaded(List.of(), List.of(),
                    List.of(), List.of(), List.of(), List.of(), List.of(), List.of(),
                    List.of(), List.of(), List.of(), List.of());
        }
    }
}
