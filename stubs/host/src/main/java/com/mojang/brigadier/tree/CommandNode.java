// Stand-in for Mojang's Brigadier's CommandNode (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.brigadier.tree;

public class CommandNode {
}
