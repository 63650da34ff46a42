// Stand-in for NeoForge's PermissionNode (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server.permission.nodes;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A permission "modid.path" with a value type and a default resolver used when no handler overrides it. */
public class PermissionNode<T> {
    /** Gives a node's value for a player (null when offline) by id. */
    @FunctionalInterface
    public interface PermissionResolver<T> {
        T resolve(ServerPlayer player, UUID playerUUID, Object... context);
    }

    private final String nodeName;
    private final PermissionType<T> type;
    private final PermissionResolver<T> defaultResolver;
    private Component readableName;
    private Component description;

    public PermissionNode(String modId, String nodeName, PermissionType<T> type, PermissionResolver<T> defaultResolver) {
        this.nodeName = modId + "." + nodeName;
        this.type = type;
        this.defaultResolver = defaultResolver;
    }

    public PermissionNode<T> setInformation(Component readableName, Component description) {
        this.readableName = readableName;
        this.description = description;
        return this;
    }

    public String getNodeName() {
        return nodeName;
    }

    public PermissionResolver<T> getDefaultResolver() {
        return defaultResolver;
    }
}
