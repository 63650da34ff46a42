/*
 * Lets a nation member view and change their nation's settings; each change is sent to the server
 * as a command through WnClientCommand, and the screen changes nothing locally beyond its own
 * button labels. computeLayout first stacks the row offsets, because the panel height H and every
 * widget position depend on them; init then builds the fields and toggles only when the player's
 * own nation is known, enabling each by the matching permission. Render re-reads the nation every
 * frame for the bloc line and role count. The two text fields carry their typed text across
 * re-inits through descText and motdText, written in removed.
 */
package dev.zendenex.warringnations.client.screen;

import static dev.zendenex.warringnations.client.screen.WnScreenLayout.CLOSE_H;
import static dev.zendenex.warringnations.client.screen.WnScreenLayout.CLOSE_W;
import static dev.zendenex.warringnations.client.screen.WnScreenLayout.PAD;

import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnEditBox;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Nation Settings screen: description field with inline save, MOTD field (blank clears it),
 * join-policy cycle, ally-build toggle, war-vote-required toggle, PvP opt-out toggle,
 * bloc summary, Roles link button.
 */
public final class WnNationSettingsScreen extends WnScreenBase {

    // Layout constants
    private static final int W          = 300;
    /**
     * Floor on the panel height; computeLayout uses the larger of this and the height of the
     * stacked rows.
     */
    private static final int MIN_H      = 220;

    private static final int HEADER_H   = 24;

    private static final int FIELD_ROW_H  = 20;
    private static final int TOGGLE_ROW_H = 16;
    private static final int SECTION_HEADER_H = 11;
    private static final int ROLES_ROW_H  = 20;
    /**
     * Added under every field and toggle row, so a field row takes 23 px and a toggle row 19 px.
     */
    private static final int ROW_GAP      = 3;
    private static final int DIVIDER_GAP  = 6;
    /** Label column width before the edit boxes start. */
    private static final int LABEL_COL_W  = 74;

    /**
     * Reasons shown on disabled controls; the PvP toggle uses the Declare War one, all others the
     * Manage Settings one.
     */
    private static final String NO_MANAGE_SETTINGS_REASON = "You lack Manage Settings.";
    private static final String NO_DECLARE_WAR_REASON     = "You lack Declare War.";

    private final Screen parent;
    /**
     * H is computed rather than constant: computeLayout sets it before init centres the panel on
     * it.
     */
    private int left, top, H;

    // Computed Y anchors (set in computeLayout, used in init and render)
    private int descY, motdY, joinPolicyY, allyBuildY, warVoteY, pvpOptOutY, blocInfoY, rolesHeaderY, rolesRowY;

    // Live widgets
    private WnEditBox descBox;
    /**
     * Both boxes stay null when the player has no nation, and render uses that to show the
     * not-in-a-nation message.
     */
    private WnEditBox motdBox;

    // Persisted text (across rebuilds)
    private String descText;
    /**
     * Seeded in the constructor, written back in removed and loaded into the boxes on each init,
     * so unsaved edits are restored when the screen is initialised again.
     */
    private String motdText;

    public WnNationSettingsScreen(Screen parent) {
        super(Component.literal("Nation Settings"));
        this.parent = parent;
        WnClientState clientState = WnClientState.get();
        // The own nation may be unknown; the description then starts empty.
        WnClientState.NationEntry own = clientState.ownNationId().flatMap(clientState::nationById).orElse(null);
        this.descText = own != null ? own.description() : "";
        this.motdText = clientState.ownMotd();
    }

