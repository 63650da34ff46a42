/*
 * Shows the wars the player's own nation fights in and lets a member with DECLARE_WAR propose,
 * accept or decline peace through war chat commands. render and mouseClicked both build their rows
 * from ownWars on the current client state and share the same geometry, so each label's click
 * bounds in mouseClicked must match where drawAction places it. scrollOffset is the only state
 * carried between frames. Proposing or accepting closes the screen back to its parent, while
 * declining asks for confirmation and leaves the screen open.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Peace negotiation UI for {@link dev.zendenex.nationsandwars.nation.NationPermission#DECLARE_WAR}.
 * Lists the player's nation's wars, shows pending peace state, and either
 * proposes peace or accepts or declines an offer from the other side.
 */
public final class PeaceManagementScreen extends WnScreenBase {

    private static final int W = 340;
    private static final int H = 240;

    private static final int LABEL    = 0xFF6C7787;
    private static final int TEXT     = 0xFF94A0B0;
    private static final int DIVIDER  = 0xFF2E3744;
    private static final int RED_BR   = 0xFFEF8A7D;
    private static final int GREEN_BR = 0xFF8AC77D;
    private static final int ACCENT   = 0xFF84B1F0;

    /**
     * Screen restored by onClose, including after a peace command goes through send.
     */
    private final Screen parent;
    private int scrollOffset = 0;

    /**
     * Each row holds two text lines, names and then score and phase, hence the taller row.
     */
    private static final int ROW_H = 36;
    private static final int LIST_Y0 = 46;

