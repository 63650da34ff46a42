/*
 * Client screen for editing a nation's roles and assigning them to members, laid out as a Roles
 * tab and an Assign tab. At construction it copies the nation's roles from WnClientState into
 * localRoles. Each edit changes that copy at once and then sends a matching command to the server,
 * which identifies roles by name. Every change ends in a rebuild: wn$rebuildContent replaces all
 * widgets of the current tab, while wn$rebuildRoleDetail replaces only the right-hand detail
 * column. Each group of widgets is tracked in its own list so it can be removed before being
 * rebuilt.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.screen.widget.MemberRoleListWidget;
import dev.zendenex.nationsandwars.client.screen.widget.RoleListWidget;
import dev.zendenex.nationsandwars.client.screen.widget.RolePermissionListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnColorSwatchButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnEditBox;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationRoleNames;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WnNationRolesScreen extends WnScreenBase {

    /**
     * Layout offsets are relative to the panel's top-left corner; CONTENT_Y works out to 24 + 3 +
     * 14 + 4 = 45.
     */
    private static final int W = 460, H = 280, PAD = 6;
    private static final int HEADER_H = 24;
    private static final int TAB_ROW_Y = HEADER_H + 3;
    private static final int TAB_ROW_H = 14;
    private static final int CONTENT_Y = TAB_ROW_Y + TAB_ROW_H + 4;
    private static final int BOTTOM_BAR_H = 24;

    private static final int LEFT_COL_W = 150;
    private static final int LEADER_ROW_H = 16;
    private static final int GAP = 3;
    private static final int CREATE_ROW_H = 16;
    private static final int CREATE_HINT_H = 9;

    /**
     * The right column starts 168 px from the panel edge, leaving an 18 px gutter after the 150 px
     * role list.
     */
    private static final int RIGHT_COL_X_OFF = LEFT_COL_W + 18;
    private static final int NAME_ROW_H = 16;
    private static final int MOVE_ROW_H = 14;
    private static final int DIVIDER_GAP = 5;
    private static final int SECTION_HEADER_H = 11;
    private static final int DELETE_ROW_H = 16;
    private static final int REASSIGN_ROW_H = 16;

    /**
     * Shared tooltip reason for every control that is disabled because the viewer lacks Manage
     * Roles.
     */
    private static final String NO_MANAGE_ROLES_REASON = "You lack Manage Roles.";

    public enum Tab { ROLES, ASSIGN }

    private final Screen parent;
    private Tab tab = Tab.ROLES;

    /**
     * Ordered with the most senior role at index 0, which is why Move Up is disabled at index 0.
     * Edits land here before the server confirms them, and the list is filled only in the
     * constructor.
     */
    private List<WnClientState.RoleEntry> localRoles = new ArrayList<>();
    private UUID selectedRoleId;
    /**
     * Role that members of the selected role go to on deletion; cleared whenever the selection
     * changes.
     */
    private UUID reassignToRoleId;

    /**
     * When set, this replaces the hint under the create box and is drawn in the error colour.
     */
    private String createError;
    /**
     * When set, this replaces the "Name" label above the rename box.
     */
    private String nameError;

    private int left, top;
    private int leftListY, leftListH;

    private int createRowY;

    private boolean canManageRoles;
    private boolean canAssign;
    private int ownRank;

    private WnButton rolesTabBtn;
    private WnButton assignTabBtn;

    private WnEditBox createBox;
    private RoleListWidget roleList;
    private WnEditBox nameBox;
    private RolePermissionListWidget permList;
    private MemberRoleListWidget memberList;

    /**
     * Widgets of the whole current tab; clearing them also clears wn$detailWidgets.
     */
    private final List<AbstractWidget> wn$dynamicWidgets = new ArrayList<>();
    /**
     * Widgets of the role detail column only, so it can be rebuilt without touching the role list
     * or the create box.
     */
    private final List<AbstractWidget> wn$detailWidgets  = new ArrayList<>();

    /**
     * Permissions and rank are read once, so they do not change while the screen is open.
     */
    public WnNationRolesScreen(Screen parent) {
        super(Component.literal("Nation Roles"));
        this.parent = parent;

        WnClientState cs = WnClientState.get();
        canManageRoles = cs.can(NationPermission.MANAGE_ROLES);
        canAssign = cs.can(NationPermission.PROMOTE_MEMBERS);
        ownRank = cs.ownRank();

        // With no own nation the list stays empty and nothing is selected; otherwise the first,
        // most senior, role is preselected.
        WnClientState.NationEntry entry = cs.ownNationId().flatMap(cs::nationById).orElse(null);
        localRoles = entry == null ? new ArrayList<>() : new ArrayList<>(entry.roles());
        selectedRoleId = localRoles.isEmpty() ? null : localRoles.get(0).roleId();
    }

    /**
     * Runs when the screen opens and on resize, so the centring and all widgets are recomputed
     * each time.
     */
    @Override
    protected void init() {
        left = (this.width  - W) / 2;
        top  = (this.height - H) / 2;

        rolesTabBtn = addRenderableWidget(new WnButton(left + PAD, top + TAB_ROW_Y,
                100, TAB_ROW_H, "Roles", WnUI.Variant.NEUTRAL, () -> wn$switchTab(Tab.ROLES)));
        assignTabBtn = addRenderableWidget(new WnButton(left + PAD + 104, top + TAB_ROW_Y,
                100, TAB_ROW_H, "Assign", WnUI.Variant.NEUTRAL, () -> wn$switchTab(Tab.ASSIGN)));

        addRenderableWidget(new WnButton(left + W - PAD - 50, top + H - PAD - 16,
                50, 16, "Close", WnUI.Variant.GHOST, this::onClose));

        // Must come after the tab buttons exist, because the rebuild sets their active flags.
        wn$rebuildContent();
    }

    /**
     * Re-clicking the current tab is ignored, since a rebuild would recreate the edit boxes and
     * lose typed text.
     */
    private void wn$switchTab(Tab t) {
        if (tab == t) return;
        tab = t;
        wn$rebuildContent();
    }

    /**
     * Changing the selection resets the reassignment target and the rename error, because both
     * belong to the previous role.
     */
    private void wn$selectRole(UUID id) {
        if (Objects.equals(selectedRoleId, id)) return;
        selectedRoleId = id;
        reassignToRoleId = null;
        nameError = null;
        wn$rebuildContent();
    }

    private void wn$rebuildContent() {
        wn$clearDynamicWidgets();
        // The current tab's button is disabled, and render underlines it instead.
        rolesTabBtn.active = tab != Tab.ROLES;
        assignTabBtn.active = tab != Tab.ASSIGN;
        if (tab == Tab.ROLES) wn$buildRolesTab();
        else wn$buildAssignTab();
    }

    /**
     * The fields are nulled so that render and doScroll skip widgets that have already been
     * removed.
     */
    private void wn$clearDynamicWidgets() {
        wn$clearDetailWidgets();
        for (AbstractWidget w : wn$dynamicWidgets) removeWidget(w);
        wn$dynamicWidgets.clear();
        createBox  = null;
        roleList   = null;
        memberList = null;
    }

    private void wn$clearDetailWidgets() {
        for (AbstractWidget w : wn$detailWidgets) removeWidget(w);
        wn$detailWidgets.clear();
        nameBox = null;
        permList = null;
    }

    /**
     * Registers the widget for input only; the tab render methods draw it explicitly, so it
     * appears between the labels they draw.
     */
    private <T extends AbstractWidget> T wn$track(T w, List<AbstractWidget> bucket) {
        addWidget(w);
        bucket.add(w);
        return w;
    }

    /**
     * Registers the widget for input and drawing, so super.render draws it above everything else.
     */
    private <T extends AbstractWidget> T wn$trackRenderable(T w, List<AbstractWidget> bucket) {
        addRenderableWidget(w);
        bucket.add(w);
        return w;
    }

    private void wn$buildRolesTab() {

        // Worked values: leftListY = 45 + 16 + 3 = 64, leftListH = 250 − 64 − 16 − 9 − 3 − 3 =
        // 155, and createRowY = 64 + 155 + 3 = 222. The hint row therefore ends at 247, inside the
        // 250 px above the bottom bar.
        leftListY = CONTENT_Y + LEADER_ROW_H + GAP;
        leftListH = (H - BOTTOM_BAR_H - PAD) - leftListY - CREATE_ROW_H - CREATE_HINT_H - GAP - GAP;
        createRowY = leftListY + leftListH + GAP;

        roleList = wn$track(new RoleListWidget(LEFT_COL_W, leftListH, left + PAD, top + leftListY,
                localRoles, selectedRoleId, this::wn$selectRole), wn$dynamicWidgets);

        createBox = wn$track(new WnEditBox(font, left + PAD, top + createRowY + 2,
                LEFT_COL_W - 54, 12, Component.literal("New role")), wn$dynamicWidgets);
        // Names are capped at 24 characters; wn$uniqueCloneName trims to 22 so that a two-digit
        // suffix still fits.
        createBox.setMaxLength(24);
        createBox.setEditable(canManageRoles);

        WnButton createBtn = new WnButton(left + PAD + LEFT_COL_W - 50, top + createRowY + 1,
                50, 14, "Create", WnUI.Variant.NEUTRAL, this::wn$createRole);
        createBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        wn$trackRenderable(createBtn, wn$dynamicWidgets);

        wn$rebuildRoleDetail();
    }

    /**
     * Empty when nothing is selected (equals(null) is false for every role) or when the selected
     * role has been removed.
     */
    private java.util.Optional<WnClientState.RoleEntry> wn$selected() {
        return localRoles.stream().filter(r -> r.roleId().equals(selectedRoleId)).findFirst();
    }

    private void wn$rebuildRoleDetail() {
        wn$clearDetailWidgets();
        java.util.Optional<WnClientState.RoleEntry> maybeRole = wn$selected();
        if (maybeRole.isEmpty()) return;
        WnClientState.RoleEntry role = maybeRole.get();
        // The position in localRoles decides whether Move Up or Move Down can be enabled.
        int idx = localRoles.indexOf(role);

        int rx = left + RIGHT_COL_X_OFF;
        // rw = 460 − 168 − 6 = 286; the name box gets rw − 76 = 210, leaving room for the 12 px
        // swatch and the 55 px Rename button.
        int rw = W - RIGHT_COL_X_OFF - PAD;
        int cy = CONTENT_Y;

        WnColorSwatchButton swatch = new WnColorSwatchButton(rx, top + cy + 2, 12,
                role.color(), color -> wn$setRoleColor(role.roleId(), color));
        swatch.active = canManageRoles;
        wn$trackRenderable(swatch, wn$detailWidgets);

        nameBox = wn$track(new WnEditBox(font, rx + 16, top + cy + 2, rw - 76, 12,
                Component.literal("Role name")), wn$detailWidgets);
        nameBox.setMaxLength(24);
        nameBox.setValue(role.name());
        nameBox.setEditable(canManageRoles);

        WnButton rename = new WnButton(rx + rw - 55, top + cy + 1, 55, 14, "Rename",
                WnUI.Variant.NEUTRAL, () -> wn$renameRole(role.roleId()));
        rename.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        wn$trackRenderable(rename, wn$detailWidgets);
        cy += NAME_ROW_H + GAP;

        WnButton up = new WnButton(rx, top + cy, 70, MOVE_ROW_H, "^ Move Up",
                WnUI.Variant.NEUTRAL, () -> wn$moveRole(role.roleId(), true));
        up.setActiveWithReason(canManageRoles && idx > 0,
                !canManageRoles ? NO_MANAGE_ROLES_REASON : "Already the most senior role.");
        wn$trackRenderable(up, wn$detailWidgets);

        WnButton down = new WnButton(rx + 74, top + cy, 90, MOVE_ROW_H, "v Move Down",
                WnUI.Variant.NEUTRAL, () -> wn$moveRole(role.roleId(), false));
        down.setActiveWithReason(canManageRoles && idx < localRoles.size() - 1,
                !canManageRoles ? NO_MANAGE_ROLES_REASON : "Already the least senior role.");
        wn$trackRenderable(down, wn$detailWidgets);

        WnButton clone = new WnButton(rx + rw - 70, top + cy, 70, MOVE_ROW_H, "Duplicate",
                WnUI.Variant.NEUTRAL, () -> wn$cloneRole(role.roleId()));
        clone.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        wn$trackRenderable(clone, wn$detailWidgets);
        cy += MOVE_ROW_H + DIVIDER_GAP;

        cy += SECTION_HEADER_H;

        // Worked values: deleteY = 280 − 24 − 6 − 16 = 234 and reassignY = 234 − 3 − 16 = 215.
        // With cy at 45 + 16 + 3 + 14 + 5 + 11 = 94, the permission list gets 215 − 3 − 94 = 118
        // px.
        int deleteY = H - BOTTOM_BAR_H - PAD - DELETE_ROW_H;
        int reassignY = deleteY - GAP - REASSIGN_ROW_H;

        permList = wn$track(new RolePermissionListWidget(rw, reassignY - GAP - cy, rx, top + cy,
                role.permissions(), canManageRoles,
                (perm, want) -> wn$togglePermission(role.roleId(), perm, want)), wn$detailWidgets);

        // Members holding this role, taken from the live client state rather than from the local
        // copy.
        List<WnClientState.MemberEntry> affected = WnClientState.get().members().stream()
                .filter(m -> role.roleId().equals(m.roleId())).toList();
        List<WnClientState.RoleEntry> others = localRoles.stream()
                .filter(r -> !r.roleId().equals(role.roleId())).toList();

        // The reassign picker appears only when some member holds this role and another role
        // exists to receive them. A stale or missing target falls back to the first other role.
        if (!affected.isEmpty() && !others.isEmpty()) {
            if (reassignToRoleId == null
                    || others.stream().noneMatch(r -> r.roleId().equals(reassignToRoleId)))
                reassignToRoleId = others.get(0).roleId();
            final UUID target = reassignToRoleId;
            String targetName = others.stream().filter(r -> r.roleId().equals(target))
                    .findFirst().map(WnClientState.RoleEntry::name).orElse("?");
            WnButton cycle = new WnButton(rx, top + reassignY, rw, REASSIGN_ROW_H,
                    "Reassign " + affected.size() + " member(s) to: "
                            + targetName + " >", WnUI.Variant.NEUTRAL, () -> wn$cycleReassign(others));
            cycle.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
            wn$trackRenderable(cycle, wn$detailWidgets);
        }

        // Deletion is blocked for the last remaining role, and also when members hold the role but
        // no other role could take them.
        boolean onlyRole = localRoles.size() <= 1;
        boolean stranded = !affected.isEmpty() && others.isEmpty();
        String deleteLabel = onlyRole ? "Delete (only role)"
                : affected.isEmpty() ? "Delete Role"
                : "Delete (reassigns " + affected.size() + ")";
        WnButton delete = new WnButton(rx, top + deleteY, rw, DELETE_ROW_H,
                deleteLabel, WnUI.Variant.DANGER, () -> wn$confirmDeleteRole(role.roleId()));
        String deleteReason = !canManageRoles ? NO_MANAGE_ROLES_REASON
                : onlyRole ? "A nation must always have at least one role."
                : stranded ? "No other role exists to reassign its members to." : null;
        delete.setActiveWithReason(canManageRoles && !onlyRole && !stranded, deleteReason);
        wn$trackRenderable(delete, wn$detailWidgets);
    }

    /**
     * If the current target is not found, idx stays −1 and (−1 + 1) % n selects the first role.
     * With 3 roles and the target at index 2, (2 + 1) % 3 wraps back to 0.
     */
    private void wn$cycleReassign(List<WnClientState.RoleEntry> others) {
        int idx = -1;
        for (int i = 0; i < others.size(); i++)
            if (others.get(i).roleId().equals(reassignToRoleId)) { idx = i; break; }
        reassignToRoleId = others.get((idx + 1) % others.size()).roleId();
        wn$rebuildRoleDetail();
    }

    /**
     * Spaces become underscores before validation. The duplicate check ignores case, so "guard" is
     * rejected when "Guard" exists.
     */
    private void wn$createRole() {
        if (!canManageRoles || createBox == null) return;
        String name = createBox.getValue().trim().replace(' ', '_');
        String error = NationRoleNames.validate(name);
        if (error != null) {
            createError = error;
            return;
        }
        if (localRoles.stream().anyMatch(r -> r.name().equalsIgnoreCase(name))) {
            createError = "A role named '" + name + "' already exists.";
            return;
        }
        createError = null;

        // The random UUID is local only, because the command names the role; the role starts with
        // no permissions and the default grey.
        localRoles.add(new WnClientState.RoleEntry(UUID.randomUUID(), name, Set.of(), 0xFF9AA5B1));
        // The new role is appended as least senior and selected at once.
        selectedRoleId = localRoles.get(localRoles.size() - 1).roleId();
        wn$send("nation role create " + name);
        wn$rebuildContent();
    }

    /**
     * Copies the currently selected role. It sends a create, then one grant per permission, and
     * then a colour command only when the colour differs from the grey that wn$createRole gives
     * new roles.
     */
    private void wn$cloneRole(UUID roleId) {
        if (!canManageRoles) return;
        java.util.Optional<WnClientState.RoleEntry> maybeSource = wn$selected();
        if (maybeSource.isEmpty()) return;
        WnClientState.RoleEntry source = maybeSource.get();
        String name = wn$uniqueCloneName(source.name());
        if (name == null) {
            createError = "Could not find a free name for the clone.";
            return;
        }

        localRoles.add(new WnClientState.RoleEntry(UUID.randomUUID(), name,
                source.permissions(), source.color()));
        selectedRoleId = localRoles.get(localRoles.size() - 1).roleId();

        wn$send("nation role create " + name);
        for (NationPermission perm : source.permissions())
            wn$send("nation role grant " + name + " " + perm.name().toLowerCase(Locale.ROOT));
        if (source.color() != 0xFF9AA5B1)
            wn$send("nation role color " + name + " " + wn$bareHex(source.color()));
        wn$rebuildContent();
    }

    /**
     * Drops the leading character of NationColor's hex form, so the command receives only what
     * follows it.
     */
    private static String wn$bareHex(int argb) {
        return new NationColor(argb).toHex().substring(1);
    }

    /**
     * Tries suffixes 2 to 99, ignoring case; for "Guard", "Guard2" is used unless taken, then
     * "Guard3", and so on. Returns null after all 98 candidates are taken.
     */
    private String wn$uniqueCloneName(String base) {
        String stem = base.length() > 22
                ? base.substring(0, 22) : base;
        for (int i = 2; i < 100; i++) {
            String candidate = stem + i;
            if (localRoles.stream().noneMatch(r -> r.name().equalsIgnoreCase(candidate)))
                return candidate;
        }
        return null;
    }

    /**
     * The old name is captured before the replacement because the rename command addresses the
     * role by its current name.
     */
    private void wn$renameRole(UUID roleId) {
        if (!canManageRoles || nameBox == null) return;
        java.util.Optional<WnClientState.RoleEntry> maybeRole = wn$selected();
        if (maybeRole.isEmpty()) return;
        String oldName = maybeRole.get().name();
        String newName = nameBox.getValue().trim().replace(' ', '_');
        String error = NationRoleNames.validate(newName);
        // The role itself is excluded from the duplicate check, so a change of case only, such as
        // "guard" to "Guard", is allowed.
        if (error == null && localRoles.stream()
                .anyMatch(r -> !r.roleId().equals(roleId) && r.name().equalsIgnoreCase(newName)))
            error = "A role named '" + newName + "' already exists.";
        if (error != null) {
            nameError = error;
            // On error only the detail column is rebuilt, which is enough to show nameError above
            // the box.
            wn$rebuildRoleDetail();
            return;
        }
        nameError = null;
        wn$replaceRole(roleId, r -> new WnClientState.RoleEntry(
                r.roleId(), newName, r.permissions(), r.color()));
        wn$send("nation role rename " + oldName + " " + newName);
        wn$rebuildContent();
    }

    /**
     * The permission set is copied into a HashSet because a role may hold an immutable set, such
     * as the Set.of() given by wn$createRole.
     */
    private void wn$togglePermission(UUID roleId, NationPermission perm, boolean grant) {
        if (!canManageRoles) return;
        java.util.Optional<WnClientState.RoleEntry> maybeRole = wn$selected();
        if (maybeRole.isEmpty()) return;
        String roleName = maybeRole.get().name();
        wn$replaceRole(roleId, r -> {
            Set<NationPermission> perms = new HashSet<>(r.permissions());
            if (grant) perms.add(perm);
            else perms.remove(perm);
            return new WnClientState.RoleEntry(r.roleId(), r.name(), perms, r.color());
        });
        wn$send("nation role " + (grant ? "grant " : "revoke ")
                + roleName + " " + perm.name().toLowerCase(Locale.ROOT));
        // Only the detail column is rebuilt; the role list is kept.
        wn$rebuildRoleDetail();
    }

    /**
     * There is no permission check here; the swatch is made inactive in wn$rebuildRoleDetail when
     * the viewer lacks Manage Roles.
     */
    private void wn$setRoleColor(UUID roleId, int color) {
        java.util.Optional<WnClientState.RoleEntry> maybeRole = wn$selected();
        if (maybeRole.isEmpty()) return;
        String roleName = maybeRole.get().name();
        wn$replaceRole(roleId, r -> new WnClientState.RoleEntry(
                r.roleId(), r.name(), r.permissions(), color));
        wn$send("nation role color " + roleName + " " + wn$bareHex(color));
        wn$rebuildRoleDetail();
    }

    /**
     * Swaps the role with its neighbour: up moves toward index 0, the most senior. Moves past
     * either end are ignored without sending anything.
     */
    private void wn$moveRole(UUID roleId, boolean up) {
        if (!canManageRoles) return;
        int idx = -1;
        for (int i = 0; i < localRoles.size(); i++)
            if (localRoles.get(i).roleId().equals(roleId)) { idx = i; break; }
        if (idx < 0) return;
        int swap = up ? idx - 1 : idx + 1;
        if (swap < 0 || swap >= localRoles.size()) return;
        String name = localRoles.get(idx).name();
        Collections.swap(localRoles, idx, swap);
        wn$send("nation role " + (up ? "moveup " : "movedown ") + name);
        wn$rebuildContent();
    }

    /**
     * The message names the reassignment target when members are affected, and falls back to the
     * plain prompt if that target is no longer in localRoles. The deletion runs only when the
     * dialog is confirmed.
     */
    private void wn$confirmDeleteRole(UUID roleId) {
        if (!canManageRoles) return;
        java.util.Optional<WnClientState.RoleEntry> maybeRole = wn$selected();
        if (maybeRole.isEmpty()) return;
        WnClientState.RoleEntry role = maybeRole.get();
        List<WnClientState.MemberEntry> affected = WnClientState.get().members().stream()
                .filter(m -> roleId.equals(m.roleId())).toList();
        String message = affected.isEmpty()
                ? "Delete the role '" + role.name() + "'? This cannot be undone."
                : localRoles.stream().filter(r -> r.roleId().equals(reassignToRoleId))
                        .findFirst().map(r -> affected.size() + " member(s) currently hold '"
                                + role.name() + "'. They will be reassigned to '"
                                + r.name() + "'. This cannot be undone.")
                        .orElse("Delete the role '" + role.name() + "'? This cannot be undone.");
        WnConfirmScreen.danger(this, "Delete Role", message, () -> wn$deleteRole(roleId));
    }

    /**
     * When members are affected the target role's name is appended to the command. If there is no
     * target, nothing is sent and nothing changes locally.
     */
    private void wn$deleteRole(UUID roleId) {
        java.util.Optional<WnClientState.RoleEntry> maybeRole = wn$selected();
        if (maybeRole.isEmpty()) return;
        WnClientState.RoleEntry role = maybeRole.get();
        List<WnClientState.MemberEntry> affected = WnClientState.get().members().stream()
                .filter(m -> roleId.equals(m.roleId())).toList();
        String cmd = "nation role delete " + role.name();
        if (!affected.isEmpty()) {
            if (reassignToRoleId == null) return;
            String target = localRoles.stream().filter(r -> r.roleId().equals(reassignToRoleId))
                    .findFirst().map(WnClientState.RoleEntry::name).orElse(null);
            if (target == null) return;
            cmd += " " + target;
        }
        wn$send(cmd);

        // The selection moves to the role now at the same index, or to the last role. Deleting
        // index 2 of 3 leaves size 2, so min(2, 1) selects index 1.
        int idx = localRoles.indexOf(role);
        localRoles.remove(role);
        if (!localRoles.isEmpty())
            selectedRoleId = localRoles.get(Math.max(0, Math.min(idx, localRoles.size() - 1))).roleId();
        else selectedRoleId = null;
        wn$rebuildContent();
    }

    /**
     * Entries are replaced whole rather than modified in place; an unknown id leaves the list
     * unchanged.
     */
    private void wn$replaceRole(UUID id, UnaryOperator<WnClientState.RoleEntry> fn) {
        for (int i = 0; i < localRoles.size(); i++) {
            if (localRoles.get(i).roleId().equals(id)) {
                localRoles.set(i, fn.apply(localRoles.get(i)));
                break;
            }
        }
    }

    /**
     * contentTop equals CONTENT_Y (45), giving a list 250 − 45 = 205 px high and 460 − 12 = 448 px
     * wide.
     */
    private void wn$buildAssignTab() {

        int contentTop = 45;
        int listHeight = (H - BOTTOM_BAR_H - PAD) - contentTop;
        int listWidth  = W - PAD * 2;

        // Only roles at or below the viewer's own rank are offered for assignment.
        int startIdx = Math.max(ownRank, 0);
        // subList is a view of localRoles, for example indices 2 to 4 when ownRank is 2 and there
        // are 5 roles. It is empty when ownRank is past the end.
        List<WnClientState.RoleEntry> assignable = startIdx < localRoles.size()
                ? localRoles.subList(startIdx, localRoles.size()) : List.of();

        memberList = wn$track(new MemberRoleListWidget(listWidth, listHeight,
                left + PAD, top + contentTop,
                WnClientState.get().members(), assignable, localRoles,
                ownRank, canAssign,
                (target, targetRole) -> wn$send("nation role assign " + target + " " + targetRole)),
                wn$dynamicWidgets);
    }

    /**
     * Draws the backdrop, panel and tab decorations, then the tab's tracked widgets and labels.
     * super.render draws the renderable widgets last, on top.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(g, left, top, W, H);
        WnUI.panelHeader(g, font, left, top, W, title.getString());

        WnButton activeBtn = tab == Tab.ROLES ? rolesTabBtn : assignTabBtn;
        if (activeBtn != null)
            g.fill(activeBtn.getX(), activeBtn.getY() + activeBtn.getHeight(),
                    activeBtn.getX() + activeBtn.getWidth(),
                    activeBtn.getY() + activeBtn.getHeight() + 2, 0xFF3B72C9);

        // The read-only notice is right-aligned in the tab row, beside the tab buttons.
        if (!canManageRoles) {
            String ro = "Read-only, you lack Manage Roles.";
            g.drawString(font, ro, left + W - PAD - font.width(ro), top + TAB_ROW_Y + 2, 0xFF6C7787, false);
        }

        if (tab == Tab.ROLES) wn$renderRolesTab(g, mouseX, mouseY, partialTick);
        else wn$renderAssignTab(g, mouseX, mouseY, partialTick);

        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * The LEADER row is a fixed label drawn above the list, not an entry in localRoles.
     */
    private void wn$renderRolesTab(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int cy = CONTENT_Y;

        WnUI.badge(g, font, left + PAD, top + cy, "LEADER", WnUI.Tone.WARNING);
        g.drawString(font, "All permissions", left + PAD + 60, top + cy + 2, 0xFF6C7787, false);

        g.fill(left + PAD, top + cy + LEADER_ROW_H - 2,
               left + PAD + LEFT_COL_W, top + cy + LEADER_ROW_H - 1, 0xFF2E3744);
        cy += LEADER_ROW_H + GAP;

        if (roleList != null) roleList.render(g, mouseX, mouseY, partialTick);
        if (localRoles.isEmpty())
            g.drawString(font, "No custom roles.", left + PAD, top + cy + 4, 0xFF6C7787, false);

        if (createBox != null) {
            createBox.renderWell(g);
            createBox.render(g, mouseX, mouseY, partialTick);
            String hint = createError != null ? createError : "New role name, no spaces";
            int hintColor = createError != null ? 0xFFEF8A7D : 0xFF6C7787;
            // The hint sits CREATE_ROW_H below the create row, inside the CREATE_HINT_H band
            // reserved in wn$buildRolesTab.
            g.drawString(font, hint, left + PAD, top + createRowY + CREATE_ROW_H, hintColor, false);
        }

        java.util.Optional<WnClientState.RoleEntry> maybeRole = wn$selected();
        int rx = left + RIGHT_COL_X_OFF;
        if (maybeRole.isEmpty()) {
            g.drawString(font, "Select a role on the left, or Create one.", rx, top + CONTENT_Y, 0xFF6C7787, false);
            return;
        }

        if (nameBox != null) {
            String lbl = nameError != null ? nameError : "Name";
            int col = nameError != null ? 0xFFEF8A7D : 0xFF6C7787;
            // The label is drawn 9 px above the name box, in the band below the tab row.
            g.drawString(font, lbl, rx, top + CONTENT_Y - 9, col, false);
            nameBox.renderWell(g);
            nameBox.render(g, mouseX, mouseY, partialTick);
        }

        // Matches the cy reached in wn$rebuildRoleDetail before the section header: 45 + 16 + 3 +
        // 14 + 5 = 83. The divider line is drawn 4 px above it.
        int sectionY = top + CONTENT_Y + NAME_ROW_H + GAP + MOVE_ROW_H + DIVIDER_GAP;
        int rw = W - RIGHT_COL_X_OFF - PAD;
        g.fill(rx, sectionY - DIVIDER_GAP + 1, rx + rw, sectionY - DIVIDER_GAP + 2, 0xFF2E3744);
        g.drawString(font, "PERMISSIONS", rx, sectionY, 0xFF6C7787, false);

        if (permList != null) permList.render(g, mouseX, mouseY, partialTick);
    }

    private void wn$renderAssignTab(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int listY = CONTENT_Y;
        if (!canAssign)
            g.drawString(font, "You lack Promote Members, read-only.", left + PAD, top + listY - 9, 0xFF6C7787, false);
        if (memberList != null) memberList.render(g, mouseX, mouseY, partialTick);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return doScroll(mouseX, mouseY, amount);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Only the vertical amount is used; horizontal scrolling is ignored.
        return doScroll(mouseX, mouseY, dy);
    }

    /**
     * The scroll goes to the first list under the cursor; returning false lets the event pass on
     * when none is hovered.
     */
    private boolean doScroll(double mouseX, double mouseY, double amount) {
        if (roleList != null && roleList.isMouseOver(mouseX, mouseY))
            return roleList.mouseScrolled(mouseX, mouseY, amount);
        if (permList != null && permList.isMouseOver(mouseX, mouseY))
            return permList.mouseScrolled(mouseX, mouseY, amount);
        if (memberList != null && memberList.isMouseOver(mouseX, mouseY))
            return memberList.mouseScrolled(mouseX, mouseY, amount);
        return false;
    }

    /**
     * Commands are dropped without notice when there is no client or player.
     */
    private void wn$send(String command) {
        if (minecraft != null && minecraft.player != null)
            minecraft.player.connection.sendCommand(command);
    }

    /**
     * Returns to the screen that opened this one instead of closing to the game.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
