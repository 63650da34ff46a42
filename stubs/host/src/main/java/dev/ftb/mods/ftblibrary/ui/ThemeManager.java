// Stand-in for FTB Library's ThemeManager (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.ui;

public class ThemeManager {
}
