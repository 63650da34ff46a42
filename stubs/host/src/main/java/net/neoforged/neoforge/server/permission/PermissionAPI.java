// Stand-in for NeoForge's PermissionAPI (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server.permission;

public class PermissionAPI {
}
