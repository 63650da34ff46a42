/*
 * Shows a two-tab client screen for a nation's roles. The Roles tab edits the selected role beside
 * a scrolling list of roles, and the Assign tab lists members with the roles they may be given.
 * The constructor copies the player's nation roster into localRoles and caches permission flags
 * and own rank. Each edit changes that copy first, then sends a "nation role ..." command through
 * wn$send, then rebuilds widgets from the copy. wn$rebuildContent discards both widget buckets and
 * builds the active tab again, while wn$rebuildRoleDetail redoes only the right-hand column. Lists
 * and edit boxes take input only and are drawn by hand in render, and buttons are drawn afterwards
 * by super.render.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.screen.widget.MemberRoleListWidget;
import dev.zendenex.warringnations.client.screen.widget.RoleListWidget;
import dev.zendenex.warringnations.client.screen.widget.RolePermissionListWidget;
import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnColorSwatchButton;
import dev.zendenex.warringnations.client.ui.WnConfirmScreen;
import dev.zendenex.warringnations.client.ui.WnEditBox;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.nation.NationColor;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationRoleNames;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * <strong>Nation &rarr; Manage Roles</strong>, the screen for hierarchical roles. Built with the
 * shared {@link WnUI} toolkit: two tabs.
 *
 * <p><b>Roles</b> is the master-detail editor: rename, set color, edit permissions (as toggles),
 * reorder, set parent and supreme flag, duplicate and delete. <b>Assign</b> writes one member's role.
 *
 * <p>All mutations are applied to the local roster and sent to the server as a command.
 */
public final class WnNationRolesScreen extends WnScreenBase {

    /** The two top-level tabs. */
    public enum Tab { ROLES, ASSIGN }

    // ---- Layout constants ----
    private static final int W = 460;
    /**
     * The panel is a fixed 460 by 280 box centred on screen; every y value below is an offset from
     * its top edge.
     */
    private static final int H = 280;
    private static final int HEADER_H = 24;
    private static final int TAB_ROW_Y = HEADER_H + 3;
    private static final int TAB_ROW_H = 14;
    /**
     * With the values above, CONTENT_Y is 24 + 3 + 14 + 4 = 45, the first free y under the tab
     * row.
     */
    private static final int CONTENT_Y = TAB_ROW_Y + TAB_ROW_H + 4;
    private static final int BOTTOM_BAR_H = 24;

    /** Width of the Roles-tab left column. */
    private static final int LEFT_COL_W = 150;
    /** The fixed "All permissions" row at the top of the Roles left column. */
    private static final int LEADER_ROW_H = 16;
    private static final int GAP = 3;

    private static final int CREATE_ROW_H = 16;
    private static final int CREATE_HINT_H = 9;
    /**
     * The detail column starts 168 px into the panel, leaving an 18 px gutter after the 150 px
     * left column.
     */
    private static final int RIGHT_COL_X_OFF = LEFT_COL_W + 18;

    private static final int NAME_ROW_H = 16;
    private static final int MOVE_ROW_H = 14;
    private static final int AUTHORITY_ROW_H = 14;
    private static final int DIVIDER_GAP = 5;
    private static final int SECTION_HEADER_H = 11;
    private static final int DELETE_ROW_H = 16;
    /**
     * The right column's row heights are summed in both wn$rebuildRoleDetail and
     * wn$renderRolesTab, so changing one moves the built permission list and the drawn divider and
     * header together only if both sums still agree.
     */
    private static final int REASSIGN_ROW_H = 16;

    // ---- State ----
    private final Screen parent;
    /**
     * Chooses which builder and which renderer run; changed only through wn$switchTab.
     */
    private Tab tab = Tab.ROLES;

    /**
     * Working copy of the roster in seniority order, with index 0 the most senior, since Move Up
     * is disabled there. It is assigned only in the constructor; edits add, remove, swap or
     * replace entries in place.
     */
    private List<WnClientState.RoleEntry> localRoles = new ArrayList<>();
    /**
     * Id of the role shown in the detail column, or null when there are no roles. It is looked up
     * by id through wn$selected, so it stays valid across reorders and renames.
     */
    private UUID selectedRoleId;
    /**
     * Role that the selected role's members move to if it is deleted. It is cleared on selection
     * change and refilled with the first other role when null or no longer present.
     */
    private UUID reassignToRoleId;

    /**
     * Message shown in place of the create hint; set by a failed create or clone and cleared by
     * the next successful create.
     */
    private String createError;
    /**
     * Message drawn above the name box in place of the "Name" label; set by a failed rename.
     */
    private String nameError;

    /**
     * Panel origin from init; every widget and draw call adds it to a panel-relative offset.
     */
    private int left;
    private int top;
    /**
     * Left-column layout from wn$buildRolesTab, kept in fields so render can place the create hint
     * under the same row.
     */
    private int leftListY;
    private int leftListH;
    private int createRowY;

    /**
     * Read once in the constructor; every enabled state and every mutation guard on the screen
     * uses these cached values.
     */
    private boolean canManageRoles;
    private boolean canAssign;
    /** The player's own rank, used to lock the Assign view to roles at/below their own. */
    private int ownRank;

    // ---- Widgets ----
    private WnButton rolesTabBtn;
    /**
     * These widget fields are null whenever their tab or the detail column has not been built, and
     * render and scroll routing check for that.
     */
    private WnButton assignTabBtn;
    private WnEditBox createBox;
    private RoleListWidget roleList; // left column: rank rows (the fixed "All permissions" row is drawn separately)
    private WnEditBox nameBox;
    private RolePermissionListWidget permList;
    private MemberRoleListWidget memberList;

    /**
     * Per-tab widgets, all discarded on any full rebuild.
     */
    private final List<AbstractWidget> wn$dynamicWidgets = new ArrayList<>();
    /**
     * Right-column widgets, kept apart so wn$rebuildRoleDetail can replace them without touching
     * the role list or the create box.
     */
    private final List<AbstractWidget> wn$detailWidgets = new ArrayList<>();

