/*
 * Lists every diplomatic relationship the client knows about as clickable rows and turns a
 * left-click into a nation chat command. Both render and mouseClicked rebuild the same row list
 * from the WnClientState snapshot through wn$nationIndex and wn$buildRows, so the row order and
 * scroll arithmetic match between drawing and hit-testing. The only state kept between frames is
 * scrollOffset, which doScroll moves and render clamps. Each row's action string picks both its
 * hover hint and the command sent. Sending needs the MANAGE_DIPLOMACY permission, and breaking an
 * alliance first goes through a confirmation screen.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class DiplomacyScreen extends WnScreenBase {

    private static final int LABEL = 0xFF6C7787;
    private static final int TEXT = 0xFF94A0B0;
    private static final int DIVIDER = 0xFF2E3744;

    private static final int W = 320;
    private static final int H = 240;

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;

    /**
     * Pixels the list is scrolled down; doScroll keeps it from going negative, and render caps it
     * at the list overflow.
     */
    private int scrollOffset = 0;
    /**
     * Row height in pixels; it is also the scroll step per unit of wheel delta.
     */
    private static final int ROW_H = 22;
    /**
     * List top, measured from the panel top; the column headers and divider are drawn above it.
     */
    private static final int LIST_Y0 = 46;

    public DiplomacyScreen(Screen parent) {
        super(Component.literal("Diplomacy"));
        this.parent = parent;
    }

    /**
     * Builds an id-to-entry lookup from the known nations; a repeated id keeps the last entry.
     */
    private static Map<UUID, WnClientState.NationEntry> wn$nationIndex(WnClientState s) {
        Map<UUID, WnClientState.NationEntry> map = new HashMap<>();
        for (var n : s.knownNations()) map.put(n.nationId(), n);
        return map;
    }

    /**
     * A row whose nation isn't in the known list gets "?" as its name, and any command built from
     * that row carries "?" as well.
     */
    private static String wn$nameOf(Map<UUID, WnClientState.NationEntry> idx, UUID id) {
        var e = idx.get(id);
        return e != null ? e.name() : "?";
    }

    /**
     * Rows are appended in a fixed group order: incoming ally requests, outgoing ones, allies,
     * enemies, neutral nations, then incoming, active and outgoing non-aggression pacts. A nation
     * can therefore appear in more than one row, for example once as ALLY and once as PACT.
     */
    private List<Row> wn$buildRows(WnClientState s, Map<UUID, WnClientState.NationEntry> idx) {
        List<Row> out = new ArrayList<>();

        for (UUID id : s.pendingAllyIn())
            out.add(new Row(wn$nameOf(idx, id), id, "INCOMING", WnUI.Tone.WARNING, "accept"));
        for (UUID id : s.pendingAllyOut())
            out.add(new Row(wn$nameOf(idx, id), id, "OUTGOING", WnUI.Tone.INFO, "pending"));
        for (var r : s.relations()) {
            if (r.state() != RelationState.ALLY) continue;
            out.add(new Row(wn$nameOf(idx, r.nationId()), r.nationId(), "ALLY", WnUI.Tone.SUCCESS, "revoke"));
        }
        for (var r : s.relations()) {
            if (r.state() != RelationState.ENEMY) continue;
            out.add(new Row(wn$nameOf(idx, r.nationId()), r.nationId(), "ENEMY", WnUI.Tone.DANGER, "neutral"));
        }
        // A nation counts as neutral only if it isn't the player's own, has no relation entry of
        // any state, and has no pending ally request in either direction.
        for (var n : s.knownNations()) {
            if (s.ownNationId().map(id -> id.equals(n.nationId())).orElse(false)) continue;
            boolean hasRel = s.relations().stream().anyMatch(r -> r.nationId().equals(n.nationId()));
            boolean pending = s.pendingAllyOut().contains(n.nationId());
            boolean inPending = s.pendingAllyIn().contains(n.nationId());
            if (!hasRel && !pending && !inPending)
                out.add(new Row(n.name(), n.nationId(), "NEUTRAL", WnUI.Tone.NEUTRAL, "request"));
        }
        for (UUID id : s.napPendingIn())
            out.add(new Row(wn$nameOf(idx, id), id, "PACT REQUEST", WnUI.Tone.WARNING, "nap-accept"));
        for (UUID id : s.napActive())
            out.add(new Row(wn$nameOf(idx, id), id, "PACT", WnUI.Tone.SPECIAL, "nap-revoke"));
        for (UUID id : s.napPendingOut())
            out.add(new Row(wn$nameOf(idx, id), id, "PACT SENT", WnUI.Tone.INFO, "nap-pending"));

        return out;
    }

    @Override
    protected void init() {
        // The panel is centred; init and render each recompute the same origin, so the Close
        // button lines up with the panel after a resize.
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        addRenderableWidget(new WnButton(left + W - 6 - 50, top + H - 6 - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        g.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        WnUI.panel(g, left, top, W, H);
        WnUI.panelHeader(g, this.font, left, top, W, "Diplomacy");

        WnClientState s = WnClientState.get();
        var idx = wn$nationIndex(s);
        List<Row> rows = wn$buildRows(s, idx);

        g.drawString(font, "NATION", left + 8, top + LIST_Y0 - 18, LABEL, false);
        g.drawString(font, "STATUS", left + 160, top + LIST_Y0 - 18, LABEL, false);
        g.fill(left + 4, top + LIST_Y0 - 8, left + W - 4, top + LIST_Y0 - 7, DIVIDER);

        int listH = 170;
        // Example: 10 rows take 220 px against the 170 px viewport, so maxScroll is 50; with 7
        // rows or fewer it is 0.
        int maxScroll = Math.max(0, (rows.size() * ROW_H) - listH);
        // Clamping here rather than in doScroll ties the limit to the current row count, which can
        // shrink between frames.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // The scissor clips rows that straddle the viewport edge; the check below skips rows that
        // lie entirely outside it.
        g.enableScissor(left + 4, top + LIST_Y0, left + W - 4, top + LIST_Y0 + listH);
        for (int i = 0; i < rows.size(); i++) {
            int y = top + LIST_Y0 + i * ROW_H - scrollOffset;
            if (y + ROW_H < top + LIST_Y0 || y > top + LIST_Y0 + listH) continue;
            Row row = rows.get(i);
            boolean hov = mouseX >= left + 4 && mouseX < left + W - 4 && mouseY >= y && mouseY < y + ROW_H;
            if (hov) g.fill(left + 4, y, left + W - 4, y + ROW_H, 0x22FFFFFF);

            var nation = idx.get(row.id());
            int swatch = nation != null ? nation.color() : 0xFF6C7787;
            // OR-ing in full alpha keeps the swatch opaque even when the nation color has no alpha
            // byte.
            g.fill(left + 8, y + 5, left + 16, y + 13, swatch | 0xFF000000);
            // Known nations show their displayName; unknown ones show the "?" name from wn$nameOf.
            String label = nation != null ? nation.displayName() : row.name();
            g.drawString(font, label, left + 20, y + 5, 0xFFE7EBF1, false);
            WnUI.badge(g, font, left + 160, y + 3, row.tag(), row.tone());
            if (hov) {
                // Without MANAGE_DIPLOMACY, only the informational "Awaiting response..." hints
                // remain.
                boolean canDip = s.can(NationPermission.MANAGE_DIPLOMACY);
                String hint = switch (row.action()) {
                    case "accept" -> canDip ? "[Click: Accept]" : null;
                    case "revoke" -> canDip ? "[Click: Revoke]" : null;
                    case "request" -> canDip ? "[Click: Request Ally]" : null;
                    case "neutral" -> canDip ? "[Click: Make Peace]" : null;
                    case "pending" -> "Awaiting response...";
                    case "nap-accept" -> canDip ? "[Click: Accept Pact]" : null;
                    case "nap-revoke" -> canDip ? "[Click: Revoke Pact]" : null;
                    case "nap-pending" -> "Awaiting response...";
                    default -> null;
                };
                if (hint != null)
                    g.drawString(font, hint, left + W - 4 - font.width(hint), y + 5, 0xFF6C7787, false);
            }
            g.fill(left + 4, y + ROW_H - 1, left + W - 4, y + ROW_H, DIVIDER);
        }
        g.disableScissor();

        // Drawn after the scissor is lifted.
        if (rows.isEmpty()) {
            g.drawCenteredString(font, "No other nations.", left + W / 2, top + LIST_Y0 + 10, TEXT);
        }
        super.render(g, mouseX, mouseY, delta);
    }

    /**
     * Both overloads feed doScroll; the four-argument form uses only the vertical delta.
     */
    public boolean mouseScrolled(double mx, double my, double delta) {
        return doScroll(delta);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hDelta, double vDelta) {
        return doScroll(vDelta);
    }

    private boolean doScroll(double delta) {
        // A positive delta moves the list toward its top by ROW_H per unit, e.g. delta 1.0 takes
        // 22 px off, floored at 0.
        scrollOffset = Math.max(0, scrollOffset - (int)(delta * ROW_H));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        // Clicks outside the list's horizontal band fall through to the widgets, such as the Close
        // button.
        if (mx < left + 4 || mx > left + W - 4) return super.mouseClicked(mx, my, button);
        WnClientState s = WnClientState.get();
        var idx = wn$nationIndex(s);
        List<Row> rows = wn$buildRows(s, idx);
        int listH = 170;
        for (int i = 0; i < rows.size(); i++) {
            int y = top + LIST_Y0 + i * ROW_H - scrollOffset;
            // Unlike render, a click hits only rows lying fully inside the viewport, so a
            // half-visible row at the top or bottom edge ignores clicks.
            if (my >= y && my < y + ROW_H && y >= top + LIST_Y0 && y + ROW_H <= top + LIST_Y0 + listH) {
                Row row = rows.get(i);
                // Returning true consumes the click, so nothing underneath reacts even though no
                // command is sent.
                if (!s.can(NationPermission.MANAGE_DIPLOMACY)) return true;
                if ("revoke".equals(row.action())) {
                    // Revoking is the only action that waits for confirmation; its command is sent
                    // only from the confirm callback.
                    WnConfirmScreen.warning(
                            this, "Break Alliance",
                            "Break your alliance with " + row.name()
                                    + "? This immediately ends mutual claim-build access and any obligation to assist each other in war.",
                            () -> wn$send("nation ally revoke " + row.name()));
                    return true;
                }
                // pending and nap-pending map to null, so clicking them sends nothing but still
                // consumes the click. Commands use the name from the known-nations entry, not the
                // displayName.
                String cmd = switch (row.action()) {
                    case "accept" -> "nation ally accept " + row.name();
                    case "request" -> "nation ally request " + row.name();
                    case "neutral" -> "nation neutral " + row.name();
                    case "nap-accept" -> "nation nap accept " + row.name();
                    case "nap-revoke" -> "nation nap revoke " + row.name();
                    default -> null;
                };
                if (cmd != null) wn$send(cmd);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Does nothing when there is no client or player.
     */
    private void wn$send(String cmd) {
        if (this.minecraft != null && this.minecraft.player != null)
            this.minecraft.player.connection.sendCommand(cmd);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }


    /**
     * action ties a row to both its hover hint and its command, so a new action string needs a
     * case in both switches.
     */
    private record Row(String name, UUID id, String tag, WnUI.Tone tone, String action) {}
}
