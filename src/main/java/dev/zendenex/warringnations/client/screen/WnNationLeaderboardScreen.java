/*
 * Shows one panel that ranks the known nations under a chosen metric, with a button that cycles
 * through metrics and rebuilds the list. The metric lives in a field set by the constructor, so it
 * survives re-init, while the list is rebuilt from WnClientState on every init and every cycle.
 * Clicking a row opens the records screen on its war history with this screen as the parent.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.leaderboard.NationLeaderboard;
import dev.zendenex.warringnations.client.screen.widget.LeaderboardListWidget;
import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Full leaderboard — the {@link NationLeaderboard#rank ranked} nations under one
 * {@link NationLeaderboard.Metric} at a time, switchable from this screen directly.
 *
 * <p>Escape from this screen returns to wherever this screen was opened from.</p>
 */
public final class WnNationLeaderboardScreen extends WnScreenBase {

    private static final int W = 290;
    private static final int H = 230;
    private static final int HEADER_H = 24;
    private static final int METRIC_ROW_H = 16;

    private final Screen parent;
    private NationLeaderboard.Metric metric;
    private int left;
    private int top;
    private LeaderboardListWidget list;
    private WnButton metricBtn;

    public WnNationLeaderboardScreen(final Screen parent) {
        super(Component.literal("Leaderboard"));
        this.parent = parent;
        this.metric = NationLeaderboard.Metric.POWER;
    }

    @Override
    protected void init() {
        this.left = (this.width - W) / 2;
        this.top = (this.height - H) / 2;

        // Right-aligned at left + 290 - 6 - 80 = left + 204, just below the 24-pixel header.
        this.metricBtn = new WnButton(
                this.left + W - 6 - 80, this.top + HEADER_H + 2, 80, 14,
                this.metric.label() + " >", WnUI.Variant.NEUTRAL,
                this::wn$cycleMetric);
        this.addRenderableWidget(this.metricBtn);

        this.addRenderableWidget(new WnButton(
                this.left + W - 6 - 50, this.top + H - 6 - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));

        wn$rebuildList();
    }

    private void wn$cycleMetric() {
        this.metric = this.metric.next();
        this.metricBtn.setMessage(Component.literal(this.metric.label() + " >"));
        wn$rebuildList();
    }

    private void wn$rebuildList() {
        // Removes the previous list, so cycling or re-init doesn't leave a stale list taking
        // input.
        if (this.list != null) {
            this.removeWidget(this.list);
        }
        final WnClientState state = WnClientState.get();
        final List<NationLeaderboard.Entry> ranked = NationLeaderboard.rank(state.knownNations(), this.metric);
        // The list starts at top + 44 and is 230 - 24 - 16 - 4 - 24 = 162 tall, so it ends at top
        // + 206, just above Close at top + 208.
        final int listY = this.top + HEADER_H + METRIC_ROW_H + 4;
        final int listHeight = H - HEADER_H - METRIC_ROW_H - 4 - 24;
        // Passes the player's own nation id to the list, or null when they have no nation.
        this.list = new LeaderboardListWidget(
                W - 2 * 6, listHeight, this.left + 6, listY,
                ranked, this.metric, state.ownNationId().orElse(null),
                this::wn$openRecordsFor);
        // Added for input only, so render() draws the list itself.
        this.addWidget(this.list);
    }

    private void wn$openRecordsFor(final UUID nationId) {
        // This screen becomes the parent, so leaving the records screen comes back here.
        this.minecraft.setScreen(new WnNationRecordsScreen(this, nationId, WnNationRecordsScreen.Tab.WAR_HISTORY));
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        graphics.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);

        WnUI.panel(graphics, this.left, this.top, W, H);
        WnUI.panelHeader(graphics, this.font, this.left, this.top, W, this.title.getString());

        WnClientState.get();
        final int rowTop = this.top + HEADER_H;
        final int labelY = rowTop + 5;
        // The metric's heading sits at the left of the row below the header, 5 pixels down; the
        // cycle button sits at the right end of that row.
        WnUI.label(graphics, this.font, this.metric.heading(), this.left + 6, labelY, 0xFF6C7787);

        // When nothing is ranked, a centered message replaces the list.
        if (this.list != null && this.list.isEmpty()) {
            graphics.drawCenteredString(this.font, "No nations exist yet.", this.left + W / 2, this.top + H / 2, 0xFF6C7787);
        } else if (this.list != null) {
            this.list.render(graphics, mouseX, mouseY, partialTick);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected boolean wnMouseScrolled(final double mouseX, final double mouseY, final double delta) {
        // A scroll goes to the list only while the pointer is over it; otherwise it is reported as
        // unhandled.
        if (this.list != null && this.list.isMouseOver(mouseX, mouseY)) {
            return this.list.mouseScrolled(mouseX, mouseY, delta);
        }
        return false;
    }

    @Override
    public void onClose() {
        // Returns to whichever screen opened this one.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
