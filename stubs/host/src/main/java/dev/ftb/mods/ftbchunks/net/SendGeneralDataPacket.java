// Stand-in for FTB Chunks's SendGeneralDataPacket (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.net;

public class SendGeneralDataPacket {
}