    /**
     * Builds the snapshot the whole screen edits; widgets are made later in init.
     */
    public WnNationRolesScreen(Screen parent) {
        super(Component.literal("Nation Roles"));
        this.parent = parent;

        // Both flags map one permission each: MANAGE_ROLES gates the Roles tab editing and
        // PROMOTE_MEMBERS gates the Assign tab.
        WnClientState state = WnClientState.get();
        this.canManageRoles = state.can(NationPermission.MANAGE_ROLES);
        this.canAssign = state.can(NationPermission.PROMOTE_MEMBERS);
        this.ownRank = state.ownRank();

        // With no own nation id, or no nation entry for it, the roster starts empty.
        WnClientState.NationEntry own = state.ownNationId()
                .flatMap(state::nationById).orElse(null);

        // Copying into a new ArrayList keeps local add, remove and swap calls off the list held by
        // client state.
        localRoles = own == null ? new ArrayList<>() : new ArrayList<>(own.roles());
        // Starts on the most senior role, or on nothing for an empty roster.
        selectedRoleId = localRoles.isEmpty() ? null : localRoles.get(0).roleId();
    }

    @Override
    protected void init() {
        // Centres the panel; a window narrower than 460 gives a negative left.
        left = (width - W) / 2;
        top = (height - H) / 2;

        // Both tab buttons are 100 px wide with a 4 px gap, starting 6 px inside the panel.
        int tabRowWidth = 100;
        rolesTabBtn = new WnButton(left + 6, top + TAB_ROW_Y, tabRowWidth, TAB_ROW_H,
                "Roles", WnUI.Variant.NEUTRAL, () -> wn$switchTab(Tab.ROLES));
        addRenderableWidget(rolesTabBtn);

        assignTabBtn = new WnButton(left + 6 + tabRowWidth + 4, top + TAB_ROW_Y, tabRowWidth, TAB_ROW_H,
                "Assign", WnUI.Variant.NEUTRAL, () -> wn$switchTab(Tab.ASSIGN));
        addRenderableWidget(assignTabBtn);

        // Close sits bottom-right at left + 404, top + 258; both tab layouts end above that y.
        addRenderableWidget(new WnButton(left + W - 6 - 50, top + H - 6 - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));

        // Runs after the tab buttons exist because wn$rebuildContent sets their active flags.
        wn$rebuildContent();
    }

    /** Switches the active tab and rebuilds the content. */
    private void wn$switchTab(Tab newTab) {
        // Re-picking the current tab does nothing, so its widgets and any typed text survive.
        if (tab == newTab) return;
        tab = newTab;
        wn$rebuildContent();
    }

    /**
     * Called by RoleListWidget on a row click. Picking the already selected role returns early, so
     * the name box keeps whatever was typed into it.
     */
    private void wn$selectRole(UUID roleId) {
        if (Objects.equals(selectedRoleId, roleId)) return;
        selectedRoleId = roleId;
        reassignToRoleId = null; // pick the reassign default fresh for the newly-selected role
        nameError = null;
        wn$rebuildContent();
    }

    /**
     * Full rebuild: clears every tracked widget, then builds the active tab from localRoles.
     */
    private void wn$rebuildContent() {
        wn$clearDynamicWidgets();
        // The current tab's button is disabled and the other enabled, so only the other tab can be
        // clicked.
        rolesTabBtn.active = (tab != Tab.ROLES);
        assignTabBtn.active = (tab != Tab.ASSIGN);
        // Exactly one builder runs, so widgets of the hidden tab stay null.
        if (tab == Tab.ROLES) wn$buildRolesTab();
        else wn$buildAssignTab();
    }

    /**
     * Detail widgets go first so a full rebuild never leaves an orphaned right column.
     */
    private void wn$clearDynamicWidgets() {
        wn$clearDetailWidgets();
        for (AbstractWidget w : wn$dynamicWidgets) removeWidget(w);
        wn$dynamicWidgets.clear();
        // Nulling these lets render and wnMouseScrolled skip widgets that no longer exist.
        createBox = null;
        roleList = null;
        memberList = null;
    }

    /**
     * Drops only the right-column widgets; the left list and create box stay.
     */
    private void wn$clearDetailWidgets() {
        for (AbstractWidget w : wn$detailWidgets) removeWidget(w);
        wn$detailWidgets.clear();
        nameBox = null;
        permList = null;
    }

    /** Registers a dynamically built widget for cleanup on the next rebuild. */
    private <T extends AbstractWidget> T wn$track(T widget, List<AbstractWidget> bucket) {
        // addWidget registers the widget for input but not for drawing, so its owner draws it in
        // wn$renderRolesTab or wn$renderAssignTab.
        addWidget(widget);
        bucket.add(widget);
        return widget;
    }

    /**
     * Same as wn$track, but the widget is also drawn by super.render; used for every button and
     * the color swatch.
     */
    private <T extends AbstractWidget> T wn$trackRenderable(T widget, List<AbstractWidget> bucket) {
        addRenderableWidget(widget);
        bucket.add(widget);
        return widget;
    }

    // ---- {@link Tab#ROLES}: master-detail ----

