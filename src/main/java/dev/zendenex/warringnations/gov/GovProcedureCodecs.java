/*
 * Serializes GovProcedureDefinition with DFU codecs: id is a required string and hooks is an
 * optional map from hook name to script, defaulting to empty. Each script is stored as its source
 * text and parsed into a ParsedScript on decode.
 */
package dev.zendenex.warringnations.gov;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.war.composable.script.ParsedScript;
import dev.zendenex.warringnations.war.composable.script.ScriptParseException;

import java.util.Map;

/**
 * {@link Codec}s for {@link GovProcedureDefinition}. Hook scripts are stored as
 * source strings and parsed on decode.
 */
public final class GovProcedureCodecs {
    private GovProcedureCodecs() {}

    /**
     * Decoding turns a ScriptParseException into an error DataResult instead of throwing, so one
     * bad script fails the decode with a message; encoding writes back the script's source.
     */
    private static final Codec<ParsedScript> SCRIPT_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                try {
                    return DataResult.success(ParsedScript.parse(s));
                } catch (ScriptParseException e) {
                    return DataResult.error(() -> "Invalid script: " + e.getMessage());
                }
            },
            ParsedScript::source
    );

    public static final Codec<GovProcedureDefinition> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.STRING.fieldOf("id").forGetter(GovProcedureDefinition::id),
                    Codec.unboundedMap(Codec.STRING, SCRIPT_CODEC)
                            .optionalFieldOf("hooks", Map.of())
                            .forGetter(GovProcedureDefinition::hooks)
            )
            .apply(instance, GovProcedureDefinition::new)
    );
}
