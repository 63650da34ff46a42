/*
 * Saves each in-progress capture, keyed by chunk, as an NBT row of dimension, chunk coordinates,
 * capturing nation and tick counts, and rebuilds them on load. load does not set progress
 * directly. It starts a capture with the required tick count, then calls advance once per saved
 * tick, so the store's own logic produces the restored state. Unlike the other loaders in this
 * package, it does not clear the store before restoring.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.war.CaptureProgress;
import dev.zendenex.warringnations.war.CaptureStore;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists in-progress captures.
 */
public final class CaptureSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CaptureSavedData.class);

    public static final String ID = "wn_captures";

    /**
     * ticks is the progress so far and ticksRequired the total needed, as in 40 of 200.
     */
    private record SerialCapture(String dim, int cx, int cz, String capturer, int ticks, int ticksRequired) {}

    private static final Codec<SerialCapture> CAPTURE_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("dim").forGetter(SerialCapture::dim),
            Codec.INT.fieldOf("cx").forGetter(SerialCapture::cx),
            Codec.INT.fieldOf("cz").forGetter(SerialCapture::cz),
            Codec.STRING.fieldOf("capturer").forGetter(SerialCapture::capturer),
            Codec.INT.fieldOf("ticks").forGetter(SerialCapture::ticks),
            Codec.INT.fieldOf("ticksRequired").forGetter(SerialCapture::ticksRequired)
    ).apply(inst, SerialCapture::new));

    private final CaptureStore store;

    public CaptureSavedData(CaptureStore store) {
        this.store = store;
    }

    public static CaptureSavedData load(CompoundTag tag, CaptureStore store) {
        if (tag.contains("captures")) {
            CAPTURE_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("captures"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode captures: {}", e))
                    .ifPresent(list -> list.forEach(c -> {
                        // Catching Exception covers a malformed capturer UUID and any failure
                        // thrown by ClaimKey.of, start or advance. Only the failing row is lost,
                        // and only the message is logged, without the stack trace.
                        try {
                            dev.zendenex.warringnations.claim.ClaimKey key =
                                    dev.zendenex.warringnations.claim.ClaimKey.of(c.dim(), c.cx(), c.cz());
                            dev.zendenex.warringnations.nation.NationId capturer =
                                    dev.zendenex.warringnations.nation.NationId.of(java.util.UUID.fromString(c.capturer()));
                            // Clamp values from corrupt or hand-edited data:
                            // at least one required tick, and progress within 0..required.
                            int required = Math.max(1, c.ticksRequired());
                            // With ticksRequired 0 and ticks 5, required becomes 1 and safeTicks
                            // 1. With ticks -3 and required 200, safeTicks becomes 0.
                            int safeTicks = Math.max(0, Math.min(c.ticks(), required));
                            store.start(key, capturer, required);
                            // Progress is rebuilt one advance call per tick, so a row saved with
                            // 6000 ticks makes 6000 calls during load.
                            for (int i = 0; i < safeTicks; i++) store.advance(key);
                        } catch (Exception e) {
                            LOGGER.error("Failed to load capture entry: {}", e.getMessage());
                        }
                    }));
        }
        return new CaptureSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        java.util.List<SerialCapture> captures = new ArrayList<>();
        // Each snapshot entry pairs a chunk key with its progress. The capturer is written with
        // toString, and load accepts the row only if that text parses with UUID.fromString.
        for (Map.Entry<dev.zendenex.warringnations.claim.ClaimKey, CaptureProgress> e : store.snapshot().entrySet()) {
            dev.zendenex.warringnations.claim.ClaimKey key = e.getKey();
            CaptureProgress state = e.getValue();
            captures.add(new SerialCapture(key.dimension(), key.chunkX(), key.chunkZ(),
                    state.capturer().toString(), state.ticks(), state.ticksRequired()));
        }
        // If encoding fails, the error is logged and "captures" is left out of the tag, so the
        // next load restores no captures.
        CAPTURE_CODEC.listOf().encodeStart(NbtOps.INSTANCE, captures)
                .resultOrPartial(e -> LOGGER.error("Failed to encode captures: {}", e))
                .ifPresent(t -> tag.put("captures", t));
        return tag;
    }
}
