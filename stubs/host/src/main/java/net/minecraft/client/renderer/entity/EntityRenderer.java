// Stand-in for Minecraft's EntityRenderer (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer {
}
