// Stand-in for Minecraft's Entity (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity;

public class Entity {
}
