// Stand-in for Mojang's Brigadier's IntegerArgumentType (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
