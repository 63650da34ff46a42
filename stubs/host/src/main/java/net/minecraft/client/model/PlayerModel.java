// Stand-in for Minecraft's PlayerModel (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.model;

public class PlayerModel {
}
