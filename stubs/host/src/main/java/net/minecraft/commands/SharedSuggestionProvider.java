// Stand-in for Minecraft's SharedSuggestionProvider (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
