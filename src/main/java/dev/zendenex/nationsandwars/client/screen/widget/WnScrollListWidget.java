/*
 * Base for the list widgets: a subclass supplies a row count and a per-row painter. This class
 * owns the scroll offset, works out which rows fit, clips drawing to the widget bounds and paints
 * a scrollbar. Each wheel event moves one row. The offset is clamped when written, and the start
 * index is clamped again when read, so a list that shrinks cannot leave the view past its end.
 */
package dev.zendenex.nationsandwars.client.screen.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Shared scroll state (offset, viewport math) and scroll rendering for WN list widgets. */
public abstract class WnScrollListWidget extends AbstractWidget {

    private final int rowHeight;
    /**
     * Index of the first visible row; it can exceed maxOffset after the item count drops, and
     * startIdx absorbs that.
     */
    protected int scrollOffset = 0;

    protected WnScrollListWidget(int width, int height, int x, int y, int rowHeight) {
        super(x, y, width, height, Component.empty());
        this.rowHeight = rowHeight;
    }

    /** Number of rows in the backing list. */
    protected abstract int itemCount();

    /** Draws one row at the given position; mx/my is the current mouse position. */
    protected abstract void renderRow(GuiGraphics g, Font font, int idx, int rowX, int rowY, int rowW, int mx, int my);

    /** Right inset subtracted from the row width (room for the scrollbar / borders). */
    protected int rowInset() { return 6; }

    protected final int rowHeight() { return rowHeight; }
    /**
     * At least 1, even when the widget is shorter than one row.
     */
    protected final int maxVisible() { return Math.max(1, height / rowHeight); }
    /**
     * With 10 items and 4 visible, the offset ranges from 0 to 6.
     */
    protected final int maxOffset() { return Math.max(0, itemCount() - maxVisible()); }
    protected final int startIdx() { return Math.max(0, Math.min(scrollOffset, maxOffset())); }
    public final boolean isEmpty() { return itemCount() == 0; }

    @Override
    public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        Font font = Minecraft.getInstance().font;
        int startIdx = startIdx();
        int maxVis = maxVisible();
        int total = itemCount();

        g.enableScissor(getX(), getY(), getX() + width, getY() + height);
        int rowW = width - rowInset();
        // One extra row beyond maxVisible is drawn so a partly visible bottom row appears; the
        // scissor cuts off its overflow.
        for (int i = startIdx; i < Math.min(startIdx + maxVis + 1, total); i++) {
            int rowY = getY() + (i - startIdx) * rowHeight;
            renderRow(g, font, i, getX(), rowY, rowW, mx, my);
        }
        g.disableScissor();

        if (total > maxVis) {
            int range = maxOffset();
            // The thumb height is proportional, with a minimum of 10. At height 80, 5 visible of
            // 20 items gives a 20-pixel thumb; with range 15 and start 15 it sits at top + 60.
            int barH = Math.max(10, height * maxVis / total);
            int barY = getY() + (height - barH) * startIdx / Math.max(1, range);
            int barX = getX() + width - 4;
            g.fill(barX, getY(), barX + 2, getY() + height, 0x44FFFFFF);
            g.fill(barX, barY, barX + 2, barY + barH, 0xAAFFFFFF);
        }
    }

    // Both the three- and four-argument scroll callbacks are handled.
    public boolean mouseScrolled(double mx, double my, double delta) {
        return doScroll(delta);
    }

    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        return doScroll(scrollY);
    }

    private boolean doScroll(double delta) {
        // signum turns any wheel delta into one row; a positive delta moves toward the start. It
        // returns true even when the offset is already at a limit.
        scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset - (int) Math.signum(delta)));
        return true;
    }

    /**
     * Narration is left empty for these lists.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {}
}
