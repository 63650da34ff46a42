// Stand-in for FTB Chunks's LargeMapScreen (the host, not shipped with the mod): the full-screen map of one
// dimension, holding its region panel; "grabbed" counts mouse-down drag steps (1 = a click just landed).
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LargeMapScreen extends BaseScreen {
    private final ResourceKey<Level> dimension;
    private RegionMapPanel regionPanel;
    private int grabbed;

    public LargeMapScreen(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> currentDimension() {
        return dimension;
    }

    @Override
    public Theme getTheme() {
        return super.getTheme();
    }

    @Override
    public boolean onInit() {
        setSize(getWindow().getGuiScaledWidth(), getWindow().getGuiScaledHeight());
        return true;
    }

    @Override
    public void addWidgets() {
        regionPanel = new RegionMapPanel(this);
        add(regionPanel);
    }

    @Override
    public void alignWidgets() {
        regionPanel.setPosAndSize(0, 0, width, height);
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        grabbed = 1;
        return super.mousePressed(button);
    }
}
