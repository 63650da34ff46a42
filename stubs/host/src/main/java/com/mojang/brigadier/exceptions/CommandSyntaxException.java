// Stand-in for Mojang's Brigadier CommandSyntaxException (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** A command that could not be parsed or run; the message says why (and where, when the input is known). */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() {
        return super.getMessage();
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    /** The message, followed by the input up to the error position when there is one. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return super.getMessage();
        }
        int at = Math.min(cursor, input.length());
        return super.getMessage() + " at position " + at + ": " + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
