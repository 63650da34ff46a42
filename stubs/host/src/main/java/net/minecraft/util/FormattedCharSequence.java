// Stand-in for Minecraft's FormattedCharSequence (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** One wrapped line of styled text (Font.split gives these); toString() is its plain text. */
public final class FormattedCharSequence {
    private final String text;
    private final Style style;

    private FormattedCharSequence(String text, Style style) {
        this.text = text;
        this.style = style;
    }

    public static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence(text, style);
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return text;
    }
}
