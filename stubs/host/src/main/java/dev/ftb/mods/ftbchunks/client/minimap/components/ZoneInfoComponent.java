// Stand-in for FTB Chunks's ZoneInfoComponent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.client.minimap.components;

public class ZoneInfoComponent {
}
