// Stand-in for FTB Chunks's ClaimedChunkEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api.event;

public class ClaimedChunkEvent {
}
