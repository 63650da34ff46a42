package dev.zendenex.warringnations.war.composable;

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
 * Parses war-type JSON files via the Mojang codec in {@link WarTypeCodecs}. Failures are reported
 * through a callback rather than thrown, so one bad file in a directory of configs doesn't take
 * down the rest.
 */
public final class WarTypeLoader {
    private WarTypeLoader() {}

    /**
     * Parse one war-type definition from a JSON string. An empty {@code Optional} means parsing
     * failed; {@code onError} receives {@code source} and a message describing the failure.
     */
    public static Optional<WarTypeDefinition> parseOne(String source, String json, BiConsumer<String, String> onError) {
        try {
            // Malformed JSON throws a RuntimeException from Gson, which the catch below reports.
            JsonElement element = JsonParser.parseString(json);
            // resultOrPartial reports the error but still returns a partial result if the codec
            // produced one. A present Optional can therefore follow an onError call.
            return WarTypeCodecs.CODEC
                    .parse(JsonOps.INSTANCE, element)
                    .resultOrPartial(msg -> onError.accept(source, msg));
        } catch (RuntimeException e) {
            // Falls back to the class name, so onError never gets a null message.
            onError.accept(source, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    /**
     * Scan {@code dir} for {@code *.json} files and parse each one via {@link #parseOne}. Individual
     * file failures are written to {@code onError} and skipped; successfully parsed files are
     * returned. A missing/null {@code dir} is not an error — returns an empty list.
     */
    public static List<WarTypeDefinition> loadDirectory(Path dir, BiConsumer<String, String> onError) {
        List<WarTypeDefinition> out = new ArrayList<>();
        // A null path, a missing path or a regular file all return an empty list, and nothing is
        // reported.
        if (dir == null || !Files.isDirectory(dir)) {
            return out;
        }
        // The glob is not recursive, and entry order is unspecified. When two files share an id,
        // which one wins in the registry depends on this order.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : stream) {
                try {
                    // Reads as UTF-8. Undecodable bytes throw an IOException, which is reported
                    // below and skips the file.
                    String contents = Files.readString(file);
                    // Parse errors are labelled with the bare file name, while read errors below
                    // use the full path.
                    parseOne(file.getFileName().toString(), contents, onError).ifPresent(out::add);
                } catch (IOException e) {
                    onError.accept(file.toString(), "Failed to read: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            // Definitions parsed before the scan failed are still returned.
            onError.accept(dir.toString(), "Failed to scan directory: " + e.getMessage());
        }
        return out;
    }
}
