/*
 * Lists the wars the player's own nation is fighting, read from WnClientState on every frame and
 * every click, with two text lines per row and right-aligned action labels. render draws each
 * label through drawAction, which also records the hovered tooltip. mouseClicked recomputes the
 * same label positions from font widths to decide which action was hit, so the two must stay
 * aligned. scrollOffset is shared: scrolling only floors it at zero, and render caps it. Accept
 * and Propose Peace send at once and leave the screen, while Decline sends from a confirmation
 * callback without closing it.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnConfirmScreen;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Peace management for the player's own active wars. Shows each war as
 * {@code Attacker  vs  Defender}, its score and phase, with right-anchored
 * actions: {@code Accept} and {@code Decline} when a peace offer is pending,
 * otherwise {@code Propose Peace}. Clicking routes to
 * {@code /war (accept-peace | decline-peace | propose-peace <nation>)}.
 *
 * <p>Every row action requires DECLARE_WAR, the permission that covers making and
 * answering peace; without it the row shows a muted "No permission" label with the
 * reason as a tooltip. Only Decline asks for confirmation.</p>
 */
public final class PeaceManagementScreen extends WnScreenBase {

    /**
     * Centered panel; with H=240 the Close button starts at y+218, just below the list's end at
     * y+46+170.
     */
    private static final int W = 340, H = 240;
    /**
     * Room for two text lines, at ry+4 and ry+16; five wars take 180 px, so maxScroll is 180 - 170
     * = 10.
     */
    private static final int ROW_H = 36;
    private static final int LIST_Y0 = 46;  // below header + underline
    /**
     * Shown in the tooltip of the "No permission" label, which replaces the actions when
     * DECLARE_WAR is missing.
     */
    private static final String NO_DECLARE_WAR_REASON =
            "Your role lacks the Declare War permission, which also covers making and answering peace.";
    private final Screen parent;
    private int scrollOffset = 0;
    private List<Component> hoverTooltip;

