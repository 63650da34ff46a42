/*
 * Defines the Mojang codecs that turn war-type JSON into WarTypeDefinition records and back.
 * Enum-valued axes go through kebabEnum, hook keys through HOOK_CODEC, and formula and script
 * strings are parsed while decoding, so bad input becomes a DataResult error instead of an
 * exception. CODEC combines these field codecs into one record codec. On encode, formulas and
 * scripts are written back from their stored source text.
 */
package dev.zendenex.warringnations.war.composable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.war.composable.axis.DurationPacing;
import dev.zendenex.warringnations.war.composable.axis.RewardStructure;
import dev.zendenex.warringnations.war.composable.axis.ScoringSource;
import dev.zendenex.warringnations.war.composable.axis.Target;
import dev.zendenex.warringnations.war.composable.axis.TerritoryEffect;
import dev.zendenex.warringnations.war.composable.axis.WinCondition;
import dev.zendenex.warringnations.war.composable.expr.Formula;
import dev.zendenex.warringnations.war.composable.objectives.ObjectiveSpec;
import dev.zendenex.warringnations.war.composable.objectives.ObjectiveType;
import dev.zendenex.warringnations.war.composable.script.ParsedScript;
import dev.zendenex.warringnations.war.composable.script.ScriptParseException;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Mojang/DataFixerUpper codecs for the composable war-type JSON schema.
 *
 * <p>Enum-valued fields are written as kebab-case strings.
 */
public final class WarTypeCodecs {
    /**
     * Holds only static codecs, so it is never instantiated.
     */
    private WarTypeCodecs() {}

    /** {@code CAPTURE_POINT} <-> "capture-point". */
    private static <E extends Enum<E>> Codec<E> kebabEnum(Class<E> clazz) {
        // A failed decode yields a DataResult error naming the enum class and the rejected string,
        // which the caller can report rather than catch.
        return Codec.STRING.comapFlatMap(
                s -> fromKebab(clazz, s)
                        .<DataResult<E>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + clazz.getSimpleName() + " value: " + s)),
                WarTypeCodecs::toKebab);
    }

    private static String toKebab(Enum<?> value) {
        // Lowercases the constant name and swaps underscores for hyphens, for example
        // CAPTURE_POINT becomes "capture-point".
        return value.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    private static <E extends Enum<E>> Optional<E> fromKebab(Class<E> clazz, String s) {
        // Matching ignores case and accepts either separator, so "Capture_Point" and
        // "capture-point" both resolve to CAPTURE_POINT.
        String upper = s.toUpperCase(Locale.ROOT).replace('-', '_');
        for (E constant : clazz.getEnumConstants()) {
            if (constant.name().equals(upper)) return Optional.of(constant);
        }
        // An empty result here becomes the "Unknown ..." error in kebabEnum.
        return Optional.empty();
    }

    /**
     * Hook keys are only upper-cased, with no hyphen swap, so "war_started" decodes but
     * "war-started" is rejected. Encoding writes the lowercase, underscored name.
     */
    private static final Codec<HookType> HOOK_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                try {
                    // valueOf throws IllegalArgumentException for a name with no matching
                    // constant, and that case becomes an error result below.
                    return DataResult.success(HookType.valueOf(s.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Unknown hook: " + s);
                }
            },
            h -> h.name().toLowerCase(Locale.ROOT));

    private static final Codec<Formula> FORMULA_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                try {
                    // Any RuntimeException from Formula.parse is caught, so a malformed formula
                    // fails this decode and its message is kept.
                    return DataResult.success(Formula.parse(s));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Invalid formula '" + s + "': " + e.getMessage());
                }
            },
            Formula::source);

    private static final Codec<ParsedScript> SCRIPT_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                try {
                    // Only ScriptParseException is turned into an error result here.
                    return DataResult.success(ParsedScript.parse(s));
                } catch (ScriptParseException e) {
                    return DataResult.error(() -> "Invalid script: " + e.getMessage());
                }
            },
            ParsedScript::source);

    /**
     * An objective entry must have a type. A missing weight defaults to 1.0 and a missing tier to
     * 0.
     */
    private static final Codec<ObjectiveSpec> OBJECTIVE_SPEC_CODEC = RecordCodecBuilder.create(
            i -> i.group(
                    kebabEnum(ObjectiveType.class).fieldOf("type").forGetter(ObjectiveSpec::type),
                    Codec.DOUBLE.optionalFieldOf("weight", 1.0).forGetter(ObjectiveSpec::weight),
                    Codec.INT.optionalFieldOf("tier", 0).forGetter(ObjectiveSpec::tier))
            .apply(i, ObjectiveSpec::new));

    /**
     * The field order must match the ten-argument WarTypeDefinition constructor. Only id is
     * required. Omitted axes decode as Optional.empty, and omitted formulas, scripts or objectives
     * decode as empty collections.
     */
    public static final Codec<WarTypeDefinition> CODEC = RecordCodecBuilder.create(
            i -> i.group(
                    Codec.STRING.fieldOf("id").forGetter(WarTypeDefinition::id),
                    kebabEnum(ScoringSource.class).optionalFieldOf("scoringSource").forGetter(WarTypeDefinition::scoringSource),
                    kebabEnum(WinCondition.class).optionalFieldOf("winCondition").forGetter(WarTypeDefinition::winCondition),
                    kebabEnum(TerritoryEffect.class).optionalFieldOf("territoryEffect").forGetter(WarTypeDefinition::territoryEffect),
                    kebabEnum(Target.class).optionalFieldOf("target").forGetter(WarTypeDefinition::target),
                    kebabEnum(RewardStructure.class).optionalFieldOf("rewardStructure").forGetter(WarTypeDefinition::rewardStructure),
                    kebabEnum(DurationPacing.class).optionalFieldOf("durationPacing").forGetter(WarTypeDefinition::durationPacing),
                    Codec.unboundedMap(Codec.STRING, FORMULA_CODEC)
                            .optionalFieldOf("formulas", Map.of()).forGetter(WarTypeDefinition::formulas),
                    Codec.unboundedMap(HOOK_CODEC, SCRIPT_CODEC)
                            .optionalFieldOf("scripts", Map.of()).forGetter(WarTypeDefinition::scripts),
                    OBJECTIVE_SPEC_CODEC.listOf()
                            .optionalFieldOf("objectives", List.of()).forGetter(WarTypeDefinition::objectives))
            .apply(i, WarTypeDefinition::new));
}
