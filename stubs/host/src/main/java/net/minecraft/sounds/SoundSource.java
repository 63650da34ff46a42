// Stand-in for Minecraft's SoundSource (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL
}
