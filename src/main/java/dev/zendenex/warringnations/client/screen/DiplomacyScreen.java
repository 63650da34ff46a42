/*
 * Draws a centered panel listing this client's view of the other nations, and rebuilds the row
 * list from WnClientState on every frame and on every click, so it follows the latest synced
 * state. buildRows fixes the row order and gives each row a string action key. render, rowTooltip
 * and mouseClicked each switch on that same key, so a new key has to be added to all three. render
 * caps the shared scrollOffset, and mouseClicked reuses the same geometry and row order to map a
 * click back to a row. A click becomes a command string handed to WnClientCommand.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnConfirmScreen;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Nation-relations screen: one scrollable list of every other nation with its
 * relation state, plus pending alliance requests and non-aggression pacts.
 *
 * <p>Left-clicking a row runs the matching {@code /nation ...} command on the
 * client's behalf, so all authority stays server-side. Rows for proposals awaiting
 * the other side's answer are informational only. Every actionable click requires
 * the Manage Diplomacy permission, and breaking an alliance goes through a
 * confirmation dialog.</p>
 */
public final class DiplomacyScreen extends WnScreenBase {

    /**
     * Opaque ARGB colors: LABEL is the caption and hint gray and also the swatch fallback, and
     * DIVIDER is the rule under the captions and between rows.
     */
    private static final int LABEL = 0xFF6C7787;
    private static final int DIVIDER = 0xFF2E3744;

    /**
     * The panel origin is not stored: init, render and mouseClicked each recompute it as (width -
     * W) / 2 and (height - H) / 2, so a resize needs no extra bookkeeping.
     */
    private static final int W = 320, H = 240;
    private final Screen parent;

    private static final String NO_MANAGE_DIPLOMACY_REASON = "Your role lacks the Manage Diplomacy permission.";

    /** One line of the list. */
    private record Row(String name, UUID id, String tag, WnUI.Tone tone, String action) {}

    /**
     * Pixel offset into the list, shared by render, mouseClicked and scrolling; only render caps
     * it at the maximum, so after scrolling it can sit above that until the next frame.
     */
    private int scrollOffset = 0;
    /**
     * Set during render for the hovered row and drawn after the widgets; cleared at the start of
     * every frame so a stale tooltip never lingers.
     */
    private List<Component> hoverTooltip;

    private static final int ROW_H = 22;
    /**
     * Offset of the list top inside the panel; with the 170 px list height used below, the list
     * spans y+46 to y+216, just above the Close button at y+218.
     */
    private static final int LIST_Y0 = 46;

