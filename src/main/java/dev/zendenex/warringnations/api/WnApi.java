package dev.zendenex.warringnations.api;

import java.util.Optional;

/**
 * Access to the {@link WarringNationsAPI} once installed.
 *
 * <pre>{@code
 * WnApi.get().ifPresent(nations -> {
 *     WnEvents.subscribe(WnEvents.NationCreated.class, e -> { ... });
 * });
 * }</pre>
 */
public final class WnApi {
    /**
     * Only static access is meant; the class holds a single shared slot.
     */
    private WnApi() {}

    /**
     * Volatile so an install on one thread is seen by get on any other without extra locking.
     */
    private static volatile WarringNationsAPI instance;

    /** The installed API, or empty when none has been installed. */
    public static Optional<WarringNationsAPI> get() {
        // ofNullable turns the not-yet-installed state into an empty Optional, so callers never
        // see null from here.
        return Optional.ofNullable(instance);
    }

    /** Installs the implementation. */
    public static void install(WarringNationsAPI api) {
        // Last write wins: a second install replaces the first. Installing null makes get report
        // empty again.
        instance = api;
    }
}
