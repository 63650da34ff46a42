// Stand-in for FTB Library's MouseButton (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton {
}
