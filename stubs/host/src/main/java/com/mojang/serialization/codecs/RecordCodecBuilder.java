// Stand-in for Mojang's DataFixerUpper codecs's RecordCodecBuilder (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
