package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.ui.WnConfirmScreen;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Scrollable list of wars with in-card action buttons (accept / decline /
 * propose peace). Without an own nation id no buttons are shown; with one,
 * buttons appear on that nation's wars if the viewer holds DECLARE_WAR.
 *
 * <p>Hit-tests for button clicks are recorded during {@link #renderWidget} and
 * read by {@code mouseClicked}. A click that misses every button is not consumed.
 */
public final class WarListWidget extends WnScrollListWidget {

    /**
     * 60 px fits the names (+2), model line (+12), score bar (+23 to +30), score labels (+33),
     * buttons (+44 to +55) and the divider at +59.
     */
    private static final int ROW_H = 60;
    private static final int TEXT_DIM    = 0xFF6C7787; // footnotes (war model, ticks)
    private static final int BTN_BG      = 0xFF1F2530; // action buttons
    private static final int BTN_BG_HOV  = 0xFF262D39;
    private static final int BTN_BORDER  = 0xFF3A4453;
    private static final int BTN_ACCEPT  = 0xFF8AC77D;
    private static final int BTN_DECLINE = 0xFFEF8A7D; // soft red
    private static final int BTN_PROPOSE = 0xFF84B1F0;

    private static final int BTN_H = 11;

    private final List<WnClientState.WarEntry> wars;
    /** Nation whose wars to manage, or null for a neutral viewer. */
    private final UUID ownNationId;

    /** Click target for a rendered action button: bounds + the command to send. */
    private record Hotspot(int x, int y, int w, int h, String command) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** Per-frame button hotspots; rebuilt every render pass, read by mouseClicked. */
    private final List<Hotspot> hotspots = new ArrayList<>();

    /** Neutral viewer: no action buttons. */
    public WarListWidget(Minecraft mc, int w, int h, int x, int y,
                         List<WnClientState.WarEntry> wars) {
        this(mc, w, h, x, y, wars, null);
    }

    /** Manage mode for {@code ownNationId}: buttons on its wars. */
    public WarListWidget(Minecraft mc, int w, int h, int x, int y,
                         List<WnClientState.WarEntry> wars, UUID ownNationId) {
        super(w, h, x, y, ROW_H);
        this.wars = wars;
        this.ownNationId = ownNationId;
    }

    @Override protected int itemCount() { return wars.size(); }
    @Override protected int rowInset()  { return 8; }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Rebuild click hotspots every frame before delegating row paint.
        hotspots.clear();
        super.renderWidget(g, mouseX, mouseY, pt);
    }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rx, int ry, int rw, int mouseX, int mouseY) {
        WnClientState.WarEntry war = wars.get(idx);
        boolean hovered = mouseX >= rx && mouseX < rx + rw && mouseY >= ry && mouseY < ry + ROW_H;
        if (hovered) g.fill(rx, ry, rx + rw, ry + ROW_H, 0x22FFFFFF);

        // ── Combatant names ──
        // attacker in red, defender in blue
        int aColor = 0xFFCC2222;
        int dColor = 0xFF2244CC;
        String aNameRaw = war.attackerName();
        String dNameRaw = war.defenderName();
        // Each name gets half the row minus half of "vs" and 6 px, so neither name reaches the
        // centred "vs".
        int maxSideWidth = rw / 2 - font.width("vs") / 2 - 6;
        String aName = WnUI.truncate(font, aNameRaw, maxSideWidth);
        String dName = WnUI.truncate(font, dNameRaw, maxSideWidth);
        g.drawString(font, aName, rx + 2, ry + 2, aColor, false);
        g.drawString(font, "vs", rx + rw / 2 - 5, ry + 2, 0xFF94A0B0, false);
        g.drawString(font, dName, rx + rw - 2 - font.width(dName), ry + 2, dColor, false);

        // ── War model + phase ──
        String modelLabel = war.warModel() + " \u00b7 " + war.phase().toLowerCase();
        g.drawString(font, modelLabel, rx + 2, ry + 12, TEXT_DIM, false);

        // ── Ticks ──
        int ticks = war.ticks();
        String tickLabel = formatTicks(ticks);
        g.drawString(font, tickLabel, rx + rw - 2 - font.width(tickLabel), ry + 12, TEXT_DIM, false);

        // ── Score bar ──
        int barY = ry + 23;
        int barW = rw - 4;
        // Math.max(1, ...) avoids dividing by zero when both scores are 0; both fills are then 0
        // and only the track shows. E.g. barW 200 with scores 30 and 10 gives fills of 150 and 50.
        int totalScore = Math.max(1, war.attackerScore() + war.defenderScore());
        int aFillW = barW * war.attackerScore() / totalScore;
        int dFillW = barW * war.defenderScore() / totalScore;
        g.fill(rx + 2, barY, rx + 2 + barW, barY + 7, 0xFF111111); // background track
        // The attacker fills from the left and the defender from the right; integer rounding can
        // leave a sliver of track between them.
        if (aFillW > 0) g.fill(rx + 2, barY, rx + 2 + aFillW, barY + 7, aColor | 0xFF000000);
        if (dFillW > 0) g.fill(rx + 2 + barW - dFillW, barY, rx + 2 + barW, barY + 7, dColor | 0xFF000000);

        String atkLabel = "ATK " + war.attackerScore();
        String defLabel = "DEF " + war.defenderScore();
        g.drawString(font, atkLabel, rx + 2, barY + 10, aColor, false);
        g.drawString(font, defLabel, rx + rw - 2 - font.width(defLabel), barY + 10, dColor, false);

        // ── Action buttons (manage mode only) ──
        renderActions(g, war, rx, ry + 44, rw, mouseX, mouseY);

        // Thin divider
        g.fill(rx, ry + ROW_H - 1, rx + rw, ry + ROW_H, 0x33FFFFFF);
    }

    /**
     * Draws the peace buttons for a war involving the managed nation, if the
     * viewer may act (DECLARE_WAR). Hotspots are only recorded for buttons
     * inside the visible y-range, so offscreen rows aren't hit-testable.
     */
    private void renderActions(GuiGraphics g, WnClientState.WarEntry war,
                               int rx, int by, int rw, int mouseX, int mouseY) {
        // No buttons for a neutral viewer, for wars the own nation is not part of, or without
        // DECLARE_WAR.
        if (ownNationId == null) return;
        if (!ownNationId.equals(war.attacker()) && !ownNationId.equals(war.defender())) return;
        if (!WnClientState.get().can(NationPermission.DECLARE_WAR)) return;
        int x = rx + 2;
        if (war.hasPendingPeace()) {
            // The second button starts at the x the first one returns.
            x = drawButton(g, x, by, "Accept Peace", BTN_ACCEPT, "war accept-peace", mouseX, mouseY);
            drawButton(g, x, by, "Decline Peace", BTN_DECLINE, "war decline-peace", mouseX, mouseY);
        } else {
            // Offer peace to the opposing side.
            String opponent = ownNationId.equals(war.attacker()) ? war.defenderName() : war.attackerName();
            drawButton(g, x, by, "Propose Peace", BTN_PROPOSE,
                    "war propose-peace " + opponent, mouseX, mouseY);
        }
    }

    /** Draws one action button and records its hotspot; returns the next x. */
    private int drawButton(GuiGraphics g, int x, int by, String label, int accent,
                           String command, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        // The label gets 4 px padding on each side; the next button starts 4 px after this one.
        int w = font.width(label) + 8;
        boolean hov = mouseX >= x && mouseX < x + w && mouseY >= by && mouseY < by + BTN_H;
        g.fill(x, by, x + w, by + BTN_H, hov ? BTN_BG_HOV : BTN_BG);
        g.fill(x, by, x + w, by + 1, BTN_BORDER);             // top accent
        g.fill(x, by + BTN_H - 1, x + w, by + BTN_H, BTN_BORDER);
        g.drawString(font, label, x + 4, by + 2, accent, false);
        // Only buttons fully inside the widget's vertical bounds get a hotspot; a partly
        // scrolled-off button is drawn but not clickable.
        if (by >= getY() && by + BTN_H <= getY() + height) {  // only on-screen (scroll-clipped)
            hotspots.add(new Hotspot(x, by, w, BTN_H, command));
        }
        return x + w + 4;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Bounds are checked first so clicks outside the widget never reach last frame's hotspots.
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        for (Hotspot hs : hotspots) {
            if (hs.contains(mouseX, mouseY)) {
                // Decline only sends after confirmation. With no current screen the click is still
                // consumed but nothing is sent.
                if ("war decline-peace".equals(hs.command())) {
                    // Declining peace asks for confirmation first.
                    Screen s = Minecraft.getInstance().screen;
                    if (s != null) {
                        WnConfirmScreen.warning(s, "Decline Peace",
                                "Decline this peace offer? The war continues.",
                                () -> sendCommand("war decline-peace"));
                    }
                } else {
                    sendCommand(hs.command());
                }
                return true;
            }
        }
        return false; // missed every hotspot: don't swallow
    }

    private static void sendCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        // Commands are dropped while there is no player or connection.
        if (mc.player != null && mc.player.connection != null) dev.zendenex.warringnations.client.WnClientCommand.send(command);
    }

    /** Formats ticks as a human-readable duration. */
    private static String formatTicks(int ticks) {
        // At 20 ticks per second, 75000 ticks = 3750 s = 62 min gives "1h 2m"; seconds are dropped
        // once hours show, and under 20 ticks gives "0s".
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int hours = minutes / 60;
        if (hours > 0) return hours + "h " + (minutes % 60) + "m";
        if (minutes > 0) return minutes + "m " + (totalSeconds % 60) + "s";
        return totalSeconds + "s";
    }

}
