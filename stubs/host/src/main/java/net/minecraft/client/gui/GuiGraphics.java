// Stand-in for Minecraft's GuiGraphics (the host, not shipped with the mod): fills and images are not drawn;
// every string drawn is recorded (position, colour, text) so a host can print what a screen shows.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {

    /** One drawn string, in GUI coordinates. */
    public record DrawnText(int x, int y, int color, String text) {}

    private final List<DrawnText> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final PoseStack pose = new PoseStack();

    /** The strings drawn so far, in drawing order. */
    public List<DrawnText> drawnTexts() {
        return drawn;
    }

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        int[] clip = scissors.peek();
        boolean visible = clip == null
                || (x < clip[2] && x + font.width(text) > clip[0] && y < clip[3] && y + font.lineHeight > clip[1]);
        if (visible && !text.isEmpty()) drawn.add(new DrawnText(x, y, color, text));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.toString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /** A tooltip: its lines are recorded below and right of the mouse. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int y = mouseY + 12;
        for (Component line : lines) {
            drawn.add(new DrawnText(mouseX + 12, y, 0xFFFFFFFF, line.getString()));
            y += font.lineHeight + 1;
        }
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
    }

    /** Clips later strings to the rectangle [x1,x2) x [y1,y2) (intersected with any enclosing one). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        if (outer != null) {
            x1 = Math.max(x1, outer[0]);
            y1 = Math.max(y1, outer[1]);
            x2 = Math.min(x2, outer[2]);
            y2 = Math.min(y2, outer[3]);
        }
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        scissors.poll();
    }
}
