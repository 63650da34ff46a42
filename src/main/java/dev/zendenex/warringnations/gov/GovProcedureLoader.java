package dev.zendenex.warringnations.gov;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * Parses and locates {@link GovProcedureDefinition} JSON files.
 */
public final class GovProcedureLoader {
    private GovProcedureLoader() {}

    /**
     * Parses a single JSON string into a {@link GovProcedureDefinition}.
     * Parse / decode errors are reported to {@code errorSink} (typically a logger).
     */
    public static Optional<GovProcedureDefinition> parseOne(
            String sourceLabel,
            String jsonText,
            BiConsumer<String, String> errorSink
    ) {
        // Malformed JSON makes Gson throw unchecked exceptions; catching them keeps one bad file
        // from aborting a directory load.
        try {
            JsonElement element = JsonParser.parseString(jsonText);
            // resultOrPartial sends each error message to the sink and still returns a partial
            // result when the codec produced one.
            return GovProcedureCodecs.CODEC.parse(JsonOps.INSTANCE, element)
                    .resultOrPartial(msg -> errorSink.accept(sourceLabel, msg));
        } catch (RuntimeException e) {
            // Some exceptions carry no message; falling back to the class name means the sink
            // never receives null.
            errorSink.accept(sourceLabel, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    /**
     * Walks {@code dir} (only top-level {@code *.json} files) and returns every
     * successfully parsed procedure. Read failures are reported via
     * {@code errorSink} with the file's path as the source label.
     */
    public static List<GovProcedureDefinition> loadDirectory(
            Path dir,
            BiConsumer<String, String> errorSink
    ) {
        List<GovProcedureDefinition> result = new ArrayList<>();
        // A null, missing or non-directory path yields an empty list, not an error report.
        if (dir == null || !Files.isDirectory(dir)) return result;
        // The glob matches only direct children, so subdirectories are never searched.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : stream) {
                try {
                    String text = Files.readString(file);
                    // Parse errors are labelled with the bare file name, while read errors below
                    // use the full path.
                    parseOne(file.getFileName().toString(), text, errorSink).ifPresent(result::add);
                } catch (IOException e) {
                    errorSink.accept(file.toString(), "Failed to read: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            errorSink.accept(dir.toString(), "Failed to scan directory: " + e.getMessage());
        }
        return result;
    }
}
