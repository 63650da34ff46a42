/*
 * Builds a flat row list once in the constructor from the static GROUPS table. Each non-empty
 * category becomes one header row, followed by its permissions in the order inCategory returns
 * them. Rendering reads the granted set on every frame. A click passes the opposite of the
 * permission's current membership to onToggle, and the widget never edits granted itself.
 * fullContentHeight counts rows the same way, so callers can size the widget to show every row.
 */
package dev.zendenex.warringnations.client.screen.widget;

import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.nation.NationPermission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * Role permission checklist: every {@link NationPermission}, grouped by
 * category, with checkboxes. Clicking a row toggles it and calls
 * {@code onToggle}; when {@code active} is false the list is read-only
 * (checkboxes show the state, clicks ignored, tooltip from
 * {@code disabledReason}). Category headers are rows of their own.
 */
public final class RolePermissionListWidget extends WnScrollListWidget {

    private static final int ROW_H = 13;
    /**
     * LinkedHashMap keeps Category.values() order, so headers appear in enum declaration order.
     * Categories with no permissions are left out, so no header is ever empty.
     */
    private static final Map<NationPermission.Category, List<NationPermission>> GROUPS = new LinkedHashMap<>();
    static {
        for (NationPermission.Category category : NationPermission.Category.values()) {
            List<NationPermission> perms = NationPermission.inCategory(category);
            if (!perms.isEmpty()) GROUPS.put(category, perms);
        }
    }

    /**
     * Exactly one of header or perm is set, and isHeader relies on header being non-null only for
     * category rows.
     */
    private record Row(String header, NationPermission perm) {
        static Row header(String h) { return new Row(h, null); }
        static Row perm(NationPermission p) { return new Row(null, p); }
        boolean isHeader() { return header != null; }
    }

    private final List<Row> rows = new ArrayList<>();
    private final Set<NationPermission> granted;
    private final boolean active;
    private final BiConsumer<NationPermission, Boolean> onToggle;

    public RolePermissionListWidget(int w, int h, int x, int y,
                                    Set<NationPermission> granted,
                                    boolean active,
                                    String disabledReason,
                                    BiConsumer<NationPermission, Boolean> onToggle) {
        super(w, h, x, y, ROW_H);
        this.granted = granted;
        this.active = active;
        this.onToggle = onToggle;
        // The tooltip is attached only in read-only mode, and only when a reason is given.
        if (!active && disabledReason != null) {
            setTooltip(Tooltip.create(Component.literal(disabledReason)));
        }
        for (Map.Entry<NationPermission.Category, List<NationPermission>> e : GROUPS.entrySet()) {
            rows.add(Row.header(e.getKey().label()));
            for (NationPermission p : e.getValue()) rows.add(Row.perm(p));
        }
    }

    @Override protected int itemCount() { return rows.size(); }

    @Override
    protected void renderRow(GuiGraphics g, Font font, int idx, int rx, int ry, int rw, int mouseX, int mouseY) {
        Row row = rows.get(idx);
        if (row.isHeader()) {
            g.drawString(font, row.header(), rx + 2, ry + 2, 0xFF6C7787, false);
            return;
        }
        NationPermission perm = row.perm();
        // Looking up membership on every frame means changes to the caller's set show on the next
        // render without rebuilding rows.
        boolean on = granted.contains(perm);
        boolean hovered = active && mouseX >= rx && mouseX < rx + rw
                        && mouseY >= ry && mouseY < ry + ROW_H;
        if (hovered) g.fill(rx, ry, rx + rw, ry + ROW_H, 0x22FFFFFF);

        // Checkbox
        int boxSize = 8, boxX = rx + 4, boxY = ry + (ROW_H - boxSize) / 2;
        // A granted box is green when editable and grey when read-only. An ungranted box is dark
        // either way.
        WnUI.fill(g, boxX, boxY, boxSize, boxSize, on
                ? (active ? 0xFF4A8C3F : 0xFF4D5867) : 0xFF0F1318);
        WnUI.stroke(g, boxX, boxY, boxSize, boxSize, active ? 0xFF3A4453 : 0xFF2E3744);
        if (on) {
            g.drawString(font, "x", boxX + 2, boxY - 1, active ? 0xFFF1FBEF : 0xFF6C7787, false);
        }

        int textX = rx + 4 + boxSize + 5;
        g.drawString(font, wn$prettyPerm(perm), textX, ry + 2,
                active ? 0xFF94A0B0 : 0xFF4D5867, false);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !active || onToggle == null) return false;
        if (!isMouseOver(mouseX, mouseY)) return false;
        // With 13-pixel rows, startIdx 4 and a click 30 pixels below the top give 4 + 2 = 6.
        int idx = startIdx() + (int) ((mouseY - getY()) / (double) ROW_H);
        if (idx < 0 || idx >= rows.size()) return false;
        Row row = rows.get(idx);
        // A click on a category header is not consumed, so it can reach other handlers.
        if (row.isHeader()) return false;
        // The value passed is the desired new state, true to grant and false to revoke.
        onToggle.accept(row.perm(), !granted.contains(row.perm()));
        return true;
    }

    /** Total content height including category headers. */
    public static int fullContentHeight() {
        int total = 0;
        // Each category adds one header plus its permissions. For example, categories of 3 and 4
        // give (1+3)+(1+4) = 9 rows, or 117 pixels.
        for (List<NationPermission> perms : GROUPS.values()) total += 1 + perms.size();
        return total * ROW_H;
    }

    private static String wn$prettyPerm(NationPermission perm) {
        // For example, "DECLARE_WAR" becomes "declare war", then "Declare war" after the first
        // letter is capitalised.
        String s = perm.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
