// Stand-in for Mojang's DataFixerUpper codecs's Codec (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.serialization;

public class Codec {
}
