// Stand-in for FTB Library's ImageIcon (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.icon;

public class ImageIcon {
}
