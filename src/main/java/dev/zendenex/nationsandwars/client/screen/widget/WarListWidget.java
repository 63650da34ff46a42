/*
 * Renders each war as a 60-pixel card showing the two sides, model and phase, a timer, a score bar
 * and, for the viewer's own wars, peace buttons. Buttons are painted during rendering and recorded
 * as hotspots in absolute screen coordinates. The hotspot list is cleared at the start of each
 * frame, so clicks are tested only against the buttons drawn in the latest frame. A click on a
 * hotspot sends its command through the player's connection, except declining peace, which first
 * opens a confirmation screen. Without an own nation ID no buttons are drawn.
 */
package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/** Scrollable list of wars with score bars and an inline action row (peace negotiation). */
public final class WarListWidget extends WnScrollListWidget {

    /**
     * Lines sit at offsets 2, 12, 23 (bar), 33 (scores) and 44 (11-pixel actions); the separator
     * takes the last pixel at 59.
     */
    private static final int ROW_H = 60;
    private static final int TEXT_DIM = 0xFF6C7787;

    // Dark-blue action row palette.
    private static final int BTN_BG       = 0xFF1F2530;
    private static final int BTN_BG_HOV   = 0xFF262D39;
    private static final int BTN_BORDER   = 0xFF3A4453;
    private static final int BTN_ACCEPT   = 0xFF8AC77D;
    private static final int BTN_DECLINE  = 0xFFEF8A7D;
    private static final int BTN_PROPOSE  = 0xFF84B1F0;
    private static final int BTN_H        = 11;

    private final List<WnClientState.WarEntry> wars;
    private final UUID ownNationId;

    /** A clickable action-button hotspot rendered this frame, in absolute coords. */
    private record Hotspot(int x, int y, int w, int h, String command) {
        /**
         * Bounds are half-open, so two buttons 4 pixels apart can never both match one point.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }
    /**
     * Rebuilt on every frame; mouseClicked reads whatever the last render left.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();

    public WarListWidget(Minecraft mc,
                         int w, int h, int x, int y,
                         List<WnClientState.WarEntry> wars) {
        // With no own nation ID, renderActions returns at once and the list is view-only.
        this(mc, w, h, x, y, wars, null);
    }

    public WarListWidget(Minecraft mc,
                         int w, int h, int x, int y,
                         List<WnClientState.WarEntry> wars,
                         UUID ownNationId) {
        super(w, h, x, y, ROW_H);
        this.wars = wars;
        this.ownNationId = ownNationId;
    }

    @Override protected int itemCount() { return wars.size(); }
    /**
     * Wider than the default inset of 6.
     */
    @Override protected int rowInset()  { return 8; }

