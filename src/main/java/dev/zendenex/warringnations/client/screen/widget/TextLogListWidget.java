package dev.zendenex.warringnations.client.screen.widget;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A scrollable read-only list of pre-coloured text rows.
 * Each row carries its own colour; rows never wrap.
 */
public final class TextLogListWidget extends WnScrollListWidget {

    private static final int ROW_H = 12;

    /** A log row: the text plus its colour. */
    public record Row(String text, int color) {}

    /**
     * The list is kept without copying, so changes the caller makes to it show on the next render.
     */
    private final List<Row> rows;

    public TextLogListWidget(int w, int h, int x, int y, List<Row> rows) {
        super(w, h, x, y, ROW_H);
        this.rows = rows;
    }

    @Override protected int itemCount() { return rows.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rx, int ry, int rw, int mouseX, int mouseY) {
        Row row = rows.get(idx);
        // Text is neither wrapped nor truncated; anything past the widget's right edge is cut off
        // by the base class scissor.
        g.drawString(font, row.text(), rx + 2, ry + 2, row.color(), false);
    }

    /** Neutral row colour. */
    public static int neutralColor() { return 0xFF94A0B0; }
}
