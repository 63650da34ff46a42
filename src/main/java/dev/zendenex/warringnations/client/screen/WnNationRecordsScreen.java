/*
 * Shows either a chosen nation's war history or the player's own nation activity log in one
 * scrollable text list, switched by two tab buttons. On init it sorts the known nations by name
 * ignoring case, settles on a selected nation, places every button at offsets from a centred panel
 * and builds the list. Each tab switch or nation cycle discards the list widget and builds a new
 * one from the current client state. Render re-reads client state every frame only to pick an
 * empty-state message, so rows change only when the list is rebuilt.
 */
package dev.zendenex.warringnations.client.screen;

import static dev.zendenex.warringnations.client.screen.WnScreenLayout.CLOSE_H;
import static dev.zendenex.warringnations.client.screen.WnScreenLayout.CLOSE_W;
import static dev.zendenex.warringnations.client.screen.WnScreenLayout.PAD;

import dev.zendenex.warringnations.client.screen.widget.TextLogListWidget;
import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.nation.NationLogEntry;
import dev.zendenex.warringnations.network.WnClientState;
import dev.zendenex.warringnations.war.WarRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Nation Records screen: two tabs (War History, Activity Log).
 * War History filters to one selected nation; Activity Log shows your own nation's log.
 */
public final class WnNationRecordsScreen extends WnScreenBase {

    /**
     * Decides which row source rebuildList uses and which tab button gets the underline in render.
     */
    public enum Tab { WAR_HISTORY, ACTIVITY_LOG }

    private static final int W      = 300;
    private static final int H      = 260;

    /**
     * Height kept for the panel header; the tab row, nation row and list are all offsets from it,
     * so changing it shifts them together.
     */
    private static final int HEADER_H = 24;

    // War History/Activity Log tabs side by side
    private static final int TAB_ROW_Y  = HEADER_H + 3;  // y=27
    private static final int TAB_ROW_H  = 14;
    // Nation picker: only visible on the War History tab
    private static final int NATION_ROW_Y = TAB_ROW_Y + TAB_ROW_H + 4;  // y=45
    private static final int NATION_ROW_H = 14;
    // List area: full width, below the tab rows
    private static final int LIST_Y = NATION_ROW_Y + NATION_ROW_H + 4;   // y=63

    /**
     * Space left under the list for the Close button; the list height is H - LIST_Y - BOTTOM_BAR_H
     * = 260 - 63 - 24 = 173.
     */
    private static final int BOTTOM_BAR_H = 24;

    private final Screen parent;
    private Tab tab;
    private UUID selectedNation;  // null when no nations are known
    /**
     * Top-left corner of the centred panel, recomputed in every init; all widgets and drawn parts
     * are placed relative to it.
     */
    private int left, top;

    // All nations list (for cycling); sorted by name
    private List<UUID> nationOrder = List.of();

    /**
     * Kept so render can draw the underline under the active tab; null before init, which render
     * checks.
     */
    private WnButton warHistoryTabBtn;
    private WnButton activityLogTabBtn;
    /**
     * Its label is rewritten by cycleNation, and it is hidden while the Activity Log tab is shown.
     */
    private WnButton nationBtn;
    /**
     * Replaced on every rebuild and added with addWidget only, so render draws it itself and only
     * when no empty message applies.
     */
    private TextLogListWidget list;

    public WnNationRecordsScreen(Screen parent) {
        // Opens on War History with no preset nation, so init picks the player's own nation or the
        // first one by name.
        this(parent, null, Tab.WAR_HISTORY);
    }

    public WnNationRecordsScreen(Screen parent, UUID initialNation, Tab initialTab) {
        super(Component.literal("Nation Records"));
        this.parent = parent;
        // A null tab falls back to War History; a null or unknown nation is resolved later in
        // init.
        this.tab = initialTab != null ? initialTab : Tab.WAR_HISTORY;
        this.selectedNation = initialNation;
    }

