// Stand-in for Minecraft's ModelBakery (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.resources.model;

public class ModelBakery {
}
