// Stand-in for FTB Chunks's FTBChunks (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks;

public class FTBChunks {
}