    /**
     * Fits the left column so the list and the create row both stay inside the panel: the list's
     * height is derived from the panel bottom, which caps the role rows that fit; extra roles
     * scroll rather than spilling behind the Close button.
     */
    private void wn$buildRolesTab() {
        int bottomMargin = 28; // keeps the create row clear of the Close button
        // The list starts below the fixed leader row: 45 + 16 + 3 = 64.
        leftListY = CONTENT_Y + LEADER_ROW_H + GAP;
        // (280 - 24 - 6) - 64 - 28 - 3 = 155 px of list height.
        leftListH = (H - BOTTOM_BAR_H - 6) - leftListY - bottomMargin - GAP;
        // 64 + 155 + 3 = 222, so the create row spans 222 to 238, its hint starts at 238, and
        // Close starts at 258.
        createRowY = leftListY + leftListH + GAP;

        // The list gets localRoles itself and the current selection; a row click goes to
        // wn$selectRole.
        roleList = wn$track(new RoleListWidget(
                        LEFT_COL_W, leftListH, left + 6, top + leftListY,
                        localRoles, selectedRoleId, this::wn$selectRole),
                wn$dynamicWidgets);

        // The box is 96 px wide, leaving 54 px for the 50 px Create button and a 4 px gap.
        createBox = wn$track(new WnEditBox(font, left + 6, top + createRowY + 2,
                LEFT_COL_W - 54, CREATE_ROW_H - 4, Component.literal("New role")), wn$dynamicWidgets);
        // Same 24-character limit as the name box; wn$uniqueCloneName trims to 22 characters to
        // stay within it.
        createBox.setMaxLength(24);
        // Without the permission the box stays visible but cannot be typed into.
        createBox.setEditable(canManageRoles);

        WnButton createBtn = new WnButton(left + 6 + LEFT_COL_W - 50, top + createRowY + 1, 50, CREATE_ROW_H - 2,
                "Create", WnUI.Variant.NEUTRAL, this::wn$createRole);
        createBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        wn$trackRenderable(createBtn, wn$dynamicWidgets);

        // Built last so the detail column can later be rebuilt alone over the same left column.
        wn$rebuildRoleDetail();
    }

    private Optional<WnClientState.RoleEntry> wn$selected() {
        // Empty when selectedRoleId is null or no longer in the roster.
        return localRoles.stream().filter(r -> r.roleId().equals(selectedRoleId)).findFirst();
    }

