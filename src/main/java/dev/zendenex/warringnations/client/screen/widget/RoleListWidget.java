/*
 * Draws a nation's roles as 18-pixel rows in a scrolling list, where WnScrollListWidget calls
 * itemCount and renderRow for each visible row and supplies startIdx for hit-testing. The selected
 * role is fixed at construction. A left click maps the pointer to a row and hands that role's id
 * to onSelect. The widget never changes selectedRoleId itself, so the highlight moves only when a
 * new widget is built with another id.
 */
package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A scrollable, selectable list of a nation's roles (client-side). One row per
 * role: position, colour swatch, name, and a permission count. Click a row to
 * select it (fires {@code onSelect}); the selected row is highlighted.
 */
public final class RoleListWidget extends WnScrollListWidget {

    private static final int ROW_H = 18;

    private final List<WnClientState.RoleEntry> roles;
    private final UUID selectedRoleId;
    private final Consumer<UUID> onSelect;

    public RoleListWidget(int w, int h, int x, int y,
                          List<WnClientState.RoleEntry> roles, UUID selectedRoleId, Consumer<UUID> onSelect) {
        super(w, h, x, y, ROW_H);
        this.roles = roles;
        this.selectedRoleId = selectedRoleId;
        this.onSelect = onSelect;
    }

    @Override protected int itemCount() { return roles.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rx, int ry, int rw, int mouseX, int mouseY) {
        WnClientState.RoleEntry r = roles.get(idx);
        boolean selected = r.roleId().equals(selectedRoleId);
        // Hover is suppressed on the selected row, so the faint hover wash never covers the
        // selection fill and its left accent bar.
        boolean hovered = !selected && mouseX >= rx && mouseX < rx + rw
                         && mouseY >= ry && mouseY < ry + ROW_H;
        if (selected) {
            WnUI.fill(g, rx, ry, rw, ROW_H, 0xFF1F2530);
            g.fill(rx, ry, rx + 2, ry + ROW_H, 0xFF3B72C9);
        } else if (hovered) {
            g.fill(rx, ry, rx + rw, ry + ROW_H, 0x22FFFFFF);
        }

        // Index 0 is labelled "2.", index 1 is labelled "3.", and so on.
        String pos = (idx + 2) + ".";
        int posX = rx + (selected ? 5 : 3);
        g.drawString(font, pos, posX, ry + 4, 0xFF6C7787, false);
        // Reserving the width of "99." keeps the swatch column aligned whether the label has one
        // digit or two.
        int posW = font.width("99.");
        int swatchX = posX + posW + 3;
        int sw = 7;
        WnUI.fill(g, swatchX, ry + (ROW_H - sw) / 2, sw, sw, r.color() | 0xFF000000);
        WnUI.stroke(g, swatchX, ry + (ROW_H - sw) / 2, sw, sw, 0xFF3A4453);

        int nameX = swatchX + sw + 4;
        String permSummary = r.permissions().size() + (r.permissions().size() == 1 ? " perm" : " perms");
        int permW = font.width(permSummary);
        // Subtracting 34 pixels keeps the truncated name clear of the right-aligned permission
        // count.
        int nameMax = rw - (nameX - rx) - 34;
        g.drawString(font, WnUI.truncate(font, r.name(), nameMax), nameX, ry + 4,
                selected ? 0xFFE7EBF1 : 0xFF94A0B0, false);
        g.drawString(font, permSummary, rx + rw - 3 - permW, ry + 4, 0xFF6C7787, false);

        g.fill(rx, ry + ROW_H - 1, rx + rw, ry + ROW_H, 0xFF2E3744);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || onSelect == null) return false;
        if (!isMouseOver(mouseX, mouseY)) return false;
        // The row is found from the scroll start plus whole rows below the top. For example, with
        // startIdx 3, a click 40 pixels down gives 3 + 2 = 5.
        int idx = startIdx() + (int) ((mouseY - getY()) / (double) ROW_H);
        if (idx < 0 || idx >= roles.size()) return false;
        onSelect.accept(roles.get(idx).roleId());
        return true;
    }
}
