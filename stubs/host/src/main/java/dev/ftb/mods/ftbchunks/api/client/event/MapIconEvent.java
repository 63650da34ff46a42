// Stand-in for FTB Chunks's MapIconEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api.client.event;

public class MapIconEvent {
}
