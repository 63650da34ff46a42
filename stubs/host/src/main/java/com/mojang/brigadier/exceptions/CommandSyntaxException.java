// Stand-in for Mojang's Brigadier's CommandSyntaxException (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
