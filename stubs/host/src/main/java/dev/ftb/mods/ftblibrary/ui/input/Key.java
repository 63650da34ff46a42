// Stand-in for FTB Library's Key (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.ui.input;

public class Key {
}
