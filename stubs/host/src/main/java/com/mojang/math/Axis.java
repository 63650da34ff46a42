// Stand-in for Minecraft's client math's Axis (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.math;

public class Axis {
}
