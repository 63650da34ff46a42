// Stand-in for FTB Chunks's MapType (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api.client.icon;

public enum MapType {
}
