package dev.zendenex.warringnations.war.composable;

/**
 * The runtime custom-effect registry: effect ids mapped to their {@link EffectHandler}.
 * Built-in effects are not stored here.
 */
public final class EffectHandlerRegistry {

    private EffectHandlerRegistry() {}

    /**
     * This registry is static and process-wide: every EffectContext sees each registration, and
     * reset clears them for all contexts.
     */
    private static final dev.zendenex.warringnations.registry.NamedHandlerRegistry<EffectHandler> DELEGATE =
            new dev.zendenex.warringnations.registry.NamedHandlerRegistry<>();

    /** Registers {@code handler} for {@code id}. */
    public static void register(String id, EffectHandler handler) {
        DELEGATE.register(id, handler);
    }

    /** The handler for {@code id}, if registered. */
    public static java.util.Optional<EffectHandler> get(String id) {
        return DELEGATE.get(id);
    }

    /** Clears all registrations. */
    public static void reset() { DELEGATE.reset(); }
}
