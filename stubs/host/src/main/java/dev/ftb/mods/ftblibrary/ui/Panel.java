// Stand-in for FTB Library's Panel (the host, not shipped with the mod): a widget holding widgets.
// refreshWidgets() rebuilds them (addWidgets, child panels, then alignWidgets); drawing and input reach them in turn.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Panel extends Widget {
    protected final List<Widget> widgets = new ArrayList<>();

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public void add(Widget widget) {
        widget.parent = this;
        widgets.add(widget);
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void clearWidgets() {
        widgets.clear();
    }

    public void refreshWidgets() {
        clearWidgets();
        addWidgets();
        for (Widget widget : List.copyOf(widgets)) {
            if (widget instanceof Panel panel) panel.refreshWidgets();
        }
        alignWidgets();
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        // Every child is drawn here with no clipping, while FTB Library's Panel by default clips
        // its children to the panel's own area.
        for (Widget widget : List.copyOf(widgets)) {
            widget.draw(graphics, theme, widget.getX(), widget.getY(), widget.width, widget.height);
        }
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        for (Widget widget : List.copyOf(widgets).reversed()) {
            if (widget.mousePressed(button)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(Key key) {
        for (Widget widget : List.copyOf(widgets)) {
            if (widget.keyPressed(key)) return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c) {
        for (Widget widget : List.copyOf(widgets)) {
            if (widget.charTyped(c)) return true;
        }
        return false;
    }
}
