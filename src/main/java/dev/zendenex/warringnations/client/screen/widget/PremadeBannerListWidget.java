/*
 * Lays premade banner designs out as a grid inside the scroll list: each list item is one row of
 * 38x70 cells, and the column count comes from the available width. Each cell shows the design's
 * 16x32 pixels stretched to a 32x64 thumbnail, and a left click on a cell hands that design to
 * onPick.
 */
package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.render.WnBannerRenderer;
import dev.zendenex.warringnations.client.render.WnPremadeBanners;
import dev.zendenex.warringnations.client.ui.WnUI;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Grid of premade banner thumbnails; click a cell to pick that design. */
public final class PremadeBannerListWidget extends WnScrollListWidget {

    private static final int CELL_W = 38;
    private static final int CELL_H = 70;

    private final List<WnPremadeBanners.Design> designs;
    private final Consumer<WnPremadeBanners.Design> onPick;

    public PremadeBannerListWidget(int w, int h, int x, int y,
                                    List<WnPremadeBanners.Design> designs,
                                    Consumer<WnPremadeBanners.Design> onPick) {
        super(w, h, x, y, CELL_H);
        this.designs = designs;
        this.onPick = onPick;
    }

    /**
     * Always at least one column, even when narrower than a cell; e.g. 120 pixels gives 3 columns.
     */
    private int columns(int w) { return Math.max(1, w / CELL_W); }

    @Override
    protected int itemCount() {
        int cols = columns(width - rowInset());
        // Ceiling division gives the row count: 10 designs in 3 columns need 4 rows, the last
        // holding one design.
        return (designs.size() + cols - 1) / cols;
    }

    @Override
    protected void renderRow(GuiGraphics g, Font f, int idx, int rx, int ry, int w, int mx, int my) {
        int cols = columns(w);
        int firstDesign = idx * cols;
        for (int c = 0; c < cols; c++) {
            int designIdx = firstDesign + c;
            // Stops early on the partly filled last row.
            if (designIdx >= designs.size()) break;
            WnPremadeBanners.Design d = designs.get(designIdx);
            int cx = rx + c * CELL_W;
            int cy = ry;
            // Hover leaves out the last 4 pixels of the cell on each axis, the space between
            // thumbnails.
            boolean hover = mx >= cx && mx < cx + CELL_W - 4
                    && my >= cy && my < cy + CELL_H - 4;
            // Draw the 16x32 premade design scaled up to a 32x64 thumbnail.
            ResourceLocation tex = WnBannerRenderer.textureFor(
                    "premade/" + d.sheet() + "/" + d.spriteName(), d.pixels(), 16, 32);
            // The thumbnail is inset 3 pixels inside its cell.
            int dx = cx + 3;
            int dy = cy + 3;
            int w2 = 32;
            int h2 = 64;
            // UV size equals the declared texture size, so the whole texture is drawn across the
            // 32x64 area.
            g.blit(tex, dx, dy, 0.0F, 0.0F, w2, h2, w2, h2);
            WnUI.stroke(g, dx, dy, w2, h2, hover ? 0xFF5A90E0 : 0xFF2E3744);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || onPick == null || !isMouseOver(mouseX, mouseY)) return false;
        int cols = columns(width - rowInset());
        int row = startIdx() + (int) ((mouseY - getY()) / CELL_H);
        // Unlike hover, a click counts anywhere in the 38-pixel cell, including the space between
        // thumbnails.
        int col = (int) ((mouseX - getX()) / CELL_W);
        if (col < 0 || col >= cols) return false;
        // The range check also rejects the empty slots of the last row.
        int idx = row * cols + col;
        if (idx >= 0 && idx < designs.size()) {
            onPick.accept(designs.get(idx));
            return true;
        }
        return false;
    }
}
