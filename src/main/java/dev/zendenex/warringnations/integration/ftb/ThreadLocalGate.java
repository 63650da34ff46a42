package dev.zendenex.warringnations.integration.ftb;

import java.util.function.Supplier;

/**
 * Re-entrant per-thread marker shared by {@link WnClaimGate} and {@link WarCaptureGate}: the
 * previous value is restored on exit, so a nested scope never clears the flag of an outer one.
 */
final class ThreadLocalGate {

    /**
     * Each thread starts inactive and sees only its own flag, never another thread's.
     */
    private final ThreadLocal<Boolean> active = ThreadLocal.withInitial(() -> false);

    boolean isActive() {
        return active.get();
    }

    void run(Runnable action) {
        call(() -> {
            action.run();
            return null;
        });
    }

    <T> T call(Supplier<T> action) {
        // Saved before setting, so the finally block puts back an outer scope's true instead of
        // clearing it.
        boolean previous = active.get();
        active.set(true);
        try {
            return action.get();
        } finally {
            active.set(previous);
        }
    }
}
