// Stand-in for FTB Chunks's RegionMapPanel (the host, not shipped with the mod): the map area; the block under the
// mouse is at (blockX, blockZ), one block per pixel centred on the map's centre block.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

public class RegionMapPanel extends Panel {
    final LargeMapScreen largeMap;
    int blockX;
    int blockZ;
    private int centerX;
    private int centerZ;

    public RegionMapPanel(LargeMapScreen largeMap) {
        super(largeMap);
        this.largeMap = largeMap;
    }

    public void setCenter(int blockX, int blockZ) {
        centerX = blockX;
        centerZ = blockZ;
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!isMouseOver()) return false;
        blockX = centerX + getGui().getMouseX() - (getX() + width / 2);
        blockZ = centerZ + getGui().getMouseY() - (getY() + height / 2);
        return true;
    }
}
