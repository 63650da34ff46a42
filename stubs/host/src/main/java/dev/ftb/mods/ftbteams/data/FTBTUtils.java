// Stand-in for FTB Teams's FTBTUtils (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.data;

public class FTBTUtils {
}
