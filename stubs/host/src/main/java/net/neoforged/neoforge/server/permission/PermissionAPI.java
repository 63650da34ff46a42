// Stand-in for NeoForge's PermissionAPI (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.handler.IPermissionHandler;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/**
 * Permission queries. No handler is active until the host calls {@link #initializePermissionAPI()}
 * (at server start): it gathers every node ({@link PermissionGatherEvent.Nodes}) and installs the
 * default handler, which answers each node's default resolver.
 */
public final class PermissionAPI {
    private static volatile IPermissionHandler activeHandler;

    private PermissionAPI() {
    }

    public static IPermissionHandler getActivePermissionHandler() {
        return activeHandler;
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node) {
        IPermissionHandler handler = activeHandler;
        if (handler == null) throw new IllegalStateException("Permission API not initialized");
        if (!handler.getRegisteredNodes().contains(node)) {
            throw new IllegalStateException("Permission node not registered: " + node.getNodeName());
        }
        return handler.getPermission(player, node);
    }

    /** Host: gathers the nodes and installs the default handler. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        List<PermissionNode<?>> nodes = List.copyOf(event.getNodes());
        activeHandler = new IPermissionHandler() {
            @Override
            public Collection<PermissionNode<?>> getRegisteredNodes() {
                return nodes;
            }

            @Override
            public <T> T getPermission(ServerPlayer player, PermissionNode<T> node) {
                return node.getDefaultResolver().resolve(player, player.getUUID());
            }
        };
    }
}
