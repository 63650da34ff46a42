// Stand-in for Minecraft's ClickEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.network.chat;

public class ClickEvent {
}
