package dev.zendenex.warringnations.war.composable.script;

/** Aborts a single script invocation. Caught by the interpreter and reported via its error callback. */
final class ScriptInvocationException extends RuntimeException {

    /**
     * Package-private: only the interpreter throws it, and run catches it.
     */
    ScriptInvocationException(String message) {
        super(message);
    }
}
