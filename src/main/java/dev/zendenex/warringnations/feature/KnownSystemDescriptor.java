package dev.zendenex.warringnations.feature;

/**
 * Lightweight catalogue entry for a known system that is not necessarily wired through
 * the gameplay-feature gate ({@link FeatureRegistry}).
 *
 * @param id             stable identifier; must not be blank.
 * @param module         broad category (e.g. {@code "gov"}, {@code "war"}); must not be blank.
 * @param classification classification; must not be null.
 * @param notes          short free-form note; {@code ""} when null.
 */
public record KnownSystemDescriptor(
    String id,
    String module,
    FeatureClassification classification,
    String notes
) {
    public KnownSystemDescriptor {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Known system id must not be blank");
        }
        if (module == null || module.isBlank()) {
            throw new IllegalArgumentException("Known system module must not be blank");
        }
        // Unlike FeatureDescriptor there is no default classification. Null is rejected, so
        // byClassification never meets a null.
        if (classification == null) {
            throw new IllegalArgumentException("Known system classification must not be null");
        }
        // Null notes become an empty string, so notes() never returns null.
        if (notes == null) {
            notes = "";
        }
    }

    public static KnownSystemDescriptor of(String id, String module, FeatureClassification classification) {
        return new KnownSystemDescriptor(id, module, classification, "");
    }
}
