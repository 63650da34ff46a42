/*
 * Builds a centered 320x292 panel in which the three tab buttons and the Close button are fixed,
 * while each tab's own widgets are torn down and rebuilt whenever the tab changes. Browse and
 * Notifications show lists built from the shared WnClientState snapshot, and Create collects a
 * name and sends a create command. Every per-tab widget goes through wn$track or
 * wn$trackRenderable, so wn$clearDynamicWidgets can find and remove it later. Edit boxes and lists
 * are registered for input only and drawn by the tab's render method, while buttons are drawn by
 * super.render. Commands from every tab pass through wn$send.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.browser.NationBrowser;
import dev.zendenex.warringnations.client.screen.widget.NationBrowserListWidget;
import dev.zendenex.warringnations.client.screen.widget.NotificationsListWidget;
import dev.zendenex.warringnations.client.screen.widget.WnScrollListWidget;
import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnEditBox;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A consolidated entry-point screen for nation-less players. Three tabs share one frame
 * and one header:
 *
 * <ul>
 *   <li><b>Browse</b> — search + sort the {@link NationBrowser} list.</li>
 *   <li><b>Create</b> — inline name field + a single {@code WnUI.Variant.PRIMARY} submit button
 *       that fires {@code nation create <name>} directly from the screen.</li>
 *   <li><b>Notifications</b> — pending invites and the player's own outgoing applications.</li>
 * </ul>
 */
public final class WnNationEntryScreen extends WnScreenBase {

    /**
     * Chooses which set of content is built and drawn; the two-argument constructor lets a caller
     * open the screen directly on any tab.
     */
    public enum Tab {
        BROWSE,
        CREATE,
        NOTIFICATIONS
    }

    /**
     * Panel size in GUI pixels; every other position is an offset from left/top, which init()
     * computes.
     */
    private static final int W = 320;
    private static final int H = 292;

    private static final int HEADER_H = 24;
    private static final int TAB_ROW_Y = HEADER_H + 3;
    private static final int TAB_ROW_H = 14;
    private static final int TAB_W = 100;
    private static final int TAB_GAP = 4;

    /**
     * First pixel row below the tabs: 24 + 3 + 14 + 4 = 45 from the panel top.
     */
    private static final int CONTENT_Y = TAB_ROW_Y + TAB_ROW_H + 4;
    /**
     * Space kept free at the bottom of the panel for the Close button; list heights subtract it so
     * lists stop above that button.
     */
    private static final int BOTTOM_BAR_H = 24;
    private static final int CONTROL_ROW_H = 16;

    private static final int SEARCH_W = 148;
    private static final int SORT_BTN_W = 96;
    private static final int NAME_FIELD_W = 200;
    private static final int SUBMIT_BTN_W = 96;

    private final Screen parent;
    private Tab tab;
    private int left;
    private int top;

    private WnButton browseTabBtn;
    private WnButton createTabBtn;
    private WnButton notificationsTabBtn;

    // Browse-tab state
    private NationBrowser.SortMode sort = NationBrowser.SortMode.JOINABILITY;
    /**
     * The query and sort mode above outlive the widgets, because the search box and sort button
     * are recreated from these fields each time the Browse tab is built.
     */
    private String query = "";
    private WnEditBox searchBox;
    private WnButton sortBtn;
    private NationBrowserListWidget browseList;

    // Create-tab state
    private String pendingName = "";
    /**
     * pendingName holds the typed name; nameBox is recreated from it, so the text survives
     * switching away from Create and back.
     */
    private WnEditBox nameBox;
    private WnButton submitBtn;
    // Pre-wrapped help text for the Create tab.
    private List<FormattedCharSequence> createHelpLines = List.of();

    // Notifications-tab state
    private NotificationsListWidget notifList;

    /**
     * Holds every widget added for the current tab, in the order added; wn$clearDynamicWidgets
     * empties it, and the browse list is also swapped out of it on its own.
     */
    private final List<AbstractWidget> wn$dynamicWidgets = new ArrayList<>();

    public WnNationEntryScreen(Screen parent) {
        this(parent, Tab.BROWSE);
    }

    public WnNationEntryScreen(Screen parent, Tab tab) {
        super(Component.literal("Nation"));
        this.parent = parent;
        // A null tab falls back to BROWSE, so the switch statements always receive a value.
        this.tab = tab == null ? Tab.BROWSE : tab;
    }

