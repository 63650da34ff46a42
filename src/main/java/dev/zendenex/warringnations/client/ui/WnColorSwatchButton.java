package dev.zendenex.warringnations.client.ui;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Cycles through a fixed palette of bright role colors. Click to cycle to
 * the next color; a color outside the palette advances to the first preset.
 */
public final class WnColorSwatchButton extends AbstractWidget {

    /**
     * Distinct bright hues, one per family so any two slots look different.
     * Each value is 0xFFRRGGBB (alpha forced opaque at construction).
     */
    public static final int[] PRESETS = {
            0xFFFACC15, // yellow
            0xFF3B82F6, // blue
            0xFF22C55E, // green
            0xFFA855F7, // purple
            0xFFEF4444, // red
            0xFF94A3B8, // slate
            0xFFF97316, // orange
            0xFF06B6D4, // cyan
            0xFF14B8A6, // teal
            0xFFEC4899, // pink
            0xFF84CC16, // lime
            0xFFEAB308, // amber
    };

    private final IntConsumer onPick;
    private int color;

    public WnColorSwatchButton(int x, int y, int size, int initialColor, IntConsumer onPick) {
        super(x, y, size, size, Component.literal("Role color"));
        // Forcing opaque alpha lets a color whose RGB matches a preset be found in PRESETS on the
        // first click; e.g. 0x003B82F6 becomes 0xFF3B82F6 (blue).
        this.color = initialColor | 0xFF000000;
        this.onPick = onPick;
        setTooltip(ACTIVE_TOOLTIP);
    }

    public void setActiveWithReason(boolean active, String reason) {
        this.active = active;
        setTooltip(active ? ACTIVE_TOOLTIP
                : (reason == null ? null : Tooltip.create(Component.literal(reason))));
    }

    /**
     * This is static, so it exists before any constructor runs even though it is declared below
     * the constructor.
     */
    private static final Tooltip ACTIVE_TOOLTIP = Tooltip.create(Component.literal("Click to cycle color"));

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (!active) {
            return;
        }
        // Stays -1 when the current color is not a preset, so the step below lands on index 0.
        int currentIndex = -1;
        for (int i = 0; i < PRESETS.length; i++) {
            if (PRESETS[i] == color) {
                currentIndex = i;
                break;
            }
        }
        // Wraps from the last preset (index 11) back to 0. A non-preset color gives (-1 + 1) % 12
        // = 0, yellow.
        color = PRESETS[(currentIndex + 1) % PRESETS.length];
        if (onPick != null) {
            onPick.accept(color);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        WnUI.fill(g, getX(), getY(), width, height, color);
        // Only the outline signals state; the fill always shows the current color, even when
        // disabled.
        int stroke = !active ? 0xFF2E3744
                : (isHoveredOrFocused() ? 0xFF5A90E0 : 0xFF3A4453);
        WnUI.stroke(g, getX(), getY(), width, height, stroke);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
