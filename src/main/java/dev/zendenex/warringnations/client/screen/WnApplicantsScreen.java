/*
 * Shows pending applications to the player's own nation in a scrollable 260 by 200 panel, each row
 * with an Accept and a Reject button. The rows are read fresh from WnClientState on each frame and
 * each click. The row buttons are painted with WnUI.button rather than added as widgets.
 * mouseClicked therefore repeats the row layout and uses the same rectangle helpers to find which
 * button was hit. Accept sends the recruit command at once, while Reject first asks for
 * confirmation. The Close button made in init is the only real widget.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnConfirmScreen;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Applicants screen: lists pending applications to the player's own nation, taken from
 * {@link WnClientState#ownApplicants()}.
 *
 * <p>Each row shows: applicant name + Accept/Reject buttons. The list scrolls when it
 * does not fit the panel.
 */
public final class WnApplicantsScreen extends WnScreenBase {

    private static final int W = 260;
    private static final int H = 200;
    private static final int LIST_Y0 = 30;
    private static final int ROW_H = 20;
    private static final int BTN_W = 46;
    private static final int BTN_H = 14;

    private final Screen parent;
    /**
     * Pixels scrolled past the first row. The wheel handler bounds it below at 0 and render bounds
     * it above.
     */
    private int scrollOffset = 0;

