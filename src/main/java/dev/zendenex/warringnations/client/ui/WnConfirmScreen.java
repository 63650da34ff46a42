/*
 * Modal confirm dialog that the static factories open via setScreen, drawn centered over a dimmed
 * backdrop. init wraps the message, derives the dialog height from the line count and the optional
 * typed-text row, centers the dialog, and builds the edit box and both buttons; render reads the
 * layout fields that init sets. When a typed phrase is required, tick enables confirm only on an
 * exact match, and wn$confirm checks again. Confirm runs the callback and then returns to the
 * parent; cancel and onClose return without running it.
 */
package dev.zendenex.warringnations.client.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * Small themed confirm modal. Three tones map to a red/amber/blue accent
 * scheme. An optional "type X to confirm" gate guards destructive actions.
 */
public final class WnConfirmScreen extends WnScreenBase {

    /**
     * Selects the accent and title colors in toneColors and the confirm button variant; none of
     * the factories opens an INFO dialog.
     */
    public enum Tone {
        DANGER,
        WARNING,
        INFO
    }

    /**
     * Fixed layout metrics in pixels; the message wraps to W - 2 * PAD = 220 wide.
     */
    private static final int W = 240;
    private static final int PAD = 10;
    private static final int HEADER_H = 22;
    private static final int LINE_H = 10;
    private static final int TYPED_ROW_H = 20;
    private static final int FOOTER_H = 30;

    private final Screen parent;
    private final Tone tone;
    private final String title;
    private final String message;
    private final String confirmLabel;
    private final String cancelLabel;
    private final String requireTypedText;
    private final Runnable onConfirm;

    private int left;
    private int top;
    private int h;
    private List<FormattedCharSequence> wrappedMessage;
    private WnEditBox typedBox;
    private WnButton confirmBtn;

    public WnConfirmScreen(Screen parent, Tone tone, String title, String message,
                           String confirmLabel, String cancelLabel,
                           String requireTypedText, Runnable onConfirm) {
        super(Component.literal(title));
        this.parent = parent;
        this.tone = tone;
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.requireTypedText = requireTypedText;
        this.onConfirm = onConfirm;
    }

    // Convenience factories. Null requireTypedText means no typed-confirm gate.

    public static void danger(Screen parent, String title, String message, Runnable onConfirm) {
        Minecraft.getInstance().setScreen(new WnConfirmScreen(parent, Tone.DANGER, title, message,
                "Confirm", "Cancel", null, onConfirm));
    }

    /**
     * The only factory that passes a typed phrase, so only its dialogs start with confirm
     * disabled.
     */
    public static void dangerTyped(Screen parent, String title, String message, String requiredText, Runnable onConfirm) {
        Minecraft.getInstance().setScreen(new WnConfirmScreen(parent, Tone.DANGER, title, message,
                "Confirm", "Cancel", requiredText, onConfirm));
    }

    public static void warning(Screen parent, String title, String message, Runnable onConfirm) {
        Minecraft.getInstance().setScreen(new WnConfirmScreen(parent, Tone.WARNING, title, message,
                "Confirm", "Cancel", null, onConfirm));
    }

    /** Returns {accent, titleColor} ARGB for the tone. */
    private int[] toneColors() {
        return switch (tone) {
            case DANGER -> new int[] {0xFFC2493A, 0xFFEF8A7D};
            case WARNING -> new int[] {0xFFCFA33A, 0xFFEFD180};
            case INFO -> new int[] {0xFF3B72C9, 0xFF84B1F0};
        };
    }

    private WnUI.Variant confirmVariant() {
        return switch (tone) {
            case DANGER -> WnUI.Variant.DANGER;
            case WARNING -> WnUI.Variant.WARNING;
            case INFO -> WnUI.Variant.PRIMARY;
        };
    }

