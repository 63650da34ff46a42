// Stand-in for FTB Chunks's MapIcon (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api.client.icon;

public class MapIcon {
}
