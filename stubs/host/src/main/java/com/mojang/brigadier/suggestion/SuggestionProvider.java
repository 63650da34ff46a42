// Stand-in for Mojang's Brigadier's SuggestionProvider (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.suggestion;

public class SuggestionProvider {
}
