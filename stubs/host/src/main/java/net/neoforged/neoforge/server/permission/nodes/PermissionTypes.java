// Stand-in for NeoForge's PermissionTypes (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class);

    private PermissionTypes() {
    }
}
