// Stand-in for Minecraft's TextColor (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.getColor() == null ? null : new TextColor(formatting.getColor());
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // Always hex here; Minecraft prints a legacy colour's name, such as red.
        return String.format("#%06X", value);
    }
}
