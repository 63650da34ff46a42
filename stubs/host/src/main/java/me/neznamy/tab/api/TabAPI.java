// Stand-in for TAB's TabAPI (the host, not shipped with the mod): only what Warring Nations calls.
package me.neznamy.tab.api;

import me.neznamy.tab.api.placeholder.PlaceholderManager;

public class TabAPI {
    private static volatile TabAPI instance;

    private final PlaceholderManager placeholderManager = new PlaceholderManager();

    /** The running TAB, or null while TAB is not installed. */
    public static TabAPI getInstance() {
        return instance;
    }

    /** Host side: starts TAB (no placeholders registered yet). */
    public static TabAPI install() {
        instance = new TabAPI();
        return instance;
    }

    /** Host side: TAB absent again. */
    public static void uninstall() {
        instance = null;
    }

    public PlaceholderManager getPlaceholderManager() {
        return placeholderManager;
    }
}
