/*
 * Draws a scrollable list of ranked nations, one 18-pixel row each, and turns a left click on any
 * row into a callback with that nation's id. renderRow lays each row out from both ends: rank and
 * color swatch on the left, the tier badge pinned to the right edge, the metric detail
 * right-aligned just before the badge, and the name truncated to whatever width is left between
 * them. The entries, metric and own-nation id are fixed at construction.
 */
package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.leaderboard.NationLeaderboard;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Leaderboard list: per row a rank (gold/silver/bronze colored for the top three),
 * the nation's color swatch, name, the metric-specific
 * {@link NationLeaderboard#detail(dev.zendenex.warringnations.network.WnClientState.NationEntry, NationLeaderboard.Metric) detail}
 * value and the nation's tier badge. The requester's own nation gets a strip in its
 * color on the left. The whole row is clickable and reports the nation's id.
 */
public final class LeaderboardListWidget extends WnScrollListWidget {

    /**
     * Row height used both for drawing and for the click-to-row division in mouseClicked, so the
     * two must agree.
     */
    private static final int ROW_H = 18;

    private final List<NationLeaderboard.Entry> entries;
    private final NationLeaderboard.Metric metric;
    private final UUID ownNationId;
    private final Consumer<UUID> onRowClick;

    public LeaderboardListWidget(int w, int h, int x, int y, List<NationLeaderboard.Entry> entries,
                                 NationLeaderboard.Metric metric, UUID ownNationId, Consumer<UUID> onRowClick) {
        super(w, h, x, y, ROW_H);
        this.entries = entries;
        this.metric = metric;
        this.ownNationId = ownNationId;
        this.onRowClick = onRowClick;
    }

    @Override protected int itemCount() { return entries.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font f, int idx, int rx, int ry, int w, int mx, int my) {
        NationLeaderboard.Entry entry = entries.get(idx);
        WnClientState.NationEntry n = entry.nation();
        boolean hover = mx >= rx && mx < rx + w && my >= ry && my < ry + ROW_H;
        // A null ownNationId means no row gets the own-nation strip.
        boolean own = ownNationId != null && ownNationId.equals(n.nationId());
        if (hover) g.fill(rx, ry, rx + w, ry + ROW_H, 0x22FFFFFF);
        // ORing in 0xFF000000 forces full alpha, so the nation color draws opaque whatever its
        // stored alpha bits are.
        if (own) g.fill(rx, ry, rx + 2, ry + ROW_H, n.color() | 0xFF000000);

        // Text starts 2 pixels further right on the own-nation row to clear the 2-pixel strip.
        int x = rx + (own ? 5 : 3);
        String rank = "#" + entry.rank();
        int rankColor = switch (entry.rank()) {
            case 1 -> 0xFFFFD700;
            case 2 -> 0xFFC0C0C0;
            case 3 -> 0xFFCD7F32;
            default -> 0xFF6C7787;
        };
        g.drawString(f, rank, x, ry + 4, rankColor, false);
        // The swatch column is placed after the width of a fixed "#88" sample rather than the
        // actual rank text, so swatches line up across rows.
        int colorX = x + f.width("#88") + 4;
        WnUI.fill(g, colorX, ry + 4, 9, 9, (n.color() | 0xFF000000));
        WnUI.stroke(g, colorX, ry + 4, 9, 9, 0xFF3A4453);

        String tier = n.tier().displayName().toUpperCase(Locale.US);
        int badgeW = f.width(tier) + 16;
        // The badge ends 3 pixels from the right edge; e.g. a 20-pixel tier label gives badgeW 36
        // and badgeX rx + w - 39.
        int badgeX = rx + w - 3 - badgeW;
        WnUI.badge(g, f, badgeX, ry + 3, tier, WnUI.tierTone(n.tier()));

        String detail = NationLeaderboard.detail(n, metric);
        int detailRight = badgeX - 4;
        g.drawString(f, detail, detailRight - f.width(detail), ry + 4, 0xFF94A0B0, false);

        int nameX = colorX + 13;
        // The name's width budget runs from nameX to 4 pixels before the left edge of the detail
        // text.
        g.drawString(f, WnUI.truncate(f, n.displayName(), detailRight - f.width(detail) - 4 - nameX), nameX, ry + 4, 0xFFE7EBF1, false);
        g.fill(rx, ry + ROW_H - 1, rx + w, ry + ROW_H, 0x22FFFFFF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || onRowClick == null || !isMouseOver(mouseX, mouseY)) return false;
        // The pixel offset from the widget top divided by ROW_H gives the visible row, and
        // startIdx() shifts it to an entry index; e.g. 40 pixels down is visible row 2.
        int row = startIdx() + (int) ((mouseY - getY()) / ROW_H);
        // Clicks below the last entry are not consumed.
        if (row < 0 || row >= entries.size()) return false;
        onRowClick.accept(entries.get(row).nation().nationId());
        return true;
    }
}
