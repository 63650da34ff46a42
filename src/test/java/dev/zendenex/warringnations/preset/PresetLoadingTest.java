package dev.zendenex.warringnations.preset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationTier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** User presets in config/warringnations/presets: decoded into the registry, broken files refused, dangling references reported. */
class PresetLoadingTest {

    /**
     * The id is filled in twice, so each preset's displayName equals its id.
     */
    private static final String META = "\"metadata\": {\"id\": \"%s\", \"displayName\": \"%s\", \"collection\": \"test\"}";

    private static String preset(String id, String body) {
        // An empty body adds no comma, so preset("x", "") gives {"metadata": {...}} with nothing
        // after it.
        return "{" + String.format(META, id, id) + (body.isEmpty() ? "" : ", " + body) + "}";
    }

    private static void write(Path game, String category, String file, String json) throws IOException {
        Path dir = game.resolve("config/warringnations/presets").resolve(category);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(file), json);
    }

    @Test
    void presetsDecodeIntoTheRegistryAndBrokenOnesAreRefused(@TempDir Path game) throws IOException {
        write(game, "governments", "feudal.json", preset("feudal", """
                "tier": "region", "joinPolicy": "invite-only",
                "roles": [{"name": "Vassal", "color": "#336699", "permissions": ["claim-land", "declare-war"]}]"""));
        // "#12345" has five hex digits.
        write(game, "governments", "bad_color.json", preset("bad_color",
                "\"roles\": [{\"name\": \"Serf\", \"color\": \"#12345\"}]"));
        write(game, "governments", "bad_permission.json", preset("bad_permission",
                "\"roles\": [{\"name\": \"Serf\", \"permissions\": [\"fly\"]}]"));
        // The metadata has no displayName, which the loader requires.
        write(game, "governments", "no_name.json", "{\"metadata\": {\"id\": \"no_name\", \"collection\": \"test\"}}");
        write(game, "nations", "kingdom.json", preset("kingdom",
                "\"nameTemplate\": \"Kingdom of {name}\", \"governmentPresetId\": \"feudal\", \"economyPresetId\": \"gold\""));
        // With no body this nation preset has no nameTemplate; it is left out of the nation list
        // below.
        write(game, "nations", "no_template.json", preset("no_template", ""));
        // The game folder is set after the files are written and before the registry is built from
        // it.
        FMLPaths.setGameDir(game);

        PresetRegistry registry = PresetSourceNeo.buildRegistry();
        GovernmentPreset feudal = registry.findGovernmentPreset("feudal").orElseThrow();
        assertEquals(Optional.of(NationTier.REGION), feudal.tier());
        assertEquals(Optional.of(NationJoinPolicy.INVITE_ONLY), feudal.joinPolicy());
        RolePreset vassal = feudal.roles().get(0);
        // "#336699" decodes with full alpha: 0xFF336699.
        assertEquals(0xFF336699, vassal.color());
        assertEquals(Set.of(NationPermission.CLAIM_LAND, NationPermission.DECLARE_WAR), vassal.permissions());
        // Of the four government files, only feudal survives.
        assertEquals(1, registry.governmentPresets().size());
        assertEquals(List.of("kingdom"), registry.nationPresets().stream().map(n -> n.metadata().id()).toList());
        // The nation preset's government resolves; its economy does not.
        assertEquals(List.of("kingdom: economyPresetId 'gold' not found"), registry.validate());

        Map<String, String> errors = new TreeMap<>();
        // The governments folder is loaded again directly to collect each refusal, keyed by file
        // name.
        PresetLoader.loadDirectory(PresetCodecs.GOVERNMENT_CODEC,
                game.resolve("config/warringnations/presets/governments"), errors::put);
        assertEquals(Set.of("bad_color.json", "bad_permission.json", "no_name.json"), errors.keySet());
        // Messages are lowercased before matching, so only their wording is checked, not their
        // case.
        assertTrue(errors.get("bad_color.json").toLowerCase(Locale.ROOT).contains("invalid hex color"), errors.toString());
        assertTrue(errors.get("bad_permission.json").toLowerCase(Locale.ROOT).contains("unknown nationpermission"), errors.toString());
        assertTrue(errors.get("no_name.json").contains("displayName"), errors.toString());
    }
}
