/*
 * Shows every premade banner design in a full-window scrollable list; choosing one passes its
 * pixel array to the onPick callback and then returns to the parent screen, while Cancel returns
 * without calling it. The list fills the window apart from a heading strip and a bottom row for
 * Cancel, and scroll input goes to it only while the cursor is over it.
 */
package dev.zendenex.warringnations.client.screen;

import dev.zendenex.warringnations.client.render.WnPremadeBanners;
import dev.zendenex.warringnations.client.screen.widget.PremadeBannerListWidget;
import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Banner-picker sub-screen listing the premade designs. Picking one hands its pixels
 * to the callback and returns to the parent screen.
 */
public final class WnPremadeBannerPickerScreen extends WnScreenBase {

    /**
     * Width of this screen's Cancel button, declared here rather than taken from the shared
     * layout.
     */
    private static final int CLOSE_W = 60;

    private final Screen parent;
    private final Consumer<int[]> onPick;
    private PremadeBannerListWidget list;

    public WnPremadeBannerPickerScreen(Screen parent, Consumer<int[]> onPick) {
        super(Component.literal("Choose a Banner"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    protected void init() {
        final int PAD = 6;
        final int LIST_Y = 24;
        final int BUTTON_H = 16;
        int listW = width - PAD * 2;
        // Leaves 24 px at the top for the heading and, at the bottom, PAD, the button height and a
        // 4 px gap: a 240-high window gives 240 - 24 - 6 - 16 - 4 = 190.
        int listH = height - LIST_Y - PAD - BUTTON_H - 4;
        list = new PremadeBannerListWidget(listW, listH, PAD, LIST_Y,
                WnPremadeBanners.all(),
                design -> {
                    // The callback runs before onClose, so the parent has the pixels by the time
                    // it is shown again.
                    onPick.accept(design.pixels());
                    onClose();
                });
        // addWidget only: render draws the list itself, between the heading and the buttons.
        addWidget(list);

        addRenderableWidget(new WnButton(width - PAD - CLOSE_W, height - PAD - BUTTON_H,
                CLOSE_W, BUTTON_H,
                "Cancel", WnUI.Variant.GHOST, this::onClose));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        WnUI.label(graphics, font, "Choose a Banner ("
                + WnPremadeBanners.all().size()
                + " designs, pick one to start from, still fully editable after)", 6, 8, 0xFF94A0B0);
        if (list != null) list.render(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll reaches the list only while the cursor is over it; otherwise the base screen
        // handles it.
        if (list != null && list.isMouseOver(mouseX, mouseY))
            return list.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
