// Stand-in for FTB Chunks' ClaimedChunkEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api.event;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;

import net.minecraft.commands.CommandSourceStack;

public final class ClaimedChunkEvent {
    /** Fired after a chunk was claimed. */
    public static final Event<After> AFTER_CLAIM = new Event<>(l -> (source, chunk) -> l.forEach(a -> a.after(source, chunk)));

    @FunctionalInterface
    public interface After {
        void after(CommandSourceStack source, ClaimedChunk chunk);
    }

    private ClaimedChunkEvent() {
    }
}