    public PeaceManagementScreen(Screen parent) {
        super(Component.literal("Peace"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;
        addRenderableWidget(new WnButton(left + W - 6 - 50, top + H - 6 - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));
    }

    /**
     * Returns an empty list when the player has no nation, so the screen then shows its not-at-war
     * message.
     */
    private List<WnClientState.WarEntry> ownWars(WnClientState s) {
        UUID ownId = s.ownNationId().orElse(null);
        List<WnClientState.WarEntry> out = new ArrayList<>();
        if (ownId == null) return out;
        for (var w : s.activeWars()) {
            if (ownId.equals(w.attacker()) || ownId.equals(w.defender())) out.add(w);
        }
        return out;
    }

    /**
     * Returns the defender's name when the own nation is the attacker, and the attacker's name
     * otherwise, including when the own nation is unknown.
     */
    private String otherName(WnClientState s, WnClientState.WarEntry w) {
        UUID ownId = s.ownNationId().orElse(null);
        return (ownId != null && ownId.equals(w.attacker())) ? w.defenderName() : w.attackerName();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        g.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);

        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;
        WnUI.panel(g, left, top, W, H);
        WnUI.panelHeader(g, this.font, left, top, W, title.getString());

        WnClientState s = WnClientState.get();
        g.drawString(font, "Your Wars", left + 8, top + LIST_Y0 - 18, LABEL, false);
        g.fill(left + 4, top + LIST_Y0 - 8, left + W - 4, top + LIST_Y0 - 7, DIVIDER);

        List<WnClientState.WarEntry> rows = ownWars(s);
        int listH = 170;
        // Example: 5 wars take 180 px against the 170 px viewport, so maxScroll is 10.
        int maxScroll = Math.max(0, (rows.size() * ROW_H) - listH);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        g.enableScissor(left + 4, top + LIST_Y0, left + W - 4, top + LIST_Y0 + listH);
        for (int i = 0; i < rows.size(); i++) {
            int y = top + LIST_Y0 + i * ROW_H - scrollOffset;
            if (y + ROW_H < top + LIST_Y0 || y > top + LIST_Y0 + listH) continue;
            WnClientState.WarEntry w = rows.get(i);
            g.drawString(font, w.attackerName() + "  vs  " + w.defenderName(),
                    left + 8, y + 4, 0xFFE7EBF1, false);
            String meta = "Score " + w.attackerScore() + " - " + w.defenderScore()
                    + "   [" + w.phase() + "]";
            g.drawString(font, meta, left + 8, y + 16, TEXT, false);

            if (s.can(NationPermission.DECLARE_WAR)) {
                // With a pending offer, Accept sits flush with the right edge and Decline sits 8
                // px to its left; mouseClicked recomputes these same positions.
                if (w.hasPendingPeace()) {
                    String accept = "Accept";
                    String decline = "Decline";
                    drawAction(g, left + W - 8, y, accept, GREEN_BR, mouseX, mouseY);
                    drawAction(g, left + W - 8 - font.width(accept) - 8, y, decline, RED_BR, mouseX, mouseY);
                } else {
                    drawAction(g, left + W - 8, y, "Propose Peace", ACCENT, mouseX, mouseY);
                }
            }
            g.fill(left + 4, y + ROW_H - 1, left + W - 4, y + ROW_H, DIVIDER);
        }
        g.disableScissor();

        if (rows.isEmpty()) {
            g.drawCenteredString(font, "Your nation is not at war.",
                    left + W / 2, top + LIST_Y0 + 10, TEXT);
        }

        super.render(g, mouseX, mouseY, delta);
    }

    /**
     * Right-aligns the label at rightX and draws it in the highlight color while the pointer is
     * within the label's width and the band from y+4 to y+16, the same band mouseClicked tests.
     */
    private void drawAction(GuiGraphics g, int rightX, int y, String label,
            int color, int mouseX, int mouseY) {
        int w = font.width(label);
        int x = rightX - w;
        boolean hov = mouseX >= x && mouseX < x + w && mouseY >= y + 4 && mouseY < y + 16;
        g.drawString(font, label, x, y + 6, hov ? 0xFFE7EBF1 : color, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;
        if (mx < left + 4 || mx > left + W - 4) return super.mouseClicked(mx, my, button);

        WnClientState s = WnClientState.get();
        List<WnClientState.WarEntry> rows = ownWars(s);
        int listH = 170;
        for (int i = 0; i < rows.size(); i++) {
            int y = top + LIST_Y0 + i * ROW_H - scrollOffset;
            // Only rows fully inside the viewport take clicks, and only within the label band.
            if (y < top + LIST_Y0 || y + ROW_H > top + LIST_Y0 + listH) continue;
            if (my < y + 4 || my >= y + 16) continue;
            WnClientState.WarEntry w = rows.get(i);
            // Without permission the row is skipped rather than consumed, so the click reaches the
            // base handling.
            if (!s.can(NationPermission.DECLARE_WAR)) continue;

            if (w.hasPendingPeace()) {
                int rightEdge = left + W - 8;
                int xAccept = rightEdge - font.width("Accept");
                int xDecline = xAccept - 8 - font.width("Decline");
                if (mx >= xAccept && mx < rightEdge) {
                    // The accept command carries no nation name.
                    send("war accept-peace");
                    return true;
                }
                // The 8 px gap between the two labels belongs to neither of them.
                if (mx >= xDecline && mx < xAccept - 8) {
                    // Declining goes through wn$send, which, unlike send, leaves this screen open.
                    WnConfirmScreen.warning(
                            this, "Decline Peace",
                            "Decline this peace offer? The war continues.",
                            () -> wn$send("war decline-peace"));
                    return true;
                }
            } else {
                int rightEdge = left + W - 8;
                int xLabel = rightEdge - font.width("Propose Peace");
                if (mx >= xLabel && mx < rightEdge) {
                    // Names the opposing nation, taken from otherName.
                    send("war propose-peace " + otherName(s, w));
                    return true;
                }
            }
            // A click in a row's label band that misses every label is still consumed.
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Sends the command when a player connection exists, and returns to the parent screen either
     * way.
     */
    private void send(String cmd) {
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.connection.sendCommand(cmd);
        }
        onClose();
    }

    private void wn$send(String cmd) {
        if (this.minecraft != null && this.minecraft.player != null)
            this.minecraft.player.connection.sendCommand(cmd);
    }

    /**
     * Both overloads feed doScroll; only the vertical delta of the four-argument form is used.
     */
    public boolean mouseScrolled(double mx, double my, double delta) {
        return doScroll(delta);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hDelta, double vDelta) {
        return doScroll(vDelta);
    }

    private boolean doScroll(double delta) {
        // Each unit of delta moves one 36 px row; the upper bound is applied in render.
        scrollOffset = Math.max(0, scrollOffset - (int)(delta * ROW_H));
        return true;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }

    /**
     * Keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
