package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationColor;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Consistent chat formatting helpers for {@code /wn} output. Centralizes
 * the colour scheme so every command reads the same way: aqua headers, gray
 * labels, bold values, green success, italic dark-gray hints.
 */
final class WnChatStyle {

    private WnChatStyle() {}

    /** A bold, aqua section header, e.g. {@code === Nation: Name ===}. */
    static MutableComponent header(String title) {
        // Bold and aqua are set in one style function so both survive together.
        return Component.literal(title).withStyle(s -> s.withColor(ChatFormatting.AQUA).withBold(true));
    }

    /** A gray label fragment (e.g. {@code "Members: "}) to be followed by a value. */
    static MutableComponent label(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GRAY);
    }

    /** A bold value (numbers, names). */
    static MutableComponent value(String value) {
        return Component.literal(value).withStyle(s -> s.withBold(true));
    }

    /** A bold numeric/statistic value. */
    static MutableComponent value(long number) {
        // Routes through the String overload so numbers get the same bold style as text.
        return value(Long.toString(number));
    }

    /** A bold int value. */
    static MutableComponent value(int number) {
        return value(Integer.toString(number));
    }

    /** A nation name in its own colour. */
    static MutableComponent nationName(Nation nation) {
        return nationName(nation.name(), nation.color());
    }

    /** A nation name by raw {@code (name, color)} in its own colour (alpha dropped). */
    static MutableComponent nationName(String name, NationColor color) {
        // The mask drops the alpha byte, since chat colours are plain RGB; e.g. 0xFF3366CC becomes
        // 0x3366CC.
        return Component.literal(name)
                .withStyle(s -> s.withColor(color.argb() & 0x00FFFFFF));
    }

    /** An italic dark-gray hint / help note. */
    static MutableComponent hint(String text) {
        return Component.literal(text)
                .withStyle(s -> s.withColor(ChatFormatting.DARK_GRAY).withItalic(true));
    }

    /** A green success line. */
    static MutableComponent success(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GREEN);
    }

    /** A {@code "Label: "} + bold value row, the workhorse for {@code Label: value} lines. */
    static MutableComponent field(String label, String value) {
        // The ": " separator is appended here, so callers pass the bare label; field("Members", 5)
        // gives gray "Members: " followed by bold "5".
        return label(label + ": ").append(value(value));
    }

    /** Overload: a {@code "Label: "} + bold numeric value row. */
    static MutableComponent field(String label, long number) {
        return field(label, Long.toString(number));
    }

    /** Overload: a {@code "Label: "} + bold int value row. */
    static MutableComponent field(String label, int number) {
        return field(label, Integer.toString(number));
    }
}
