// Stand-in for FTB Teams's AbstractTeamBase (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.data;

public class AbstractTeamBase {
}
