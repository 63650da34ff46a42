// Stand-in for FTB Chunks's ChunkSyncInfo (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.data;

public class ChunkSyncInfo {
}