    public WnApplicantsScreen(Screen parent) {
        super(Component.literal("Applications"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int left = (width - W) / 2;
        int top = (height - H) / 2;

        // Close button.
        addRenderableWidget(new WnButton(left + W - 6 - 50, top + H - 6 - 16, 50, 16,
            "Close", WnUI.Variant.GHOST, this::onClose));
    }

    /**
     * Not cached, so applicants who arrive or leave while the screen is open appear or vanish on
     * the next frame.
     */
    private List<WnClientState.ApplicantEntry> rows() {
        return WnClientState.get().ownApplicants();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);

        int left = (width - W) / 2;
        int top = (height - H) / 2;

        WnUI.panel(g, left, top, W, H);
        // Falls back to a generic label when the client has no own nation name.
        String nationLabel = WnClientState.get().ownNationName().orElse("Your Nation");
        WnUI.panelHeader(g, font, left, top, W, "Applications: " + nationLabel);

        List<WnClientState.ApplicantEntry> list = rows();
        if (list.isEmpty()) {
            WnUI.labelCentered(g, font, "No pending applications.", left + W / 2, top + LIST_Y0 + 10, 0xFF6C7787);
            // super.render still runs on this early return, so the Close button is drawn for an
            // empty list.
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }

        // ── Row list (scrollable) ──────────────────────────────────────────────
        int rowAreaH = H - LIST_Y0 - 26;
        int totalRows = list.size();
        // rowAreaH is 200 - 30 - 26 = 144 px, which leaves room for the Close row. With 20 px
        // rows, 8 applicants need 160 px, so maxScroll is 16.
        int maxScroll = Math.max(0, totalRows * ROW_H - rowAreaH);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        g.enableScissor(left + 4, top + LIST_Y0, left + W - 4, top + LIST_Y0 + rowAreaH);
        for (int i = 0; i < list.size(); i++) {
            int rowY = top + LIST_Y0 + i * ROW_H - scrollOffset;
            // Partly visible rows are drawn and clipped by the scissor; only rows wholly outside
            // the area are skipped.
            if (rowY + ROW_H < top + LIST_Y0 || rowY > top + LIST_Y0 + rowAreaH) continue;

            WnClientState.ApplicantEntry entry = list.get(i);
            boolean hovered = WnUI.hovered(mouseX, mouseY, left + 4, rowY, W - 8, ROW_H);

            if (hovered) {
                g.fill(left + 4, rowY, left + W - 4, rowY + ROW_H, 0x22FFFFFF);
            }

            // Applicant name.
            WnUI.label(g, font, entry.playerName(), left + 8, rowY + (ROW_H - font.lineHeight) / 2, 0xFFE7EBF1);

            // Accept button.
            int[] btnA = acceptButtonRect(left, rowY);
            // The hover state only changes how the button is painted; clicks are resolved in
            // mouseClicked.
            WnUI.State aState = WnUI.hovered(mouseX, mouseY, btnA[0], btnA[1], BTN_W, BTN_H)
                ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.button(g, font, btnA[0], btnA[1], BTN_W, BTN_H, "Accept", WnUI.Variant.SUCCESS, aState);

            // Reject button.
            int[] btnR = rejectButtonRect(left, rowY);
            WnUI.State rState = WnUI.hovered(mouseX, mouseY, btnR[0], btnR[1], BTN_W, BTN_H)
                ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.button(g, font, btnR[0], btnR[1], BTN_W, BTN_H, "Reject", WnUI.Variant.DANGER, rState);

            g.fill(left + 4, rowY + ROW_H - 1, left + W - 4, rowY + ROW_H, 0xFF2E3744);
        }
        g.disableScissor();

        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returns {x, y}. Drawing and click handling share these helpers, so the hit area matches the
     * painted button.
     */
    private int[] acceptButtonRect(int left, int rowY) {
        // Both buttons are right-aligned inside the 4 px margin, reject last with accept 4 px to
        // its left. With W = 260, accept starts at left + 160 and reject at left + 206, both 3 px
        // below the row top.
        return new int[]{ left + W - 4 - BTN_W - 4 - BTN_W, rowY + (ROW_H - BTN_H) / 2 };
    }

    private int[] rejectButtonRect(int left, int rowY) {
        return new int[]{ left + W - 4 - BTN_W, rowY + (ROW_H - BTN_H) / 2 };
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        int left = (width - W) / 2;
        int top = (height - H) / 2;
        List<WnClientState.ApplicantEntry> list = rows();
        int rowAreaH = H - LIST_Y0 - 26;

        // Only fully visible rows react to clicks.
        for (int i = 0; i < list.size(); i++) {
            int rowY = top + LIST_Y0 + i * ROW_H - scrollOffset;
            // Only rows lying wholly inside the 144 px area react, so a half-clipped row cannot be
            // clicked through its hidden part.
            if (rowY < top + LIST_Y0 || rowY + ROW_H > top + LIST_Y0 + rowAreaH) continue;

            WnClientState.ApplicantEntry entry = list.get(i);

            // Accept button: recruits the applicant.
            int[] btnA = acceptButtonRect(left, rowY);
            if (WnUI.hovered(mouseX, mouseY, btnA[0], btnA[1], BTN_W, BTN_H)) {
                // Accept is sent at once with no confirmation step, using the applicant's player
                // name.
                wn$send("nation recruit " + entry.playerName());
                return true;
            }

            // Reject button.
            int[] btnR = rejectButtonRect(left, rowY);
            if (WnUI.hovered(mouseX, mouseY, btnR[0], btnR[1], BTN_W, BTN_H)) {
                String playerName = entry.playerName();
                // Reject waits for the warning dialog, and its command is built and sent only if
                // the player confirms.
                WnConfirmScreen.warning(this, "Reject Applicant",
                    "Reject " + playerName + "'s application to join?",
                    () -> wn$send("nation reject " + playerName));
                return true;
            }
        }
        // Clicks that hit no row button go to the default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected boolean wnMouseScrolled(double mouseX, double mouseY, double delta) {
        // A positive delta scrolls up by 20 px per notch, and fractional deltas are truncated. The
        // event is always claimed.
        scrollOffset = Math.max(0, scrollOffset - (int) (delta * ROW_H));
        return true;
    }

    private void wn$send(String command) {
        // Does nothing when there is no client instance or no local player.
        if (minecraft != null && minecraft.player != null) {
            dev.zendenex.warringnations.client.WnClientCommand.send(command);
        }
    }

    @Override public void onClose() { minecraft.setScreen(parent); }

    /**
     * Returning false keeps a single-player world running while the list is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
