// Stand-in for FTB Library's ChunkDimPos (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.math;

public class ChunkDimPos {
}
