// Stand-in for Minecraft's SavedData (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
