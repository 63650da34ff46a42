// Stand-in for NeoForge's PermissionType (the host, not shipped with the mod): the value type of a permission node.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionType<T> {
    private final Class<T> typeToken;

    PermissionType(Class<T> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public String toString() {
        return typeToken.getSimpleName();
    }
}
