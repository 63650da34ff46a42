package dev.zendenex.warringnations.feature;

import java.util.List;

/**
 * Declarative description of a gameplay feature for the data-driven registry.
 *
 * @param id              stable identifier; must not be blank.
 * @param module          broad module category (e.g. {@code "gov"}, {@code "nation"}); must not be blank.
 * @param dependencies    other feature ids that must be enabled for this one to function.
 * @param configPath      config subtree owning the feature's settings.
 * @param permissions     permission node fragments owned by the feature; may be empty.
 * @param commands        command roots that belong to the feature; may be empty.
 * @param integrations    display labels for required external integrations; may be empty.
 * @param migrationNotes  display labels for data-migration or compatibility notes; may be empty.
 * @param classification  classification; {@link FeatureClassification#OPTIONAL} when null.
 */
public record FeatureDescriptor(
    String id,
    String module,
    List<String> dependencies,
    String configPath,
    List<String> permissions,
    List<String> commands,
    List<String> integrations,
    List<String> migrationNotes,
    FeatureClassification classification
) {
    public FeatureDescriptor {
        // configPath is not checked and may be null.
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Feature id must not be blank");
        }
        if (module == null || module.isBlank()) {
            throw new IllegalArgumentException("Feature module must not be blank");
        }
        // List.copyOf throws NullPointerException on a null list or a null element, so all four
        // lists must be non-null; the factories pass List.of() for none. The copies also keep
        // later changes to the caller's lists out of the record.
        dependencies = List.copyOf(dependencies);
        permissions = List.copyOf(permissions);
        commands = List.copyOf(commands);
        integrations = List.copyOf(integrations);
        migrationNotes = List.copyOf(migrationNotes);
        // The default is applied here rather than in the factories, so a direct constructor call
        // with null gets the same result.
        if (classification == null) {
            classification = FeatureClassification.OPTIONAL;
        }
    }

    /**
     * Convenience factory for an optional feature with no dependencies, permissions,
     * integrations or migration notes.
     */
    public static FeatureDescriptor of(String id, String module, String configPath,
                                       List<String> commands) {
        return of(id, module, configPath, commands, FeatureClassification.OPTIONAL);
    }

    /** As {@link #of(String, String, String, List)} but with an explicit classification. */
    public static FeatureDescriptor of(String id, String module, String configPath,
                                       List<String> commands, FeatureClassification classification) {
        return new FeatureDescriptor(
            id, module, List.of(), configPath, List.of(), commands, List.of(), List.of(),
            classification
        );
    }
}
