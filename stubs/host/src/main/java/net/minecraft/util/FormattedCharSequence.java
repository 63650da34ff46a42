// Stand-in for Minecraft's FormattedCharSequence (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.util;

public class FormattedCharSequence {
}
