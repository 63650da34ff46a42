// Stand-in for Minecraft's SoundEvents (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.sounds;

public class SoundEvents {
}
