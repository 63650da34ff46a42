// Stand-in for Minecraft's WrittenBookContent (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.item.component;

import net.minecraft.server.network.Filterable;

/** A signed book's content: here only its title. */
public record WrittenBookContent(Filterable<String> title) {
}
