// Stand-in for Minecraft's Screen (the host, not shipped with the mod): a titled GUI holding widgets.
// init(Minecraft, w, h) (called by Minecraft.setScreen) lays it out; render draws the renderable widgets;
// clicks, keys and typed characters go to the widgets (the clicked one takes focus); Escape closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
        focused = null;
    }

    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected void removeWidget(AbstractWidget widget) {
        children.remove(widget);
        renderables.remove(widget);
        if (focused == widget) setFocused(null);
    }

    /** Every widget that takes input, in the order added. */
    public List<AbstractWidget> children() { return children; }

    public AbstractWidget getFocused() { return focused; }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected void renderBlurredBackground(float partialTick) {
    }

    public void tick() {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : children) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widget);
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the focused widget for any button, even without a press first; Minecraft's
        // screen forwards them only while dragging after a left-button press.
        return focused != null && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget widget : children) {
            if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; Minecraft's Screen closes only when shouldCloseOnEsc() allows
        // it, and it also moves focus on Tab and the arrow keys.
        if (keyCode == 256) { // Escape
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Called when the screen is replaced or closed. */
    public void removed() {
    }

    public boolean isPauseScreen() { return true; }
}
