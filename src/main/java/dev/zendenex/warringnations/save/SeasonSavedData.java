/*
 * Saves and restores the current season number and next wipe tick as top-level values, and the
 * archive of past-season summaries as a codec-encoded list under "archive". load restores the
 * state from the two scalars, clears the archive and rebuilds each summary with its leaderboard
 * entries, and writeNbt writes the same keys from the live state and archive.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.season.LeaderboardEntry;
import dev.zendenex.warringnations.season.SeasonArchiveStore;
import dev.zendenex.warringnations.season.SeasonState;
import dev.zendenex.warringnations.season.SeasonSummary;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists {@link SeasonState} (current season + next wipe tick) and the {@link SeasonArchiveStore}
 * of past-season summaries.
 */
public final class SeasonSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(SeasonSavedData.class);

    public static final String ID = "wn_seasons";

    private final SeasonState state;
    private final SeasonArchiveStore archive;

    public SeasonSavedData(SeasonState state, SeasonArchiveStore archive) {
        this.state = state;
        this.archive = archive;
    }

    /**
     * One leaderboard row, with the nation id as a UUID string; all five fields are required when
     * decoding.
     */
    private record SerialEntry(String nationId, String nationName, int claimCount, long balance, String tierName) {}

    private static final Codec<SerialEntry> ENTRY_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("nationId").forGetter(SerialEntry::nationId),
                    Codec.STRING.fieldOf("nationName").forGetter(SerialEntry::nationName),
                    Codec.INT.fieldOf("claimCount").forGetter(SerialEntry::claimCount),
                    Codec.LONG.fieldOf("balance").forGetter(SerialEntry::balance),
                    Codec.STRING.fieldOf("tierName").forGetter(SerialEntry::tierName)
            ).apply(instance, SerialEntry::new));

    /**
     * The end time is stored under the key "endedAt", not under this field's name.
     */
    private record SerialSeason(int seasonNumber, long endedAtEpochMillis, List<SerialEntry> topNations) {}

    private static final Codec<SerialSeason> SEASON_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("seasonNumber").forGetter(SerialSeason::seasonNumber),
                    Codec.LONG.fieldOf("endedAt").forGetter(SerialSeason::endedAtEpochMillis),
                    ENTRY_CODEC.listOf().fieldOf("topNations").forGetter(SerialSeason::topNations)
            ).apply(instance, SerialSeason::new));

    public static SeasonSavedData load(CompoundTag tag, SeasonState state, SeasonArchiveStore archive) {
        // Only the archive is cleared; the state is overwritten outright by restore just below.
        archive.clear();
        // When the keys are absent, the season number defaults to 1 and the next wipe tick to -1.
        int seasonNumber = tag.contains("seasonNumber") ? tag.getInt("seasonNumber") : 1;
        long nextWipeAtTick = tag.contains("nextWipeAtTick") ? tag.getLong("nextWipeAtTick") : -1L;
        state.restore(seasonNumber, nextWipeAtTick);
        if (tag.contains("archive")) {
            // Decode errors are logged, and any partial result is still restored.
            SEASON_CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("archive"))
                    .resultOrPartial(error -> LOGGER.error("Failed to decode season archive: {}", error))
                    .ifPresent(seasons -> {
                        for (SerialSeason s : seasons) {
                            // No try surrounds UUID.fromString here, so a malformed nationId
                            // throws out of load, and the seasons after it are not restored.
                            List<LeaderboardEntry> entries = s.topNations().stream()
                                    .map(e -> new LeaderboardEntry(
                                            NationId.of(UUID.fromString(e.nationId())),
                                            e.nationName(), e.claimCount(), e.balance(), e.tierName()))
                                    .toList();
                            // Each summary is restored with its entries in the saved order, since
                            // toList keeps stream order.
                            archive.restore(new SeasonSummary(s.seasonNumber(), s.endedAtEpochMillis(), entries));
                        }
                    });
        }
        return new SeasonSavedData(state, archive);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // Written on every save, so load always finds both keys after the first write.
        tag.putInt("seasonNumber", state.seasonNumber());
        tag.putLong("nextWipeAtTick", state.nextWipeAtTick());
        // The nation id's toString must give a plain UUID, because load parses it with
        // UUID.fromString.
        List<SerialSeason> seasons = archive.all().stream().map(s -> new SerialSeason(
                s.seasonNumber(), s.endedAtEpochMillis(),
                s.topNations().stream().map(e -> new SerialEntry(
                        e.nationId().toString(), e.nationName(), e.claimCount(), e.balance(), e.tierName()))
                        .toList())).toList();
        // If encoding gives no result, "archive" is not written and the next load leaves the
        // archive empty.
        SEASON_CODEC.listOf()
                .encodeStart(NbtOps.INSTANCE, seasons)
                .resultOrPartial(error -> LOGGER.error("Failed to encode season archive: {}", error))
                .ifPresent(encoded -> tag.put("archive", encoded));
        return tag;
    }
}
