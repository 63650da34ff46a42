// Stand-in for Mojang's Blaze3D (Minecraft client)'s NativeImage (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
