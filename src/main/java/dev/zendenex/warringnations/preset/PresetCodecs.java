/*
 * Defines Mojang serialization codecs that convert JSON-shaped data to preset records and back for
 * six preset kinds: government, economy, military doctrine, server ruleset, nation and state
 * library. Each public top-level codec nests METADATA_CODEC under a required "metadata" key. Its
 * other fields come from private helper codecs for kebab-case enum names, "#RRGGBB" colors, roles,
 * claim shapes and state templates. Absent optional fields decode to Optional, OptionalInt or
 * OptionalLong values or to an empty default, and tag arrays become sets. Any of the public codecs
 * can be passed to PresetLoader.parseOne or loadDirectory, which report decode errors per file.
 */
package dev.zendenex.warringnations.preset;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationTier;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;

public final class PresetCodecs {

    /**
     * Holds only static codecs, so the private constructor keeps the class from being
     * instantiated.
     */
    private PresetCodecs() { }

    // --- enum <-> kebab-case string ---

    private static <E extends Enum<E>> Codec<E> kebabEnum(Class<E> type) {
        // Decoding passes the string through fromKebab and turns a miss into a DataResult error
        // that names the enum's simple class name and the bad input. Encoding uses toKebab, so a
        // constant FOO_BAR is written as "foo-bar" and read back from that same text.
        return Codec.STRING.comapFlatMap(
                s -> fromKebab(type, s).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + type.getSimpleName() + " value: " + s)),
                PresetCodecs::toKebab
        );
    }

    private static String toKebab(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    private static <E extends Enum<E>> Optional<E> fromKebab(Class<E> type, String s) {
        // Uppercasing first makes the match case-insensitive, and the hyphen swap means "Foo-Bar",
        // "foo-bar" and "foo_bar" all resolve to FOO_BAR.
        String upper = s.toUpperCase(Locale.ROOT).replace('-', '_');
        // The scan over the constants is linear and runs on every decode. Names must match exactly
        // after normalization, and surrounding spaces are not trimmed.
        for (E v : type.getEnumConstants()) {
            if (v.name().equals(upper)) return Optional.of(v);
        }
        // An empty result is not replaced by a default here; kebabEnum turns it into a decode
        // error.
        return Optional.empty();
    }

    // --- hex color "#RRGGBB" <-> Integer ARGB ---

    private static final Codec<Integer> ARGB_HEX_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                // The leading '#' is optional, so "#1A2B3C" and "1A2B3C" both decode, while the
                // encoder below writes the form without '#'.
                String stripped = s.startsWith("#") ? s.substring(1) : s;
                try {
                    // Only six digits are accepted, so three-digit shorthand and eight-digit forms
                    // that carry alpha fail here and share the catch block's error path.
                    if (stripped.length() != 6) throw new NumberFormatException();
                    int rgb = Integer.parseInt(stripped, 16);
                    // Six hex digits fit in the low 24 bits, so ORing in 0xFF000000 gives an
                    // opaque ARGB value: "1A2B3C" becomes 0xFF1A2B3C. The encoder keeps only i &
                    // 0xFFFFFF, so any alpha other than FF is lost on a round trip.
                    return DataResult.success(0xFF000000 | rgb);
                } catch (NumberFormatException e) {
                    // The message quotes the input exactly as given, '#' included, so the loader's
                    // per-file report shows the value that failed.
                    return DataResult.error(() -> "Invalid hex color: " + s);
                }
            },
            i -> String.format(Locale.ROOT, "%06X", i & 0xFFFFFF)
    );

    // --- metadata ---

    public static final Codec<PresetMetadata> METADATA_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(PresetMetadata::id),
            Codec.STRING.optionalFieldOf("version", "1.0.0").forGetter(PresetMetadata::version),
            Codec.STRING.fieldOf("displayName").forGetter(PresetMetadata::displayName),
            Codec.STRING.fieldOf("collection").forGetter(PresetMetadata::collection),
            Codec.STRING.optionalFieldOf("era").forGetter(PresetMetadata::era),
            Codec.STRING.optionalFieldOf("region").forGetter(PresetMetadata::region),
            Codec.STRING.optionalFieldOf("governmentType").forGetter(PresetMetadata::governmentType),
            Codec.INT.optionalFieldOf("validFromYear")
                    .xmap(o -> o.map(OptionalInt::of).orElse(OptionalInt.empty()),
                          o -> o.isPresent() ? Optional.of(o.getAsInt()) : Optional.empty())
                    .forGetter(PresetMetadata::validFromYear),
            Codec.INT.optionalFieldOf("validToYear")
                    .xmap(o -> o.map(OptionalInt::of).orElse(OptionalInt.empty()),
                          o -> o.isPresent() ? Optional.of(o.getAsInt()) : Optional.empty())
                    .forGetter(PresetMetadata::validToYear),
            Codec.STRING.listOf().optionalFieldOf("dependsOn", List.of()).forGetter(PresetMetadata::dependsOn),
            Codec.STRING.listOf().optionalFieldOf("compatibleWith", List.of()).forGetter(PresetMetadata::compatibleWith),
            Codec.STRING.listOf().optionalFieldOf("incompatibleWith", List.of()).forGetter(PresetMetadata::incompatibleWith),
            Codec.STRING.optionalFieldOf("description", "").forGetter(PresetMetadata::description),
            Codec.STRING.optionalFieldOf("sourceNote").forGetter(PresetMetadata::sourceNote),
            Codec.STRING.listOf().xmap(Set::copyOf, List::copyOf).optionalFieldOf("tags", Set.of()).forGetter(PresetMetadata::tags)
    ).apply(i, PresetMetadata::new));

    // --- role ---

    private static final Codec<RolePreset> ROLE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(RolePreset::name),
            ARGB_HEX_CODEC.optionalFieldOf("color", 0xFF9AA5B1).forGetter(RolePreset::color),
            kebabEnum(NationPermission.class).listOf().xmap(Set::copyOf, List::copyOf)
                    .optionalFieldOf("permissions", Set.of()).forGetter(RolePreset::permissions),
            Codec.STRING.listOf().xmap(Set::copyOf, List::copyOf)
                    .optionalFieldOf("customPermissions", Set.of()).forGetter(RolePreset::customPermissions),
            Codec.BOOL.optionalFieldOf("supreme", false).forGetter(RolePreset::supreme),
            Codec.STRING.optionalFieldOf("parentRoleName").forGetter(RolePreset::parentRoleName)
    ).apply(i, RolePreset::new));

    // --- government preset ---

    public static final Codec<GovernmentPreset> GOVERNMENT_CODEC = RecordCodecBuilder.create(i -> i.group(
            METADATA_CODEC.fieldOf("metadata").forGetter(GovernmentPreset::metadata),
            kebabEnum(NationTier.class).optionalFieldOf("tier").forGetter(GovernmentPreset::tier),
            kebabEnum(NationJoinPolicy.class).optionalFieldOf("joinPolicy").forGetter(GovernmentPreset::joinPolicy),
            ROLE_CODEC.listOf().optionalFieldOf("roles", List.of()).forGetter(GovernmentPreset::roles)
    ).apply(i, GovernmentPreset::new));

    // --- economy preset ---

    public static final Codec<EconomyPreset> ECONOMY_CODEC = RecordCodecBuilder.create(i -> i.group(
            METADATA_CODEC.fieldOf("metadata").forGetter(EconomyPreset::metadata),
            Codec.LONG.optionalFieldOf("startingTreasury")
                    .xmap(o -> o.map(OptionalLong::of).orElse(OptionalLong.empty()),
                          o -> o.isPresent() ? Optional.of(o.getAsLong()) : Optional.empty())
                    .forGetter(EconomyPreset::startingTreasury),
            Codec.STRING.listOf().xmap(Set::copyOf, List::copyOf).optionalFieldOf("tags", Set.of()).forGetter(EconomyPreset::tags)
    ).apply(i, EconomyPreset::new));

    // --- military doctrine preset ---

    public static final Codec<MilitaryDoctrinePreset> MILITARY_CODEC = RecordCodecBuilder.create(i -> i.group(
            METADATA_CODEC.fieldOf("metadata").forGetter(MilitaryDoctrinePreset::metadata),
            Codec.STRING.optionalFieldOf("warTypeId").forGetter(MilitaryDoctrinePreset::warTypeId),
            Codec.STRING.listOf().xmap(Set::copyOf, List::copyOf).optionalFieldOf("tags", Set.of()).forGetter(MilitaryDoctrinePreset::tags)
    ).apply(i, MilitaryDoctrinePreset::new));

    // --- server ruleset preset ---

    public static final Codec<ServerRulesetPreset> SERVER_RULESET_CODEC = RecordCodecBuilder.create(i -> i.group(
            METADATA_CODEC.fieldOf("metadata").forGetter(ServerRulesetPreset::metadata),
            Codec.unboundedMap(Codec.STRING, Codec.STRING)
                    .optionalFieldOf("configOverrides", Map.of()).forGetter(ServerRulesetPreset::configOverrides),
            Codec.STRING.listOf().xmap(Set::copyOf, List::copyOf).optionalFieldOf("tags", Set.of()).forGetter(ServerRulesetPreset::tags)
    ).apply(i, ServerRulesetPreset::new));

    // --- nation preset ---

    private static final Codec<ClaimShapePreset> CLAIM_SHAPE_CODEC = RecordCodecBuilder.create(i -> i.group(
            kebabEnum(ClaimShapePreset.Shape.class).fieldOf("shape").forGetter(ClaimShapePreset::shape),
            Codec.INT.optionalFieldOf("radiusChunks")
                    .xmap(o -> o.map(OptionalInt::of).orElse(OptionalInt.empty()),
                          o -> o.isPresent() ? Optional.of(o.getAsInt()) : Optional.empty())
                    .forGetter(ClaimShapePreset::radiusChunks)
    ).apply(i, ClaimShapePreset::new));

    /**
     * Only metadata and nameTemplate are required, and a missing one fails the whole decode.
     * colorArgb reuses the hex codec and is adapted from Optional<Integer> to OptionalInt with
     * xmap, the same pattern used for the year, treasury and radius fields. Tags are read as a
     * list and collapsed to a set, so duplicates disappear and the written order follows the set's
     * iteration rather than the input.
     */
    public static final Codec<NationPresetDefinition> NATION_CODEC = RecordCodecBuilder.create(i -> i.group(
            METADATA_CODEC.fieldOf("metadata").forGetter(NationPresetDefinition::metadata),
            Codec.STRING.fieldOf("nameTemplate").forGetter(NationPresetDefinition::nameTemplate),
            ARGB_HEX_CODEC.optionalFieldOf("colorArgb")
                    .xmap(o -> o.map(OptionalInt::of).orElse(OptionalInt.empty()),
                          o -> o.isPresent() ? Optional.of(o.getAsInt()) : Optional.empty())
                    .forGetter(NationPresetDefinition::colorArgb),
            Codec.STRING.optionalFieldOf("capitalName").forGetter(NationPresetDefinition::capitalName),
            Codec.STRING.optionalFieldOf("governmentPresetId").forGetter(NationPresetDefinition::governmentPresetId),
            Codec.STRING.optionalFieldOf("economyPresetId").forGetter(NationPresetDefinition::economyPresetId),
            Codec.STRING.optionalFieldOf("militaryDoctrinePresetId").forGetter(NationPresetDefinition::militaryDoctrinePresetId),
            CLAIM_SHAPE_CODEC.optionalFieldOf("claimShape").forGetter(NationPresetDefinition::claimShape),
            Codec.STRING.listOf().xmap(Set::copyOf, List::copyOf).optionalFieldOf("tags", Set.of()).forGetter(NationPresetDefinition::tags),
            Codec.STRING.optionalFieldOf("subNationLibraryId").forGetter(NationPresetDefinition::subNationLibraryId)
    ).apply(i, NationPresetDefinition::new));

    // --- state library preset ---

    private static final Codec<StateTemplate> STATE_TEMPLATE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("stateName").forGetter(StateTemplate::stateName),
            Codec.STRING.optionalFieldOf("capitalName").forGetter(StateTemplate::capitalName),
            ARGB_HEX_CODEC.optionalFieldOf("colorArgb")
                    .xmap(o -> o.map(OptionalInt::of).orElse(OptionalInt.empty()),
                          o -> o.isPresent() ? Optional.of(o.getAsInt()) : Optional.empty())
                    .forGetter(StateTemplate::colorArgb),
            Codec.STRING.optionalFieldOf("economyPresetId").forGetter(StateTemplate::economyPresetId),
            Codec.STRING.optionalFieldOf("governmentPresetId").forGetter(StateTemplate::governmentPresetId),
            Codec.STRING.listOf().xmap(Set::copyOf, List::copyOf).optionalFieldOf("tags", Set.of()).forGetter(StateTemplate::tags)
    ).apply(i, StateTemplate::new));

    /**
     * A missing "states" array decodes to an empty list. Every entry that is present must carry a
     * stateName, or the whole library fails to decode.
     */
    public static final Codec<StateLibraryPreset> STATE_LIBRARY_CODEC = RecordCodecBuilder.create(i -> i.group(
            METADATA_CODEC.fieldOf("metadata").forGetter(StateLibraryPreset::metadata),
            STATE_TEMPLATE_CODEC.listOf().optionalFieldOf("states", List.of()).forGetter(StateLibraryPreset::states)
    ).apply(i, StateLibraryPreset::new));
}
