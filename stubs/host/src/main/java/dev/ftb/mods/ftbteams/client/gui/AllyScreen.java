// Stand-in for FTB Teams's AllyScreen (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.client.gui;

public class AllyScreen {
}
