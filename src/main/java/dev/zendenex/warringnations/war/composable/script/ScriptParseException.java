package dev.zendenex.warringnations.war.composable.script;

/** Thrown for a malformed composable-effects script. Carries a human-readable reason. */
public final class ScriptParseException extends RuntimeException {

    /**
     * Unchecked, so callers of parse need not declare it. Messages include the offending source
     * text.
     */
    public ScriptParseException(String message) {
        super(message);
    }
}
