// Stand-in for NeoForge's PermissionGatherEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server.permission.events;

public class PermissionGatherEvent {
}
