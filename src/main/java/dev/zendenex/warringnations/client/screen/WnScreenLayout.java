package dev.zendenex.warringnations.client.screen;

/** Shared layout constants for the screens. All sizes in client GUI pixels. */
final class WnScreenLayout {

    /** Outer padding between the panel edge and panel contents. */
    static final int PAD = 6;
    /** Close button footprint at the panel's bottom-right corner. */
    static final int CLOSE_W = 50;
    /**
     * Screens place Close at top + H - PAD - CLOSE_H, so it sits PAD above the bottom edge.
     */
    static final int CLOSE_H = 16;

    /**
     * Constants only; never instantiated.
     */
    private WnScreenLayout() {}
}
