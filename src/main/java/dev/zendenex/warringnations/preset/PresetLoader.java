package dev.zendenex.warringnations.preset;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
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
 * Errors are reported through the onError callback instead of being thrown, so one bad file never
 * stops the others from loading.
 */
public final class PresetLoader {

    private PresetLoader() { }

    /**
     * Parses one JSON file's contents against the given codec. Returns the parsed preset, or
     * empty if parsing fails (with the error reported via {@code onError}).
     */
    public static <T> Optional<T> parseOne(Codec<T> codec, String filename, String json, BiConsumer<String, String> onError) {
        // The catch covers malformed JSON from Gson and anything thrown while decoding, such as a
        // preset constructor rejecting a blank id.
        try {
            JsonElement el = JsonParser.parseString(json);
            DataResult<T> result = codec.parse(JsonOps.INSTANCE, el);
            // When the codec has a partial result, this reports the error and still returns that
            // partial value. A caller can therefore see both onError and a non-empty result.
            return result.resultOrPartial(msg -> onError.accept(filename, msg));
        } catch (RuntimeException e) {
            // An exception with a null message falls back to its class name, so the callback never
            // receives a null message.
            onError.accept(filename, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    /**
     * Loads all JSON presets in the given directory against the given codec. Each error is
     * reported via {@code onError} along with the filename that triggered it; successful
     * presets are returned.
     */
    public static <T> List<T> loadDirectory(Codec<T> codec, Path directory, BiConsumer<String, String> onError) {
        List<T> result = new ArrayList<>();
        // A null, missing or non-directory path yields an empty list and reports no error.
        if (directory == null || !Files.isDirectory(directory)) return result;
        // Only top-level *.json files are read, with no recursion. Result order follows the
        // directory stream, which is not sorted.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.json")) {
            for (Path file : stream) {
                try {
                    String content = Files.readString(file);
                    // Parse errors are keyed by the bare file name, while read failures below use
                    // the full path.
                    parseOne(codec, file.getFileName().toString(), content, onError).ifPresent(result::add);
                } catch (IOException e) {
                    onError.accept(file.toString(), "Failed to read: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            onError.accept(directory.toString(), "Failed to scan directory: " + e.getMessage());
        }
        return result;
    }
}