    @Override
    protected void init() {
        // Centres the 300x260 panel; a 400x300 GUI gives left = 50 and top = 20.
        left = (width  - W) / 2;
        top  = (height - H) / 2;

        // Build sorted nation order from all known nations
        WnClientState clientState = WnClientState.get();
        // Nation ids in case-insensitive name order, which is the order cycleNation steps through.
        nationOrder = clientState.knownNations().stream()
                .sorted(Comparator.comparing(WnClientState.NationEntry::name, String.CASE_INSENSITIVE_ORDER))
                .map(WnClientState.NationEntry::nationId)
                .toList();

        // Default selected nation: own if known, else first known
        if (selectedNation == null || nationOrder.stream().noneMatch(selectedNation::equals)) {
            // Keeps the initial nation only if it is still known; otherwise prefers the player's
            // own nation if listed, then the first by name, and null when no nations are known.
            selectedNation = clientState.ownNationId()
                    .filter(nationOrder::contains)
                    .orElseGet(() -> nationOrder.isEmpty() ? null : nationOrder.get(0));
        }

        // War History and Activity Log tab buttons (side by side)
        int tabBtnW = 92;
        // Two 92-wide tabs with a 4 px gap, starting PAD in from the panel's left edge.
        warHistoryTabBtn = new WnButton(left + PAD, top + TAB_ROW_Y, tabBtnW, TAB_ROW_H,
                "War History", WnUI.Variant.NEUTRAL, () -> switchTab(Tab.WAR_HISTORY));
        addRenderableWidget(warHistoryTabBtn);
        activityLogTabBtn = new WnButton(left + PAD + tabBtnW + 4, top + TAB_ROW_Y, tabBtnW, TAB_ROW_H,
                "Activity Log", WnUI.Variant.NEUTRAL, () -> switchTab(Tab.ACTIVITY_LOG));
        addRenderableWidget(activityLogTabBtn);

        // Nation picker button (right-aligned, below tab row - War History shows this)
        nationBtn = new WnButton(left + W - PAD - 130, top + NATION_ROW_Y, 130, NATION_ROW_H,
                nationLabel(), WnUI.Variant.NEUTRAL, this::cycleNation);
        addRenderableWidget(nationBtn);

        // Close sits PAD in from the panel's bottom-right corner, inside the bar the list leaves
        // free.
        addRenderableWidget(new WnButton(left + W - PAD - CLOSE_W, top + H - PAD - CLOSE_H,
                CLOSE_W, CLOSE_H, "Close", WnUI.Variant.GHOST, this::onClose));

        // Must come after nationBtn is created, because rebuildList sets its visibility.
        rebuildList();
    }

    private String nationLabel() {
        if (selectedNation == null) return "No nations >";
        return "Nation: " + WnClientState.get().nationById(selectedNation)
                .map(WnClientState.NationEntry::name).orElse("?") + " >";
    }

    private void cycleNation() {
        if (nationOrder.isEmpty()) return;
        // A selection not in the list gives indexOf -1, so the step lands on index 0; otherwise it
        // wraps, e.g. index 2 of 3 goes to 0.
        int idx = nationOrder.indexOf(selectedNation);
        selectedNation = nationOrder.get((idx + 1) % nationOrder.size());
        nationBtn.setMessage(Component.literal(nationLabel()));
        rebuildList();
    }

    private void switchTab(Tab newTab) {
        // Clicking the tab already shown does nothing, so the list is not rebuilt for no change.
        if (tab == newTab) return;
        tab = newTab;
        rebuildList();
    }

    private void rebuildList() {
        boolean showNationPicker = (tab == Tab.WAR_HISTORY);
        nationBtn.visible = showNationPicker;

        // Removes the old widget before making the next, so earlier lists do not pile up in the
        // screen's children.
        if (list != null) removeWidget(list);

        WnClientState clientState = WnClientState.get();
        List<TextLogListWidget.Row> rows = tab == Tab.WAR_HISTORY
                ? warHistoryRows(clientState)
                : activityLogRows(clientState);

        int listY = top + LIST_Y;
        // 288 wide (300 minus PAD on both sides) and 173 tall, starting right under the nation
        // row.
        list = new TextLogListWidget(
                W - PAD * 2,
                H - LIST_Y - BOTTOM_BAR_H,
                left + PAD, listY, rows);
        addWidget(list);
    }

