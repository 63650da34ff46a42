/*
 * Lists pending nation invites and the viewer's sent applications in 24-pixel rows. Rows are built
 * with Row.invite or Row.application; only invite rows are actionable and carry Accept and Decline
 * commands, which mouseClicked hands to onCommand when the matching button is hit. Application
 * rows show a waiting message and a PENDING badge and ignore clicks. acceptRect and declineRect
 * place the buttons for both drawing and hit testing, so the two stay aligned.
 */
package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Nation invites (actionable Accept/Decline) + sent applications ("awaiting approval"). */
public final class NotificationsListWidget extends WnScrollListWidget {

    private static final int ROW_H = 24;
    private static final int BTN_W = 44;
    private static final int BTN_H = 14;
    private static final int BTN_GAP = 2;

    /** One item; {@code actionable} rows carry the Accept/Decline commands. */
    public record Row(String label, Optional<WnClientState.NationEntry> nation,
                      boolean actionable, String acceptCommand, String declineCommand) {
        public static Row invite(WnClientState.InviteEntry inv,
                                 Optional<WnClientState.NationEntry> nation) {
            // The label prefers the nation's display name when the nation is known, but both
            // commands always use the invite's raw nation name.
            String name = nation.map(WnClientState.NationEntry::displayName).orElse(inv.nationName());
            return new Row(name, nation, true,
                    "nation accept " + inv.nationName(), "nation decline " + inv.nationName());
        }

        public static Row application(String applied,
                                      Optional<WnClientState.NationEntry> nation) {
            String name = nation.map(WnClientState.NationEntry::displayName).orElse(applied);
            // Applications carry no commands; actionable false stops mouseClicked before it would
            // read them.
            return new Row(name, nation, false, null, null);
        }
    }

    private final List<Row> rows;
    private final Consumer<String> onCommand;

    public NotificationsListWidget(int w, int h, int x, int y, List<Row> rows,
                                   Consumer<String> onCommand) {
        super(w, h, x, y, ROW_H);
        this.rows = rows;
        this.onCommand = onCommand;
    }

    @Override protected int itemCount() { return rows.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font f, int idx, int x, int y, int w, int mx, int my) {
        Row row = rows.get(idx);
        boolean rowHover = mx >= x && mx < x + w && my >= y && my < y + ROW_H;
        if (rowHover) g.fill(x, y, x + w, y + ROW_H, 0x22FFFFFF);
        // Rows without a known nation get a neutral swatch fill.
        WnUI.fill(g, x + 3, y + 8, 8, 8, row.nation()
                .map(n -> n.color() | 0xFF000000).orElse(0xFF3A4453));
        WnUI.stroke(g, x + 3, y + 8, 8, 8, 0xFF3A4453);
        int textX = x + 15;
        // Centers text vertically; with a 9-pixel line height the text starts 7 pixels into the
        // row.
        int textY = y + (ROW_H - f.lineHeight) / 2;
        if (row.actionable()) {
            g.drawString(f, row.label(), textX, textY, 0xFFE7EBF1, false);
            int[] acc = acceptRect(x, y, w);
            int[] dec = declineRect(x, y, w);
            WnUI.State accSt = WnUI.hovered(mx, my, acc[0], acc[1], BTN_W, BTN_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.State decSt = WnUI.hovered(mx, my, dec[0], dec[1], BTN_W, BTN_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.button(g, f, acc[0], acc[1], BTN_W, BTN_H, "Accept", WnUI.Variant.SUCCESS, accSt);
            WnUI.button(g, f, dec[0], dec[1], BTN_W, BTN_H, "Decline", WnUI.Variant.DANGER, decSt);
        } else {
            g.drawString(f, "Applied to: " + row.label() + " - awaiting approval", textX, textY, 0xFF6C7787, false);
            String label = "PENDING";
            int tw = f.width(label) + 16;
            WnUI.badge(g, f, x + w - 3 - tw, y + (ROW_H - f.lineHeight - 4) / 2, label, WnUI.Tone.WARNING);
        }
        g.fill(x, y + ROW_H - 1, x + w, y + ROW_H, 0xFF2E3744);
    }

    /** @return {x, y} of a row's Accept button (Decline sits to its right). */
    private int[] acceptRect(int x, int y, int w) {
        // Both buttons sit 5 pixels below the row top ((24 - 14) / 2); Accept starts at x + w -
        // 93, that is two button widths, the 2-pixel gap and the 3-pixel margin from the right
        // edge, leaving Decline at x + w - 47.
        return new int[]{x + w - 3 - BTN_W * 2 - BTN_GAP, y + (ROW_H - BTN_H) / 2};
    }

    /** @return {x, y} of a row's Decline button, right-aligned. */
    private int[] declineRect(int x, int y, int w) {
        return new int[]{x + w - 3 - BTN_W, y + (ROW_H - BTN_H) / 2};
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        int row = startIdx() + (int) ((mouseY - getY()) / ROW_H);
        if (row < 0 || row >= rows.size()) return false;
        Row r = rows.get(row);
        if (!r.actionable()) return false;
        // Screen top of the clicked row, from its offset below startIdx().
        int rowY = getY() + (row - startIdx()) * ROW_H;
        // The widget width minus rowInset() is used as the row width for placing the buttons.
        int rw = width - rowInset();
        int[] acc = acceptRect(getX(), rowY, rw);
        // Accept is tested first; the rectangles cannot overlap since BTN_GAP separates them.
        if (WnUI.hovered(mouseX, mouseY, acc[0], acc[1], BTN_W, BTN_H)) {
            if (onCommand != null) onCommand.accept(r.acceptCommand());
            return true;
        }
        int[] dec = declineRect(getX(), rowY, rw);
        if (WnUI.hovered(mouseX, mouseY, dec[0], dec[1], BTN_W, BTN_H)) {
            if (onCommand != null) onCommand.accept(r.declineCommand());
            return true;
        }
        // Clicks elsewhere on an actionable row are not consumed.
        return false;
    }
}
