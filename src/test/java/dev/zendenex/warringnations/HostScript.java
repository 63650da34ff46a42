package dev.zendenex.warringnations;

import java.io.Reader;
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
    private String pending = "";

    HostScript(Object... items) {
        this.items = new ArrayDeque<>(List.of(items));
    }

    @Override
    public int read(char[] buffer, int offset, int length) {
        while (pending.isEmpty()) {
            Object next = items.poll();
            if (next == null) return -1;
            if (next instanceof Runnable step) {
                step.run();
            } else {
                pending = next + "\n";
            }
        }
        int n = Math.min(length, pending.length());
        pending.getChars(0, n, buffer, offset);
        pending = pending.substring(n);
        return n;
    }

    @Override
    public void close() {
    }
}
