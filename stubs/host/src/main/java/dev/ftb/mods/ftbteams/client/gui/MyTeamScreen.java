// Stand-in for FTB Teams's MyTeamScreen (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.client.gui;

public class MyTeamScreen {
}
