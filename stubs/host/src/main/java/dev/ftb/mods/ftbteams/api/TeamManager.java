// Stand-in for FTB Teams's TeamManager (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api;

public class TeamManager {
}
