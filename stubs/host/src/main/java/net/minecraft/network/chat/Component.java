// Stand-in for Minecraft's Component (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.network.chat;

public class Component {
}
