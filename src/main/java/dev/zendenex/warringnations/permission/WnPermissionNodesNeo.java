/*
 * Builds one boolean PermissionAPI node per WnPermission in a static initializer and keeps them in
 * an EnumMap. install() registers those nodes when NeoForge fires the gather event and makes
 * resolve the WnPermissions backend. Each node's default resolver reuses
 * WnPermissions.vanillaFallback, so a handler that falls back to node defaults answers the same
 * way as the built-in op-level check.
 */
package dev.zendenex.warringnations.permission;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NeoForge glue: registers every {@link WnPermission} as a PermissionAPI node and
 * installs PermissionAPI as the {@link WnPermissions} backend.
 */
public final class WnPermissionNodesNeo {

	private static final Logger LOGGER = LoggerFactory.getLogger(WnPermissionNodesNeo.class);

	/**
	 * Filled only in the static block below and only read afterwards, so it holds exactly one node
	 * per enum constant.
	 */
	private static final Map<WnPermission, PermissionNode<Boolean>> NODES = new EnumMap<>(WnPermission.class);

	static {
		for (WnPermission permission : WnPermission.values()) {
			PermissionNode<Boolean> node = new PermissionNode<>(
					WnPermission.NAMESPACE,
					permission.path(),
					PermissionTypes.BOOLEAN,
					(player, playerUuid, context) ->
							WnPermissions.vanillaFallback(player != null && player.hasPermissions(WnPermission.OP_LEVEL), permission));
			node.setInformation(Component.literal(permission.node()), Component.literal(permission.description()));
			NODES.put(permission, node);
		}
	}

	private WnPermissionNodesNeo() {
	}

	public static void install() {
		NeoForge.EVENT_BUS.addListener(WnPermissionNodesNeo::onGatherNodes);
		WnPermissions.install(WnPermissionNodesNeo::resolve);
	}

	private static void onGatherNodes(PermissionGatherEvent.Nodes event) {
		// The generic array constructor builds a raw PermissionNode array, since
		// PermissionNode<Boolean>[] cannot be created directly.
		event.addNodes(NODES.values().toArray(PermissionNode[]::new));
		LOGGER.info("Registered {} WN permission nodes ({} admin, {} player-action)",
				NODES.size(),
				NODES.keySet().stream().filter(WnPermission::isAdmin).count(),
				NODES.keySet().stream().filter(p -> !p.isAdmin()).count());
	}

	private static Boolean resolve(ServerPlayer player, WnPermission permission) {
		if (PermissionAPI.getActivePermissionHandler() == null) {
			return null; // no handler yet → the built-in op-level fallback decides
		}
		PermissionNode<Boolean> node = NODES.get(permission);
		// The static block maps every constant, so a null node here only guards against a
		// permission absent from the map.
		return node == null ? null : PermissionAPI.getPermission(player, node);
	}
}
