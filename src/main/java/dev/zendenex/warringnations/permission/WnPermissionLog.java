package dev.zendenex.warringnations.permission;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-shot logging for backend failures. A broken permission backend must be
 * visible, but a hot-path command check must not flood the log.
 */
final class WnPermissionLog {

	private static final Logger LOGGER = LoggerFactory.getLogger("warringnations/permissions");
	/**
	 * Only ever grows, so each constant warns at most once for the life of the JVM. Uninstalling
	 * or reinstalling a backend does not reset it.
	 */
	private static final Set<WnPermission> WARNED = EnumSet.noneOf(WnPermission.class);

	private WnPermissionLog() {
	}

	/** Warns about the first failure per node, then stays silent for that node. */
	static void warnOnce(WnPermission permission, RuntimeException e) {
		// EnumSet is not thread-safe, and checks may run on several threads. The log call stays
		// outside the lock so a slow appender cannot block other checks.
		synchronized (WARNED) {
			if (!WARNED.add(permission)) {
				return;
			}
		}
		LOGGER.warn(
				"Permission backend threw resolving '{}'; falling back to the vanilla op-level check "
						+ "for this node. Further failures on this node are not logged.",
				permission.node(), e);
	}
}
