/*
 * Frames a scrollable WarListWidget of active wars, with footer buttons to declare war or manage
 * peace. init works from a snapshot of the client state: the list receives the wars and the own
 * nation id, and the Declare War and Peace buttons are added only when the player has DECLARE_WAR
 * or the own nation is in a war, so those choices hold until init runs again. render reads the
 * state each frame for the empty message and the war count, and draws the list only when wars
 * exist.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.screen.widget.WarListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class WarDashboardScreen extends WnScreenBase {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 220;
    private static final int PADDING = 8;

    /**
     * Panel origin, set in init and reused by render.
     */
    private int left;
    private int top;
    private WarListWidget warList;

    public WarDashboardScreen() {
        super(Component.literal("War Dashboard"));
    }

    @Override
    protected void init() {
        this.left = (this.width - WIDTH) / 2;
        this.top = (this.height - HEIGHT) / 2;

        WnClientState state = WnClientState.get();
        // The list spans the panel width less padding, 284 px, and is 220 - 38 - 24 - 4 = 154 px
        // tall, between header and footer.
        int headerH = 38;
        int footerH = 24;
        this.warList = new WarListWidget(this.minecraft,
                WIDTH - PADDING * 2, HEIGHT - headerH - footerH - 4,
                this.left + PADDING, this.top + headerH,
                state.activeWars(), state.ownNationId().orElse(null));
        // addWidget registers the list for input only; render draws it itself.
        this.addWidget(this.warList);

        this.addRenderableWidget(new WnButton(
                this.left + WIDTH - PADDING - 60, this.top + HEIGHT - footerH,
                60, 18, "Close", WnUI.Variant.GHOST, this::onClose));

        if (state.can(NationPermission.DECLARE_WAR)) {
            this.addRenderableWidget(new WnButton(
                    this.left + PADDING, this.top + HEIGHT - footerH,
                    90, 18, "Declare War", WnUI.Variant.DANGER, () ->
                    minecraft.setScreen(new WarDeclarationScreen(this))));
        }

        if (inOwnWar(state)) {
            // Placed 96 px in, past the 90 px Declare War button plus a 6 px gap, and kept there
            // even when that button is absent.
            this.addRenderableWidget(new WnButton(
                    this.left + PADDING + 96, this.top + HEIGHT - footerH,
                    70, 18, "Peace", WnUI.Variant.PRIMARY, () ->
                    minecraft.setScreen(new PeaceManagementScreen(this))));
        }
    }

    /**
     * False when the player has no nation; otherwise true if that nation attacks or defends in any
     * active war.
     */
    private boolean inOwnWar(WnClientState state) {
        UUID ownId = state.ownNationId().orElse(null);
        if (ownId == null) return false;
        return state.activeWars().stream().anyMatch(w ->
                ownId.equals(w.attacker()) || ownId.equals(w.defender()));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(graphics, left, top, WIDTH, HEIGHT);
        // panelHeader returns the y where content starts, which positions the count label.
        int contentY = WnUI.panelHeader(graphics, this.font, left, top, WIDTH, this.title.getString());

        WnClientState state = WnClientState.get();
        if (state.activeWars().isEmpty()) {
            graphics.drawCenteredString(this.font, "No active wars.",
                    left + WIDTH / 2, top + HEIGHT / 2 - 5, 0xFF6C7787);
        } else {
            graphics.drawString(this.font,
                    "Wars (" + state.activeWars().size() + ")",
                    left + PADDING, contentY + 3, 0xFF6C7787, false);
            if (this.warList != null) {
                this.warList.render(graphics, mouseX, mouseY, partialTick);
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) { return doScroll(mouseX, mouseY, delta); }
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hDelta, double vDelta) { return doScroll(mouseX, mouseY, vDelta); }
    /**
     * Forwards the wheel to the list only while the pointer is over it; elsewhere it returns
     * false, so the event isn't consumed.
     */
    private boolean doScroll(double mouseX, double mouseY, double delta) {
        if (warList != null && warList.isMouseOver(mouseX, mouseY))
            return warList.mouseScrolled(mouseX, mouseY, delta);
        return false;
    }

    /**
     * Keeps the game running while the dashboard is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
