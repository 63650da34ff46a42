// Stand-in for TAB's PlayerPlaceholder (the host, not shipped with the mod): a registered per-player placeholder.
package me.neznamy.tab.api.placeholder;

import java.util.function.Function;

import me.neznamy.tab.api.TabPlayer;

public record PlayerPlaceholder(String identifier, int refresh, Function<TabPlayer, Object> function) {
    /** Computes the placeholder's text for a player, as TAB does on each refresh. */
    public String request(TabPlayer player) {
        Object value = function.apply(player);
        return value == null ? "" : value.toString();
    }
}
