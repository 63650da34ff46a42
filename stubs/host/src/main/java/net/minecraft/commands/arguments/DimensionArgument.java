// Stand-in for Minecraft's DimensionArgument (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.commands.arguments;

public class DimensionArgument {
}