    public PeaceManagementScreen(Screen parent) {
        super(Component.literal("Peace"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int x = (width - W) / 2, y = (height - H) / 2;
        addRenderableWidget(new WnButton(x + W - 6 - 50, y + H - 6 - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));
    }

    /** The player's own active wars. */
    private List<WnClientState.WarEntry> ownWars(WnClientState s) {
        // Empty when the player has no nation; otherwise keeps the wars where the own nation is
        // attacker or defender, in activeWars order, which mouseClicked relies on.
        List<WnClientState.WarEntry> list = new ArrayList<>();
        UUID own = s.ownNationId().orElse(null);
        if (own == null) {
            return list;
        }
        for (WnClientState.WarEntry wr : s.activeWars()) {
            if (own.equals(wr.attacker()) || own.equals(wr.defender())) {
                list.add(wr);
            }
        }
        return list;
    }

    /** Name of the other side from our nation's perspective. */
    private String otherName(WnClientState s, WnClientState.WarEntry wr) {
        UUID own = s.ownNationId().orElse(null);
        // With no own nation this returns the attacker's name.
        return own != null && own.equals(wr.attacker()) ? wr.defenderName() : wr.attackerName();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        hoverTooltip = null;
        int x = (width - W) / 2, y = (height - H) / 2;
        WnUI.panel(g, x, y, W, H);
        WnUI.panelHeader(g, font, x, y, W, this.title.getString());

        WnClientState s = WnClientState.get();

        g.drawString(font, "Your Wars", x + 8, y + 28, 0xFF6C7787, false);
        g.fill(x + 4, y + 38, x + W - 4, y + 39, 0xFF2E3744);

        List<WnClientState.WarEntry> wars = ownWars(s);
        int listTop = y + LIST_Y0;
        int listH = 170;
        int maxScroll = Math.max(0, wars.size() * ROW_H - listH);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // The name column gets the width left after the widest possible action.
        int actionsW = Math.max(font.width("Accept") + font.width("Decline") + 16,
                Math.max(font.width("Propose Peace"), font.width("No permission")));
        int nameW = W - 8 - 8 - actionsW;

        g.enableScissor(x + 4, listTop, x + W - 4, listTop + listH);
        for (int i = 0; i < wars.size(); i++) {
            int ry = listTop + i * ROW_H - scrollOffset;
            if (ry + ROW_H < listTop || ry > listTop + listH) {
                continue;
            }
            WnClientState.WarEntry wr = wars.get(i);
            String names = wr.attackerName() + "  vs  " + wr.defenderName();
            // Cut to nameW so long nation names stop before the action column.
            g.drawString(font, WnUI.truncate(font, names, nameW), x + 8, ry + 4, 0xFFE7EBF1, false);
            String line2 = "Score " + wr.attackerScore() + " - " + wr.defenderScore()
                    + "   [" + wr.phase() + "]";
            g.drawString(font, line2, x + 8, ry + 16, 0xFF94A0B0, false);

            // Right-anchored actions: Accept/Decline for a pending offer, Propose Peace
            // otherwise; a muted label with the reason when the permission is missing.
            String other = otherName(s, wr);
            // The permission is checked per row, so all rows switch together when it changes.
            if (s.can(NationPermission.DECLARE_WAR)) {
                if (wr.hasPendingPeace()) {
                    // Accept sits at the right edge, Decline to its left.
                    drawAction(g, x + W - 8, ry, "Accept", 0xFF8AC77D, mouseX, mouseY, List.of(
                            Component.literal("Accept " + other + "'s peace offer").withStyle(ChatFormatting.WHITE),
                            Component.literal("Ends this war immediately with no winner.").withStyle(ChatFormatting.GRAY),
                            Component.literal("Sent as soon as you click; there is no second confirmation.")
                                    .withStyle(ChatFormatting.DARK_GRAY)));
                    // Decline's right edge is Accept's left edge minus 8 px; mouseClicked derives
                    // decRight the same way.
                    drawAction(g, x + W - 8 - font.width("Accept") - 8, ry, "Decline", 0xFFEF8A7D, mouseX, mouseY, List.of(
                            Component.literal("Decline " + other + "'s peace offer").withStyle(ChatFormatting.WHITE),
                            Component.literal("The war continues. The offer is gone and only they can make another.")
                                    .withStyle(ChatFormatting.GRAY),
                            Component.literal("You'll be asked to confirm first.").withStyle(ChatFormatting.DARK_GRAY)));
                } else {
                    drawAction(g, x + W - 8, ry, "Propose Peace", 0xFF84B1F0, mouseX, mouseY, List.of(
                            Component.literal("Offer peace to " + other).withStyle(ChatFormatting.WHITE),
                            Component.literal("They decide. The war runs on until they accept.")
                                    .withStyle(ChatFormatting.GRAY)));
                }
            } else {
                // Informational only: mouseClicked skips rows when the permission is missing, so
                // this label never sends anything.
                drawAction(g, x + W - 8, ry, "No permission", 0xFF4D5867, mouseX, mouseY, List.of(
                        Component.literal("You can't act on this war").withStyle(ChatFormatting.WHITE),
                        Component.literal(NO_DECLARE_WAR_REASON).withStyle(ChatFormatting.GRAY)));
            }
            g.fill(x + 4, ry + ROW_H - 1, x + W - 4, ry + ROW_H, 0xFF2E3744);
        }
        g.disableScissor();

        if (wars.isEmpty()) {
            g.drawCenteredString(font, "Your nation is not at war.", x + W / 2, listTop + 10, 0xFF6C7787);
        }
        super.render(g, mouseX, mouseY, partialTick);
        if (hoverTooltip != null) {
            g.renderComponentTooltip(font, hoverTooltip, mouseX, mouseY);
        }
    }

    /** Draws one right-anchored row action and records its tooltip while hovered. */
    private void drawAction(GuiGraphics g, int right, int ry, String label, int color,
                            int mouseX, int mouseY, List<Component> tip) {
        // The hover band is ry+4 to ry+16, the same band mouseClicked tests, while the text is
        // drawn at ry+6.
        int left = right - font.width(label);
        boolean hovered = mouseX >= left && mouseX < left + font.width(label)
                && mouseY >= ry + 4 && mouseY < ry + 16;
        g.drawString(font, label, left, ry + 6, hovered ? 0xFFE7EBF1 : color, false);
        // Only a hovered label with a tooltip list replaces hoverTooltip; render clears it at the
        // start of each frame.
        if (hovered && tip != null) {
            hoverTooltip = tip;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button triggers row actions.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        int x = (width - W) / 2, y = (height - H) / 2;
        if (mouseX < x + 4 || mouseX > x + W - 4) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        WnClientState s = WnClientState.get();
        List<WnClientState.WarEntry> wars = ownWars(s);
        int listTop = y + LIST_Y0;
        int listH = 170;
        for (int i = 0; i < wars.size(); i++) {
            int ry = listTop + i * ROW_H - scrollOffset;
            // As in the list drawing, partly visible rows are skipped, so only rows wholly inside
            // the list react.
            if (ry < listTop || ry + ROW_H > listTop + listH) {
                continue;
            }
            // Only the label band counts; a click on the score line moves on to the next row and
            // finally reaches the widgets.
            if (mouseY < ry + 4 || mouseY >= ry + 16) {
                continue;
            }
            WnClientState.WarEntry wr = wars.get(i);
            // Without the permission the row is skipped rather than consumed, so the click falls
            // through to super.mouseClicked.
            if (!s.can(NationPermission.DECLARE_WAR)) {
                continue;    // without the permission the click falls through
            }
            if (wr.hasPendingPeace()) {
                int accW = font.width("Accept");
                int decW = font.width("Decline");
                int right = x + W - 8;
                int accLeft = right - accW;
                int decRight = accLeft - 8;
                int decLeft = decRight - decW;
                // These bounds mirror drawAction's right-anchored layout. A click in the 8 px gap
                // or left of Decline sends nothing but is still consumed.
                if (mouseX >= accLeft && mouseX < right) {
                    send("war accept-peace");
                } else if (mouseX >= decLeft && mouseX < decRight) {
                    // The confirm callback uses wn$send, which sends without closing this screen.
                    WnConfirmScreen.warning(this,
                            "Decline Peace",
                            "Decline this peace offer? The war continues.",
                            () -> wn$send("war decline-peace"));
                }
            } else {
                String label = "Propose Peace";
                int right = x + W - 8;
                int left = right - font.width(label);
                if (mouseX >= left && mouseX < right) {
                    // The other side's name, as seen from the own nation, is the command argument.
                    send("war propose-peace " + otherName(s, wr));
                }
            }
            // Reached once a row's label band is hit with the permission, whether or not a label
            // was under the cursor.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Sends the command, then calls onClose, which returns to the parent screen.
     */
    private void send(String command) {
        if (minecraft != null && minecraft.player != null) {
            dev.zendenex.warringnations.client.WnClientCommand.send(command);
        }
        onClose();
    }

    /**
     * Same guard as send but without closing; used from the decline confirmation.
     */
    private void wn$send(String command) {
        if (minecraft != null && minecraft.player != null) {
            dev.zendenex.warringnations.client.WnClientCommand.send(command);
        }
    }

    @Override
    protected boolean wnMouseScrolled(double mouseX, double mouseY, double delta) {
        // One notch moves one 36 px row; the upper bound is applied in the next render.
        scrollOffset = Math.max(0, scrollOffset - (int) (delta * ROW_H));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player game running while this screen is open.
        return false;
    }
}
