// Stand-in for Minecraft's Resource (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
