package dev.zendenex.warringnations.preset;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Couples the codec-only {@link PresetLoader} and {@link PresetRegistry} to the NeoForge
 * runtime: bundled defaults are resources under
 * {@code /data/warringnations/presets/<category>/}, listed by a
 * {@code /data/warringnations/presets/<category>/_index.txt} file naming every bundled
 * filename (one per line, {@code '#'} comment lines ignored).
 * User presets come from {@code config/warringnations/presets/<category>/}.
 *
 * <p>Built-in files that fail to load are logged but never throw. A broken user file is
 * logged the same way and skipped.
 */
public final class PresetSourceNeo {
    private static final Logger LOGGER = LoggerFactory.getLogger(PresetSourceNeo.class);

    private PresetSourceNeo() {
    }

    /**
     * Loads every category's built-in defaults and user presets, then builds the merged
     * registry.
     */
    public static PresetRegistry buildRegistry() {
        // Arguments must follow the Loaded component order, built-ins then overrides per category.
        // The compiler catches category mix-ups but not a swapped pair within one category, which
        // would make built-ins win over user files.
        return PresetRegistry.build(new PresetRegistry.Loaded(
                loadBuiltins(PresetCodecs.NATION_CODEC, "nations"),
                PresetLoader.loadDirectory(PresetCodecs.NATION_CODEC, dir("nations"), PresetSourceNeo::logError),
                loadBuiltins(PresetCodecs.GOVERNMENT_CODEC, "governments"),
                PresetLoader.loadDirectory(PresetCodecs.GOVERNMENT_CODEC, dir("governments"), PresetSourceNeo::logError),
                loadBuiltins(PresetCodecs.ECONOMY_CODEC, "economies"),
                PresetLoader.loadDirectory(PresetCodecs.ECONOMY_CODEC, dir("economies"), PresetSourceNeo::logError),
                loadBuiltins(PresetCodecs.MILITARY_CODEC, "military_doctrines"),
                PresetLoader.loadDirectory(PresetCodecs.MILITARY_CODEC, dir("military_doctrines"), PresetSourceNeo::logError),
                loadBuiltins(PresetCodecs.SERVER_RULESET_CODEC, "server_rulesets"),
                PresetLoader.loadDirectory(PresetCodecs.SERVER_RULESET_CODEC, dir("server_rulesets"), PresetSourceNeo::logError),
                loadBuiltins(PresetCodecs.STATE_LIBRARY_CODEC, "state_libraries"),
                PresetLoader.loadDirectory(PresetCodecs.STATE_LIBRARY_CODEC, dir("state_libraries"), PresetSourceNeo::logError)));
    }

    /**
     * Parses every bundled preset resource for one category, in index order. A resource
     * missing from {@code _index.txt} is not loaded.
     */
    private static <T> List<T> loadBuiltins(Codec<T> codec, String category) {
        List<T> builtins = new ArrayList<>();
        String base = "/data/warringnations/presets/" + category + "/";
        // Files load in index order. A missing index yields no built-ins for the category, with
        // nothing logged.
        for (String filename : readIndex(base + "_index.txt")) {
            String path = base + filename;
            // A leading '/' resolves the path from the classpath root, not from this class's
            // package.
            try (InputStream stream = PresetSourceNeo.class.getResourceAsStream(path)) {
                // A listed file that is absent is logged and skipped; the rest of the index still
                // loads.
                if (stream == null) {
                    LOGGER.error("Bundled preset resource listed in _index.txt but missing: {}", path);
                    continue;
                }
                String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                // Only the bare filename is passed as the error source, not the full resource
                // path.
                PresetLoader.parseOne(codec, filename, json, PresetSourceNeo::logError).ifPresent(builtins::add);
            } catch (IOException e) {
                // A read failure drops only this file.
                LOGGER.error("Failed to read bundled preset resource {}: {}", path, e.getMessage());
            }
        }
        return builtins;
    }

    /**
     * Reads a {@code _index.txt} manifest: one filename per line, with blank lines and
     * {@code '#'}-prefixed comment lines ignored. A missing index is treated as an empty
     * manifest.
     */
    private static List<String> readIndex(String path) {
        List<String> filenames = new ArrayList<>();
        try (InputStream stream = PresetSourceNeo.class.getResourceAsStream(path)) {
            if (stream == null) {
                return filenames;
            }
            // \R matches any line break, including CRLF, so indexes edited on any platform split
            // correctly.
            for (String line : new String(stream.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String name = line.strip();
                // The '#' check runs after strip, so indented comment lines are ignored too.
                if (!name.isEmpty() && !name.startsWith("#")) {
                    filenames.add(name);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to read preset index {}: {}", path, e.getMessage());
        }
        return filenames;
    }

    /**
     * Writes one nation preset file into {@code config/warringnations/presets/nations/},
     * overwriting an existing file of the same name.
     * Returns {@code false} and logs when the write fails.
     */
    public static boolean writeNationPresetFile(String filename, String json) {
        try {
            // Both paths are normalized before startsWith, so "../" segments are resolved first.
            // Example: "../economies/x.json" normalizes to presets/economies/x.json and is
            // rejected. Path.startsWith compares whole name elements, so a sibling such as
            // "nations2" never matches.
            Path directory = dir("nations").toAbsolutePath().normalize();
            Path target = directory.resolve(filename).normalize();
            // Refuse names that would escape the presets directory
            if (!target.startsWith(directory)) {
                LOGGER.error("Failed to write preset file {}: {}", filename, "path outside preset directory");
                return false;
            }
            // Writes UTF-8, creating or truncating the file. Missing subdirectories inside
            // filename are not created and fail with IOException.
            Files.writeString(target, json);
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to write preset file {}: {}", filename, e.getMessage());
            return false;
        }
    }

    /** Returns (and creates) {@code config/warringnations/presets/<category>/}. */
    private static Path dir(String category) {
        // Runs on every call. If creation fails, the error is logged and the path is still
        // returned, so callers may receive a directory that does not exist.
        Path path = FMLPaths.CONFIGDIR.get().resolve("warringnations").resolve("presets").resolve(category);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            LOGGER.error("Failed to create preset directory {}: {}", path, e.getMessage());
        }
        return path;
    }

    /**
     * Matches the (source, description) error callback that PresetLoader expects.
     */
    private static void logError(String source, String description) {
        LOGGER.error("Failed to load preset from {}: {}", source, description);
    }
}
