/*
 * Shows public nations in 28-pixel rows, each with a color swatch, truncated name, tier badge, a
 * detail line of level, members and claims, and a membership action at the right end.
 * NationBrowser.actionFor picks the action from the nation and whether its id is in
 * appliedNationIds; renderRow and mouseClicked both call it, so the button drawn and the button
 * clicked agree. A click on the button passes the command from NationBrowser.commandFor to
 * onCommand.
 */
package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.browser.NationBrowser;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Public nation browser: one tall row per nation with its level, members and claims,
 *  and an in-row membership action button. */
public final class NationBrowserListWidget extends WnScrollListWidget {

    private static final int ROW_H = 28;
    private static final int BTN_W = 58;
    private static final int BTN_H = 14;
    private static final int DETAIL_Y_OFF = 15;
    /**
     * The button starts 2 pixels above the detail line and, at 14 pixels tall, spans it at the
     * row's right end.
     */
    private static final int BTN_Y_OFF = 13;

    private final List<WnClientState.NationEntry> entries;
    private final Set<UUID> appliedNationIds;
    private final Consumer<String> onCommand;

    public NationBrowserListWidget(int w, int h, int x, int y,
                                   List<WnClientState.NationEntry> entries,
                                   Set<UUID> appliedNationIds,
                                   Consumer<String> onCommand) {
        super(w, h, x, y, ROW_H);
        this.entries = entries;
        this.appliedNationIds = appliedNationIds;
        this.onCommand = onCommand;
    }

    @Override protected int itemCount() { return entries.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font f, int idx, int rx, int ry, int w, int mx, int my) {
        WnClientState.NationEntry n = entries.get(idx);
        boolean hover = mx >= rx && mx < rx + w && my >= ry && my < ry + ROW_H;
        if (hover) g.fill(rx, ry, rx + w, ry + ROW_H, 0x22FFFFFF);
        WnUI.fill(g, rx + 3, ry + 3, 8, 8, n.color() | 0xFF000000);
        WnUI.stroke(g, rx + 3, ry + 3, 8, 8, 0xFF3A4453);
        String tier = n.tier().displayName().toUpperCase(Locale.US);
        int tw = f.width(tier) + 16;
        WnUI.badge(g, f, rx + w - 3 - tw, ry + 2, tier, WnUI.tierTone(n.tier()));
        int x = rx + 15;
        // The name's space ends 6 pixels before the tier badge, whose width is its label width
        // plus 16.
        g.drawString(f, WnUI.truncate(f, n.displayName(), rx + w - 6 - tw - x), x, ry + 3, 0xFFE7EBF1, false);
        // Uses the singular "member" only for a count of exactly 1.
        g.drawString(f, "Lv " + n.level() + "  ·  " + n.memberCount() + (n.memberCount() == 1 ? " member" : " members")
                + "  ·  " + n.claimCount() + "/" + n.claimCap() + " claims", x, ry + DETAIL_Y_OFF, 0xFF6C7787, false);
        NationBrowser.Action a = NationBrowser.actionFor(n, appliedNationIds.contains(n.nationId()));
        // With no action the row shows an "Invite Only" label instead of a button, and
        // mouseClicked ignores it.
        if (a == NationBrowser.Action.NONE) {
            String label = "Invite Only";
            g.drawString(f, label, rx + w - 3 - f.width(label), ry + DETAIL_Y_OFF, 0xFF6C7787, false);
        } else {
            int[] r = actionRect(rx, ry, w);
            WnUI.Variant v = switch (a) {
                case JOIN -> WnUI.Variant.SUCCESS;
                case APPLY -> WnUI.Variant.PRIMARY;
                case WITHDRAW -> WnUI.Variant.DANGER;
                // NONE cannot reach this branch; the case keeps the switch expression exhaustive.
                case NONE -> WnUI.Variant.NEUTRAL;
            };
            WnUI.State st = WnUI.hovered(mx, my, r[0], r[1], BTN_W, BTN_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.button(g, f, r[0], r[1], BTN_W, BTN_H, actionLabel(a), v, st);
        }
        g.fill(rx, ry + ROW_H - 1, rx + w, ry + ROW_H, 0xFF2E3744);
    }

    private static String actionLabel(NationBrowser.Action a) {
        return switch (a) {
            case JOIN -> "Join";
            case APPLY -> "Apply";
            case WITHDRAW -> "Withdraw";
            // NONE yields an empty label; renderRow never draws a button for it.
            case NONE -> "";
        };
    }

    /** @return {x, y} of a row's action button, right-aligned. */
    private int[] actionRect(int rx, int ry, int w) {
        return new int[]{rx + w - 3 - BTN_W, ry + BTN_Y_OFF};
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        int row = startIdx() + (int) ((mouseY - getY()) / ROW_H);
        if (row < 0 || row >= entries.size()) return false;
        WnClientState.NationEntry n = entries.get(row);
        NationBrowser.Action a = NationBrowser.actionFor(n, appliedNationIds.contains(n.nationId()));
        if (a == NationBrowser.Action.NONE) return false;
        // Recomputes the clicked row's button position from the widget's left edge and the row's
        // top with the same actionRect used in drawing.
        int[] r = actionRect(getX(), getY() + (row - startIdx()) * ROW_H, width - rowInset());
        if (!WnUI.hovered(mouseX, mouseY, r[0], r[1], BTN_W, BTN_H)) return false;
        String cmd = NationBrowser.commandFor(a, n.name());
        // The click is consumed even when commandFor returns null or no callback is set.
        if (cmd != null && onCommand != null) onCommand.accept(cmd);
        return true;
    }
}