    private void wn$rebuildRoleDetail() {
        // Old detail widgets go even when nothing is selected, so a deleted role leaves no
        // controls behind.
        wn$clearDetailWidgets();

        Optional<WnClientState.RoleEntry> selected = wn$selected();
        // With no selection the column has no widgets; render draws a prompt there instead.
        if (selected.isEmpty()) return;
        WnClientState.RoleEntry role = selected.get();
        // The index is the role's seniority slot and gates the Move buttons.
        int idx = localRoles.indexOf(role);

        int rx = left + RIGHT_COL_X_OFF;
        // rw = 460 - 168 - 6 = 286 px of column width.
        int rw = W - RIGHT_COL_X_OFF - 6;

        int y = CONTENT_Y;
        // A 12 px square; the callback captures the role id, not the index, so it still targets
        // the right role after a reorder.
        WnColorSwatchButton swatch = new WnColorSwatchButton(rx, top + y + 2, NAME_ROW_H - 4,
                role.color(), color -> wn$setRoleColor(role.roleId(), color));
        swatch.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        wn$trackRenderable(swatch, wn$detailWidgets);

        // nameW = 210, so the box runs from rx + 16 to rx + 226, 5 px short of the 55 px Rename
        // button at rx + 231.
        int nameW = rw - 76;
        nameBox = wn$track(new WnEditBox(font, rx + NAME_ROW_H, top + y + 2, nameW, NAME_ROW_H - 4,
                Component.literal("Role name")), wn$detailWidgets);
        nameBox.setMaxLength(24);
        // Each detail rebuild refills the box with the saved name.
        nameBox.setValue(role.name());
        nameBox.setEditable(canManageRoles);

        WnButton renameBtn = new WnButton(rx + rw - 55, top + y + 1, 55, NAME_ROW_H - 2,
                "Rename", WnUI.Variant.NEUTRAL, () -> wn$renameRole(role.roleId()));
        renameBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        wn$trackRenderable(renameBtn, wn$detailWidgets);
        y += NAME_ROW_H + GAP;

        WnButton upBtn = new WnButton(rx, top + y, 70, MOVE_ROW_H, "^ Move Up", WnUI.Variant.NEUTRAL, () -> wn$moveRole(role.roleId(), true));
        // Up is disabled at index 0 and Down at the last index; the tooltip names the missing
        // permission first when both apply.
        upBtn.setActiveWithReason(canManageRoles && idx > 0,
                !canManageRoles ? NO_MANAGE_ROLES_REASON : "Already the most senior role.");
        wn$trackRenderable(upBtn, wn$detailWidgets);

        WnButton downBtn = new WnButton(rx + 74, top + y, 90, MOVE_ROW_H, "v Move Down", WnUI.Variant.NEUTRAL, () -> wn$moveRole(role.roleId(), false));
        downBtn.setActiveWithReason(canManageRoles && idx < localRoles.size() - 1,
                !canManageRoles ? NO_MANAGE_ROLES_REASON : "Already the least senior role.");
        wn$trackRenderable(downBtn, wn$detailWidgets);

        WnButton cloneBtn = new WnButton(rx + rw - 70, top + y, 70, MOVE_ROW_H,
                "Duplicate", WnUI.Variant.NEUTRAL, () -> wn$cloneRole(role.roleId()));
        cloneBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        wn$trackRenderable(cloneBtn, wn$detailWidgets);
        y += MOVE_ROW_H + GAP;

        // The parent row shows the current parent; a click cycles it over every other role that
        // would not create a cycle. Supreme is a red warning button with a confirm dialog before
        // turning it on.
        List<WnClientState.RoleEntry> parentCandidates = localRoles.stream()
                .filter(r -> !r.roleId().equals(role.roleId()) && !wn$wouldCycle(role.roleId(), r.roleId()))
                .toList();
        // Shows "?" when the stored parent id is not in the local roster.
        String parentName = role.parentRoleId() == null ? "None"
                : localRoles.stream().filter(r -> r.roleId().equals(role.parentRoleId()))
                        .findFirst().map(WnClientState.RoleEntry::name).orElse("?");
        WnButton parentBtn = new WnButton(rx, top + y, rw / 2 - 2, AUTHORITY_ROW_H,
                "Parent: " + parentName + " >", WnUI.Variant.NEUTRAL,
                () -> wn$cycleParent(role.roleId(), parentCandidates));
        // Disabled when no candidate remains, for example when the role is the only one.
        parentBtn.setActiveWithReason(canManageRoles && !parentCandidates.isEmpty(),
                !canManageRoles ? NO_MANAGE_ROLES_REASON : "No eligible role to inherit from.");
        wn$trackRenderable(parentBtn, wn$detailWidgets);

        // The supreme toggle's enabled state comes only from wn$canGrantSupremeLocally, not from
        // canManageRoles.
        boolean canToggleSupreme = wn$canGrantSupremeLocally();
        WnButton supremeBtn = new WnButton(rx + rw / 2 + 2, top + y, rw / 2 - 2, AUTHORITY_ROW_H,
                "Supreme: " + (role.supreme() ? "On" : "Off"),
                role.supreme() ? WnUI.Variant.DANGER : WnUI.Variant.NEUTRAL,
                () -> wn$toggleSupreme(role.roleId(), role.name(), role.supreme()));
        supremeBtn.setActiveWithReason(canToggleSupreme,
                "Only a leader, co-leader, or an already-supreme role holder can change this.");
        wn$trackRenderable(supremeBtn, wn$detailWidgets);
        // y goes from 64 past the move row to 81, then past the authority row, divider gap and
        // section header to 111.
        y += AUTHORITY_ROW_H + DIVIDER_GAP + SECTION_HEADER_H;

        // ---- Fixed-height bottom block, laid out from the panel bottom so it never collides with
        // the permission list. ----
        int deleteY = H - BOTTOM_BAR_H - 6 - DELETE_ROW_H;
        int reassignY = deleteY - REASSIGN_ROW_H - GAP;
        int permListY = y;
        // 215 - 3 - 111 = 101 px; the permission list scrolls within this height rather than
        // growing.
        int permListH = reassignY - GAP - permListY;

        // The list reads this role's permission set and reports each toggle to
        // wn$togglePermission.
        permList = wn$track(new RolePermissionListWidget(
                        rw, permListH, rx, top + permListY,
                        role.permissions(), canManageRoles, NO_MANAGE_ROLES_REASON,
                        (perm, grant) -> wn$togglePermission(role.roleId(), perm, grant)),
                wn$detailWidgets);

        // Membership comes from the synced client state, not from local edits; Assign-tab changes
        // only send commands and do not update it.
        List<WnClientState.MemberEntry> members = WnClientState.get().members().stream()
                .filter(m -> role.roleId().equals(m.roleId())).toList();
        List<WnClientState.RoleEntry> otherRoles = localRoles.stream()
                .filter(r -> !r.roleId().equals(role.roleId())).toList();

        // The reassign row appears only when the role has members and at least one other role
        // exists to take them.
        if (!members.isEmpty() && !otherRoles.isEmpty()) {
            // Keeps the user's earlier pick while it still names another role; otherwise it falls
            // back to the first other role.
            if (reassignToRoleId == null || otherRoles.stream()
                    .noneMatch(r -> r.roleId().equals(reassignToRoleId))) {
                reassignToRoleId = otherRoles.get(0).roleId();
            }
            UUID target = reassignToRoleId;
            String targetName = otherRoles.stream().filter(r -> r.roleId().equals(target))
                    .findFirst().map(WnClientState.RoleEntry::name).orElse("?");

            WnButton reassignBtn = new WnButton(rx, top + reassignY, rw, REASSIGN_ROW_H,
                    "Reassign " + members.size() + " member(s) to: " + targetName + " >",
                    WnUI.Variant.NEUTRAL, () -> wn$cycleReassign(otherRoles));
            reassignBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
            wn$trackRenderable(reassignBtn, wn$detailWidgets);
        }

        // The label reflects the same three cases the enabled state and reason check below.
        boolean isOnlyRole = localRoles.size() <= 1;
        boolean nowhereToMove = !members.isEmpty() && otherRoles.isEmpty();
        String deleteLabel = isOnlyRole ? "Delete (only role)"
                : members.isEmpty() ? "Delete Role"
                : "Delete (reassigns " + members.size() + ")";
        WnButton deleteBtn = new WnButton(rx, top + deleteY, rw, DELETE_ROW_H, deleteLabel, WnUI.Variant.DANGER, () -> wn$confirmDeleteRole(role.roleId()));
        String deleteReason = null;
        if (!canManageRoles) {
            deleteReason = NO_MANAGE_ROLES_REASON;
        } else if (isOnlyRole) {
            deleteReason = "A nation must always have at least one role.";
        } else if (nowhereToMove) {
            deleteReason = "No other role exists to reassign its members to.";
        }
        // The reason stays null when the button is enabled.
        deleteBtn.setActiveWithReason(canManageRoles && !isOnlyRole && !nowhereToMove, deleteReason);
        wn$trackRenderable(deleteBtn, wn$detailWidgets);
    }

    /**
     * Advances the reassign target through the other roles and wraps around. A target that is not
     * found gives idx -1 and so picks index 0; with three roles at index 2, 3 % 3 = 0 wraps to the
     * start.
     */
    private void wn$cycleReassign(List<WnClientState.RoleEntry> others) {
        int idx = -1;
        for (int i = 0; i < others.size(); i++) {
            if (others.get(i).roleId().equals(reassignToRoleId)) {
                idx = i;
                break;
            }
        }
        reassignToRoleId = others.get((idx + 1) % others.size()).roleId();
        wn$rebuildRoleDetail();
    }

    // ---- Mutations: optimistic local edit + server command + rebuild ----

    private void wn$createRole() {
        // createBox is null when the Roles tab has not been built.
        if (!canManageRoles || createBox == null) return;

        // Spaces become underscores, so "my role" is checked and sent as "my_role".
        String name = createBox.getValue().trim().replace(' ', '_');

        String error = NationRoleNames.validate(name);
        // Returns without a rebuild; render reads createError every frame, so the hint still shows
        // the message.
        if (error != null) {
            createError = error;
            return;
        }
        // The comparison ignores case, so "Guard" blocks "guard".
        if (localRoles.stream().anyMatch(r -> r.name().equalsIgnoreCase(name))) {
            createError = "A role named '" + name + "' already exists.";
            return;
        }
        createError = null;

        // Optimistic add with the default role color.
        localRoles.add(new WnClientState.RoleEntry(UUID.randomUUID(), name, Set.of(), 0xFF9AA5B1));
        // The new role is appended as least senior and becomes the selection.
        selectedRoleId = localRoles.get(localRoles.size() - 1).roleId();
        // Only the name is sent; the local entry uses the color that wn$cloneRole also treats as
        // the default.
        wn$send("nation role create " + name);
        // A full rebuild is needed so the left list shows the new row.
        wn$rebuildContent();
    }

