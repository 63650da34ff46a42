// Stand-in for FTB Teams's KnownClientPlayer (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.client;

public class KnownClientPlayer {
}
