// Stand-in for FTB Chunks's ChunkTeamData (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api;

public class ChunkTeamData {
}
