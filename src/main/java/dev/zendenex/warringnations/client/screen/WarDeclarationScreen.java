/*
 * Lists the known nations that can be war targets in a scrollable 320 by 240 panel, showing each
 * one's colour swatch, member count and claim count. The target list is rebuilt from WnClientState
 * on every frame and every click, so it follows changes to nations and relations without reopening
 * the screen. A left click on a fully visible row opens a danger confirmation. Only the confirm
 * callback of that dialog sends the war declare command. render clamps the scroll offset that
 * wheel events change, and click handling reuses that offset, so rows are hit where they were last
 * drawn.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnConfirmScreen;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * War target selection. Shows all known nations except the own nation and allies.
 * Clicking one opens a confirmation dialog; on confirm sends {@code war declare [name]}.
 */
public final class WarDeclarationScreen extends WnScreenBase {

    private static final int W = 320;
    private static final int H = 240;
    private static final int ROW_H = 22;
    private static final int LIST_Y0 = 46;

    private final Screen parent;
    /**
     * Pixels scrolled down from the first row. Wheel events only bound it at 0, and render caps it
     * at maxScroll on each frame.
     */
    private int scrollOffset = 0;
    /**
     * Cleared at the start of each render, set by the hovered row, and drawn after the buttons.
     */
    private List<Component> hoverTooltip;