    @Override
    protected void init() {
        WnClientState clientState = WnClientState.get();
        WnClientState.NationEntry own = clientState.ownNationId()
                .flatMap(clientState::nationById)
                .orElse(null);
        // Must run before centring, since top depends on the computed H.
        computeLayout();
        left = (width  - W) / 2;
        top  = (height - H) / 2;

        // Added before the nation check so a player without a nation can still leave.
        addRenderableWidget(new WnButton(left + W - PAD - CLOSE_W, top + H - PAD - CLOSE_H,
                CLOSE_W, CLOSE_H, "Close", WnUI.Variant.GHOST, this::onClose));

        if (own == null) return;

        boolean canManageSettings = clientState.can(NationPermission.MANAGE_SETTINGS);
        boolean canSetMotd        = clientState.can(NationPermission.SET_MOTD);
        // Width left after padding, label column and a 40 px slot for Save: 300 - 12 - 74 - 40 =
        // 174, which puts Save at left + 6 + 74 + 174 + 4 = left + 258.
        int boxWidth  = W - PAD * 2 - LABEL_COL_W - 40;  // leave room for Save button
        int saveX     = left + PAD + LABEL_COL_W + boxWidth + 4;
        int fieldX    = left + PAD + LABEL_COL_W;

        // Description editbox + inline Save
        descBox = new WnEditBox(font, fieldX, top + descY + 4, boxWidth, 12,
                Component.literal("Description"));
        descBox.setMaxLength(200);
        descBox.setValue(descText);
        // The box is still shown when read-only so the current text is visible; only its Save
        // button is withheld without permission.
        descBox.setEditable(canManageSettings);
        // addWidget only: render draws the well and the box itself, after the label.
        addWidget(descBox);

        if (canManageSettings) {
            // The typed description is appended as is to the command text.
            addRenderableWidget(new WnButton(saveX, top + descY + 3, 36, 14,
                    "Save", WnUI.Variant.NEUTRAL,
                    () -> send("nation description " + descBox.getValue())));
        }

        // MOTD editbox + inline Save
        motdBox = new WnEditBox(font, fieldX, top + motdY + 4, boxWidth, 12,
                Component.literal("MOTD"));
        motdBox.setMaxLength(200);
        motdBox.setValue(motdText);
        motdBox.setEditable(canSetMotd);
        addWidget(motdBox);

        if (canSetMotd) {
            // A blank or whitespace-only MOTD sends the clear command instead of setting an empty
            // message.
            addRenderableWidget(new WnButton(saveX, top + motdY + 3, 36, 14,
                    "Save", WnUI.Variant.NEUTRAL,
                    () -> send(motdBox.getValue().isBlank() ? "nation motd clear"
                                                             : "nation motd " + motdBox.getValue())));
        }

        // Join policy cycle button
        NationJoinPolicy currentPolicy = NationJoinPolicy.parse(own.joinPolicy());
        // An unparsable policy string is shown as Application, and the first click moves on from
        // there.
        if (currentPolicy == null) currentPolicy = NationJoinPolicy.APPLICATION;

        // Sends the chosen enum constant's name in lower case.
        addCycleButton(left + W - PAD - 90, top + joinPolicyY + 1, 90,
                currentPolicy, NationJoinPolicy.values(), canManageSettings,
                NationJoinPolicy::displayName,
                next -> send("nation setjoin " + next.name().toLowerCase()));

        // Ally build toggle
        final AtomicReference<Boolean> allyBuildState = new AtomicReference<>(own.allowAllyBuild());
        // The one-element array lets the click lambda reach the button it is passed to, and the
        // AtomicReference holds the value that lambda flips.
        final WnButton[] allyBuildBtn = {null};
        allyBuildBtn[0] = new WnButton(left + W - PAD - 50, top + allyBuildY + 1, 50, 14,
                allyBuildState.get() ? "ON" : "OFF", WnUI.Variant.NEUTRAL, () -> {
                    // The label flips at once without waiting for the server; the shown state
                    // comes from this local copy, not from the refreshed nation.
                    boolean next = !allyBuildState.get();
                    allyBuildState.set(next);
                    send("nation allybuild " + (next ? "on" : "off"));
                    allyBuildBtn[0].setMessage(Component.literal(next ? "ON" : "OFF"));
                });
        // Without Manage Settings the toggle is disabled and shows that reason.
        allyBuildBtn[0].setActiveWithReason(canManageSettings, NO_MANAGE_SETTINGS_REASON);
        addRenderableWidget(allyBuildBtn[0]);

        // War vote required toggle
        final AtomicReference<Boolean> warVoteState = new AtomicReference<>(own.warVoteRequired());
        final WnButton[] warVoteBtnRef = {null};
        warVoteBtnRef[0] = new WnButton(left + W - PAD - 50, top + warVoteY + 1, 50, 14,
                warVoteState.get() ? "ON" : "OFF", WnUI.Variant.NEUTRAL, () -> {
                    boolean next = !warVoteState.get();
                    warVoteState.set(next);
                    send("nation warvote " + (next ? "on" : "off"));
                    warVoteBtnRef[0].setMessage(Component.literal(next ? "ON" : "OFF"));
                });
        warVoteBtnRef[0].setActiveWithReason(canManageSettings, NO_MANAGE_SETTINGS_REASON);
        addRenderableWidget(warVoteBtnRef[0]);

        // PvP opt-out toggle
        boolean canDeclareWar = clientState.can(NationPermission.DECLARE_WAR);
        // Gated by Declare War rather than Manage Settings; ON means opted out and sends "pvp
        // nation opt-out".
        final AtomicReference<Boolean> pvpState = new AtomicReference<>(own.pvpOptedOut());
        final WnButton[] pvpBtnRef = {null};
        pvpBtnRef[0] = new WnButton(left + W - PAD - 50, top + pvpOptOutY + 1, 50, 14,
                pvpState.get() ? "ON" : "OFF", WnUI.Variant.NEUTRAL, () -> {
                    boolean next = !pvpState.get();
                    pvpState.set(next);
                    send("pvp nation " + (next ? "opt-out" : "opt-in"));
                    pvpBtnRef[0].setMessage(Component.literal(next ? "ON" : "OFF"));
                });
        pvpBtnRef[0].setActiveWithReason(canDeclareWar, NO_DECLARE_WAR_REASON);
        addRenderableWidget(pvpBtnRef[0]);

        // Manage Roles link button
        addRenderableWidget(new WnButton(left + W - PAD - 90, top + rolesRowY, 90, ROLES_ROW_H - 4,
                "Manage Roles", WnUI.Variant.NEUTRAL,
                () -> minecraft.setScreen(new WnNationRolesScreen(this))));
    }

