/*
 * Lists nation members with a role swatch, name and role, and lets the viewer cycle a member's
 * role by clicking an in-row chip. wn$editable decides per member both whether the chip is drawn
 * and whether a click on it counts, so drawing and clicking share one rule. A click replaces the
 * member's entry in the widget's own copy of the list with the next eligible role and reports the
 * player and role names through onAssign; the list passed in is left as it was.
 */
package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Member list with role assignment. Each row: name + role, and an assign-role chip when editable. */
public final class MemberRoleListWidget extends WnScrollListWidget {

    private static final int ROW_H = 18;
    private static final int CHIP_W = 90;
    private static final int CHIP_H = 14;

    private final List<WnClientState.MemberEntry> entries;
    private final List<WnClientState.RoleEntry> eligibleRoles;
    private final List<WnClientState.RoleEntry> allRoles;
    private final int ownRank;
    private final boolean canAssign;
    private final String leaderRoleName;
    private final BiConsumer<String, String> onAssign;

    public MemberRoleListWidget(int w, int h, int x, int y,
                                List<WnClientState.MemberEntry> members,
                                List<WnClientState.RoleEntry> eligibleRoles,
                                List<WnClientState.RoleEntry> allRoles,
                                int ownRank, boolean canAssign,
                                String leaderRoleName,
                                BiConsumer<String, String> onAssign) {
        super(w, h, x, y, ROW_H);
        // Copied so mouseClicked can replace entries locally without writing into the caller's
        // list.
        this.entries = new ArrayList<>(members);
        this.eligibleRoles = eligibleRoles;
        this.allRoles = allRoles;
        this.ownRank = ownRank;
        this.canAssign = canAssign;
        this.leaderRoleName = leaderRoleName;
        this.onAssign = onAssign;
    }

    @Override protected int itemCount() { return entries.size(); }

    /**
     * Editable only when assigning is allowed, the member is not the leader, the member's rank
     * number is greater than the viewer's, and there is at least one eligible role to cycle to.
     */
    private boolean wn$editable(WnClientState.MemberEntry m) {
        return canAssign && !m.leader() && ownRank < m.rank() && !eligibleRoles.isEmpty();
    }

    @Override
    protected void renderRow(GuiGraphics g, Font f, int idx, int rx, int ry, int w, int mx, int my) {
        WnClientState.MemberEntry m = entries.get(idx);
        boolean rowHover = mx >= rx && mx < rx + w && my >= ry && my < ry + ROW_H;
        if (rowHover) g.fill(rx, ry, rx + w, ry + ROW_H, 0x22FFFFFF);
        // Leaders get a fixed gold swatch; everyone else takes their role's color from allRoles.
        WnUI.fill(g, rx + 2, ry + 3, 6, 6,
                m.leader() ? 0xFFCFA33A : wn$roleColor(m.roleId()));
        g.drawString(f, m.playerName(), rx + 12, ry + 2, 0xFFE7EBF1, false);
        // The line under the name shows leaderRoleName for leaders and the member's own role name
        // otherwise.
        g.drawString(f, m.leader() ? leaderRoleName : m.roleName(), rx + 12, ry + 11, 0xFF6C7787, false);
        if (wn$editable(m)) {
            int[] r = chipRect(rx, ry, w);
            WnUI.State st = WnUI.hovered(mx, my, r[0], r[1], CHIP_W, CHIP_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;
            // The role name is truncated to CHIP_W - 8 pixels before "Assign: " is prefixed.
            WnUI.button(g, f, r[0], r[1], CHIP_W, CHIP_H,
                    "Assign: " + WnUI.truncate(f, m.roleName(), CHIP_W - 8), WnUI.Variant.NEUTRAL, st);
        } else if (!m.leader()) {
            String rn = m.roleName();
            g.drawString(f, rn, rx + w - 3 - f.width(rn), ry + 6, 0xFF4D5867, false);
        }
        g.fill(rx, ry + ROW_H - 1, rx + w, ry + ROW_H, 0xFF2E3744);
    }

    /**
     * Linear search of allRoles; a role id not found there falls back to a neutral grey.
     */
    private int wn$roleColor(UUID id) {
        for (WnClientState.RoleEntry r : allRoles) {
            if (r.roleId().equals(id)) return r.color();
        }
        return 0xFF9AA5B1;
    }

    /** @return {x, y} of an entry's assign-role chip, right-aligned in the row. */
    private int[] chipRect(int rx, int ry, int w) {
        return new int[]{rx + w - 3 - CHIP_W, ry + 2};
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        int row = startIdx() + (int) ((mouseY - getY()) / ROW_H);
        if (row < 0 || row >= entries.size()) return false;
        WnClientState.MemberEntry m = entries.get(row);
        if (!wn$editable(m)) return false;
        // Rebuilds the clicked row's chip position with the same chipRect used in drawing, from
        // the widget's left edge and the row's top.
        int[] chip = chipRect(getX(), getY() + (row - startIdx()) * ROW_H, width - rowInset());
        if (!WnUI.hovered(mouseX, mouseY, chip[0], chip[1], CHIP_W, CHIP_H)) return false;
        // Cycle to the next eligible role; the row is updated locally and the chip relabels.
        int cur = -1;
        for (int i = 0; i < eligibleRoles.size(); i++) {
            if (eligibleRoles.get(i).roleId().equals(m.roleId())) { cur = i; break; }
        }
        // A current role not among the eligible ones restarts at index 0; otherwise the index
        // wraps, e.g. with 3 eligible roles index 2 goes to 0.
        int next = cur < 0 ? 0 : (cur + 1) % eligibleRoles.size();
        WnClientState.RoleEntry newRole = eligibleRoles.get(next);
        // The new rank follows the role's position in eligibleRoles: with ownRank 2 and next 1 the
        // member gets rank 3; a negative ownRank counts as 0.
        int newRank = Math.max(ownRank, 0) + next;
        // Replacing the record keeps the row in step for the next render, and repeated clicks keep
        // cycling from the new role.
        entries.set(row, new WnClientState.MemberEntry(m.playerId(), m.playerName(), m.leader(),
                newRole.roleId(), newRole.name(), newRank, m.joinedAt()));
        if (onAssign != null) onAssign.accept(m.playerName(), newRole.name());
        return true;
    }
}