    @Override
    public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        // Clearing must come before the super call, which drives renderRow and drawButton;
        // otherwise hotspots from earlier frames and scrolled-away rows would pile up.
        hotspots.clear();
        super.renderWidget(g, mx, my, pt);
    }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rowX, int rowY, int rowW, int mx, int my) {
        WnClientState.WarEntry wep = wars.get(idx);
        boolean hovered = mx >= rowX && mx < rowX + rowW && my >= rowY && my < rowY + ROW_H;
        if (hovered) g.fill(rowX, rowY, rowX + rowW, rowY + ROW_H, 0x22FFFFFF);
        g.drawString(font, wep.attackerName(), rowX + 2, rowY + 2, 0xFFCC2222, false);
        g.drawString(font, "vs", rowX + rowW / 2 - 5, rowY + 2, 0xFF94A0B0, false);
        g.drawString(font, wep.defenderName(),
            rowX + rowW - 2 - font.width(wep.defenderName()), rowY + 2, 0xFF2244CC, false);
        g.drawString(font, wep.warModel() + " · " + wep.phase().toLowerCase(), rowX + 2, rowY + 12, TEXT_DIM, false);
        String timer = formatTicks(wep.ticks());
        g.drawString(font, timer, rowX + rowW - 2 - font.width(timer), rowY + 12, TEXT_DIM, false);
        int barX = rowX + 2, barY = rowY + 23, barW = rowW - 4, barH = 7;
        // Math.max(1) avoids division by zero when both scores are 0. With scores 30 and 10 on a
        // 200-pixel bar, red gets 150 from the left and blue gets 50 from the right; integer
        // division keeps the two from overlapping.
        int total = Math.max(1, wep.attackerScore() + wep.defenderScore());
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF111111);
        int atkW = barW * wep.attackerScore() / total;
        if (atkW > 0) g.fill(barX, barY, barX + atkW, barY + barH, 0xFFCC2222);
        int defW = barW * wep.defenderScore() / total;
        if (defW > 0) g.fill(barX + barW - defW, barY, barX + barW, barY + barH, 0xFF2244CC);
        String atkLbl = "ATK " + wep.attackerScore(), defLbl = "DEF " + wep.defenderScore();
        g.drawString(font, atkLbl, rowX + 2, barY + 10, 0xFFCC2222, false);
        g.drawString(font, defLbl, rowX + rowW - 2 - font.width(defLbl), barY + 10, 0xFF2244CC, false);
        // The action row starts 44 pixels down, and its 11-pixel buttons end at 55, inside the
        // 60-pixel row.
        renderActions(g, wep, rowX, rowY + 44, rowW, mx, my);
        g.fill(rowX, rowY + ROW_H - 1, rowX + rowW, rowY + ROW_H, 0x33FFFFFF);
    }

    /** Paints the action row. Participants with war permission get either
     *  Accept/Decline (peace pending) or Propose Peace. */
    private void renderActions(GuiGraphics g, WnClientState.WarEntry wep, int rowX, int rowY,
                               int rowW, int mx, int my) {
        // There are three gates: a known own nation, taking part as attacker or defender, and
        // DECLARE_WAR in the client-side permission state.
        if (ownNationId == null) return;
        boolean participant = ownNationId.equals(wep.attacker()) || ownNationId.equals(wep.defender());
        if (!participant) return;
        if (!WnClientState.get().can(NationPermission.DECLARE_WAR)) return;
        int x = rowX + 2;
        if (wep.hasPendingPeace()) {
            // The returned x is past the Accept button plus a 4-pixel gap, so Decline sits to its
            // right.
            x = drawButton(g, x, rowY, "Accept Peace", BTN_ACCEPT, "war accept-peace", mx, my);
            drawButton(g, x, rowY, "Decline Peace", BTN_DECLINE, "war decline-peace", mx, my);
        } else {
            // The propose command names the opposing nation by its display name, whichever side
            // the viewer is on.
            String other = ownNationId.equals(wep.attacker()) ? wep.defenderName() : wep.attackerName();
            drawButton(g, x, rowY, "Propose Peace", BTN_PROPOSE, "war propose-peace " + other, mx, my);
        }
    }

    private int drawButton(GuiGraphics g, int x, int y,
                           String label, int textColor, String command, int mx, int my) {
        Font font = Minecraft.getInstance().font;
        // 4 pixels of padding on each side of the label.
        int bw = font.width(label) + 8;
        boolean hov = mx >= x && mx < x + bw && my >= y && my < y + BTN_H;
        g.fill(x, y, x + bw, y + BTN_H, hov ? BTN_BG_HOV : BTN_BG);
        g.fill(x, y, x + bw, y + 1, BTN_BORDER);
        g.fill(x, y + BTN_H - 1, x + bw, y + BTN_H, BTN_BORDER);
        g.drawString(font, label, x + 4, y + 2, textColor, false);
        // Only register the hotspot when the button is fully inside the scroll viewport.
        if (y >= getY() && y + BTN_H <= getY() + height) {
            hotspots.add(new Hotspot(x, y, bw, BTN_H, command));
        }
        // The next free x, 4 pixels past this button.
        return x + bw + 4;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Hotspots are tested in drawing order, and the first match handles the click.
        if (btn != 0 || !isMouseOver(mx, my)) return false;
        for (Hotspot hs : hotspots) {
            if (hs.contains(mx, my)) {
                // Declining asks for confirmation first.
                if ("war decline-peace".equals(hs.command())) {
                    // The confirmation needs a parent screen; if none is open, the click is still
                    // consumed but nothing is sent.
                    Screen parent = Minecraft.getInstance().screen;
                    if (parent != null) {
                        WnConfirmScreen.warning(parent, "Decline Peace",
                            "Decline this peace offer? The war continues.",
                            () -> sendCommand("war decline-peace"));
                    }
                } else {
                    sendCommand(hs.command());
                }
                return true;
            }
        }
        return false;
    }

    private static void sendCommand(String cmd) {
        // Nothing is sent, and no error is raised, when there is no player or connection.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.sendCommand(cmd);
        }
    }

    private static String formatTicks(int ticks) {
        // At 20 ticks per second, 75,000 ticks is 3,750 s = 62 min, which gives "1h 2m"; 1,500
        // ticks gives "1m 15s". Seconds are dropped once hours show.
        int s = ticks / 20, m = s / 60, hr = m / 60;
        if (hr > 0) return hr + "h " + (m % 60) + "m";
        if (m > 0)  return m + "m " + (s % 60) + "s";
        return s + "s";
    }
}
