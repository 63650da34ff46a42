// Stand-in for Mojang's blaze3d Window (the host, not shipped with the mod): its GUI-scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }
}
