// Stand-in for FTB Chunks's SendManyChunksPacket (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.net;

public class SendManyChunksPacket {
}
