// Stand-in for FTB Library's ConfigGroup (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.config;

public class ConfigGroup {
}
