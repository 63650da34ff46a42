package dev.zendenex.warringnations.permission;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * The loader-agnostic permission check: callers ask this class
 * {@code "may this source use <node>?"} and never import a loader API.
 *
 * <p>How a check is answered, per node:
 * <ol>
 *   <li>the installed {@link Backend}, if it has an answer,</li>
 *   <li>the vanilla op level: {@link WnPermission#OP_LEVEL} for admin nodes,
 *       everyone for gameplay nodes.</li>
 * </ol>
 */
public final class WnPermissions {

	/**
	 * A real, installed permission backend. Returns {@code null} when it has no
	 * opinion for this player/node so the op-level fallback decides.
	 */
	@FunctionalInterface
	public interface Backend {
		/**
		 * May throw. WnPermissions catches RuntimeException per check and falls back to the op
		 * level.
		 */
		Boolean check(ServerPlayer player, WnPermission permission);
	}

	/**
	 * Volatile so an install or uninstall on one thread is seen by checks on other threads.
	 */
	private static volatile Backend backend;

	private WnPermissions() {
	}

	/** Installs the backend consulted before the op-level fallback. */
	public static void install(Backend installed) {
		backend = installed;
	}

	/** Drops back to the built-in op-level fallback. */
	public static void uninstall() {
		backend = null;
	}

	/** True once a backend is installed. */
	public static boolean isInstalled() {
		return backend != null;
	}

	/** The standard command gate: source → player (or console) → node. */
	public static boolean check(CommandSourceStack source, WnPermission permission) {
		if (source == null) {
			// A null source is denied every node, including Level.ALL nodes.
			return false;
		}
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			// Console / command block: no player to resolve a node for, so
			// defer to the source's op level.
			return vanillaFallback(source.hasPermission(WnPermission.OP_LEVEL), permission);
		}
		return check(player, permission);
	}

	/** Player-only resolution (backend → op-level fallback). */
	public static boolean check(ServerPlayer player, WnPermission permission) {
		if (player == null || permission == null) {
			// Returns false even for Level.ALL nodes. Console sources are handled by the
			// CommandSourceStack overload, not here.
			return false;
		}
		// Read once into a local so an uninstall between the null test and the call cannot cause a
		// NullPointerException.
		Backend installed = backend;
		if (installed != null) {
			try {
				Boolean answer = installed.check(player, permission);
				if (answer != null) {
					// An explicit false from the backend denies even ops. Only null falls through
					// to the op-level check.
					return answer;
				}
			} catch (RuntimeException e) {
				// A permission-backend bug must never lock admins out of their
				// own server — but it must not be invisible either. Log once
				// per node, then degrade to the op-level check.
				WnPermissionLog.warnOnce(permission, e);
			}
		}
		return vanillaFallback(player.hasPermissions(WnPermission.OP_LEVEL), permission);
	}

	/** The op-level fallback: admin nodes need the WN op level, the rest are free. */
	public static boolean vanillaFallback(boolean hasOpLevel, WnPermission permission) {
		// The switch is exhaustive with no default, so adding a Level constant will not compile
		// until it is handled here.
		return switch (permission.defaultLevel()) {
			case OP -> hasOpLevel;
			case ALL -> true;
		};
	}
}
