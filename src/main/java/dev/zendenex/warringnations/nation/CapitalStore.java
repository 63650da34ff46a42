package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The in-memory store for nation capitals – one optional seat per nation.
 *
 * <p>A capital is a named seat marker placed on a chunk the nation owns.
 *
 * <h3>Ownership invariants</h3>
 *
 * <ul>
 *   <li>One capital per nation. A second {@link #designate} call either renames
 *       the existing seat (same chunk) or relocates it to a different owned
 *       chunk, vacating the previous seat.</li>
 *   <li>One nation per seat chunk. Enforced internally; the reverse-index ensures
 *       {@link #nationAt} returns the unique owner in O(1).</li>
 *   <li>{@link #onOwnershipChanged} clears the capital of the given nation if it
 *       sits on the given chunk.</li>
 * </ul>
 *
 * <h3>Cooldown</h3>
 *
 * <p>Each chunk-move is gated by a cooldown passed in by the caller.
 * Renames do not consume the cooldown – the cooldown is reserved for relocating the seat.
 *
 * <p>Methods are NOT thread-safe.
 */
public final class CapitalStore {

    /** Trimmed name length bounds, enforced by {@link #validateName}. */
    public static final int MIN_NAME_LENGTH = 2;
    public static final int MAX_NAME_LENGTH = 32;

    /** nation → its (single) capital. */
    private final Map<NationId, NationCapital> byNation = new LinkedHashMap<>();
    /** chunk → owning nation, O(1) reverse lookup. Kept in lock-step with {@link #byNation}. */
    private final Map<ClaimKey, NationId> byChunk = new HashMap<>();
    /** nation → timestamp of the most recent move, the source-of-truth for the cooldown gate. */
    private final Map<NationId, Long> lastMoveAt = new HashMap<>();
    /** nation → last seat chunk (kept across clears; dropped only on nation removal). Used by the cooldown gate. */
    private final Map<NationId, ClaimKey> lastSeat = new HashMap<>();

    // ---- Mutations (return events, never publish) -------------------------------

    /**
     * Designate (or rename, or move) a nation's capital to the given chunk.
     *
     * <p>Decision tree:
     * <ol>
     *   <li>Validate the name and that the chunk is owned by the nation and not
     *       another nation's capital.</li>
     *   <li>If the chunk differs from the nation's last seat, the move is gated
     *       by the cooldown; a first designation is not.</li>
     *   <li>If the nation has a capital and the seat chunk is the same one, treat
     *       this as a {@link #rename}.</li>
     * </ol>
     */
    public List<DomainEvent> designate(
        NationId nation, ClaimKey chunk, String name, UUID by,
        ClaimStore claims, long now, long cooldownMs
    ) {
        String cleaned = validateName(name);

        NationId owner = claims.owner(chunk).orElse(null);
        if (!nation.equals(owner)) throw new IllegalStateException("You can only make a chunk your nation already owns its capital");

        NationId chunkOwner = byChunk.get(chunk);
        if (chunkOwner != null && !chunkOwner.equals(nation))
            throw new IllegalStateException("That chunk is already another nation's capital");

        NationCapital current = byNation.get(nation);

        // Same chunk + same name → no mutation.
        if (current != null && current.chunk().equals(chunk) && current.name().equals(cleaned))
            return List.of();

        // Detect a *moving* change vs. a fresh designation / rename. Cooldown is
        // keyed off the per-nation lastSeat: the chunk the nation last designated
        // (or moved its capital to). A move to any chunk other than that one consumes a move.
        ClaimKey previousSeat = lastSeat.get(nation);
        boolean isMove = previousSeat != null && !previousSeat.equals(chunk);

        if (isMove) {
            long remaining = moveCooldownRemaining(nation, now, cooldownMs);
            if (remaining > 0)
                throw new IllegalStateException(
                    "Your capital was moved too recently; you can move it again in "
                    + formatDuration(remaining) + ".");
        }

        // Rename without move – preserves cooldown timing and emits a different event.
        if (current != null && current.chunk().equals(chunk))
            return rename(nation, cleaned);

        // Designating fresh, or moving the seat. Release the prior chunk reservation first.
        ClaimKey oldChunk = current == null ? null : current.chunk();
        if (oldChunk != null) byChunk.remove(oldChunk);

        NationCapital next = new NationCapital(cleaned, chunk, by, now);
        byNation.put(nation, next);
        byChunk.put(chunk, nation);

        if (isMove || previousSeat == null) {
            // Move happened, or this is the first designation – bump the move anchor.
            lastMoveAt.put(nation, now);
        }
        // Always record the seat so the next designate call can detect a move.
        lastSeat.put(nation, chunk);
        return List.of(new CapitalEvents.Designated(nation, cleaned, chunk, oldChunk));
    }

    /**
     * Rename the nation's existing capital in place. Does not consume the move
     * cooldown (the seat itself isn't moving).
     *
     * @return the events to publish; an empty list when nothing changed (same name).
     */
    public List<DomainEvent> rename(NationId nation, String newName) {
        String cleaned = validateName(newName);
        NationCapital current = byNation.get(nation);
        if (current == null) throw new IllegalStateException("Your nation has no capital to rename");
        if (current.name().equals(cleaned)) return List.of();

        byNation.put(nation, new NationCapital(cleaned, current.chunk(), current.designatedBy(), current.designatedAt()));
        return List.of(new CapitalEvents.Renamed(nation, current.name(), cleaned));
    }

    /**
     * Clear the nation's capital (returns a {@link CapitalEvents.Cleared} event,
     * or empty if the nation has none to begin with). Leaves the cooldown
     * bookkeeping untouched, so designating a different chunk afterwards still
     * counts as a move.
     */
    public List<DomainEvent> clear(NationId nation, boolean voluntary) {
        NationCapital current = byNation.remove(nation);
        if (current == null) return List.of();

        byChunk.remove(current.chunk());
        return List.of(new CapitalEvents.Cleared(nation, current.name(), current.chunk(), voluntary));
    }

    /**
     * Listener contract: the ownership of {@code chunk} shifted. If {@code nation}
     * holds its capital seat on that chunk, the seat is cleared involuntarily.
     *
     * @return the clear event if a seat was cleared, otherwise empty.
     */
    public List<DomainEvent> onOwnershipChanged(ClaimKey chunk, NationId nation) {
        NationId holder = byChunk.get(chunk);
        if (holder != null && holder.equals(nation))
            return clear(nation, /*voluntary=*/false);
        return List.of();
    }

    /**
     * Forget a nation wholesale (disband). Returns a clear event if a seat was
     * dropped. Cooldown bookkeeping for the nation is also discarded.
     */
    public List<DomainEvent> removeNation(NationId nation) {
        List<DomainEvent> events = clear(nation, /*voluntary=*/false);
        lastMoveAt.remove(nation);
        lastSeat.remove(nation);
        return events;
    }

    // ---- Queries ----------------------------------------------------------------

    public Optional<NationCapital> capitalOf(NationId nation) {
        return nation == null ? Optional.empty() : Optional.ofNullable(byNation.get(nation));
    }

    /** Reverse lookup: which nation holds the capital (if any) at the given chunk. */
    public Optional<NationId> nationAt(ClaimKey chunk) {
        return chunk == null ? Optional.empty() : Optional.ofNullable(byChunk.get(chunk));
    }

    /** Does this nation currently hold a capital at the given chunk? */
    public boolean isCapital(ClaimKey chunk, NationId nation) {
        return nation != null && nation.equals(byChunk.get(chunk));
    }

    /**
     * How long until the nation may move its capital again. 0 → not on cooldown
     * (the next move is allowed immediately). A negative or zero configured
     * cooldown disables the gate outright.
     */
    public long moveCooldownRemaining(NationId nation, long now, long cooldownMs) {
        if (cooldownMs <= 0) return 0;
        Long last = lastMoveAt.get(nation);
        if (last == null) return 0;
        long elapsed = now - last;
        if (elapsed >= cooldownMs) return 0;
        return cooldownMs - Math.max(0, elapsed);
    }

    public int count() {
        return byNation.size();
    }

    /** A read-only view of the per-nation capitals. */
    public Map<NationId, NationCapital> snapshot() {
        return Collections.unmodifiableMap(byNation);
    }

    /**
     * Snapshot of the per-nation move anchors, paired with the chunk the nation last
     * designated (or moved its seat to). Clearing a capital doesn't touch these anchors.
     */
    public Map<NationId, Move> cooldownSnapshot() {
        LinkedHashMap<NationId, Move> snap = new LinkedHashMap<>();
        lastMoveAt.forEach((n, at) -> snap.put(n, new Move(lastSeat.get(n), at)));
        return Collections.unmodifiableMap(snap);
    }

    /** Chunk + timestamp pair of a nation's last move. */
    public record Move(ClaimKey chunk, long at) {}

    // ---- Restore entry points (bypass cooldown + validation) ---------------------

    /**
     * Restore a capital from saved state. Bypasses ownership + cooldown checks.
     */
    public void restore(NationId nation, NationCapital capital) {
        if (nation == null || capital == null) return;
        byNation.put(nation, capital);
        byChunk.put(capital.chunk(), nation);
        lastMoveAt.putIfAbsent(nation, capital.designatedAt());
        lastSeat.putIfAbsent(nation, capital.chunk());
    }

    /** Restore one nation's cooldown anchor. */
    public void restoreCooldown(NationId nation, ClaimKey chunk, long at) {
        if (nation == null) return;
        lastMoveAt.put(nation, at);
        if (chunk != null) lastSeat.put(nation, chunk);
    }

    /** Wipe everything. */
    public void clear() {
        byNation.clear();
        byChunk.clear();
        lastMoveAt.clear();
        lastSeat.clear();
    }

    // ---- Name + display helpers -------------------------------------------------

    /**
     * Trim + length-check a proposed capital name. Returns the cleaned value;
     * throws {@link IllegalArgumentException} on a rejected input so the caller
     * can show a precise reason. Strips control characters (including newlines),
     * the section sign (Minecraft formatting), and leading / trailing whitespace.
     */
    public static String validateName(String proposed) {
        if (proposed == null) throw new IllegalArgumentException("A capital needs a name");
        String cleaned = proposed.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "").trim();
        if (cleaned.length() < MIN_NAME_LENGTH) throw new IllegalArgumentException(
                "A capital's name must be at least " + MIN_NAME_LENGTH + " characters");
        if (cleaned.length() > MAX_NAME_LENGTH) throw new IllegalArgumentException(
                "A capital's name must be at most " + MAX_NAME_LENGTH + " characters");
        return cleaned;
    }

    /** "1h 24m" / "12m 5s" / "45s" formatter for user-facing messages. */
    public static String formatDuration(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000L;

        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        List<String> parts = new ArrayList<>(3);

        if (hours > 0) parts.add(hours + "h");
        if (minutes > 0) parts.add(minutes + "m");
        // Seconds show when nothing else did, or when the duration is under an hour.
        if (parts.isEmpty() || (hours == 0 && seconds > 0)) parts.add(seconds + "s");

        return String.join(" ", parts);
    }
}
