package dev.zendenex.warringnations.integration.ftb;

/**
 * Marks code running on Warring Nations' own war-capture path for the current thread.
 *
 * <p>Kept separate from {@link WnClaimGate}, so each path can be recognised on its own.
 */
public final class WarCaptureGate {

    /**
     * Its own instance, so an active WnClaimGate scope never makes this gate report active, and
     * vice versa.
     */
    private static final ThreadLocalGate GATE = new ThreadLocalGate();

    private WarCaptureGate() {
    }

    public static boolean isActive() {
        return GATE.isActive();
    }

    public static void run(Runnable action) {
        GATE.run(action);
    }
}
