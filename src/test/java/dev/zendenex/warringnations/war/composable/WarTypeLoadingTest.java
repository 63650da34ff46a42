/*
 * Writes one valid war type and six broken ones into config/warringnations/war_types under a
 * temporary game folder. The first test points FMLPaths at that folder and builds the full
 * registry through WarTypeSourceNeo. It checks the total and that attrition carries the file's
 * formula, hook script and objective weight. The second test calls WarTypeLoader.loadDirectory
 * directly on the same folder and collects each refusal by file name through a callback, then
 * checks each reason text.
 */
package dev.zendenex.warringnations.war.composable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** User war types in config/warringnations/war_types: a good one is layered on the bundled ones, broken ones refused. */
class WarTypeLoadingTest {

    /**
     * In the text block \\" becomes \" in the Java string, which JSON then reads as a plain quote,
     * so the script reads broadcast("go").
     */
    private static final String GOOD = """
            {"id": "attrition", "scoringSource": "kills", "winCondition": "score-limit",
             "formulas": {"scoreLimit": "50"},
             "scripts": {"war_started": "if (scoreLimit > 10) { broadcast(\\"go\\"); }"},
             "objectives": [{"type": "capture-point", "weight": 2}]}""";

    /** Broken files: name -> {contents, what the refusal names}. */
    private static final Map<String, String[]> BROKEN = Map.of(
            "no_id.json", new String[] {"{\"scoringSource\": \"kills\"}", "no key id"},
            "bad_source.json", new String[] {"{\"id\": \"x\", \"scoringSource\": \"vibes\"}", "unknown scoringsource"},
            "bad_formula.json", new String[] {"{\"id\": \"x\", \"formulas\": {\"scoreLimit\": \"(1 +\"}}", "invalid formula"},
            "bad_hook.json", new String[] {"{\"id\": \"x\", \"scripts\": {\"on_lunch\": \"broadcast(1);\"}}", "unknown hook"},
            "bad_script.json", new String[] {"{\"id\": \"x\", \"scripts\": {\"tick\": \"if (1 {\"}}", "invalid script"},
            "not_json.json", new String[] {"{\"id\": ", "end of input"});

    private static Path writeConfig(Path game) throws IOException {
        Path dir = game.resolve("config/warringnations/war_types");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("attrition.json"), GOOD);
        // Map.of iterates in no set order; neither test depends on the order the files are
        // written.
        for (Map.Entry<String, String[]> e : BROKEN.entrySet()) {
            Files.writeString(dir.resolve(e.getKey()), e.getValue()[0]);
        }
        return dir;
    }

    @Test
    void aUserWarTypeOverridesTheBundledOneAndBrokenFilesAreSkipped(@TempDir Path game) throws IOException {
        writeConfig(game);
        FMLPaths.setGameDir(game);
        WarTypeRegistry registry = WarTypeSourceNeo.buildRegistry();

        // Broken files add no entries; their shared id "x" is checked absent below.
        assertEquals(10, registry.size());
        WarTypeDefinition attrition = registry.find("attrition").orElseThrow();
        // The formula "50" uses no variables, so an empty map evaluates it to 50.0.
        assertEquals(50.0, attrition.formulas().get("scoreLimit").eval(Map.of()));
        assertTrue(attrition.scripts().containsKey(HookType.WAR_STARTED));
        // The JSON weight 2 is read as the double 2.0.
        assertEquals(2.0, attrition.objectives().get(0).weight());
        assertTrue(registry.find("x").isEmpty());
    }

    @Test
    void eachBrokenDefinitionIsRefusedWithItsReason(@TempDir Path game) throws IOException {
        Map<String, String> errors = new LinkedHashMap<>();
        // Seven files are written and only attrition.json loads; every other file reports through
        // errors::put as (file name, message).
        assertEquals(1, WarTypeLoader.loadDirectory(writeConfig(game), errors::put).size());
        assertEquals(BROKEN.keySet(), errors.keySet());
        // Locale.ROOT keeps the lowercasing independent of the machine's locale; a failure prints
        // the file and its full error.
        BROKEN.forEach((file, b) -> assertTrue(errors.get(file).toLowerCase(Locale.ROOT).contains(b[1]),
                file + ": " + errors.get(file)));
    }
}
