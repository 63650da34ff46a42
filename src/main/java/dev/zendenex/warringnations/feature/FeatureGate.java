package dev.zendenex.warringnations.feature;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * The single entry point command handlers and other surface-level code should use to
 * ask whether a feature is currently usable. It is a thin, intention-revealing wrapper
 * over {@link FeatureRegistry#isEnabled(String)}.
 */
public final class FeatureGate {

    private FeatureGate() {}

    /** True when the given feature is not currently usable. */
    public static boolean isDisabled(String featureId) {
        return !FeatureRegistry.isEnabled(featureId);
    }

    /**
     * Sends a localized "feature is disabled" message and returns {@code true} when the
     * gate should refuse the action. Callers can use the return value as an early-return
     * guard: {@code if (FeatureGate.refuse(source, "machines")) return ...;}.
     */
    public static boolean refuse(CommandSourceStack source, String featureId) {
        // Unknown ids count as enabled, so an id that was never registered is never refused.
        if (FeatureRegistry.isEnabled(featureId)) {
            return false;
        }
        // The feature id is passed as the message argument, and it shows up only if the
        // translation has a placeholder for it.
        source.sendFailure(Component.translatable(
            "warringnations.msg.cmd.feature_disabled_on_this_server", featureId));
        return true;
    }
}