    /**
     * Clones the selected role into a new role appended at the end: name + {@code <k>} (first free
     * {@code k}), with the same permissions and color. Members, parent and the supreme flag are not
     * copied; the clone is built on the server by replaying the create, grant and color commands.
     */
    private void wn$cloneRole(UUID sourceId) {
        // The source is read from the current selection.
        if (!canManageRoles) return;
        Optional<WnClientState.RoleEntry> source = wn$selected();
        if (source.isEmpty()) return;
        WnClientState.RoleEntry src = source.get();

        String cloneName = wn$uniqueCloneName(src.name());
        if (cloneName == null) {
            createError = "Could not find a free name for the clone.";
            return;
        }
        // The local clone gets the source's permission set and color through the four-argument
        // constructor.
        localRoles.add(new WnClientState.RoleEntry(UUID.randomUUID(), cloneName,
                src.permissions(), src.color()));
        selectedRoleId = localRoles.get(localRoles.size() - 1).roleId();

        // The create command must go first because the grant and color commands that follow refer
        // to the clone by name.
        wn$send("nation role create " + cloneName);
        for (NationPermission perm : src.permissions()) {
            // Lowercased with Locale.ROOT, so MANAGE_ROLES is always sent as manage_roles whatever
            // the user's locale.
            wn$send("nation role grant " + cloneName + " " + perm.name().toLowerCase(Locale.ROOT));
        }
        // The color is sent only when it differs from the value wn$createRole gives new roles.
        if (src.color() != 0xFF9AA5B1) {
            wn$send("nation role color " + cloneName + " " + wn$bareHex(src.color()));
        }
        wn$rebuildContent();
    }

    /**
     * Drops the first character of NationColor's hex form before it goes into a color command.
     */
    private static String wn$bareHex(int argb) {
        return new NationColor(argb).toHex().substring(1);
    }

    private String wn$uniqueCloneName(String base) {
        // A root of at most 22 characters plus a one- or two-digit suffix stays within the
        // 24-character limit.
        String root = base.length() > 22
                ? base.substring(0, 22) : base;
        // Tries suffixes 2 to 99 with a case-insensitive name check: "Guard" becomes "Guard2", or
        // "Guard3" if that is taken. After 98 taken names it returns null.
        for (int k = 2; k < 100; k++) {
            String candidate = root + k;
            if (localRoles.stream().noneMatch(r -> r.name().equalsIgnoreCase(candidate))) return candidate;
        }
        return null;
    }

    private void wn$renameRole(UUID roleId) {
        if (!canManageRoles || nameBox == null) return;
        Optional<WnClientState.RoleEntry> role = wn$selected();
        if (role.isEmpty()) return;
        String oldName = role.get().name();
        // Spaces become underscores, as in wn$createRole.
        String newName = nameBox.getValue().trim().replace(' ', '_');

        String error = NationRoleNames.validate(newName);
        // The role being renamed is skipped, so a case-only change such as "guard" to "Guard"
        // passes.
        if (error == null && localRoles.stream()
                .anyMatch(r -> !r.roleId().equals(roleId) && r.name().equalsIgnoreCase(newName))) {
            error = "A role named '" + newName + "' already exists.";
        }
        if (error != null) {
            nameError = error;
            // The detail rebuild puts the saved name back in the box while nameError shows above
            // it.
            wn$rebuildRoleDetail();
            return;
        }
        nameError = null;

        // The entry is replaced with a copy that changes only the name.
        wn$replaceRole(roleId, r -> new WnClientState.RoleEntry(r.roleId(), newName, r.permissions(), r.color(),
                r.parentRoleId(), r.supreme()));
        // The command names the role by oldName, which was read before the local replace.
        wn$send("nation role rename " + oldName + " " + newName);
        // A full rebuild so the left list shows the new name too.
        wn$rebuildContent();
    }

    private void wn$togglePermission(UUID roleId, NationPermission perm, boolean grant) {
        if (!canManageRoles) return;
        Optional<WnClientState.RoleEntry> role = wn$selected();
        if (role.isEmpty()) return;
        // The name is read before the replace; the permission command identifies the role by name.
        String roleName = role.get().name();

        wn$replaceRole(roleId, r -> {
            // Copies into a HashSet because the stored set may be unmodifiable, such as the
            // Set.of() given to new roles.
            Set<NationPermission> perms = new HashSet<>(r.permissions());
            if (grant) perms.add(perm);
            else perms.remove(perm);
            return new WnClientState.RoleEntry(r.roleId(), r.name(), perms, r.color(), r.parentRoleId(), r.supreme());
        });
        wn$send("nation role " + (grant ? "grant " : "revoke ") + roleName + " " + perm.name().toLowerCase(Locale.ROOT));
        // Only the detail column is rebuilt, since the role list's order and names are unchanged.
        wn$rebuildRoleDetail();
    }

    /** Live color commit from the color picker: optimistic local edit + server command. */
    private void wn$setRoleColor(UUID roleId, int color) {
        // Runs for each color commit from the swatch; each call sends its own color command.
        Optional<WnClientState.RoleEntry> role = wn$selected();
        if (role.isEmpty()) return;
        String roleName = role.get().name();

        wn$replaceRole(roleId, r -> new WnClientState.RoleEntry(r.roleId(), r.name(), r.permissions(), color,
                r.parentRoleId(), r.supreme()));
        wn$send("nation role color " + roleName + " " + wn$bareHex(color));
        wn$rebuildRoleDetail();
    }

