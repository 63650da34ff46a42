// Stand-in for Mojang's Brigadier StringArgumentType (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A string argument: one unquoted word, a word or quoted phrase, or all the rest of the input. */
public final class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(StringType.QUOTABLE_PHRASE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(StringType.GREEDY_PHRASE);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public StringType getType() {
        return type;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String value;
        switch (type) {
            case GREEDY_PHRASE -> {
                value = reader.getRemaining();
                reader.setCursor(reader.getString().length());
            }
            case SINGLE_WORD -> value = reader.readUnquotedString();
            default -> value = reader.readString();
        }
        if (value.isEmpty() && type != StringType.QUOTABLE_PHRASE) {
            throw new CommandSyntaxException("Expected a string", reader);
        }
        return value;
    }
}
