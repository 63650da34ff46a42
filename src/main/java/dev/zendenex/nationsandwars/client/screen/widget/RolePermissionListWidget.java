/*
 * Shows every nation permission as a checkbox row under fixed category headers, and turns a left
 * click on a permission row into a toggle request. A static ordered map defines the categories,
 * and each instance flattens it into one row list that the base class scrolls and draws one row at
 * a time. The granted set is only read: a click passes the permission and its inverted state to
 * the callback, and the rows redraw from whatever the set then holds. When not active, rows draw
 * greyed, show no hover and ignore clicks.
 */
package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationPermission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** A scrollable list of permission toggles grouped by category. Click a row to invoke
 *  the toggle callback. */
public final class RolePermissionListWidget extends WnScrollListWidget {

    private static final int ROW_H = 13;

    /**
     * Exactly one of header and perm is non-null; isHeader depends on that.
     */
    private record Row(String header, NationPermission perm) {
        static Row header(String h) { return new Row(h, null); }
        static Row perm(NationPermission p) { return new Row(null, p); }
        boolean isHeader() { return header != null; }
    }

    /**
     * LinkedHashMap keeps insertion order, which is the order the categories appear on screen.
     */
    private static final Map<String, List<NationPermission>> GROUPS = new LinkedHashMap<>();
    static {
        GROUPS.put("MEMBERSHIP", List.of(
            NationPermission.INVITE_MEMBERS,
            NationPermission.KICK_MEMBERS,
            NationPermission.PROMOTE_MEMBERS));
        GROUPS.put("TERRITORY", List.of(
            NationPermission.CLAIM_LAND,
            NationPermission.UNCLAIM_LAND,
            NationPermission.SET_HOME));
        GROUPS.put("DIPLOMACY & WAR", List.of(
            NationPermission.DECLARE_WAR,
            NationPermission.MANAGE_DIPLOMACY));
        GROUPS.put("ADMINISTRATION", List.of(
            NationPermission.MANAGE_SETTINGS,
            NationPermission.MANAGE_ROLES,
            NationPermission.MANAGE_APPLICANTS,
            NationPermission.SET_MOTD));
        GROUPS.put("OTHER", List.of(
            NationPermission.ACCESS_ADMIN_CHEST));

        // Guard against a permission node added without a category row.
        int grouped = GROUPS.values().stream().mapToInt(List::size).sum();
        if (grouped != NationPermission.values().length) {
            throw new IllegalStateException("RolePermissionListWidget's GROUPS is missing a NationPermission value");
        }
    }

    /**
     * Built once per instance from GROUPS; its indices are the item indices the base class hands
     * to renderRow.
     */
    private final List<Row> rows = new ArrayList<>();
    private final Set<NationPermission> granted;
    private final boolean active;
    private final BiConsumer<NationPermission, Boolean> onToggle;

    public RolePermissionListWidget(int w, int h, int x, int y,
                                    Set<NationPermission> granted,
                                    boolean active,
                                    BiConsumer<NationPermission, Boolean> onToggle) {
        super(w, h, x, y, ROW_H);
        this.granted = granted;
        this.active = active;
        this.onToggle = onToggle;
        // Each group adds its header row followed by its permission rows, in map order.
        for (var e : GROUPS.entrySet()) {
            rows.add(Row.header(e.getKey()));
            for (NationPermission p : e.getValue()) rows.add(Row.perm(p));
        }
    }

    /** Total content height in pixels (header rows + permission rows). */
    public static int fullContentHeight() {
        // Counts the same rows the constructor builds: 5 headers plus 13 permissions is 18 rows,
        // times 13 pixels gives 234. Being static, it needs no instance.
        int total = 0;
        for (var group : GROUPS.values()) total += 1 + group.size(); // 1 header + N perms
        return total * ROW_H;
    }

    @Override protected int itemCount() { return rows.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rowX, int rowY, int rowW, int mx, int my) {
        Row row = rows.get(idx);
        if (row.isHeader()) {
            g.drawString(font, row.header(), rowX + 2, rowY + 2, 0xFF6C7787, false);
            return;
        }
        NationPermission p = row.perm();
        boolean on = granted.contains(p);
        // Hover is shown only when active, matching mouseClicked, which ignores clicks otherwise.
        boolean hov = active && mx >= rowX && mx < rowX + rowW
                    && my >= rowY && my < rowY + ROW_H;
        if (hov) g.fill(rowX, rowY, rowX + rowW, rowY + ROW_H, 0x22FFFFFF);

        int boxSz = 8;
        int boxX  = rowX + 4;
        int boxY  = rowY + (ROW_H - boxSz) / 2;
        // Inactive toggles render grey.
        int fill  = on ? (active ? 0xFF4A8C3F : 0xFF4D5867) : 0xFF0F1318;
        WnUI.fill(g, boxX, boxY, boxSz, boxSz, fill);
        WnUI.stroke(g, boxX, boxY, boxSz, boxSz, active ? 0xFF3A4453 : 0xFF2E3744);
        if (on) {
            int cc = active ? 0xFFF1FBEF : 0xFF6C7787;
            g.drawString(font, "x", boxX + 2, boxY - 1, cc, false);
        }
        int labelColor = active ? 0xFF94A0B0 : 0xFF4D5867;
        g.drawString(font, wn$prettyPerm(p), boxX + boxSz + 5, rowY + 2, labelColor, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // An inactive widget or a missing callback leaves the click unconsumed for other widgets.
        if (btn != 0 || !active || onToggle == null) return false;
        if (!isMouseOver(mx, my)) return false;
        int row = startIdx() + (int) ((my - getY()) / ROW_H);
        if (row < 0 || row >= rows.size()) return false;
        Row r = rows.get(row);
        // Header rows take no action, and the click passes through.
        if (r.isHeader()) return false;
        // Sends the wanted new state, not the current one: clicking a granted permission passes
        // false.
        onToggle.accept(r.perm(), !granted.contains(r.perm()));
        return true;
    }

    private static String wn$prettyPerm(NationPermission p) {
        // MANAGE_DIPLOMACY becomes "manage diplomacy" and then "Manage diplomacy"; enum constant
        // names are never empty, so charAt(0) is always valid.
        String s = p.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