    @Override
    protected void init() {
        // Centers the panel; for example, a screen 854 wide gives left = (854 - 320) / 2 = 267.
        this.left = (this.width - W) / 2;
        this.top = (this.height - H) / 2;

        // Tab buttons sit at x offsets 6, 110 and 214, each 100 wide with 4-pixel gaps, so the
        // last one ends at 314, inside the 320-wide panel.
        this.browseTabBtn = new WnButton(
                this.left + 6, this.top + TAB_ROW_Y, TAB_W, TAB_ROW_H, "Browse",
                WnUI.Variant.NEUTRAL, () -> wn$switchTab(Tab.BROWSE));
        this.addRenderableWidget(this.browseTabBtn);
        this.createTabBtn = new WnButton(
                this.left + 6 + TAB_W + TAB_GAP, this.top + TAB_ROW_Y, TAB_W, TAB_ROW_H, "Create",
                WnUI.Variant.NEUTRAL, () -> wn$switchTab(Tab.CREATE));
        this.addRenderableWidget(this.createTabBtn);
        // Label (with pending count) is recomputed on every init().
        this.notificationsTabBtn = new WnButton(
                this.left + 6 + (TAB_W + TAB_GAP) * 2, this.top + TAB_ROW_Y, TAB_W, TAB_ROW_H,
                wn$notificationsLabel(), WnUI.Variant.NEUTRAL, () -> wn$switchTab(Tab.NOTIFICATIONS));
        this.addRenderableWidget(this.notificationsTabBtn);

        // Close sits 6 pixels in from the bottom-right corner, at top + 270, below both lists,
        // which end at top + 268.
        this.addRenderableWidget(new WnButton(
                this.left + W - 6 - 50, this.top + H - 6 - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));

        // Content is built last, after the tab buttons exist, because wn$rebuildContent sets their
        // active flags.
        wn$rebuildContent();
    }

    private static String wn$notificationsLabel() {
        final WnClientState state = WnClientState.get();
        final int count = state.pendingInvites().size() + state.ownAppliedNations().size();
        return count > 0 ? "Notifications (" + count + ")" : "Notifications";
    }

    private void wn$switchTab(final Tab tab) {
        // Clicking the tab that is already shown does nothing and leaves its widgets in place.
        if (this.tab == tab) {
            return;
        }
        this.tab = tab;
        wn$rebuildContent();
    }

    // Clears and re-adds every dynamically-positioned widget for whichever tab is active.
    // Static widgets (the tab trio, the Close button) are added once in init() and never
    // touched by this method — only the active tab's own widgets churn on a switch.
    private void wn$rebuildContent() {
        wn$clearDynamicWidgets();

        // The current tab's button is disabled, so it can't be clicked again, and render()
        // underlines it instead.
        browseTabBtn.active = tab != Tab.BROWSE;
        createTabBtn.active = tab != Tab.CREATE;
        notificationsTabBtn.active = tab != Tab.NOTIFICATIONS;

        switch (tab) {
            case BROWSE -> wn$buildBrowseTab();
            case CREATE -> wn$buildCreateTab();
            case NOTIFICATIONS -> wn$buildNotificationsTab();
        }
    }

    private void wn$clearDynamicWidgets() {
        for (final AbstractWidget widget : wn$dynamicWidgets) {
            this.removeWidget(widget);
        }
        wn$dynamicWidgets.clear();
        // Nulling these references lets the render, scroll and submit-state code use null checks
        // to tell that a tab's widgets are gone.
        this.searchBox = null;
        this.sortBtn = null;
        this.browseList = null;
        this.nameBox = null;
        this.submitBtn = null;
        this.notifList = null;
    }

    /**
     * Registers the widget for input only, so the tab's renderer must draw it; edit boxes and
     * lists use this.
     */
    private <T extends AbstractWidget> T wn$track(final T widget) {
        this.addWidget(widget);
        wn$dynamicWidgets.add(widget);
        return widget;
    }

    /**
     * Registers the widget for both input and drawing, so super.render paints it; buttons use
     * this.
     */
    private <T extends AbstractWidget> T wn$trackRenderable(final T widget) {
        this.addRenderableWidget(widget);
        wn$dynamicWidgets.add(widget);
        return widget;
    }

    // ---- Browse tab

    private void wn$buildBrowseTab() {
        // The control row sits at top + 47, and the search box is offset 4 pixels right and 3 down
        // within it.
        final int rowY = this.top + CONTENT_Y + 2;
        this.searchBox = wn$track(new WnEditBox(this.font, this.left + 6 + 4, rowY + 3, SEARCH_W, 12,
                Component.literal("Search")));
        this.searchBox.setMaxLength(32);
        // The saved query is set before the responder below is attached, so restoring it doesn't
        // go through the responder.
        this.searchBox.setValue(this.query);
        this.searchBox.setResponder(value -> {
            // Every edit stores the query and rebuilds the whole list.
            this.query = value;
            wn$rebuildBrowseList();
        });
        this.setInitialFocus(this.searchBox);

        // Right-aligned: left + 320 - 6 - 96 = left + 218.
        this.sortBtn = wn$trackRenderable(new WnButton(
                this.left + W - 6 - SORT_BTN_W, rowY, SORT_BTN_W, 14,
                this.sort.label() + " >", WnUI.Variant.NEUTRAL,
                this::wn$cycleSort));

        wn$rebuildBrowseList();
    }