    public DiplomacyScreen(Screen parent) {
        super(Component.literal("Diplomacy"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int x = (width - W) / 2, y = (height - H) / 2;
        // With W=320 and H=240 the Close button's top-left is (x+264, y+218), 6 px in from the
        // bottom-right corner.
        addRenderableWidget(new WnButton(x + W - 6 - 50, y + H - 6 - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen behind the panel before anything else is drawn.
        g.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        hoverTooltip = null;
        int x = (width - W) / 2, y = (height - H) / 2;
        WnUI.panel(g, x, y, W, H);
        WnUI.panelHeader(g, font, x, y, W, "Diplomacy");

        WnClientState s = WnClientState.get();
        // Indexed by id so each row can pick up the nation's current color and display name.
        Map<UUID, WnClientState.NationEntry> nations = nationIndex(s);
        List<Row> rows = buildRows(s, nations);

        // Column captions beneath the header
        g.drawString(font, "NATION", x + 8, y + 28, LABEL, false);
        g.drawString(font, "STATUS", x + 160, y + 28, LABEL, false);
        g.fill(x + 4, y + 38, x + W - 4, y + 39, DIVIDER);

        int listTop = y + LIST_Y0;
        int listH = 170;
        // Example: 10 rows take 220 px, so maxScroll is 220 - 170 = 50; with 7 rows (154 px) it is
        // 0 and scrolling has no visible effect.
        int maxScroll = Math.max(0, rows.size() * ROW_H - listH);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // Clips row drawing to the list area so partly scrolled rows are cut at its edges instead
        // of overlapping the captions or the Close button.
        g.enableScissor(x + 4, listTop, x + W - 4, listTop + listH);
        for (int i = 0; i < rows.size(); i++) {
            int ry = listTop + i * ROW_H - scrollOffset;
            // Skips rows wholly outside the list; with scrollOffset 30, row 0 at listTop - 30 is
            // skipped, while row 1 at listTop - 8 is drawn and clipped.
            if (ry + ROW_H < listTop || ry > listTop + listH) {
                continue;
            }
            Row row = rows.get(i);
            boolean rowHovered = mouseX >= x + 4 && mouseX < x + W - 4 && mouseY >= ry && mouseY < ry + ROW_H;
            if (rowHovered) {
                g.fill(x + 4, ry, x + W - 4, ry + ROW_H, 0x22FFFFFF);
            }

            // Nation color swatch, falling back to the label gray when unknown.
            WnClientState.NationEntry entry = nations.get(row.id());
            // OR-ing with 0xFF000000 forces full alpha, so a stored color 0x3366CC draws as
            // 0xFF3366CC.
            g.fill(x + 8, ry + 5, x + 16, ry + 13, (entry != null ? entry.color() : LABEL) | 0xFF000000);
            // The drawn name prefers displayName, but the commands sent on click use row.name(),
            // which nameOf takes from name().
            String name = entry != null ? entry.displayName() : row.name();
            g.drawString(font, name, x + 20, ry + 5, 0xFFE7EBF1, false);

            WnUI.badge(g, font, x + 160, ry + 3, row.tag(), row.tone());

            if (rowHovered) {
                // Actionable hints appear only with the permission; the two pending keys show
                // their waiting text either way.
                boolean canAct = s.can(NationPermission.MANAGE_DIPLOMACY);
                String action = switch (row.action()) {
                    case "accept" -> canAct ? "[Click: Accept]" : null;
                    case "revoke" -> canAct ? "[Click: Revoke]" : null;
                    case "request" -> canAct ? "[Click: Request Ally]" : null;
                    case "neutral" -> canAct ? "[Click: Make Peace]" : null;
                    case "pending" -> "Awaiting response...";
                    case "nap-accept" -> canAct ? "[Click: Accept Pact]" : null;
                    case "nap-revoke" -> canAct ? "[Click: Revoke Pact]" : null;
                    case "nap-pending" -> "Awaiting response...";
                    default -> null;
                };
                if (action != null) {
                    g.drawString(font, action, x + W - 4 - font.width(action), ry + 5, LABEL, false);
                }
                // The tooltip is built for every hovered row, with or without the permission.
                hoverTooltip = rowTooltip(row, name, canAct);
            }
            g.fill(x + 4, ry + ROW_H - 1, x + W - 4, ry + ROW_H, DIVIDER);
        }
        g.disableScissor();

        if (rows.isEmpty()) {
            g.drawCenteredString(font, "No other nations.", x + W / 2, listTop + 10, LABEL);
        }

        // Widgets are drawn after the list, and the tooltip after them so it stays on top.
        super.render(g, mouseX, mouseY, partialTick);
        if (hoverTooltip != null) {
            g.renderComponentTooltip(font, hoverTooltip, mouseX, mouseY);
        }
    }

    /**
     * Hover text for a row: what the state means plus what clicking does, or the
     * missing-permission reason instead of the click hint. Null for an unknown action.
     */
    private static List<Component> rowTooltip(Row row, String name, boolean canAct) {
        String meaning = switch (row.action()) {
            case "accept" -> name + " has asked to ally with you.";
            case "revoke" -> "Allied: mutual claim-build access and war assistance.";
            case "request" -> "No relation with " + name + ".";
            case "neutral" -> "Declared enemy. Hostile relations stand until cleared.";
            case "pending" -> "You asked to ally. Only they can answer; there is no way to withdraw it.";
            case "nap-accept" -> name + " has offered a non-aggression pact.";
            case "nap-revoke" -> "Pact active: neither of you can declare war on the other.";
            case "nap-pending" -> "Pact offered. Only they can answer; there is no way to withdraw it.";
            default -> null;
        };
        if (meaning == null) {
            return null;
        }
        // Every key must match one produced by buildRows; the two pending keys have a meaning but
        // no hint, so their tooltip has only two lines.
        String hint = switch (row.action()) {
            case "accept" -> "Click to accept the alliance.";
            case "revoke" -> "Click to break it (you'll be asked to confirm).";
            case "request" -> "Click to send an alliance request.";
            case "neutral" -> "Click to return to neutral.";
            case "nap-accept" -> "Click to accept the pact.";
            case "nap-revoke" -> "Click to revoke the pact.";
            default -> null;
        };
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(name).withStyle(ChatFormatting.WHITE));
        lines.add(Component.literal(meaning).withStyle(ChatFormatting.GRAY));
        // Without the permission the reason takes the hint's place, so an actionable row still
        // gets three lines.
        if (hint != null) {
            lines.add(canAct
                    ? Component.literal(hint).withStyle(ChatFormatting.AQUA)
                    : Component.literal(NO_MANAGE_DIPLOMACY_REASON).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    private static Map<UUID, WnClientState.NationEntry> nationIndex(WnClientState s) {
        // A later entry with the same nationId overwrites an earlier one.
        Map<UUID, WnClientState.NationEntry> out = new HashMap<>();
        for (WnClientState.NationEntry e : s.knownNations()) {
            out.put(e.nationId(), e);
        }
        return out;
    }

    private static String nameOf(Map<UUID, WnClientState.NationEntry> nations, UUID id) {
        WnClientState.NationEntry e = nations.get(id);
        // Unknown ids get "?" as their name.
        return e != null ? e.name() : "?";
    }

    /**
     * Builds the list: incoming and outgoing ally requests, allies, enemies, the
     * remaining neutral nations, then non-aggression pacts.
     */
    private List<Row> buildRows(WnClientState s, Map<UUID, WnClientState.NationEntry> nations) {
        // The order of additions is both the on-screen order and the index mouseClicked relies on,
        // so both must build from the same state.
        List<Row> out = new ArrayList<>();

        // 1. Incoming ally requests awaiting our answer, needing an action
        for (UUID id : s.pendingAllyIn()) {
            out.add(new Row(nameOf(nations, id), id, "INCOMING", WnUI.Tone.WARNING, "accept"));
        }
        // 2. Outgoing ally requests: informational only
        for (UUID id : s.pendingAllyOut()) {
            out.add(new Row(nameOf(nations, id), id, "OUTGOING", WnUI.Tone.INFO, "pending"));
        }
        // 3. Active allies
        for (WnClientState.RelationEntry r : s.relations()) {
            if (r.state() != RelationState.ALLY) {
                continue;
            }
            out.add(new Row(nameOf(nations, r.nationId()), r.nationId(), "ALLY", WnUI.Tone.SUCCESS, "revoke"));
        }
        // 4. Enemies
        for (WnClientState.RelationEntry r : s.relations()) {
            if (r.state() != RelationState.ENEMY) {
                continue;
            }
            out.add(new Row(nameOf(nations, r.nationId()), r.nationId(), "ENEMY", WnUI.Tone.DANGER, "neutral"));
        }
        // 5. Neutrals: nations with no relation, no pending proposal either way
        for (WnClientState.NationEntry n : s.knownNations()) {
            // Skips the player's own nation; with no own nation id the Optional is empty and
            // orElse(false) keeps every nation.
            if (s.ownNationId().map(id -> id.equals(n.nationId())).orElse(false)) {
                continue;
            }
            // Any relation entry, whatever its state, excludes the nation here. So does a pending
            // ally request in either direction. The pact sets are not checked, so a nation can
            // appear as NEUTRAL and again in a pact row.
            boolean hasRelation = s.relations().stream().anyMatch(r -> r.nationId().equals(n.nationId()));
            boolean outgoing = s.pendingAllyOut().contains(n.nationId());
            boolean incoming = s.pendingAllyIn().contains(n.nationId());
            if (hasRelation || outgoing || incoming) {
                continue;
            }
            out.add(new Row(n.name(), n.nationId(), "NEUTRAL", WnUI.Tone.NEUTRAL, "request"));
        }
        // 6. Non-aggression pacts
        for (UUID id : s.napPendingIn()) {
            out.add(new Row(nameOf(nations, id), id, "PACT REQUEST", WnUI.Tone.WARNING, "nap-accept"));
        }
        for (UUID id : s.napActive()) {
            out.add(new Row(nameOf(nations, id), id, "PACT", WnUI.Tone.SPECIAL, "nap-revoke"));
        }
        for (UUID id : s.napPendingOut()) {
            out.add(new Row(nameOf(nations, id), id, "PACT SENT", WnUI.Tone.INFO, "nap-pending"));
        }
        return out;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button selects rows; other buttons go to the widgets.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        int x = (width - W) / 2, y = (height - H) / 2;
        // Clicks outside the list's horizontal span go straight to the widgets, such as Close.
        if (mouseX < x + 4 || mouseX > x + W - 4) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        WnClientState s = WnClientState.get();
        // Rebuilt from current state so index i is the row drawn at the same position in the last
        // frame.
        List<Row> rows = buildRows(s, nationIndex(s));
        int listTop = y + LIST_Y0;
        int listH = 170;

        for (int i = 0; i < rows.size(); i++) {
            int ry = listTop + i * ROW_H - scrollOffset;
            // Unlike render, only rows lying wholly inside the list accept clicks; a row cut off
            // at the top or bottom edge ignores them.
            if (mouseY < ry || mouseY >= ry + ROW_H || ry < listTop || ry + ROW_H > listTop + listH) {
                continue;
            }
            Row row = rows.get(i);
            if (!s.can(NationPermission.MANAGE_DIPLOMACY)) {
                // The click is consumed even though nothing is sent, so it does not reach the
                // widgets.
                return true;   // inert without the permission
            }
            if ("revoke".equals(row.action())) {
                // Breaking an alliance goes through a confirm dialog instead of firing immediately.
                WnConfirmScreen.warning(this,
                        "Break Alliance",
                        "Break your alliance with " + row.name() + "? This immediately ends mutual"
                                + " claim-build access and any obligation to assist each other in war.",
                        () -> wn$send("nation ally revoke " + row.name()));
                return true;
            }
            // The pending keys map to null, so clicking them consumes the click and sends nothing.
            String command = switch (row.action()) {
                case "accept" -> "nation ally accept " + row.name();
                case "request" -> "nation ally request " + row.name();
                case "neutral" -> "nation neutral " + row.name();
                case "pending" -> null;     // informational only
                case "nap-accept" -> "nation nap accept " + row.name();
                case "nap-revoke" -> "nation nap revoke " + row.name();
                case "nap-pending" -> null;
                default -> null;
            };
            if (command != null) {
                wn$send(command);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected boolean wnMouseScrolled(double mouseX, double mouseY, double delta) {
        // One notch moves one row: delta 1 subtracts 22 px and delta -1 adds 22. Only the zero
        // floor is applied here; the next render applies the upper bound.
        scrollOffset = Math.max(0, scrollOffset - (int) (delta * ROW_H));
        return true;
    }

    private void wn$send(String command) {
        // Sends only when a client and a player exist; otherwise the command is dropped.
        if (minecraft != null && minecraft.player != null) {
            dev.zendenex.warringnations.client.WnClientCommand.send(command);
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened from.
        minecraft.setScreen(parent);
    }
}
