package dev.zendenex.warringnations.network;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side mirror of the server's runtime config feature flags.
 *
 * <p>Chat-built commands (from the GUI, shortcuts, etc.) need to know
 * whether to prepend {@code wn } themselves, so the client keeps a copy of
 * {@link #commandNamespacePrefixEnabled()}.
 *
 * <p>Until an update arrives every flag stays {@code false} and the client
 * issues unprefixed commands.
 */
public final class WnClientConfigState {

    private WnClientConfigState() {}

    private static final Logger LOGGER = LoggerFactory.getLogger(WnClientConfigState.class);

    /**
     * The fields are volatile so a write is seen by readers on other threads. The three flags are
     * written one by one, so a reader may see a mix of old and new values during update().
     */
    private static volatile boolean nationCapesEnabled = false;
    private static volatile boolean nationCapesWarOnly = false;
    /**
     * Whether this server prepends the {@code wn} dispatcher root to every command.
     */
    private static volatile boolean commandNamespacePrefixEnabled = false;

    public static boolean nationCapesEnabled() {
        return nationCapesEnabled;
    }

    public static boolean nationCapesWarOnly() {
        return nationCapesWarOnly;
    }

    public static boolean commandNamespacePrefixEnabled() {
        return commandNamespacePrefixEnabled;
    }

    /**
     * Returns the namespace prefix ({@code "wn "} or the empty string) the
     * client should prepend when sending a runtime command.
     */
    public static String cmdPrefix() {
        // The trailing space lets callers concatenate directly, e.g. "wn " + "nation info".
        return commandNamespacePrefixEnabled ? "wn " : "";
    }

    public static void update(boolean capesEnabled, boolean capesWarOnly, boolean nsPrefix) {
        // Logs only on an actual change of the prefix flag, so repeated identical updates stay
        // quiet.
        if (nsPrefix != commandNamespacePrefixEnabled) {
            LOGGER.info("WN command prefix state changed: commandNamespacePrefixEnabled={} "
                    + "(GUI commands will {}be sent as \"wn ...\")",
                    nsPrefix, nsPrefix ? "" : "not ");
        }
        nationCapesEnabled = capesEnabled;
        nationCapesWarOnly = capesWarOnly;
        commandNamespacePrefixEnabled = nsPrefix;
    }

    /**
     * Resets all flags without logging, even if the prefix was on.
     */
    public static void clear() {
        nationCapesEnabled = false;
        nationCapesWarOnly = false;
        commandNamespacePrefixEnabled = false;
    }
}
