/*
 * Vanilla AbstractButton that renders through WnUI.button, using a fixed variant and a state
 * chosen each frame. onPress stores a wall-clock deadline 90 ms ahead before running the callback,
 * and renderWidget shows PRESSED until that deadline passes. setActiveWithReason ties the inactive
 * state to an optional explanatory tooltip.
 */
package dev.zendenex.warringnations.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Themed button (variant-driven fill + hover/press). Inactive state renders
 * as disabled and can show an optional tooltip rationale.
 */
public final class WnButton extends AbstractButton {

    private final WnUI.Variant variant;
    private final Runnable onPress;
    /**
     * Millisecond timestamp that starts at 0, so no flash shows before the first press.
     */
    private long pressFlashUntil;

    public WnButton(int x, int y, int w, int h, String label, WnUI.Variant variant, Runnable onPress) {
        super(x, y, w, h, Component.literal(label));
        this.variant = variant;
        this.onPress = onPress;
    }

    public static WnButton of(int x, int y, int w, int h, String label, Runnable onPress) {
        return new WnButton(x, y, w, h, label, WnUI.Variant.NEUTRAL, onPress);
    }

    public void setActiveWithReason(boolean active, String reason) {
        this.active = active;
        // A tooltip is set only when the button is inactive and the reason is non-null; any other
        // call clears it.
        setTooltip(!active && reason != null ? Tooltip.create(Component.literal(reason)) : null);
    }

    @Override
    public void onPress() {
        pressFlashUntil = System.currentTimeMillis() + 90L;
        if (onPress != null) onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Precedence is disabled, then pressed, then hover or keyboard focus, then normal. For
        // example, a press at 1000 ms shows PRESSED while the clock reads below 1090.
        WnUI.State state = !active ? WnUI.State.DISABLED
                : System.currentTimeMillis() < pressFlashUntil ? WnUI.State.PRESSED
                : (isHoveredOrFocused() ? WnUI.State.HOVER : WnUI.State.NORMAL);
        WnUI.button(g, Minecraft.getInstance().font, getX(), getY(), width, height,
                getMessage().getString(), variant, state);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
