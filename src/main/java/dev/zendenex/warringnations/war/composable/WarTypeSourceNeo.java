package dev.zendenex.warringnations.war.composable;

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
 * NeoForge-side bootstrap that assembles the composable war-type registry. Built-ins are bundled
 * resources under {@code /data/warringnations/war_types/}; any user-defined files found in
 * {@code config/warringnations/war_types/} are layered on top and override a built-in definition
 * sharing the same {@code id} (see {@link WarTypeRegistry#build}).
 *
 * <p>Every failure to load/parse a definition is logged and skipped.
 */
public final class WarTypeSourceNeo {
    private static final Logger LOGGER = LoggerFactory.getLogger(WarTypeSourceNeo.class);

    /** Bundled war-type resource files. */
    private static final List<String> BUILTIN_FILES = List.of(
            "chunk_capture.json",
            "attrition.json",
            "breach.json",
            "objectives.json",
            "negotiated.json",
            "conquest.json",
            "modern_warfare.json",
            "risk.json",
            "total_war.json",
            "trench_warfare.json");

    private WarTypeSourceNeo() {}

    /**
     * Build the full registry — built-in bundled definitions plus any user-defined ones found in
     * {@code config/warringnations/war_types/}. A single malformed file is skipped and logged.
     */
    public static WarTypeRegistry buildRegistry() {
        // Built-ins must go first so user definitions override them. configDir() also creates the
        // directory as a side effect.
        return WarTypeRegistry.build(loadBuiltins(), WarTypeLoader.loadDirectory(configDir(), WarTypeSourceNeo::logError));
    }

    private static List<WarTypeDefinition> loadBuiltins() {
        List<WarTypeDefinition> out = new ArrayList<>();
        // Only names in BUILTIN_FILES are loaded, so a new bundled JSON must be added there. List
        // order sets the registry order of built-ins.
        for (String file : BUILTIN_FILES) {
            String resourcePath = "/data/warringnations/war_types/" + file;
            // The leading slash resolves from the classpath root, not from this class's package.
            try (InputStream in = WarTypeSourceNeo.class.getResourceAsStream(resourcePath)) {
                // A missing resource is logged and skipped, and the remaining built-ins still
                // load.
                if (in == null) {
                    LOGGER.error("Bundled war-type resource missing: {}", resourcePath);
                    continue;
                }
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                WarTypeLoader.parseOne(file, json, WarTypeSourceNeo::logError).ifPresent(out::add);
            } catch (IOException e) {
                LOGGER.error("Failed to read bundled war-type resource {}: {}", resourcePath, e.getMessage());
            }
        }
        return out;
    }

    private static Path configDir() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("warringnations").resolve("war_types");
        try {
            // Does nothing if the directory exists. On failure the path is still returned, and
            // loadDirectory then finds no directory and yields an empty list.
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("Failed to create war-type config directory {}: {}", dir, e.getMessage());
        }
        return dir;
    }

    /**
     * Shared error sink for both built-in and config-directory failures.
     */
    private static void logError(String source, String message) {
        LOGGER.error("Failed to load war type from {}: {}", source, message);
    }
}
