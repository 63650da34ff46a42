package dev.zendenex.warringnations.command;

import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationColor;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/**
 * The shared visual language for text the mod shows a player. One set of style
 * factories so labels, values, names, and affordances look the same wherever they
 * appear.
 *
 * <p><b>Convention:</b> the field name is gray {@link #label} text; the value is bold
 * {@link #value} text. A nation name ({@link #nationName}) is shown in the nation's
 * color. Clickable affordances ({@link #clickable} / {@link #clickableSuggest}) are
 * underlined and preview their command on hover. Headers are bold aqua, hints are dark
 * gray italic, errors are bold red.</p>
 */
final class WnChatStyle {
    private WnChatStyle() {}

    /** A bold aqua section title. */
    static MutableComponent header(String title) {
        // Inline style lambda, because bold cannot be expressed by a single ChatFormatting value.
        return Component.literal(title).withStyle(s -> s.withColor(ChatFormatting.AQUA).withBold(true));
    }

    /** The gray "Field: " label preceding a value. */
    static MutableComponent label(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GRAY);
    }

    /** A bold value. */
    static MutableComponent value(String text) {
        return Component.literal(text).withStyle(s -> s.withBold(true));
    }

    /**
     * Numbers route through the String form so they get the same bold style.
     */
    static MutableComponent value(long number) {
        return value(Long.toString(number));
    }

    static MutableComponent value(int number) {
        return value(Integer.toString(number));
    }

    /** A nation's name in its color. */
    static MutableComponent nationName(Nation nation) {
        // Delegates so the color masking below applies to every nation name.
        return nationName(nation.name(), nation.color());
    }

    /** A name in an explicit nation color (alpha dropped). */
    static MutableComponent nationName(String name, NationColor color) {
        // Masking keeps only the RGB bits: 0x80FF8800 becomes 0xFF8800.
        return Component.literal(name)
                .withStyle(s -> s.withColor(color.argb() & 0x00FFFFFF));
    }

    /** A dim italic hint or subtitle under a header. */
    static MutableComponent hint(String text) {
        return Component.literal(text)
                .withStyle(s -> s.withColor(ChatFormatting.DARK_GRAY).withItalic(true));
    }

    /** A green success line. */
    static MutableComponent success(String text) {
        return Component.literal(text).withStyle(ChatFormatting.GREEN);
    }

    /** A bold red error line. */
    static MutableComponent danger(String text) {
        return Component.literal(text).withStyle(s -> s.withColor(ChatFormatting.RED).withBold(true));
    }

    // ── label + value pairs ──────────────────────────────────────

    static MutableComponent field(String labelText, String value) {
        // The ": " separator is appended here, so callers pass the bare field name.
        return label(labelText + ": ").append(value(value));
    }

    static MutableComponent field(String labelText, long value) {
        return field(labelText, Long.toString(value));
    }

    static MutableComponent field(String labelText, int value) {
        return field(labelText, Integer.toString(value));
    }

    // ── clickables ───────────────────────────────────────────────
    // A clickable is underlined in the given color; its tooltip previews the command.

    /** Underlined, colored run-command affordance. */
    static MutableComponent clickable(String text, String command, String rootCommand, ChatFormatting color) {
        // Converts the legacy formatting color and shares the TextColor overload's command
        // rewrite.
        return clickable(text, command, rootCommand, TextColor.fromLegacyFormat(color));
    }

    /** Underlined, colored run-command affordance — clicking runs {@code command}, and the
     * tooltip previews that exact command. A command starting with "/" gets
     * {@code rootCommand} inserted after the slash; any other is used as given. */
    static MutableComponent clickable(String text, String command, String rootCommand,
                                      TextColor color) {
        // No separator is inserted, so rootCommand must carry its own. With rootCommand "wn " and
        // command "/nation info", the result is "/wn nation info"; with "wn" it would be
        // "/wnnation info".
        final String fullCommand = command.startsWith("/") ? "/" + rootCommand + command.substring(1) : command;
        return Component.literal(text).withStyle(s -> s.withColor(color).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, fullCommand))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(fullCommand))));
    }

    /** Underlined, colored suggest-command affordance — clicking puts {@code command} into
     * chat for the player to complete; the tooltip previews the exact command. Same root
     * rewrite as {@link #clickable}. */
    static MutableComponent clickableSuggest(String text, String command, String rootCommand,
                                             ChatFormatting color) {
        // Same rewrite as clickable; keep the two in step so the tooltip and the suggested text
        // agree.
        final String fullCommand = command.startsWith("/") ? "/" + rootCommand + command.substring(1) : command;
        return Component.literal(text).withStyle(s -> s.withColor(color).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, fullCommand))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(fullCommand))));
    }

}
