package dev.zendenex.warringnations.client.screen.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Shared scroll + row-paint machinery for list widgets with uniform rows.
 *
 * <p><b>Scrolling.</b> Both the {@code (x,y,amount)} and the
 * {@code (x,y,scrollX,scrollY)} overloads are declared and each calls
 * {@link #doScroll}.
 *
 * <p><b>Row painting.</b> {@link #renderWidget} handles viewport math,
 * scissoring ({@code enableScissor(x1,y1,x2,y2)} takes END coordinates, not
 * offsets), and the slim scroll-bar, then calls {@link #renderRow} per visible
 * row. Subclasses implement that method and {@link #itemCount}, reusing
 * {@link #startIdx()} / {@link #maxVisible()} for their own hit-testing.
 */
public abstract class WnScrollListWidget extends AbstractWidget {

    private final int rowHeight;

    /**
     * May exceed maxOffset after the item count shrinks; startIdx clamps it on read.
     */
    protected int scrollOffset = 0;

    protected WnScrollListWidget(int w, int h, int x, int y, int rowHeight) {
        super(x, y, w, h, Component.empty());
        this.rowHeight = rowHeight;
    }

    // ── subclass hooks ────────────────────────────────────────────────────

    /** Total number of rows. */
    protected abstract int itemCount();

    /**
     * Paint one row at content-area coordinates. Bounds: x=left,
     * y=top, w=width (already minus {@link #rowInset()}), height={@link #rowHeight()}.
     */
    protected abstract void renderRow(GuiGraphics g, Font font, int idx,
                                      int x, int y, int w, int mouseX, int mouseY);

    // ── shapes subclasses share ───────────────────────────────────────────

    /** Pixels reserved on the right of every row (room for the scroll-bar). */
    protected int rowInset() { return 6; }

    protected final int rowHeight()  { return rowHeight; }
    /**
     * At least one row counts as visible even if the widget is shorter than a row; e.g. height 100
     * with 18 px rows gives 5.
     */
    protected final int maxVisible() { return Math.max(1, height / rowHeight); }
    /**
     * E.g. 12 items with 5 visible gives a maximum offset of 7.
     */
    protected final int maxOffset()  { return Math.max(0, itemCount() - maxVisible()); }
    protected final int startIdx()   { return Math.max(0, Math.min(scrollOffset, maxOffset())); }

    /** True when this list has zero rows. */
    public final boolean isEmpty() { return itemCount() == 0; }

    // ── render ────────────────────────────────────────────────────────────

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float pt) {
        Font font = Minecraft.getInstance().font;
        int start = startIdx();
        int visible = maxVisible();
        int total = itemCount();

        g.enableScissor(getX(), getY(), getX() + width, getY() + height);
        int rowW = width - rowInset();
        // One extra row is painted so a partly visible bottom row is filled; the scissor clips it,
        // and the bound stops at total.
        for (int i = start; i < Math.min(start + visible + 1, total); i++) {
            int ry = getY() + (i - start) * rowHeight;
            renderRow(g, font, i, getX(), ry, rowW, mouseX, mouseY);
        }
        g.disableScissor();
        renderScrollbar(g, total, start, visible);
    }

    /** Slim 2px rail + thumb. */
    private void renderScrollbar(GuiGraphics g, int total, int start, int visible) {
        // No scroll-bar when every row fits.
        if (total <= visible) return;
        int maxOff = maxOffset();
        // Thumb height is the visible share of the rail, at least 10 px; e.g. height 100 with 5 of
        // 20 visible gives 25 px.
        int thumbH = Math.max(10, height * visible / total);
        // The thumb moves from top to bottom as start goes from 0 to maxOff; Math.max(1, ...)
        // keeps the division defined.
        int thumbY = getY() + (height - thumbH) * start / Math.max(1, maxOff);
        int sbX = getX() + width - 4;
        g.fill(sbX, getY(), sbX + 2, getY() + height, 0x44FFFFFF); // rail
        g.fill(sbX, thumbY, sbX + 2, thumbY + thumbH, 0xAAFFFFFF); // thumb
    }

    // ── scroll ────────────────────────────────────────────────────────────

    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return doScroll(amount);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return doScroll(scrollY);
    }

    /**
     * Scroll by one row per notch. Always returns true (event consumed).
     */
    private boolean doScroll(double amount) {
        // signum turns any wheel delta into one row, with a positive amount moving toward the top;
        // the result is clamped to 0..maxOffset.
        scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset - (int) Math.signum(amount)));
        // Consumed even at either end, so the scroll never passes to the parent.
        return true;
    }

    // no narration
    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {}
}
