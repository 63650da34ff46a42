package dev.zendenex.warringnations.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration of a config file's location - moves {@code legacyName} (relative to the game's
 * {@code config/} directory) to {@code currentName}.
 *
 * <p>Without it, renaming a config file would silently throw away existing settings: the new
 * path just doesn't exist yet, so the old file gets ignored and defaults get regenerated at the
 * new path instead.
 */
public final class WnConfigMigration {
    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/ConfigMigration");

    private WnConfigMigration() {}

    /**
     * Moves the legacy file if it exists and the current one doesn't. Never overwrites an
     * already-present current config, and never throws - a failed migration is only logged.
     */
    public static void migrate(String legacyName, String currentName) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path legacy = configDir.resolve(legacyName);
        Path current = configDir.resolve(currentName);

        // Migration runs only when the legacy file exists and the current one does not.
        if (!Files.exists(legacy) || Files.exists(current)) {
            // Nothing to migrate (fresh install) or the user already has a new-style config
            // file in place alongside - either way, don't touch anything.
            if (Files.exists(legacy) && Files.exists(current)) {
                LOGGER.warn("Both the legacy config {} and the current config {} exist; leaving both in " +
                        "place and using the current one. If values you set in the legacy file are " +
                        "missing, copy them over manually.", legacy, current);
            }
            return;
        }

        try {
            // currentName may point into a subdirectory of config/ that does not exist yet.
            // Without this, the move would fail.
            Files.createDirectories(current.getParent());
            // current was absent at the check above, so REPLACE_EXISTING matters only if the file
            // appears between that check and this move.
            Files.move(legacy, current, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("Migrated config {} -> {}", legacy, current);
        } catch (IOException e) {
            LOGGER.warn("Failed to migrate config {} -> {}, leaving the old file in place; the mod will " +
                    "regenerate defaults at the new location instead. Move it there manually to keep " +
                    "your existing settings.", legacy, current, e);
        }
    }
}
