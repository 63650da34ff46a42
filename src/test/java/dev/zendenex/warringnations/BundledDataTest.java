/*
 * Decodes the war types and presets bundled as classpath resources through the mod's own loaders
 * and registries, then checks the registries built from them. The loaders' error callbacks append
 * to a per-test errors list that is asserted empty after reading. War types are decoded and
 * checked one by one, then registered, and every WarModel must find a type. Presets are gathered
 * per category from each category's index file, and the registry's validation must report nothing.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;

import dev.zendenex.warringnations.preset.PresetCodecs;
import dev.zendenex.warringnations.preset.PresetLoader;
import dev.zendenex.warringnations.preset.PresetRegistry;
import dev.zendenex.warringnations.war.WarModel;
import dev.zendenex.warringnations.war.composable.WarTypeDefinition;
import dev.zendenex.warringnations.war.composable.WarTypeLoader;
import dev.zendenex.warringnations.war.composable.WarTypeRegistry;
import dev.zendenex.warringnations.war.composable.axis.ScoringSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The data the mod ships in its jar decodes through the mod's own codecs: the ten bundled war
 * types (as WarTypeSourceNeo reads them) and every preset the six _index.txt files name (as
 * PresetSourceNeo reads them).
 */
class BundledDataTest {

    /** The files WarTypeSourceNeo.BUILTIN_FILES lists. */
    private static final List<String> WAR_TYPE_FILES = List.of(
            "chunk_capture.json", "attrition.json", "breach.json", "objectives.json", "negotiated.json",
            "conquest.json", "modern_warfare.json", "risk.json", "total_war.json", "trench_warfare.json");

    /** The scoring sources ComposableWarTickService runs a built-in engine for. */
    private static final Set<ScoringSource> ENGINE_SOURCES = Set.of(
            ScoringSource.CHUNK_PRESENCE, ScoringSource.OBJECTIVE_CAPTURE, ScoringSource.SIEGE_RING_BREACH,
            ScoringSource.TIER_DIFFERENTIAL, ScoringSource.KILLS, ScoringSource.TIME_HELD);

    @Test
    void everyBundledWarTypeDecodesAndRegisters() throws IOException {
        List<String> errors = new ArrayList<>();
        List<WarTypeDefinition> builtins = new ArrayList<>();
        for (String file : WAR_TYPE_FILES) {
            String json = read("/data/warringnations/war_types/" + file);
            // parseOne reports problems through the callback; an empty result throws at once with
            // the errors gathered so far, so one undecodable war type ends the loop.
            WarTypeDefinition def = WarTypeLoader.parseOne(file, json, (src, msg) -> errors.add(src + ": " + msg))
                    .orElseThrow(() -> new AssertionError(file + " did not decode: " + errors));
            // The id must equal the file name without its extension, e.g. "total_war.json" must
            // decode to id "total_war".
            assertEquals(file.replace(".json", ""), def.id(), file);
            // A missing scoring source maps to false, so an absent source fails the same way as
            // one no engine runs.
            assertTrue(def.scoringSource().map(ENGINE_SOURCES::contains).orElse(false),
                    file + " has no scoring source an engine runs");
            // get() cannot throw here because the assertion above has already failed when the
            // source was empty.
            if (def.scoringSource().get() == ScoringSource.OBJECTIVE_CAPTURE) {
                assertFalse(def.objectives().isEmpty(), file + " lists no objectives");
            }
            builtins.add(def);
        }
        // Catches errors reported for files that still decoded.
        assertTrue(errors.isEmpty(), errors.toString());

        // Built from the bundled types alone, with an empty second list; the size check fails if
        // the registry holds a different count than the listed files.
        WarTypeRegistry registry = WarTypeRegistry.build(builtins, List.of());
        assertEquals(WAR_TYPE_FILES.size(), registry.size());
        for (WarModel model : WarModel.values()) {
            // Each WarModel constant's composableWarTypeId must resolve to one of the bundled
            // types.
            assertTrue(registry.find(model.composableWarTypeId()).isPresent(), model + " has no war type");
        }
        // The instant breach of /war breach needs a cost formula on the siege type.
        assertTrue(registry.find("breach").orElseThrow().formulas().containsKey("siegeBreachCost"));
    }

    @Test
    void everyIndexedPresetDecodesAndTheRegistryValidates() throws IOException {
        List<String> errors = new ArrayList<>();
        // Each category's decoded presets are paired with an empty second list; presets that fail
        // to decode are absent here and show up only in errors.
        PresetRegistry registry = PresetRegistry.build(new PresetRegistry.Loaded(
                presets(PresetCodecs.NATION_CODEC, "nations", errors), List.of(),
                presets(PresetCodecs.GOVERNMENT_CODEC, "governments", errors), List.of(),
                presets(PresetCodecs.ECONOMY_CODEC, "economies", errors), List.of(),
                presets(PresetCodecs.MILITARY_CODEC, "military_doctrines", errors), List.of(),
                presets(PresetCodecs.SERVER_RULESET_CODEC, "server_rulesets", errors), List.of(),
                presets(PresetCodecs.STATE_LIBRARY_CODEC, "state_libraries", errors), List.of()));
        assertTrue(errors.isEmpty(), errors.toString());
        // validate returns a list of problems, so comparing it to an empty list prints them on
        // failure.
        assertEquals(List.of(), registry.validate());
    }

    /** Reads a category's _index.txt as PresetSourceNeo does and decodes every file it names. */
    private static <T> List<T> presets(Codec<T> codec, String category, List<String> errors) throws IOException {
        String base = "/data/warringnations/presets/" + category + "/";
        List<T> out = new ArrayList<>();
        // \R splits on any line break, so index files with either LF or CRLF endings give the same
        // names.
        for (String line : read(base + "_index.txt").split("\\R")) {
            String name = line.strip();
            // Names are stripped first, so blank lines and lines that begin with # after leading
            // spaces are both skipped.
            if (name.isEmpty() || name.startsWith("#")) {
                continue;
            }
            // A file that fails to decode is left out of the output and recorded in errors
            // instead.
            PresetLoader.parseOne(codec, name, read(base + name), (src, msg) -> errors.add(src + ": " + msg))
                    .ifPresent(out::add);
        }
        return out;
    }

    private static String read(String path) throws IOException {
        try (InputStream in = BundledDataTest.class.getResourceAsStream(path)) {
            // getResourceAsStream returns null for a missing path; this turns that into a failure
            // naming the path before readAllBytes is reached.
            assertNotNull(in, "missing resource " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
