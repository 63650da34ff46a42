package dev.zendenex.warringnations.integration.ftb;

import java.util.function.Supplier;

/**
 * ThreadLocal "we're inside WN's own claim write path" marker, so code reacting to claim changes
 * can tell WN's own writes apart from others on the same thread.
 *
 * <p>{@link #run} and {@link #call} save and restore the previous value, so gated scopes nest
 * safely.
 */
public final class WnClaimGate {

    /**
     * Separate from WarCaptureGate's instance, so the two flags never affect each other.
     */
    private static final ThreadLocalGate GATE = new ThreadLocalGate();

    private WnClaimGate() {
    }

    public static boolean isActive() {
        return GATE.isActive();
    }

    /** Void variant of {@link #call} for write paths that don't need to return a value. */
    public static void run(Runnable action) {
        GATE.run(action);
    }

    /**
     * Returns the action's result; if the action throws, the flag is still restored before the
     * exception propagates.
     */
    public static <T> T call(Supplier<T> action) {
        return GATE.call(action);
    }
}