    @Override
    protected void init() {
        Font f = font;
        // Example: a message that wraps to 3 lines gives 22 + 10 + 30 = 62. With a typed phrase
        // that becomes 66 (typedRowY), then 86, then 96 after the gap, for a total of 126. Without
        // one the total is 62 + 10 + 30 = 102.
        wrappedMessage = f.split(Component.literal(message), W - PAD * 2);
        int contentH = HEADER_H + PAD + wrappedMessage.size() * LINE_H;
        int typedRowY = -1;
        if (requireTypedText != null) {
            contentH += 4;
            typedRowY = contentH;
            contentH += TYPED_ROW_H;
        }
        contentH += PAD; // gap before footer
        int totalH = contentH + FOOTER_H;

        h = totalH;
        left = (width - W) / 2;
        top = (height - h) / 2;

        if (requireTypedText != null) {
            // typedRowY is relative to top, and the box sits 4 px into the typed row, below the
            // prompt that render draws after the message lines.
            int boxY = top + typedRowY + 4;
            typedBox = new WnEditBox(f, left + PAD, boxY, W - 20, 12,
                    Component.literal("Confirm text"));
            // The limit is at least 32 characters, or the phrase length plus 8: a 30-character
            // phrase allows 38.
            typedBox.setMaxLength(Math.max(32, requireTypedText.length() + 8));
            // Added with addWidget rather than addRenderableWidget, so it receives input but
            // render must draw it by hand after its well.
            addWidget(typedBox);
            setInitialFocus(typedBox);
        }

        // Centers the 16 px buttons in the 30 px footer, 7 px below the divider.
        int btnY = top + h - FOOTER_H + (FOOTER_H - 16) / 2;
        int btnW = 80;

        // Right-aligned at left + 240 - 10 - 80 = left + 150, mirroring cancel at left + 10.
        confirmBtn = addRenderableWidget(new WnButton(
                left + W - PAD - btnW, btnY, btnW, 16,
                confirmLabel, confirmVariant(),
                this::wn$confirm));
        // Starts inactive only when a phrase is required. The reason text matters only in that
        // case, because the tooltip shows only while the button is inactive.
        confirmBtn.setActiveWithReason(requireTypedText == null,
                "Type \"" + requireTypedText + "\" exactly to confirm.");

        addRenderableWidget(new WnButton(left + PAD, btnY, btnW, 16,
                cancelLabel, WnUI.Variant.GHOST,
                this::wn$cancel));
    }

    @Override
    public void tick() {
        super.tick();
        if (requireTypedText != null && typedBox != null && confirmBtn != null) {
            // Re-evaluated every tick with a case-sensitive exact match, so the button follows
            // edits within one tick.
            confirmBtn.active = requireTypedText.equals(typedBox.getValue());
        }
    }

    private void wn$confirm() {
        // Defensive re-check at activation time.
        if (requireTypedText != null && typedBox != null
                && !requireTypedText.equals(typedBox.getValue())) {
            return;
        }
        if (onConfirm != null) onConfirm.run();
        // Runs after the callback, so any screen the callback opens is replaced by the parent.
        minecraft.setScreen(parent);
    }

    private void wn$cancel() {
        minecraft.setScreen(parent);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dim the rest of the screen with a single ~70% black fill.
        g.fill(0, 0, width, height, 0xB0000000);

        int[] colors = toneColors();
        int accent = colors[0];
        int titleColor = colors[1];

        WnUI.fill(g, left, top, W, h, 0xFF14181F);
        WnUI.stroke(g, left, top, W, h, accent);

        // Header strip with colored bottom border.
        g.fill(left, top, left + W, top + HEADER_H, 0xFF1F2530);
        g.fill(left, top + HEADER_H - 1, left + W, top + HEADER_H, accent);
        // Draws a one-pixel accent line under the header and a 3 px accent bar on its left edge.
        g.fill(left, top, left + 3, top + HEADER_H, accent);

        // (22 - 9) / 2 = 6 centers a 9 px-tall line of text in the header.
        WnUI.label(g, font, title, left + PAD, top + (HEADER_H - 9) / 2, titleColor);

        // Message body - one line at a time.
        int my = top + HEADER_H + PAD;
        for (FormattedCharSequence line : wrappedMessage) {
            g.drawString(font, line, left + PAD, my, 0xFF94A0B0, false);
            my += LINE_H;
        }

        if (requireTypedText != null && typedBox != null) {
            String prompt = "Type \"" + requireTypedText + "\" to confirm:";
            g.drawString(font, prompt, left + PAD, my, 0xFF6C7787, false);
            // The well must be drawn before the box so the text paints over it.
            typedBox.renderWell(g);
            typedBox.render(g, mouseX, mouseY, partialTick);
        }

        // Footer divider.
        g.fill(left, top + h - FOOTER_H, left + W, top + h - FOOTER_H + 1, 0xFF2E3744);

        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter confirms only when nothing is focused or the typed box is focused; when a button
        // has focus, the key falls through to super.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && (getFocused() == null || getFocused() == typedBox)) { wn$confirm(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Closing this way, for example with Escape, returns to the parent without running
        // onConfirm.
        minecraft.setScreen(parent);
    }
}