    /**
     * Stacks rows from the header down, with a 6 px gap before the policy section and again before
     * the roles section. With the current constants desc is at 24, motd 47, join policy 76, bloc
     * 152, roles header 177 and roles row 188, ending at 234; that beats MIN_H, so H becomes 234.
     */
    private void computeLayout() {
        int y = HEADER_H;
        descY = y;
        y += FIELD_ROW_H + ROW_GAP;
        motdY = y;
        y += FIELD_ROW_H + ROW_GAP;
        y += DIVIDER_GAP;
        joinPolicyY = y;
        y += TOGGLE_ROW_H + ROW_GAP;
        allyBuildY = y;
        y += TOGGLE_ROW_H + ROW_GAP;
        warVoteY = y;
        y += TOGGLE_ROW_H + ROW_GAP;
        pvpOptOutY = y;
        y += TOGGLE_ROW_H + ROW_GAP;
        blocInfoY  = y;
        y += TOGGLE_ROW_H + ROW_GAP;
        y += DIVIDER_GAP;
        rolesHeaderY = y;
        y += SECTION_HEADER_H;
        rolesRowY = y;
        y += ROLES_ROW_H;
        // Room at the bottom for the Close button, its padding and a 4 px margin.
        y += CLOSE_H + PAD + 4;
        H = Math.max(MIN_H, y);
    }

