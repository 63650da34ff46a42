// Stand-in for FTB Chunks's ChunkTeamDataImpl (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.data;

public class ChunkTeamDataImpl {
}
