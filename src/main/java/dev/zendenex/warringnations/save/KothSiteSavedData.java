/*
 * Saves and restores king-of-the-hill sites as an NBT list under "sites". Each record holds the
 * site id, the chunk's dimension and coordinates, and its interval and duration in ticks. writeNbt
 * maps every stored site to a record. load clears the passed store, decodes the list, rebuilds
 * each site with a ClaimKey made from the dimension and coordinates, and hands it to restore.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.koth.KothSiteStore;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the {@link KothSiteStore} across restarts: each
 * {@link dev.zendenex.warringnations.koth.KothSite} with its id, chunk and interval/duration ticks.
 */
public final class KothSiteSavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(KothSiteSavedData.class);
    public static final String ID = "wn_koth_sites";

    /**
     * x and z are chunk coordinates rather than block coordinates, since writeNbt fills them from
     * chunkX and chunkZ.
     */
    private record SerialSite(String id, String dimension, int x, int z, int intervalTicks, int durationTicks) {}

    private static final Codec<SerialSite> SITE_CODEC = RecordCodecBuilder.create(in -> in.group(
                Codec.STRING.fieldOf("id").forGetter(SerialSite::id), Codec.STRING.fieldOf("dimension").forGetter(SerialSite::dimension),
                Codec.INT.fieldOf("x").forGetter(SerialSite::x), Codec.INT.fieldOf("z").forGetter(SerialSite::z),
                Codec.INT.fieldOf("intervalTicks").forGetter(SerialSite::intervalTicks), Codec.INT.fieldOf("durationTicks").forGetter(SerialSite::durationTicks))
            .apply(in, SerialSite::new));

    private final KothSiteStore store;

    public KothSiteSavedData(KothSiteStore store) {
        this.store = store;
    }

    public static KothSiteSavedData load(CompoundTag tag, KothSiteStore store) {
        store.clear();
        // With no "sites" key the store stays as clear left it. A decode error is logged, and any
        // partially decoded list is still restored.
        if (tag.contains("sites")) SITE_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("sites")).resultOrPartial(e -> LOGGER.error("Failed to decode KOTH sites: {}", e)).ifPresent(list -> {
            for (SerialSite s : list)
                store.restore(new dev.zendenex.warringnations.koth.KothSite(s.id(), ClaimKey.of(s.dimension(), s.x(), s.z()), s.intervalTicks(), s.durationTicks()));
        });
        return new KothSiteSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // Only the values of the store's map are written, not its keys; each site keeps its own id
        // field.
        List<SerialSite> list = store.all().values().stream()
            .map(s -> new SerialSite(s.id(), s.chunk().dimension(), s.chunk().chunkX(), s.chunk().chunkZ(), s.intervalTicks(), s.durationTicks())).toList();
        SITE_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list).resultOrPartial(e -> LOGGER.error("Failed to encode KOTH sites: {}", e)).ifPresent(t -> tag.put("sites", t));
        return tag;
    }
}
