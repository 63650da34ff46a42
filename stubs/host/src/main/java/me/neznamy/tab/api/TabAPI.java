// Stand-in for TAB's TabAPI (the host, not shipped with the mod): only what Warring Nations calls.
package me.neznamy.tab.api;

public class TabAPI {
}
