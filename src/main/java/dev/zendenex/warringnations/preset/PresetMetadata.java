package dev.zendenex.warringnations.preset;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

/**
 * Common metadata shared by every preset type (government, economy, military, server ruleset,
 * nation, state library).
 *
 * @param id               preset identifier
 * @param version          preset version
 * @param displayName      human-readable label
 * @param collection       top-level grouping label
 * @param era              optional era descriptor
 * @param region           optional regional scope
 * @param governmentType   optional government-style label
 * @param validFromYear    optional minimum year the preset is considered valid for
 * @param validToYear      optional maximum year the preset is considered valid for
 * @param dependsOn        other preset IDs this preset depends on
 * @param compatibleWith   preset IDs known to be compatible
 * @param incompatibleWith preset IDs known to conflict
 * @param description      human-readable description
 * @param sourceNote       optional source/reference text
 * @param tags             free-form tags
 */
public record PresetMetadata(
        String id,
        String version,
        String displayName,
        String collection,
        Optional<String> era,
        Optional<String> region,
        Optional<String> governmentType,
        OptionalInt validFromYear,
        OptionalInt validToYear,
        List<String> dependsOn,
        List<String> compatibleWith,
        List<String> incompatibleWith,
        String description,
        Optional<String> sourceNote,
        Set<String> tags
) {
    /**
     * Four fields are required and must be non-null, and id and collection must also be non-blank.
     * displayName may be blank, and version is only null-checked.
     */
    public PresetMetadata {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(version, "version");
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(collection, "collection");
        if (id.isBlank()) throw new IllegalArgumentException("Preset id must not be blank");
        if (collection.isBlank()) throw new IllegalArgumentException("Preset collection must not be blank");
        // Null optional fields are normalized to empty values; collections are copied immutably.
        if (era == null) era = Optional.empty();
        if (region == null) region = Optional.empty();
        if (governmentType == null) governmentType = Optional.empty();
        if (validFromYear == null) validFromYear = OptionalInt.empty();
        if (validToYear == null) validToYear = OptionalInt.empty();
        // The list is copied, so later changes to the caller's list are not seen; List.copyOf also
        // throws on null elements.
        dependsOn = dependsOn == null ? List.of() : List.copyOf(dependsOn);
        compatibleWith = compatibleWith == null ? List.of() : List.copyOf(compatibleWith);
        incompatibleWith = incompatibleWith == null ? List.of() : List.copyOf(incompatibleWith);
        description = description == null ? "" : description;
        if (sourceNote == null) sourceNote = Optional.empty();
        // Set.copyOf drops duplicate tags and throws on a null tag.
        tags = tags == null ? Set.of() : Set.copyOf(tags);
    }

    /**
     * Returns whether the given year lies within the preset's optional valid-year range.
     */
    public boolean validInYear(int year) {
        // Both bounds are inclusive: with a range of 1800 to 1900, both 1800 and 1900 pass and
        // 1901 fails. With no bounds every year passes, and if from is after to, no year passes.
        if (validFromYear.isPresent() && year < validFromYear.getAsInt()) return false;
        if (validToYear.isPresent() && year > validToYear.getAsInt()) return false;
        return true;
    }

    /**
     * Returns whether this preset matches a case-insensitive search query against id, display
     * name, description, and tags.
     */
    public boolean matchesQuery(String query) {
        // A null query throws. An empty query matches every preset because contains("") is always
        // true. Version, collection and era are not searched.
        String q = query.toLowerCase(Locale.ROOT);
        if (id.toLowerCase(Locale.ROOT).contains(q)) return true;
        if (displayName.toLowerCase(Locale.ROOT).contains(q)) return true;
        if (description.toLowerCase(Locale.ROOT).contains(q)) return true;
        for (String tag : tags) {
            if (tag.toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }
}
