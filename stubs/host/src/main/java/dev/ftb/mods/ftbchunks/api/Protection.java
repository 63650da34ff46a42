// Stand-in for FTB Chunks' Protection (the host, not shipped with the mod): the kind of interaction checked
// (only passed through; the mod names no constant).
package dev.ftb.mods.ftbchunks.api;

/**
 * Empty here; FTB Chunks defines constants.
 */
public enum Protection {
}
