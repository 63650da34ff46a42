// Stand-in for NeoForge's IPermissionHandler (the host, not shipped with the mod): what answers permission queries.
package net.neoforged.neoforge.server.permission.handler;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public interface IPermissionHandler {
    Collection<PermissionNode<?>> getRegisteredNodes();

    <T> T getPermission(ServerPlayer player, PermissionNode<T> node);
}
