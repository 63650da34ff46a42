package dev.zendenex.warringnations.command;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

/**
 * A per-actor confirmation gate that keeps destructive commands from firing on the
 * first invocation of a command. Each call to {@link #arm(String, String, String)}
 * overwrites any previously pending action for the same actor, so only the
 * most-recently armed request is confirmable.
 *
 * <p>A confirmation window lasts {@link #WINDOW_MS} milliseconds. The clock is an
 * injectable {@link LongSupplier}.</p>
 */
final class ConfirmationGate {

    /** Milliseconds a pending confirmation stays valid before it expires. */
    static final long WINDOW_MS = 30_000L;

    private record Pending(String action, String target, long expiresAtMs) {}

    private final LongSupplier clockMs;
    /**
     * Keyed by actor, so each actor holds at most one pending action.
     */
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();

    ConfirmationGate() {
        this(System::currentTimeMillis);
    }

    ConfirmationGate(LongSupplier clockMs) {
        this.clockMs = clockMs;
    }

    /**
     * Arms a pending confirmation for {@code actorKey}. Overwrites any earlier
     * pending action for the same actor — only the most recently armed request is
     * confirmable.
     */
    void arm(String actorKey, String action, String target) {
        // The expiry is fixed when the action is armed. Armed at clock 1_000, it expires at
        // 31_000. Arming again for the same actor starts a new full window.
        pending.put(actorKey, new Pending(action, target, clockMs.getAsLong() + WINDOW_MS));
    }

    /**
     * Attempts to confirm the pending action for {@code actorKey}. Returns the
     * stored {@code target} — and clears the slot — only when:
     * <ul>
     *   <li>a confirmation exists,</li>
     *   <li>it has not expired, and</li>
     *   <li>its armed {@code action} equals {@code expectedAction}.</li>
     * </ul>
     * An expired confirmation is cleared and yields {@link Optional#empty()}. A
     * mismatched action returns {@link Optional#empty()} without clearing the slot.
     */
    Optional<String> confirm(String actorKey, String expectedAction) {
        Pending p = pending.get(actorKey);
        if (p == null) return Optional.empty();
        // At exactly expiresAtMs the confirmation already counts as expired. isPending uses the
        // matching strict "<", so both methods agree at the boundary.
        if (clockMs.getAsLong() >= p.expiresAtMs()) {
            // The two-argument remove only deletes this same Pending. If the actor re-armed
            // between the get and here, the newer request survives.
            pending.remove(actorKey, p);
            return Optional.empty();
        }
        // A different action leaves the slot alone, so the armed action can still be confirmed
        // later in its window.
        if (!Objects.equals(p.action(), expectedAction)) return Optional.empty();
        pending.remove(actorKey, p);
        return Optional.of(p.target());
    }

    /**
     * Returns {@code true} if a live, non-expired confirmation is pending for
     * {@code actorKey} whose action matches {@code action}. Does not consume the
     * slot.
     */
    boolean isPending(String actorKey, String action) {
        Pending p = pending.get(actorKey);
        return p != null
                && clockMs.getAsLong() < p.expiresAtMs()
                && Objects.equals(p.action(), action);
    }

    /** Clears any pending confirmation for {@code actorKey}. */
    void clear(String actorKey) {
        pending.remove(actorKey);
    }
}
