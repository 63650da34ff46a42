package dev.zendenex.warringnations.war.composable;

import java.util.List;

/**
 * A custom composable effect, registered in {@link EffectHandlerRegistry} and looked
 * up by name when the effect is not a built-in one. Receives the {@link EffectContext}
 * plus the call arguments; domain events it produces should go through the ctx
 * ({@link EffectContext#addScore}, {@link EffectContext#transferClaim}, …) so they are
 * drained like those of built-in effects.
 */
@FunctionalInterface
public interface EffectHandler {

    /**
     * Called only for names that are not built-in effects. The args arrive without any arity or
     * type check.
     */
    void execute(EffectContext ctx, List<Object> args);
}
