// Stand-in for Minecraft's ModelLayers (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
}
