package dev.zendenex.warringnations.integration.vanish;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reflective soft-integration with vanish mods. The supported mods each expose a static
 * {@code VanishUtil.isVanished(Player)} boolean, so a single reflective call lets WN treat
 * vanished players as non-present and hide them from addon relays (wn-discord) without a hard
 * dependency on any of them.
 *
 * <p>Resolved lazily on first use and then cached.
 *
 * <p>{@link #isVanished} reports a player as vanished if any installed provider does, so
 * installing all supported mods simultaneously behaves the same as installing only one.
 */
public final class WnVanishIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/Vanish");

    private record Provider(String name, String className, MethodHandle isVanished) {}

    /**
     * Null means not resolved yet. Once set, the list is never replaced. Volatile lets the
     * unlocked read in resolve() see a fully built list.
     */
    private static volatile List<Provider> providers = null;

    private WnVanishIntegration() {}

    public static boolean available() {
        return !resolve().isEmpty();
    }

    public static List<String> activeProviderNames() {
        return resolve().stream().map(Provider::name).toList();
    }

    /**
     * Whether any installed provider reports {@code player} as currently vanished. A provider that
     * throws at call time is treated as "not vanished" (fail-open) for that one check and logged
     * at WARN with the player name and exception.
     */
    public static boolean isVanished(Player player) {
        for (Provider provider : resolve()) {
            try {
                // The first provider that reports true ends the loop, so later providers are not
                // asked.
                if ((boolean) provider.isVanished().invoke(player)) {
                    return true;
                }
            } catch (Throwable thrown) {
                // Catching Throwable keeps a provider's error, including Errors, from reaching the
                // caller. The loop moves on to the next provider.
                LOGGER.warn("{}'s isVanished(Player) threw; treating {} as not vanished for this check",
                        provider.name(), player.getName().getString(), thrown);
            }
        }
        return false;
    }

    private static List<Provider> resolve() {
        List<Provider> existing = providers;
        if (existing != null) {
            return existing;
        }
        // The list is read again under the lock, so only one thread ever probes the classes.
        synchronized (WnVanishIntegration.class) {
            existing = providers;
            if (existing != null) {
                return existing;
            }
            List<Provider> resolved = new ArrayList<>(2);
            tryResolve(resolved, "Vanishmod", "redstonedubstep.mods.vanishmod.VanishUtil");
            tryResolve(resolved, "SEF", "com.enviouse.sef.vanish.VanishUtil");
            // The list is published only after it is fully built. An empty result is cached too,
            // so missing mods are not probed again.
            providers = resolved;
            return resolved;
        }
    }

    private static void tryResolve(List<Provider> resolved, String name, String className) {
        try {
            Class<?> cls = Class.forName(className);
            // publicLookup sees only public members, and the method must be static with exactly
            // the signature boolean(Player).
            MethodHandle handle = MethodHandles.publicLookup().findStatic(cls, "isVanished",
                    MethodType.methodType(boolean.class, Player.class));
            resolved.add(new Provider(name, className, handle));
            LOGGER.info("{} detected: vanished players are exempt from war/siege presence detection "
                    + "and excluded from addon relays (e.g. wn-discord).", name);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Provider not installed, or its internals differ in this version: skip this provider.
        }
    }
}