    private List<TextLogListWidget.Row> warHistoryRows(WnClientState clientState) {
        if (selectedNation == null) return List.of();
        List<WarRecord> records = clientState.warHistoryFor(selectedNation);
        List<TextLogListWidget.Row> rows = new ArrayList<>(records.size());
        // One timestamp for the whole batch, so every "ago" label measures from the same instant.
        long now = System.currentTimeMillis();
        for (WarRecord record : records) {
            // The opponent is whichever side the selected nation is not, judged only by comparing
            // it with the attacker id.
            String opponentName = record.attacker().value().equals(selectedNation)
                    ? record.defenderName() : record.attackerName();
            String result;
            int color;
            // A non-decisive war reads as a draw whatever its winner; otherwise the winner id
            // decides won or lost for the selected nation, each with its own row color.
            if (!record.decisive()) {
                result = "draw";
                color = 0xFF6C7787;
            } else if (record.winner().value().equals(selectedNation)) {
                result = "won";
                color = 0xFF8AC77D;
            } else {
                result = "lost";
                color = 0xFFEF8A7D;
            }
            String text = "vs " + opponentName + " [" + record.warTypeId() + "] - " + result
                    + "  (" + ago(now - record.endedAt()) + ")";
            rows.add(new TextLogListWidget.Row(text, color));
        }
        return rows;
    }

    private List<TextLogListWidget.Row> activityLogRows(WnClientState clientState) {
        // Players outside a nation get no rows, and emptyMessage explains why.
        if (!clientState.inNation()) return List.of();
        long now = System.currentTimeMillis();
        List<TextLogListWidget.Row> rows = new ArrayList<>(clientState.ownActivityLog().size());
        for (NationLogEntry entry : clientState.ownActivityLog()) {
            String text = entry.message() + "  (" + ago(now - entry.timestamp()) + ")";
            rows.add(new TextLogListWidget.Row(text, TextLogListWidget.neutralColor()));
        }
        return rows;
    }

    /**
     * Truncates to the largest whole unit: 59 999 ms gives "just now", 150 000 ms "2m ago", 7 200
     * 000 ms "2h ago", 90 000 000 ms (25 h) "1d ago"; a negative span also falls under one minute
     * and shows "just now".
     */
    private static String ago(long ms) {
        long mins = ms / 60_000L;
        if (mins < 1) return "just now";
        if (mins < 60) return mins + "m ago";
        long hours = mins / 60;
        if (hours < 24) return hours + "h ago";
        return (hours / 24) + "d ago";
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(graphics, left, top, W, H);
        WnUI.panelHeader(graphics, font, left, top, W, title.getString());

        // Active tab underline
        WnButton activeBtn = tab == Tab.WAR_HISTORY ? warHistoryTabBtn : activityLogTabBtn;
        // A 2 px strip drawn directly beneath the active tab button.
        if (activeBtn != null)
            graphics.fill(activeBtn.getX(), activeBtn.getY() + activeBtn.getHeight(),
                    activeBtn.getX() + activeBtn.getWidth(), activeBtn.getY() + activeBtn.getHeight() + 2,
                    0xFF3B72C9);

        WnClientState clientState = WnClientState.get();
        // An empty message takes the list's place entirely; the list draws only when there is
        // something to show.
        String emptyMsg = emptyMessage(clientState);
        if (emptyMsg != null) {
            graphics.drawCenteredString(font, emptyMsg, left + W / 2, top + LIST_Y + 20, 0xFF6C7787);
        } else if (list != null) {
            list.render(graphics, mouseX, mouseY, partialTick);
        }

        // Called last so buttons draw on top of the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private String emptyMessage(WnClientState clientState) {
        if (tab == Tab.WAR_HISTORY) {
            if (selectedNation == null) return "No nations exist yet.";
            // Once the list has rows no message is shown; the name fallbacks cover an id no longer
            // in client state.
            if (list != null && !list.isEmpty()) return null;
            String name = clientState.nationById(selectedNation).map(WnClientState.NationEntry::name).orElse("that nation");
            return "No recorded wars for " + name + ".";
        } else {
            if (!clientState.inNation()) return "You are not in a nation.";
            if (list != null && !list.isEmpty()) return null;
            String name = clientState.ownNationName().orElse("your nation");
            return "No recent activity for " + name + ".";
        }
    }

    @Override
    protected boolean wnMouseScrolled(double mouseX, double mouseY, double amount) {
        // Scroll goes to the list only while the cursor is over it.
        if (list != null && list.isMouseOver(mouseX, mouseY))
            return list.mouseScrolled(mouseX, mouseY, amount);
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing back to the game.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
