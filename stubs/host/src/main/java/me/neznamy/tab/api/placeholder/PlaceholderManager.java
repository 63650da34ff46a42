// Stand-in for TAB's PlaceholderManager (the host, not shipped with the mod): only what Warring Nations calls.
package me.neznamy.tab.api.placeholder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import me.neznamy.tab.api.TabPlayer;

public final class PlaceholderManager {
    private final Map<String, PlayerPlaceholder> placeholders = new ConcurrentHashMap<>();

    public PlayerPlaceholder registerPlayerPlaceholder(String identifier, int refresh, Function<TabPlayer, Object> function) {
        PlayerPlaceholder placeholder = new PlayerPlaceholder(identifier, refresh, function);
        placeholders.put(identifier, placeholder);
        return placeholder;
    }

    /** The registered placeholder, or null. */
    public PlayerPlaceholder getPlaceholder(String identifier) {
        return placeholders.get(identifier);
    }
}
