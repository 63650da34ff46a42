// Stand-in for NeoForge's PermissionNode (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server.permission.nodes;

public class PermissionNode {
}