    public WarDeclarationScreen(Screen parent) {
        super(Component.literal("Declare War"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int left = (width - W) / 2;
        int top = (height - H) / 2;
        addRenderableWidget(new WnButton(left + W - 6 - 50, top + H - 6 - 16, 50, 16,
            "Close", WnUI.Variant.GHOST, this::onClose));
    }

    /** Filters nations to only those valid targets: not own nation, not an ally. */
    private List<WnClientState.NationEntry> targets(WnClientState client) {
        // Keeps the order of knownNations. The own nation is skipped only when an own nation id is
        // present. A nation counts as an ally if any relation entry for it has state ALLY.
        List<WnClientState.NationEntry> result = new ArrayList<>();
        for (WnClientState.NationEntry entry : client.knownNations()) {
            // Skip own nation.
            boolean isOwn = client.ownNationId().map(id -> id.equals(entry.nationId())).orElse(false);
            if (isOwn) continue;
            // Skip allies.
            boolean isAlly = client.relations().stream()
                .anyMatch(r -> r.nationId().equals(entry.nationId()) && r.state() == RelationState.ALLY);
            if (isAlly) continue;
            result.add(entry);
        }
        return result;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);
        // Reset before drawing so that a tooltip from the last frame disappears once no row is
        // hovered.
        hoverTooltip = null;

        int left = (width - W) / 2;
        int top = (height - H) / 2;

        WnUI.panel(g, left, top, W, H);
        WnUI.panelHeader(g, font, left, top, W, title.getString());

        WnClientState client = WnClientState.get();

        // Column headers.
        g.drawString(font, "Nation", left + 20, top + 28, 0xFF6C7787, false);
        g.drawString(font, "Members", left + W - 130, top + 28, 0xFF6C7787, false);
        g.drawString(font, "Claims", left + W - 60, top + 28, 0xFF6C7787, false);
        g.fill(left + 4, top + 38, left + W - 4, top + 39, 0xFF2E3744);

        List<WnClientState.NationEntry> targets = targets(client);
        // Works out to 170 px of visible row height, room for seven full 22 px rows and part of an
        // eighth.
        int rowAreaH = LIST_Y0 + 170 - LIST_Y0;
        int totalRows = targets.size();
        // Example: 10 targets take 220 px, so maxScroll is 220 - 170 = 50. With seven or fewer
        // targets the difference is zero or negative, and 0 is used.
        int maxScroll = Math.max(0, totalRows * ROW_H - rowAreaH);
        // The cap is applied here because the wheel handler only bounds the offset from below. It
        // also pulls the offset back when the list shrinks while scrolled.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        g.enableScissor(left + 4, top + LIST_Y0, left + W - 4, top + LIST_Y0 + rowAreaH);
        for (int i = 0; i < targets.size(); i++) {
            int rowY = top + LIST_Y0 + i * ROW_H - scrollOffset;
            // Skips rows that lie wholly outside the area. Rows that are partly inside are still
            // drawn and are clipped by the scissor set above.
            if (rowY + ROW_H < top + LIST_Y0 || rowY > top + LIST_Y0 + rowAreaH) continue;

            WnClientState.NationEntry entry = targets.get(i);
            // The extra vertical test against the row area stops the clipped-away part of a partly
            // visible row from counting as hovered.
            boolean hovered = mouseX >= left + 4 && mouseX < left + W - 4
                            && mouseY >= rowY && mouseY < rowY + ROW_H
                            && mouseY >= top + LIST_Y0 && mouseY < top + LIST_Y0 + rowAreaH;

            if (hovered) {
                g.fill(left + 4, rowY, left + W - 4, rowY + ROW_H, 0x22FFFFFF);
            }

            // Nation swatch.
            g.fill(left + 8, rowY + 6, left + 16, rowY + 14, entry.color() | 0xFF000000);

            // Nation name.
            g.drawString(font, entry.displayName(), left + 20, rowY + 6, entry.color() | 0xFF000000, false);

            // Member count.
            g.drawString(font, String.valueOf(entry.memberCount()), left + W - 130, rowY + 6, 0xFF94A0B0, false);

            // Claim count.
            g.drawString(font, String.valueOf(entry.claimCount()), left + W - 60, rowY + 6, 0xFF94A0B0, false);

            // Hover text.
            if (hovered) {
                String action = "[Click: Declare]";
                // Right-aligns the hint against the row's inner edge by subtracting its rendered
                // width.
                g.drawString(font, action, left + W - 4 - font.width(action), rowY + 6, 0xFFEF8A7D, false);
                hoverTooltip = targetTooltip(entry);
            }

            g.fill(left + 4, rowY + ROW_H - 1, left + W - 4, rowY + ROW_H, 0xFF2E3744);
        }
        g.disableScissor();

        if (targets.isEmpty()) {
            g.drawCenteredString(font, "No nations to declare war on.", left + W / 2, top + LIST_Y0 + 10, 0xFF6C7787);
        }

        // The row tooltip is drawn after super.render so it stays above the Close button.
        super.render(g, mouseX, mouseY, partialTick);
        if (hoverTooltip != null) {
            g.renderComponentTooltip(font, hoverTooltip, mouseX, mouseY);
        }
    }

    /** Tooltip shown when hovering a target row. */
    private List<Component> targetTooltip(WnClientState.NationEntry entry) {
        return List.of(
            Component.literal(entry.displayName()).withStyle(ChatFormatting.WHITE),
            Component.literal(entry.memberCount() + " member(s), " + entry.claimCount() + " claim(s)").withStyle(ChatFormatting.GRAY),
            Component.literal("Click to declare war on this nation.").withStyle(ChatFormatting.RED),
            Component.literal("You'll be asked to confirm first; nothing is sent yet.").withStyle(ChatFormatting.DARK_GRAY)
        );
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) picks a target; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        int left = (width - W) / 2;
        int top = (height - H) / 2;
        // Clicks outside the row columns skip the row scan.
        if (mouseX < left + 4 || mouseX > left + W - 4) return super.mouseClicked(mouseX, mouseY, button);

        List<WnClientState.NationEntry> targets = targets(WnClientState.get());
        int rowAreaH = LIST_Y0 + 170 - LIST_Y0;

        // Check if a fully visible target row was clicked.
        for (int i = 0; i < targets.size(); i++) {
            int rowY = top + LIST_Y0 + i * ROW_H - scrollOffset;
            // Stricter than the hover test: the row must lie wholly inside the 170 px area. A
            // click on the visible sliver of a partly scrolled row matches nothing and falls
            // through.
            if (mouseY >= rowY && mouseY < rowY + ROW_H && rowY >= top + LIST_Y0 && rowY + ROW_H <= top + LIST_Y0 + rowAreaH) {
                WnClientState.NationEntry entry = targets.get(i);
                // The command uses name(), not the displayName() shown in the row.
                String nationName = entry.name();
                // Nothing is sent here. The lambda runs only if the player confirms in the danger
                // dialog, which is given this screen.
                WnConfirmScreen.danger(this, "Declare War",
                    "Declare war on " + nationName + "? This is a significant, hard-to-reverse commitment for your nation.",
                    () -> wn$send("war declare " + nationName));
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Drops the command when there is no client instance or no local player.
     */
    private void wn$send(String command) {
        if (minecraft != null && minecraft.player != null) {
            dev.zendenex.warringnations.client.WnClientCommand.send(command);
        }
    }

    @Override
    protected boolean wnMouseScrolled(double mouseX, double mouseY, double delta) {
        // A positive delta scrolls up. A notch of 1.0 moves 22 px, and fractional deltas are
        // truncated, so 0.5 moves 11 px. The event is claimed wherever the pointer is.
        scrollOffset = Math.max(0, scrollOffset - (int) (delta * ROW_H));
        return true;
    }

    /**
     * Returns to the screen that opened this one; the war dashboard passes itself as that parent.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override public boolean isPauseScreen() { return false; }
}