    private void wn$moveRole(UUID roleId, boolean up) {
        if (!canManageRoles) return;

        // Finds the role's current index by id, since the list may have been reordered since the
        // button was built.
        int idx = -1;
        for (int i = 0; i < localRoles.size(); i++) {
            if (localRoles.get(i).roleId().equals(roleId)) {
                idx = i;
                break;
            }
        }
        if (idx < 0) return;

        // Up moves toward index 0, the more senior end.
        int other = up ? idx - 1 : idx + 1;

        // Returns when the move would leave the list.
        if (other < 0 || other >= localRoles.size()) return;

        // The name is read before the swap moves the neighbour into idx.
        String roleName = localRoles.get(idx).name();

        // For example, moving B up in [A, B, C] gives [B, A, C] and sends "nation role moveup B".
        Collections.swap(localRoles, idx, other);
        wn$send("nation role " + (up ? "moveup " : "movedown ") + roleName);

        wn$rebuildContent();
    }

    /** Local cycle check: would setting {@code candidateParent} above {@code roleId} create a cycle? */
    private boolean wn$wouldCycle(UUID roleId, UUID candidateParent) {
        Set<UUID> visited = new HashSet<>();
        // Walks upward from the candidate through parent links. If B's parent is A, then checking
        // A with candidate B visits B, then A, which is roleId, so it returns true.
        for (UUID cur = candidateParent; cur != null; ) {
            if (!visited.add(cur)) return false; // pre-existing loop in the chain, not caused by this role
            if (cur.equals(roleId)) return true;
            WnClientState.RoleEntry curRole = null;
            for (WnClientState.RoleEntry r : localRoles) {
                if (r.roleId().equals(cur)) {
                    curRole = r;
                    break;
                }
            }
            // A parent id missing from the roster ends the chain with no cycle.
            if (curRole == null) return false;
            cur = curRole.parentRoleId();
        }
        return false;
    }

    /**
     * Walks the role's parent chain and reports whether the role or any ancestor is supreme.
     * Used only to disable the supreme-toggle button.
     */
    private boolean wn$isEffectivelySupremeLocally(UUID roleId) {
        Set<UUID> visited = new HashSet<>();
        for (UUID cur = roleId; cur != null; ) {
            // The visited set stops the walk on a looping chain instead of spinning forever.
            if (!visited.add(cur)) return false;
            WnClientState.RoleEntry entry = null;
            for (WnClientState.RoleEntry r : localRoles) {
                if (r.roleId().equals(cur)) {
                    entry = r;
                    break;
                }
            }
            if (entry == null) return false;
            // For example, own role C whose parent B is supreme returns true at B.
            if (entry.supreme()) return true;
            cur = entry.parentRoleId();
        }
        return false;
    }

    private boolean wn$canGrantSupremeLocally() {
        WnClientState state = WnClientState.get();
        // Leaders may always change the flag.
        if (state.ownIsLeader()) return true;
        UUID ownRole = state.ownRoleId().orElse(null);
        // Otherwise the player's own role, or one of its ancestors, must be supreme.
        return ownRole != null && wn$isEffectivelySupremeLocally(ownRole);
    }

