package dev.zendenex.warringnations;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Console lines for {@code host.ConsoleHost#run}, with in-process steps between them: a
 * {@link Runnable} in the list runs when the host asks for the line after it, i.e. once every
 * line before it has been handled by the running server.
 */
final class HostScript extends Reader {
    private final Deque<Object> items;
    /**
     * Holds the unread rest of the current line; when it is empty, the next item has to be taken.
     */
    private String pending = "";

    HostScript(Object... items) {
        this.items = new ArrayDeque<>(List.of(items));
    }

    /**
     * Runs one server of {@code host} on the world {@code gameDir/world}, with {@code toml} as the
     * server config file while it runs; returns what it printed to {@code buffer}.
     */
    static String runWithConfig(ConsoleHost host, Path gameDir, ByteArrayOutputStream buffer,
                                String world, String toml, Object... script) throws IOException {
        Path config = gameDir.resolve("config/warring-nations/wn-core-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, toml);
        buffer.reset();
        try {
            host.run(gameDir.resolve(world), new HostScript(script));
        } finally {
            // The config file is deleted even if the run throws, so a later run in the same
            // gameDir does not pick it up.
            Files.delete(config);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Override
    public int read(char[] buffer, int offset, int length) {
        // A Runnable yields no characters, so several steps in a row all run before the next line
        // is read.
        while (pending.isEmpty()) {
            Object next = items.poll();
            // When the items run out, the host reads end of stream; a Runnable placed last still
            // runs first.
            if (next == null) return -1;
            if (next instanceof Runnable step) {
                step.run();
            } else {
                // Each non-Runnable item becomes one console line through its toString.
                pending = next + "\n";
            }
        }
        // A line longer than the caller's buffer is handed out across several reads.
        int n = Math.min(length, pending.length());
        pending.getChars(0, n, buffer, offset);
        pending = pending.substring(n);
        return n;
    }

    @Override
    public void close() {
    }
}
