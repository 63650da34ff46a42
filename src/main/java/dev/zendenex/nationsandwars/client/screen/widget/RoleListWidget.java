/*
 * Draws a nation's roles as fixed-height rows inside the shared scroll list and reports a clicked
 * row's role ID through the selection callback. The base class decides which indices are visible
 * and calls renderRow for each one. The widget keeps the list, the selected ID and the callback,
 * and never changes any of them itself. Clicks map the mouse Y to a row using the same start index
 * and row height the base class uses for drawing, so hit-testing lines up with what is on screen.
 */
package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Scrollable list of a nation's roles: a row number, a colour swatch, the role name and its
 *  permission count. Selected row highlighted. */
public final class RoleListWidget extends WnScrollListWidget {

    /**
     * Passed to the base class in the constructor; drawing offsets and click hit-testing both
     * divide by this height.
     */
    private static final int ROW_H = 16;

    private final List<WnClientState.RoleEntry> roles;
    private final UUID selectedRoleId;
    private final Consumer<UUID> onSelect;

    public RoleListWidget(int w, int h, int x, int y,
                          List<WnClientState.RoleEntry> roles,
                          UUID selectedRoleId,
                          Consumer<UUID> onSelect) {
        super(w, h, x, y, ROW_H);
        this.roles = roles;
        this.selectedRoleId = selectedRoleId;
        this.onSelect = onSelect;
    }

    @Override protected int itemCount() { return roles.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rowX, int rowY, int rowW, int mx, int my) {
        WnClientState.RoleEntry r = roles.get(idx);
        // Selection is matched by role ID, so a null selectedRoleId highlights no row.
        boolean selected = r.roleId().equals(selectedRoleId);
        // The hover tint is skipped on the selected row so that row keeps its own background and
        // accent bar.
        boolean hov = !selected && mx >= rowX && mx < rowX + rowW && my >= rowY && my < rowY + ROW_H;

        if (selected) {
            WnUI.fill(g, rowX, rowY, rowW, ROW_H, 0xFF1F2530);
            g.fill(rowX, rowY, rowX + 2, rowY + ROW_H, 0xFF3B72C9);
        } else if (hov) {
            g.fill(rowX, rowY, rowX + rowW, rowY + ROW_H, 0x22FFFFFF);
        }

        // Row number; numbering starts at 2.
        String num = (idx + 2) + ".";
        // On the selected row the number shifts right to clear the 2-pixel accent bar at its left
        // edge.
        int numX = rowX + (selected ? 5 : 3);
        g.drawString(font, num, numX, rowY + 4, 0xFF6C7787, false);

        // The swatch column sits after the width of "99.", so swatches line up for any one- or
        // two-digit label whatever this row's own number is.
        int dotX = numX + font.width("99.") + 3;
        int dotSz = 7;
        // The alpha byte is forced to opaque, so a role colour stored without alpha still shows.
        WnUI.fill(g, dotX, rowY + (ROW_H - dotSz) / 2, dotSz, dotSz, r.color() | 0xFF000000);
        WnUI.stroke(g, dotX, rowY + (ROW_H - dotSz) / 2, dotSz, dotSz, 0xFF3A4453);

        int nameX = dotX + dotSz + 4;
        // 34 pixels are held back at the right for the permission count label.
        int maxNameW = rowW - (nameX - rowX) - 34;
        String dispName = r.name();
        // The name is trimmed one character at a time until it fits with "..", but it always keeps
        // at least one character, so a very narrow row can still overflow.
        if (font.width(dispName) > maxNameW) {
            while (dispName.length() > 1 && font.width(dispName + "..") > maxNameW) dispName = dispName.substring(0, dispName.length() - 1);
            dispName += "..";
        }
        g.drawString(font, dispName, nameX, rowY + 4, selected ? 0xFFE7EBF1 : 0xFF94A0B0, false);

        // One permission gives "1 perm"; three give "3 perms".
        String permStr = r.permissions().size() + (r.permissions().size() == 1 ? " perm" : " perms");
        g.drawString(font, permStr, rowX + rowW - 3 - font.width(permStr), rowY + 4, 0xFF6C7787, false);

        g.fill(rowX, rowY + ROW_H - 1, rowX + rowW, rowY + ROW_H, 0xFF2E3744);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the left button selects; with no callback the click is left unconsumed.
        if (btn != 0 || onSelect == null) return false;
        if (!isMouseOver(mx, my)) return false;
        // With 16-pixel rows scrolled to index 3, a click 40 pixels below the top gives 3 + 2 =
        // row 5.
        int row = startIdx() + (int) ((my - getY()) / ROW_H);
        if (row < 0 || row >= roles.size()) return false;
        onSelect.accept(roles.get(row).roleId());
        return true;
    }
}