    /**
     * Cycles the selected role's parent through every legal candidate ({@link #wn$wouldCycle}
     * keeps the tree acyclic) plus "None". Optimistic local edit + server command + rebuild, same as
     * {@link #wn$togglePermission}.
     */
    private void wn$cycleParent(UUID roleId, List<WnClientState.RoleEntry> candidates) {
        // Also rechecks the permission and candidate list at click time, since the button may have
        // been built under other state.
        if (!canManageRoles || candidates.isEmpty()) return;
        Optional<WnClientState.RoleEntry> role = wn$selected();
        if (role.isEmpty()) return;

        UUID cur = role.get().parentRoleId();
        // Cycles None, then the candidates, then None again. With candidates [X, Y]: None gives
        // idx -1 and picks X, X picks Y, and Y reaches the size and picks None. A parent not among
        // the candidates also gives idx -1.
        int idx = -1;
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).roleId().equals(cur)) {
                idx = i;
                break;
            }
        }
        // idx+1 == size wraps back to null ("None") meaning clear the parent entirely.
        UUID next = (idx + 1 < candidates.size()) ? candidates.get(idx + 1).roleId() : null;

        String roleName = role.get().name();
        // "none" is sent literally to clear the parent.
        String parentName = (next == null) ? "none"
                : candidates.stream().filter(r -> r.roleId().equals(next)).findFirst()
                        .map(WnClientState.RoleEntry::name).orElse("none");

        wn$replaceRole(roleId, r -> new WnClientState.RoleEntry(r.roleId(), r.name(),
                r.permissions(), r.color(), next, r.supreme()));
        wn$send("nation role setparent " + roleName + " " + parentName);
        // The detail rebuild recomputes the label and the candidate list for the new parent.
        wn$rebuildRoleDetail();
    }

    /**
     * Toggles a role's supreme flag. Turning it ON goes through a {@link WnConfirmScreen#danger}
     * confirmation first; turning it OFF needs no confirmation.
     */
    private void wn$toggleSupreme(UUID roleId, String roleName, boolean currentlySupreme) {
        // Eligibility is checked again at click time.
        if (!wn$canGrantSupremeLocally()) return;
        if (!currentlySupreme) {
            WnConfirmScreen.danger(this, "Grant Supreme Authority",
                    "Make '" + roleName + "' supreme? Every holder of this role will have unconditional, "
                            + "full authority over the nation, bypassing all other permission checks. "
                            + "This can be turned off again later.",
                    () -> wn$applyToggleSupreme(roleId, roleName, true));
        } else {
            wn$applyToggleSupreme(roleId, roleName, false);
        }
    }

    /**
     * Called directly to turn the flag off, and as the confirm callback to turn it on.
     */
    private void wn$applyToggleSupreme(UUID roleId, String roleName, boolean newValue) {
        wn$replaceRole(roleId, r -> new WnClientState.RoleEntry(r.roleId(), r.name(),
                r.permissions(), r.color(), r.parentRoleId(), newValue));
        wn$send("nation role supreme " + roleName + " " + newValue);
        wn$rebuildRoleDetail();
    }

    private void wn$confirmDeleteRole(UUID roleId) {
        if (!canManageRoles) return;
        Optional<WnClientState.RoleEntry> role = wn$selected();
        if (role.isEmpty()) return;
        WnClientState.RoleEntry target = role.get();

        // The member count comes from synced state, matching the count shown on the Delete button.
        List<WnClientState.MemberEntry> members = WnClientState.get().members().stream()
                .filter(m -> roleId.equals(m.roleId())).toList();

        // If members exist but the reassign target is not in the roster, body is empty and the
        // generic text is used.
        Optional<String> body = members.isEmpty()
                ? Optional.of("Delete the role '" + target.name() + "'? This cannot be undone.")
                : localRoles.stream().filter(r -> r.roleId().equals(reassignToRoleId)).findFirst()
                        .map(to -> members.size() + " member(s) currently hold '" + target.name()
                                + "'. They will be reassigned to '" + to.name() + "'. This cannot be undone.");

        WnConfirmScreen.danger(this, "Delete Role", body.orElse("Delete the role '" + target.name() + "'? This cannot be undone."),
                () -> wn$deleteRole(roleId));
    }

    /**
     * Runs from the confirm callback and reads the selection again instead of trusting the
     * captured id.
     */
    private void wn$deleteRole(UUID roleId) {
        Optional<WnClientState.RoleEntry> role = wn$selected();
        if (role.isEmpty()) return;
        WnClientState.RoleEntry target = role.get();

        List<WnClientState.MemberEntry> members = WnClientState.get().members().stream()
                .filter(m -> roleId.equals(m.roleId())).toList();
        String command = "nation role delete " + target.name();
        if (!members.isEmpty()) {
            // With members present, it returns without sending anything or removing locally unless
            // the reassign target resolves to a name.
            if (reassignToRoleId == null) return;
            String reDest = localRoles.stream()
                    .filter(r -> r.roleId().equals(reassignToRoleId))
                    .findFirst().map(WnClientState.RoleEntry::name).orElse(null);
            if (reDest == null) return;
            // For example, "nation role delete Guard Recruit" moves Guard's members to Recruit.
            command += " " + reDest;
        }

        // The command is sent before the local removal.
        wn$send(command);

        // Optimistic local delete so the rebuild shows the removal immediately.
        int idx = localRoles.indexOf(target);
        localRoles.remove(target);
        if (!localRoles.isEmpty()) {
            // Clamps to the new size. Deleting index 2 of three leaves two roles, and min(2, 1) =
            // 1 selects the new last; deleting index 0 selects whatever moved into slot 0.
            selectedRoleId = localRoles.get(Math.max(0, Math.min(idx, localRoles.size() - 1))).roleId();
        } else {
            selectedRoleId = null;
        }
        wn$rebuildContent();
    }

    /**
     * Replaces the first entry with the matching id, keeping its position; it does nothing if none
     * matches.
     */
    private void wn$replaceRole(UUID roleId, UnaryOperator<WnClientState.RoleEntry> fn) {
        for (int i = 0; i < localRoles.size(); i++) {
            if (localRoles.get(i).roleId().equals(roleId)) {
                localRoles.set(i, fn.apply(localRoles.get(i)));
                return;
            }
        }
    }

    // ---- {@link Tab#ASSIGN}: set one member's role ----

    /** Builds the Assign list. Anyone may view; only {@code PROMOTE_MEMBERS} can assign (the row is disabled inside its own widget). */
    private void wn$buildAssignTab() {
        int y = CONTENT_Y;
        // listH = 250 - 45 = 205 and listW = 460 - 12 = 448.
        int listH = (H - BOTTOM_BAR_H - 6) - y;
        int listW = W - 12;

        // Only roles from the player's own rank downward are offered for assignment.
        int from = Math.max(ownRank, 0);
        // ownRank is used as an index into the seniority list. Rank 2 with five roles offers
        // indices 2 to 4, a negative rank counts as 0, and a rank at or past the size offers
        // nothing. subList returns a view backed by localRoles.
        List<WnClientState.RoleEntry> assignable = from < localRoles.size()
                ? localRoles.subList(from, localRoles.size()) : List.of();

        // Fall back to the classic label if state is partial.
        WnClientState client = WnClientState.get();
        // Uses the leader role name from the synced nation, or "Leader" when that cannot be
        // resolved.
        String leaderName = client.ownNationId().flatMap(client::nationById)
                .map(WnClientState.NationEntry::leaderRoleNameDisplay).orElse("Leader");

        // The widget also gets the full roster, ownRank and canAssign. Its callback only sends the
        // assign command and leaves local state unchanged.
        memberList = wn$track(new MemberRoleListWidget(
                        listW, listH, left + 6, top + y,
                        WnClientState.get().members(), assignable, localRoles, ownRank, canAssign, leaderName,
                        (member, roleName) -> wn$send("nation role assign " + member + " " + roleName)),
                wn$dynamicWidgets);
    }

    // ---- Rendering ----

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with a gradient before the panel is drawn over it.
        g.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);

        WnUI.panel(g, left, top, W, H);
        WnUI.panelHeader(g, font, left, top, W, title.getString());

        // Draw an accent underline under the CURRENTLY ACTIVE tab button.
        WnButton activeTabBtn = (tab == Tab.ROLES) ? rolesTabBtn : assignTabBtn;
        // The null check covers a render before init has created the tab buttons.
        if (activeTabBtn != null) {
            int underY = activeTabBtn.getY() + activeTabBtn.getHeight();
            g.fill(activeTabBtn.getX(), underY,
                    activeTabBtn.getX() + activeTabBtn.getWidth(), underY + 2,
                    0xFF3B72C9);
        }

        if (!canManageRoles) {
            String readOnly = "Read-only, you lack Manage Roles.";
            // Right-aligned from the text width so it ends 6 px inside the panel, on the tab row.
            g.drawString(font, readOnly, left + W - 6 - font.width(readOnly), top + TAB_ROW_Y + 2, 0xFF6C7787, false);
        }

        // Tab content is drawn before super.render, so buttons land on top of it.
        if (tab == Tab.ROLES) {
            wn$renderRolesTab(g, mouseX, mouseY, delta);
        } else {
            wn$renderAssignTab(g, mouseX, mouseY, delta);
        }

        super.render(g, mouseX, mouseY, delta); // renders the renderable widgets (tab/close and action buttons)
    }

    private void wn$renderRolesTab(GuiGraphics g, int mouseX, int mouseY, float delta) {
        int y = top + CONTENT_Y;

        // Fixed reference row for the nation Leader (who holds every permission), drawn above the
        // scrolling role list. Shows the Leader's display name from the synced nation state.
        String leaderName = WnClientState.get().ownNationId()
                .flatMap(WnClientState.get()::nationById)
                .map(WnClientState.NationEntry::leaderRoleNameDisplay)
                .orElse("Leader");
        // The leader badge shows the same resolved name as the Assign tab, in upper case.
        WnUI.badge(g, font, left + 6, y, leaderName.toUpperCase(Locale.ROOT), WnUI.Tone.WARNING);
        g.drawString(font, "All permissions", left + 6 + 60, y + 2, 0xFF6C7787, false);
        // A 1 px rule along the bottom of the leader row separates it from the scrolling list.
        g.fill(left + 6, y + LEADER_ROW_H - 2, left + 6 + LEFT_COL_W, y + LEADER_ROW_H - 1, 0xFF2E3744);

        // The scrolling rank rows (the fixed Leader row sits scroll-exempt above).
        if (roleList != null) roleList.render(g, mouseX, mouseY, delta);
        // An empty roster shows a note where the first row would be.
        if (localRoles.isEmpty()) {
            g.drawString(font, "No custom roles.", left + 6, y + LEADER_ROW_H + GAP + 4, 0xFF6C7787, false);
        }

        // Add-a-role row, always below the rank list (the list's height reserves this space).
        if (createBox != null) {
            // The edit box's background is drawn before the box because it is registered for input
            // only.
            createBox.renderWell(g);
            createBox.render(g, mouseX, mouseY, delta);
            String hint = createError != null ? createError : "New role name, no spaces";
            int hintColor = createError != null ? 0xFFEF8A7D : 0xFF6C7787;
            // The hint sits just under the create row, at createRowY + 16, in red while
            // createError is set.
            g.drawString(font, hint, left + 6, top + createRowY + CREATE_ROW_H, hintColor, false);
        }

        // ---- RIGHT: selected role detail ----
        Optional<WnClientState.RoleEntry> selected = wn$selected();
        // rx matches the x used by wn$rebuildRoleDetail.
        int rx = left + RIGHT_COL_X_OFF;
        // Stops here, so no detail label or divider is drawn without a selection.
        if (selected.isEmpty()) {
            g.drawString(font, "Select a role on the left, or Create one.", rx, top + CONTENT_Y, 0xFF6C7787, false);
            return;
        }
        if (nameBox != null) {
            String nameHint = nameError != null ? nameError : "Name";
            int nameHintColor = nameError != null ? 0xFFEF8A7D : 0xFF6C7787;
            // The label sits 9 px above the name row, at the top of the content area.
            g.drawString(font, nameHint, rx, top + CONTENT_Y - 9, nameHintColor, false);
            nameBox.renderWell(g);
            nameBox.render(g, mouseX, mouseY, delta);
        }

        // Divider + "PERMISSIONS" section header above the permission list.
        int sectionY = top + CONTENT_Y + NAME_ROW_H + GAP + MOVE_ROW_H + GAP + AUTHORITY_ROW_H + DIVIDER_GAP;
        // sectionY = 45 + 16 + 3 + 14 + 3 + 14 + 5 = 100, so the divider is at 96, the header at
        // 100 and the list at 111, matching the built layout.
        g.fill(rx, sectionY - DIVIDER_GAP + 1, rx + (W - RIGHT_COL_X_OFF - 6), sectionY - DIVIDER_GAP + 2, 0xFF2E3744);
        g.drawString(font, "PERMISSIONS", rx, sectionY, 0xFF6C7787, false);

        if (permList != null) permList.render(g, mouseX, mouseY, delta);
    }

    private void wn$renderAssignTab(GuiGraphics g, int mouseX, int mouseY, float delta) {
        int y = top + CONTENT_Y;
        // The read-only note is drawn just above the list.
        if (!canAssign) {
            g.drawString(font, "You lack Promote Members, read-only.", left + 6, y - 9, 0xFF6C7787, false);
        }
        if (memberList != null) memberList.render(g, mouseX, mouseY, delta);
    }

    // ---- Input ----

    @Override
    protected boolean wnMouseScrolled(double mouseX, double mouseY, double delta) {
        // Only the active tab's lists are non-null; scroll goes to the list under the pointer, and
        // the first match wins.
        if (roleList != null && roleList.isMouseOver(mouseX, mouseY)) return roleList.mouseScrolled(mouseX, mouseY, delta);
        if (permList != null && permList.isMouseOver(mouseX, mouseY)) return permList.mouseScrolled(mouseX, mouseY, delta);
        if (memberList != null && memberList.isMouseOver(mouseX, mouseY)) return memberList.mouseScrolled(mouseX, mouseY, delta);
        // Returning false leaves the scroll unhandled when no list is under the pointer.
        return false;
    }

    // ---- Helpers ----

    private void wn$send(String command) {
        // Commands are sent only while a client and a local player exist.
        if (minecraft != null && minecraft.player != null) {
            dev.zendenex.warringnations.client.WnClientCommand.send(command);
        }
    }

    /**
     * Returns to the screen that opened this one; the Close button calls this too.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * In single player the game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Shown on disabled Roles-tab controls when the player lacks {@code MANAGE_ROLES}. */
    private static final String NO_MANAGE_ROLES_REASON = "You lack Manage Roles.";
}
