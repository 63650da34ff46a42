/*
 * Shows the client's list of active wars in a centred 300 by 220 panel, with footer buttons that
 * open the war declaration and peace screens. init reads WnClientState once to size the list
 * widget and to decide which of those two buttons exist. render reads the state again on every
 * frame for the empty message and the war count. Scrolling is passed to the list only while the
 * pointer is over it, and closing reopens the screen that opened this one.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.screen.widget.WarListWidget;
import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * War dashboard: the list of active wars. Closing returns to the parent screen.
 */
public final class WarDashboardScreen extends WnScreenBase {

    private static final int W = 300;
    private static final int H = 220;
    private static final int PAD = 8;

    private final Screen parent;
    private int left;
    private int top;
    private WarListWidget warList;

    public WarDashboardScreen(Screen parent) {
        super(Component.literal("War Dashboard"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Centres the panel. left and top are recomputed on every init, so they follow window
        // resizes, and render and the widget positions share them.
        left = (width - W) / 2;
        top = (height - H) / 2;

        WnClientState client = WnClientState.get();

        // War list widget.
        int listY = top + 38;
        // 220 - 24 - 38 - 4 = 154 px: the list starts 38 px below the top and stops 4 px above the
        // 24 px footer row that holds the buttons.
        int listH = H - 24 - 38 - 4; // panel height minus footer and header
        warList = new WarListWidget(minecraft, W - PAD * 2, listH, left + PAD, listY,
            client.activeWars(), client.ownNationId().orElse(null));
        // Registered with addWidget rather than addRenderableWidget, so super.render does not draw
        // it. render draws it by hand, and only when there are active wars.
        addWidget(warList);

        // Close button.
        addRenderableWidget(new WnButton(left + W - PAD - 60, top + H - 24, 60, 18,
            "Close", WnUI.Variant.GHOST, this::onClose));

        // Declare War button — only for players who can declare.
        if (client.can(NationPermission.DECLARE_WAR)) {
            WnButton declareBtn = new WnButton(left + PAD, top + H - 24, 90, 18,
                "Declare War", WnUI.Variant.DANGER, () -> minecraft.setScreen(new WarDeclarationScreen(this)));
            declareBtn.setTooltip(Tooltip.create(Component.literal(
                "Pick a nation to declare war on. You'll be asked to confirm before anything is sent.")));
            addRenderableWidget(declareBtn);
        }

        // Peace management button — show for anyone whose nation is in an own-nation war.
        if (inOwnWar(client)) {
            // An x offset of PAD + 96 places it right of the 90 px Declare War slot plus a 6 px
            // gap. The offset is the same whether or not that button was added.
            WnButton peaceBtn = new WnButton(left + PAD + 90 + 6, top + H - 24, 70, 18,
                "Peace", WnUI.Variant.PRIMARY, () -> minecraft.setScreen(new PeaceManagementScreen(this)));
            peaceBtn.setTooltip(Tooltip.create(Component.literal(
                "Propose, accept or decline peace in your nation's own wars.")));
            addRenderableWidget(peaceBtn);
        }
    }

    /**
     * True only when the client has an own nation and that id is the attacker or defender of at
     * least one active war. With no own nation it returns false without scanning.
     */
    private boolean inOwnWar(WnClientState client) {
        UUID own = client.ownNationId().orElse(null);
        if (own == null) return false;
        return client.activeWars().stream().anyMatch(w -> own.equals(w.attacker()) || own.equals(w.defender()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(g, left, top, W, H);
        // panelHeader returns the first y below the header, which anchors the war count label.
        int contentTop = WnUI.panelHeader(g, font, left, top, W, title.getString());

        WnClientState client = WnClientState.get();
        if (client.activeWars().isEmpty()) {
            g.drawCenteredString(font, "No active wars.", left + W / 2, top + H / 2 - 5, 0xFF6C7787);
        } else {
            g.drawString(font, "Wars (" + client.activeWars().size() + ")", left + PAD, contentTop + 3, 0xFF6C7787, false);
            if (warList != null) {
                warList.render(g, mouseX, mouseY, partialTick);
            }
        }

        // Buttons.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    protected boolean wnMouseScrolled(double mouseX, double mouseY, double delta) {
        // Only scrolls over the list are handled here; any other scroll returns false, so the
        // event is not claimed.
        if (warList != null && warList.isMouseOver(mouseX, mouseY)) {
            return warList.mouseScrolled(mouseX, mouseY, delta);
        }
        return false;
    }

    /**
     * Reopens the screen given to the constructor.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override public boolean isPauseScreen() { return false; }
}
