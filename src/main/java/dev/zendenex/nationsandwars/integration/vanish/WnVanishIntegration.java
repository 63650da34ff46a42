package dev.zendenex.nationsandwars.integration.vanish;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vanishmod bridge. Vanished players are exempt from war/siege presence detection.
 *
 * <p>The {@code VanishUtil} lookup is resolved once, reflectively, and guarded by
 * {@link #available()}.
 */
public final class WnVanishIntegration {
	private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/Vanish");

	/**
	 * Volatile so values written under the lock are visible to the unlocked fast path.
	 */
	private static volatile MethodHandle isVanished;
	private static volatile boolean resolutionAttempted = false;

	private WnVanishIntegration() {
	}

	/** True only if the Vanishmod API is present on this server. */
	public static boolean available() {
		resolve();
		return isVanished != null;
	}

	/** Whether {@code player} is currently vanished; false when Vanishmod is absent. */
	public static boolean isVanished(Player player) {
		resolve();
		// Read once into a local so the null check and the call use the same handle.
		MethodHandle handle = isVanished;
		if (handle == null) return false;
		try {
			return (boolean) handle.invoke(player);
		} catch (Throwable e) {
			// Any throwable from the hook counts as not vanished, so presence detection keeps
			// running.
			LOGGER.warn("Vanishmod's isVanished(Player) threw; treating {} as not vanished", player.getName().getString(),
					e);
			return false;
		}
	}

	/** Looks the API up once; failure leaves {@link #isVanished} null and disables the integration. */
	private static void resolve() {
		// Fast path: after the first attempt, no locking.
		if (resolutionAttempted) return;
		synchronized (WnVanishIntegration.class) {
			if (resolutionAttempted) return;
			// Set before the lookup so a failed lookup is never retried; resolution happens at
			// most once.
			resolutionAttempted = true;
			try {
				Class<?> vanishUtil = Class.forName("redstonedubstep.mods.vanishmod.VanishUtil");
				isVanished = MethodHandles.publicLookup().findStatic(vanishUtil, "isVanished",
						MethodType.methodType(boolean.class, Player.class));
				LOGGER.info("Vanishmod detected: vanished admins are exempt from war/siege presence detection.");
			} catch (ReflectiveOperationException | LinkageError ignored) {
				// Vanishmod absent, or its API changed shape: no hook, feature off.
			}
		}
	}
}
