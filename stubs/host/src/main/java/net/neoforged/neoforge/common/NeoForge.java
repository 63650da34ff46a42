// Stand-in for NeoForge's NeoForge (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.common;

public class NeoForge {
}
