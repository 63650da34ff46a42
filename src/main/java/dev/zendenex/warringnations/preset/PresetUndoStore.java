package dev.zendenex.warringnations.preset;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

/**
 * Runtime-only store for undoing preset applications. It holds at most one pending snapshot
 * per key, each expiring {@value #WINDOW_MS}ms after being recorded. Nothing here touches
 * persistence: {@link #record} stores the applied changes and {@link #consume} returns the
 * stored snapshot for the caller to act on.
 */
public final class PresetUndoStore {
    /** How long a pending snapshot can still be consumed, in milliseconds. */
    public static final long WINDOW_MS = 120_000L;

    private final LongSupplier clockMs;
    /**
     * A concurrent map with at most one snapshot per key; recording again for a key replaces the
     * old snapshot.
     */
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();

    public PresetUndoStore() {
        this(System::currentTimeMillis);
    }

    /**
     * Expiry is compared only against values from this supplier, so a fixed or stepped clock makes
     * expiry deterministic.
     */
    PresetUndoStore(LongSupplier clockMs) {
        this.clockMs = clockMs;
    }

    /**
     * The changes made by one pending application, plus the metadata a caller needs to
     * describe it.
     *
     * @param presetId          id of the applied preset.
     * @param presetDisplayName display name of the applied preset.
     * @param applied           field-by-field changes made by the application.
     * @param expiresAtMs       clock deadline after which this snapshot is no longer valid.
     */
    public record Pending(
            String presetId,
            String presetDisplayName,
            List<PresetApplicationEngine.FieldChange> applied,
            long expiresAtMs) {
    }

    /** Replaces any existing pending snapshot for {@code key} with a fresh one. */
    public void record(String key, String presetId, String presetDisplayName,
                       List<PresetApplicationEngine.FieldChange> applied) {
        // List.copyOf keeps the snapshot stable if the caller's list changes later. It throws on a
        // null list or null element. Example: recorded at clock 1_000, the snapshot expires at
        // 121_000.
        pending.put(key, new Pending(presetId, presetDisplayName, List.copyOf(applied),
                clockMs.getAsLong() + WINDOW_MS));
    }

    /**
     * Removes and returns the pending snapshot for {@code key} if one exists and is still
     * within the window. An expired snapshot is also removed and an empty {@link Optional}
     * is returned.
     */
    public Optional<Pending> consume(String key) {
        Pending candidate = pending.get(key);
        if (candidate == null) {
            return Optional.empty();
        }
        // The >= check makes a snapshot expire exactly at expiresAtMs, the same boundary isPending
        // uses with <. Example: at 121_000 the snapshot above is already expired.
        if (clockMs.getAsLong() >= candidate.expiresAtMs()) {
            // The two-argument remove deletes the entry only if it is still this snapshot, so a
            // newer record() made between get and remove is kept.
            pending.remove(key, candidate);
            return Optional.empty();
        }
        pending.remove(key, candidate);
        return Optional.of(candidate);
    }

    /** Returns whether {@code key} has a pending snapshot that has not yet expired. */
    public boolean isPending(String key) {
        // Expired entries are not removed here. They stay until consume, clear or a new record
        // replaces them.
        Pending candidate = pending.get(key);
        return candidate != null && clockMs.getAsLong() < candidate.expiresAtMs();
    }

    /** Drops any pending snapshot for {@code key}. */
    public void clear(String key) {
        pending.remove(key);
    }
}