    private void wn$cycleSort() {
        // Advances the mode, relabels the button, then rebuilds the list in the new order.
        this.sort = this.sort.next();
        this.sortBtn.setMessage(Component.literal(this.sort.label() + " >"));
        wn$rebuildBrowseList();
    }

    private void wn$rebuildBrowseList() {
        // The old list is removed from both the screen and the tracked list, so it no longer takes
        // input and isn't removed a second time on the next clear.
        if (this.browseList != null) {
            this.removeWidget(this.browseList);
            wn$dynamicWidgets.remove(this.browseList);
        }
        final WnClientState state = WnClientState.get();
        final List<WnClientState.NationEntry> visible = NationBrowser.visible(state.knownNations(), sort, query);
        // The set of nations the player has already applied to, passed to the list widget together
        // with the visible nations.
        final HashSet<UUID> applied = new HashSet<>(state.ownAppliedNations());

        // The list starts at top + 45 + 16 + 8 = top + 69 and is 292 - 45 - 16 - 8 - 24 = 199
        // tall, so it ends at top + 268.
        final int listY = this.top + CONTENT_Y + CONTROL_ROW_H + 8;
        final int listHeight = H - CONTENT_Y - CONTROL_ROW_H - 8 - BOTTOM_BAR_H;
        this.browseList = wn$track(new NationBrowserListWidget(
                W - 2 * 6, listHeight, this.left + 6, listY, visible, applied, this::wn$send));
    }

