// Stand-in for FTB Chunks's RegionMapPanel (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.client.gui;

public class RegionMapPanel {
}
