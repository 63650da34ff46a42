package dev.zendenex.warringnations.client.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Thin shared layer over {@link Screen}. Subclass this instead of {@code Screen}
 * to opt into the theme's invariants.
 *
 * <p>Currently provides:
 * <ul>
 *   <li>No-op {@link #renderBlurredBackground(float)} so screens skip the
 *       vanilla blur pass and draw their own backgrounds.</li>
 *   <li>Both arities of {@code mouseScrolled} routed to
 *       {@link #wnMouseScrolled(double, double, double)} with the vertical
 *       scroll amount.</li>
 * </ul>
 */
public abstract class WnScreenBase extends Screen {

    protected WnScreenBase(Component title) {
        super(title);
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Intentionally empty. Suppresses the automatic blur pass.
    }

    /** Scroll hook for subclasses with the vertical amount. Default returns false. */
    protected boolean wnMouseScrolled(double mx, double my, double vThrow) { return false; }

    public boolean mouseScrolled(double mx, double my, double vThrow) {
        return wnMouseScrolled(mx, my, vThrow);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hThrow, double vThrow) {
        // The horizontal throw is dropped; only vertical scroll reaches the hook.
        return wnMouseScrolled(mx, my, vThrow);
    }
}
