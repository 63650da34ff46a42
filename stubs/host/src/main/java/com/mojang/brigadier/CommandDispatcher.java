// Stand-in for Mojang's Brigadier's CommandDispatcher (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier;

public class CommandDispatcher {
}
