// Stand-in for FTB Library's ThemeManager (the host, not shipped with the mod): picks the theme FTB screens use.
package dev.ftb.mods.ftblibrary.ui;

public class ThemeManager {
    public static final ThemeManager INSTANCE = new ThemeManager();

    public Theme getActiveTheme() {
        return Theme.DEFAULT;
    }
}
