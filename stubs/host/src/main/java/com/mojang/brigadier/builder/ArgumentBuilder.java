// Stand-in for Mojang's Brigadier's ArgumentBuilder (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.builder;

public class ArgumentBuilder {
}
