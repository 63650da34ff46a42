/*
 * Draws a supplied list of text lines, each in its own colour, one per 12-pixel row, and leaves
 * scrolling, clipping and the scrollbar to the shared scroll list base.
 */
package dev.zendenex.nationsandwars.client.screen.widget;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Scrollable list of pre-formatted, coloured text lines. */
public final class TextLogListWidget extends WnScrollListWidget {

    private static final int ROW_H = 12;

    /**
     * The colour goes straight to drawString as ARGB, like the fixed 0xFF-alpha colours used in
     * the sibling widgets.
     */
    public record Row(String text, int color) {}

    private final List<Row> rows;

    public TextLogListWidget(int w, int h, int x, int y, List<Row> rows) {
        super(w, h, x, y, ROW_H);
        this.rows = rows;
    }

    @Override protected int itemCount() { return rows.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rowX, int rowY, int rowW, int mx, int my) {
        Row r = rows.get(idx);
        // Text is not trimmed; a line wider than the row is cut off by the base class's scissor.
        g.drawString(font, r.text(), rowX + 2, rowY + 2, r.color(), false);
    }

    /** Default neutral color for log lines. */
    public static int neutralColor() { return 0xFF94A0B0; }
}
