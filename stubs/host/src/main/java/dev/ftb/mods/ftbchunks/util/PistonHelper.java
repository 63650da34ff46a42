// Stand-in for FTB Chunks's PistonHelper (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.util;

public class PistonHelper {
}
