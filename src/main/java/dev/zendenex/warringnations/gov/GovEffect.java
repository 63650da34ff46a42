package dev.zendenex.warringnations.gov;

import java.util.List;

/**
 * The body of a built-in effect. Registered into {@link GovEffectHandlerRegistry}
 * by name; the {@code args} are the step's arguments. An effect mutates only through the
 * {@link GovEffectContext}, which enforces the composition rule.
 */
@FunctionalInterface
public interface GovEffect {

    /**
     * @param context the context handle (registry + api + current proposal + clock)
     * @param args    the step's arguments
     * @throws IllegalArgumentException if an argument is invalid or a guard fails
     */
    void execute(GovEffectContext context, List<Object> args);
}
