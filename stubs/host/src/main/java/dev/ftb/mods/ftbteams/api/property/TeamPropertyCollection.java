// Stand-in for FTB Teams's TeamPropertyCollection (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.property;

public class TeamPropertyCollection {
}
