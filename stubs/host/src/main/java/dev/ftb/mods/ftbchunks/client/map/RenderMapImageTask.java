// Stand-in for FTB Chunks's RenderMapImageTask (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.client.map;

public class RenderMapImageTask {
}
