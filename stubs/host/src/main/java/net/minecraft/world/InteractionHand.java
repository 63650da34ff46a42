// Stand-in for Minecraft's InteractionHand (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
