// Stand-in for Minecraft's EditBox (the host, not shipped with the mod): a one-line text field.
// Typed characters (charTyped) append, Backspace (259) deletes; the value is drawn as text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component hint) {
        super(x, y, width, height, hint);
        this.font = font;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String getValue() { return value; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { this.textColor = color; }

    public void setTextColorUneditable(int color) { this.textColorUneditable = color; }

    public boolean isVisible() { return visible; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) return false;
        setFocused(true);
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!editable || !isFocused() || value.length() >= maxLength) return false;
        // Appends at the end, with no cursor and no check of which characters are allowed;
        // Minecraft's EditBox inserts at the cursor and drops characters not allowed in chat.
        setValue(value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!editable || !isFocused()) return false;
        // Only Backspace is handled; Minecraft's EditBox also handles Delete, the arrow keys,
        // Home, End and copy, cut and paste shortcuts.
        if (keyCode == 259 && !value.isEmpty()) { // Backspace
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int pad = bordered ? 4 : 0;
        if (!value.isEmpty()) {
            graphics.drawString(font, value, getX() + pad, getY() + (height - 8) / 2,
                    editable ? textColor : textColorUneditable, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