    /**
     * Cycle-through button generic. Clicking advances through the enum values and
     * updates the button text via the label function.
     */
    private <T> void addCycleButton(int x, int y, int w, T initial, T[] values, boolean active,
                                    Function<T, String> labelFn,
                                    Consumer<T> onChange) {
        // Holds the current value between clicks, starting from initial.
        AtomicReference<T> stateRef = new AtomicReference<>(initial);
        final WnButton[] btnRef = {null};
        btnRef[0] = new WnButton(x, y, w, 14, labelFn.apply(initial),
                WnUI.Variant.NEUTRAL, () -> {
                    T current = stateRef.get();
                    // indexOf compares with equals; a value missing from values gives -1, so the
                    // click picks values[0]; otherwise it wraps, e.g. the last of three goes to
                    // the first.
                    int idx = Arrays.asList(values).indexOf(current);
                    T next  = values[(idx + 1) % values.length];
                    stateRef.set(next);
                    // onChange runs before the label update, so the command carries the new value.
                    onChange.accept(next);
                    btnRef[0].setMessage(Component.literal(labelFn.apply(next)));
                });
        // Always shows the Manage Settings reason when disabled, whatever check produced active.
        btnRef[0].setActiveWithReason(active, NO_MANAGE_SETTINGS_REASON);
        addRenderableWidget(btnRef[0]);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(graphics, left, top, W, H);
        WnUI.panelHeader(graphics, font, left, top, W, "Nation Settings");

        // Re-read own nation each frame so updates show immediately
        WnClientState clientState = WnClientState.get();
        WnClientState.NationEntry own = clientState.ownNationId().flatMap(clientState::nationById).orElse(null);

        // A null descBox means init stopped early for lack of a nation; if the nation shows up
        // later, the fields still wait for the next init.
        if (own == null || descBox == null) {
            WnUI.labelCentered(graphics, font, "You are not in a nation.",
                    left + W / 2, top + H / 2, 0xFF6C7787);
            super.render(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Description field label + edit well + widget
        int labelX = left + PAD;
        WnUI.label(graphics, font, "Description", labelX, top + descY + 6, 0xFF6C7787);
        // The well is drawn before the box so the text sits on top of it.
        descBox.renderWell(graphics);
        descBox.render(graphics, mouseX, mouseY, partialTick);

        // MOTD field label + edit well + widget
        WnUI.label(graphics, font, "MOTD", labelX, top + motdY + 6, 0xFF6C7787);
        motdBox.renderWell(graphics);
        motdBox.render(graphics, mouseX, mouseY, partialTick);

        // Divider above join-policy section
        drawDivider(graphics, top + joinPolicyY - DIVIDER_GAP + 2);

        // Toggle rows - label left, button right
        WnUI.label(graphics, font, "Join Policy", labelX, top + joinPolicyY + 4, 0xFF6C7787);
        WnUI.label(graphics, font, "Ally Building", labelX, top + allyBuildY + 4, 0xFF6C7787);
        WnUI.label(graphics, font, "War Vote Required", labelX, top + warVoteY + 4, 0xFF6C7787);
        WnUI.label(graphics, font, "Nation PvP Opt-Out", labelX, top + pvpOptOutY + 4, 0xFF6C7787);

        // Bloc info row
        WnUI.label(graphics, font, "Alliance Bloc", labelX, top + blocInfoY + 4, 0xFF6C7787);
        String blocText;
        // The bloc line prefers membership, then pending invites, then a help hint.
        if (clientState.inBloc()) {
            int memberCount = clientState.ownBlocMemberCount();
            boolean isFounder = clientState.ownBlocIsFounder();
            blocText = clientState.ownBlocName() + " (" + memberCount + " nations)"
                    + (isFounder ? ", founder" : "");
        } else if (clientState.ownBlocPendingInvites() > 0) {
            blocText = clientState.ownBlocPendingInvites() + " pending invite(s) - /bloc invites";
        } else {
            blocText = "None - /bloc help";
        }
        // Right-aligned by taking the text width off the panel's padded right edge.
        WnUI.label(graphics, font, blocText, left + W - PAD - font.width(blocText),
                top + blocInfoY + 4, 0xFF94A0B0);

        // Divider above Roles section
        drawDivider(graphics, top + rolesHeaderY - DIVIDER_GAP + 2);

        // Roles section header
        WnUI.label(graphics, font, "ROLES", labelX, top + rolesHeaderY + 1, 0xFF6C7787);
        // The count excludes Leader, which the label adds on; one role reads "1 custom role +
        // Leader".
        int customCount = own.roles().size();
        String countText = customCount + (customCount == 1 ? " custom role" : " custom roles") + " + Leader";
        WnUI.label(graphics, font, countText, labelX, top + rolesRowY + 4, 0xFF94A0B0);

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawDivider(GuiGraphics graphics, int y) {
        // A 1 px line across the padded panel width.
        graphics.fill(left + PAD, y, left + W - PAD, y + 1, 0xFF2E3744);
    }

    @Override
    public void removed() {
        // Keeps the field text so the next init can put it back.
        if (descBox != null) descText = descBox.getValue();
        if (motdBox != null) motdText = motdBox.getValue();
        super.removed();
    }

    private void send(String commandWithoutSlash) {
        // Sends nothing when there is no client or no player.
        if (minecraft == null || minecraft.player == null) return;
        dev.zendenex.warringnations.client.WnClientCommand.send(commandWithoutSlash);
    }

    /**
     * Returns to the screen that opened this one.
     */
    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }
}
