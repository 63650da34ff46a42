package dev.zendenex.warringnations.gov;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NeoForge loader for government-procedure JSON files: scans
 * {@code <config>/warringnations/gov_procedures/*.json} and populates
 * {@link GovProcedureRegistry}.
 *
 * <p>Directory creation and error logging are the only NeoForge-specific
 * concerns; file enumeration and parsing live in {@link GovProcedureLoader}.
 */
public final class GovProcedureSourceNeo {
    private static final Logger LOGGER = LoggerFactory.getLogger(GovProcedureSourceNeo.class);

    private GovProcedureSourceNeo() {}

    /**
     * Reads every {@code *.json} file in {@code <config>/warringnations/gov_procedures}
     * and registers each parsed procedure. Per-file failures are logged and the
     * loader moves on.
     */
    public static void loadIntoRegistry() {
        // Registration overwrites by id, so a file with an existing id replaces that procedure,
        // and entries not in the directory stay registered.
        for (GovProcedureDefinition def : GovProcedureLoader.loadDirectory(configDir(),
                GovProcedureSourceNeo::logError)) {
            GovProcedureRegistry.register(def);
        }
    }

    private static Path configDir() {
        Path dir = FMLPaths.CONFIGDIR.get()
                .resolve("warringnations")
                .resolve("gov_procedures");
        try {
            // On failure only a log line is written; loadDirectory then finds no directory and
            // returns an empty list.
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("Failed to create gov-procedure config directory {}: {}", dir, e.getMessage());
        }
        return dir;
    }

    private static void logError(String sourceLabel, String message) {
        LOGGER.error("Failed to load government procedure from {}: {}", sourceLabel, message);
    }
}
