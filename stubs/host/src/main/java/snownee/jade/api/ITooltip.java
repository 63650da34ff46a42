// Stand-in for Jade's ITooltip (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component line);
}