    private void wn$renderBrowseTab(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The search box was added with wn$track, so it is drawn here rather than by super.render.
        this.searchBox.renderWell(graphics);
        this.searchBox.render(graphics, mouseX, mouseY, partialTick);

        // An empty result shows a message in place of the list; a blank query gets the no-nations
        // wording, and any other query is quoted back.
        if (this.browseList != null && this.browseList.isEmpty()) {
            final String emptyText = this.query.isBlank() ? "No nations exist yet." : "No nations match \"" + this.query + "\".";
            graphics.drawCenteredString(this.font, emptyText, this.left + W / 2, this.top + CONTENT_Y + CONTROL_ROW_H + 40, 0xFF6C7787);
        } else if (this.browseList != null) {
            this.browseList.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    // ---- Create tab

    private void wn$buildCreateTab() {
        // The name field row is at top + 61; the submit button sits one pixel higher at x = left +
        // 212 and ends at left + 308.
        final int submitY = this.top + CONTENT_Y + 16;
        final int fieldX = this.left + 6;

        this.nameBox = wn$track(new WnEditBox(this.font, fieldX, submitY, NAME_FIELD_W, 12,
                Component.literal("Nation name")));
        this.nameBox.setMaxLength(32);
        this.nameBox.setValue(this.pendingName);
        this.nameBox.setResponder(value -> {
            this.pendingName = value;
            wn$updateSubmitState();
        });
        this.setInitialFocus(this.nameBox);

        this.submitBtn = wn$trackRenderable(new WnButton(
                fieldX + NAME_FIELD_W + 6, submitY - 1, SUBMIT_BTN_W, 14,
                "Found Nation", WnUI.Variant.PRIMARY,
                this::wn$submitCreate));
        // Called once at build time, because the responder fires only on edits; a restored or
        // empty name still gets the right enabled state.
        wn$updateSubmitState();

        // Wrapped to 308 pixels, the panel width less 6 on each side, and drawn line by line in
        // wn$renderCreateTab.
        this.createHelpLines = this.font.split(Component.literal(
                "Your nation starts with just you as its leader. You can invite others, set a join policy, and customize your banner once it's founded."), W - 2 * 6);
    }

    private void wn$updateSubmitState() {
        // Nothing to update once the Create widgets have been cleared.
        if (this.submitBtn == null) {
            return;
        }
        // Length is measured after trimming, matching the name that gets sent; for example, "  ab
        // " counts as 2, which disables the button.
        final int len = this.pendingName.trim().length();
        final boolean valid = len >= 3 && len <= 32;
        this.submitBtn.setActiveWithReason(valid, "Nation name must be 3-32 characters.");
    }

    private void wn$submitCreate() {
        final String name = this.pendingName.trim();
        if (name.isEmpty()) {
            return;
        }
        // Sends the trimmed name, then closes all screens rather than returning to the parent.
        wn$send("nation create " + name);
        this.minecraft.setScreen(null);
    }

    private void wn$renderCreateTab(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        final int fieldX = this.left + 6;
        final int contentTop = this.top + CONTENT_Y + 4;

        WnUI.label(graphics, this.font, "Nation Name", fieldX, contentTop, 0xFF6C7787);
        this.nameBox.renderWell(graphics);
        this.nameBox.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(this.font, "3-32 characters. The result appears in chat.", fieldX,
                this.top + CONTENT_Y + 34, 0xFF6C7787, false);

        // Help text starts 50 pixels below the content top, and each line moves down by the font
        // height plus 1.
        int ty = this.top + CONTENT_Y + 50;
        for (final FormattedCharSequence line : this.createHelpLines) {
            graphics.drawString(this.font, line, fieldX, ty, 0xFF94A0B0, false);
            ty += this.font.lineHeight + 1;
        }
    }

    // ---- Notifications tab

    private void wn$buildNotificationsTab() {
        final List<NotificationsListWidget.Row> rows = wn$notificationRows(WnClientState.get());
        // The list runs from top + 49 for 292 - 45 - 4 - 24 = 219 pixels, ending at top + 268.
        final int listY = this.top + CONTENT_Y + 4;
        final int listHeight = H - CONTENT_Y - 4 - BOTTOM_BAR_H;
        this.notifList = wn$track(new NotificationsListWidget(
                W - 2 * 6, listHeight, this.left + 6, listY, rows, this::wn$send));
    }

    // Flattens the player's pending invites and outgoing applications into display rows —
    // invites first, then applications.
    private static List<NotificationsListWidget.Row> wn$notificationRows(final WnClientState state) {
        final List<NotificationsListWidget.Row> rows = new ArrayList<>();
        for (final WnClientState.InviteEntry invite : state.pendingInvites()) {
            rows.add(NotificationsListWidget.Row.invite(invite, state.nationById(invite.nationId())));
        }
        // An application to a nation that nationById can't find still gets a row, labelled
        // "Unknown Nation", with the empty Optional.
        for (final UUID nationId : state.ownAppliedNations()) {
            final Optional<WnClientState.NationEntry> applied = state.nationById(nationId);
            rows.add(NotificationsListWidget.Row.application(
                    applied.map(WnClientState.NationEntry::name).orElse("Unknown Nation"), applied));
        }
        return rows;
    }

    private void wn$renderNotificationsTab(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        if (this.notifList != null && this.notifList.isEmpty()) {
            graphics.drawCenteredString(this.font, "No pending invites or applications.", this.left + W / 2, this.top + CONTENT_Y + 40, 0xFF6C7787);
        } else if (this.notifList != null) {
            this.notifList.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    // ---- Rendering

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Dims the whole window behind the panel before anything else is drawn.
        graphics.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);

        WnUI.panel(graphics, this.left, this.top, W, H);
        WnUI.panelHeader(graphics, this.font, this.left, this.top, W, "Nation");

        // Picks the current tab's button; a 2-pixel bar is drawn directly beneath it.
        final WnButton activeTab = switch (tab) {
            case BROWSE -> browseTabBtn;
            case CREATE -> createTabBtn;
            case NOTIFICATIONS -> notificationsTabBtn;
        };
        // Underline the active tab.
        if (activeTab != null) {
            graphics.fill(activeTab.getX(), activeTab.getY() + activeTab.getHeight(),
                    activeTab.getX() + activeTab.getWidth(), activeTab.getY() + activeTab.getHeight() + 2, 0xFF3B72C9);
        }

        // Tab content is drawn before super.render, so buttons added with addRenderableWidget
        // paint on top of it.
        switch (tab) {
            case BROWSE -> wn$renderBrowseTab(graphics, mouseX, mouseY, partialTick);
            case CREATE -> wn$renderCreateTab(graphics, mouseX, mouseY, partialTick);
            case NOTIFICATIONS -> wn$renderNotificationsTab(graphics, mouseX, mouseY, partialTick);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Create has no scrollable list, so scrolling on that tab is ignored.
     */
    private WnScrollListWidget wn$activeList() {
        return switch (tab) {
            case BROWSE -> browseList;
            case CREATE -> null;
            case NOTIFICATIONS -> notifList;
        };
    }

    @Override
    protected boolean wnMouseScrolled(final double mouseX, final double mouseY, final double delta) {
        final WnScrollListWidget list = wn$activeList();
        // A scroll goes to the list only while the pointer is over it; otherwise it is reported as
        // unhandled.
        if (list != null && list.isMouseOver(mouseX, mouseY)) {
            return list.mouseScrolled(mouseX, mouseY, delta);
        }
        return false;
    }

    /**
     * Returns to the screen passed in at construction.
     */
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    private void wn$send(final String command) {
        // A command is dropped silently when there is no client or no player.
        if (this.minecraft != null && this.minecraft.player != null) {
            dev.zendenex.warringnations.client.WnClientCommand.send(command);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
