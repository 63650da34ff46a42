// Stand-in for Mojang's Brigadier's RootCommandNode (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.tree;

public class RootCommandNode {
}
