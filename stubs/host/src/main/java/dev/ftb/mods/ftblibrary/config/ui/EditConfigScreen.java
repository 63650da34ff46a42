// Stand-in for FTB Library's EditConfigScreen (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.config.ui;

public class EditConfigScreen {
}
