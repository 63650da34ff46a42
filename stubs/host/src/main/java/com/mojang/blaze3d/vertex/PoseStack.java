// Stand-in for Mojang's Blaze3D (Minecraft client)'s PoseStack (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
