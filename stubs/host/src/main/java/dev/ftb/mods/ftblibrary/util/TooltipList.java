// Stand-in for FTB Library's TooltipList (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.util;

public class TooltipList {
}
