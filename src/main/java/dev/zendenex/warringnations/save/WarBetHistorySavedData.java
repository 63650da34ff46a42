package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.bet.WarBetHistoryEntry;
import dev.zendenex.warringnations.bet.WarBetHistoryStore;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persists the history of resolved war bets. */
public final class WarBetHistorySavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(WarBetHistorySavedData.class);
    /**
     * Key under which the level's data storage files this data; changing it leaves existing saves
     * unread.
     */
    public static final String ID = "wn_war_bet_history";

    /**
     * One resolved bet, with UUIDs as strings and resolvedAt in epoch milliseconds.
     */
    private record SerialEntry(String warId, String bettor, String backedNation,
                               long amountBet, long amountPaid, boolean won, long resolvedAt) {
    }

    private static final Codec<SerialEntry> ENTRY_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("warId").forGetter(SerialEntry::warId),
            Codec.STRING.fieldOf("bettor").forGetter(SerialEntry::bettor),
            Codec.STRING.fieldOf("backedNation").forGetter(SerialEntry::backedNation),
            Codec.LONG.fieldOf("amountBet").forGetter(SerialEntry::amountBet),
            Codec.LONG.fieldOf("amountPaid").forGetter(SerialEntry::amountPaid),
            Codec.BOOL.fieldOf("won").forGetter(SerialEntry::won),
            Codec.LONG.fieldOf("resolvedAt").forGetter(SerialEntry::resolvedAt)
    ).apply(i, SerialEntry::new));

    private final WarBetHistoryStore store;

    public WarBetHistorySavedData(WarBetHistoryStore store) {
        this.store = store;
    }

    /**
     * Replaces the store's contents with the "entries" list. If the key is absent the history
     * stays empty after the clear. On a decode error the error is logged, and any partial list is
     * still restored.
     */
    public static WarBetHistorySavedData load(CompoundTag tag, WarBetHistoryStore store) {
        store.clear();
        if (tag.contains("entries")) {
            ENTRY_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("entries"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode war bet history: {}", err))
                    .ifPresent(list -> {
                        for (SerialEntry e : list) {
                            store.restore(new WarBetHistoryEntry(
                                    new WarId(UUID.fromString(e.warId())),
                                    UUID.fromString(e.bettor()),
                                    NationId.of(UUID.fromString(e.backedNation())),
                                    e.amountBet(), e.amountPaid(), e.won(), e.resolvedAt()));
                        }
                    });
        }
        return new WarBetHistorySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // store.all() groups entries in collections; they are flattened into one list, in the
        // map's iteration order, for saving.
        List<SerialEntry> all = store.all().values().stream()
                .flatMap(Collection::stream)
                .map(e -> new SerialEntry(e.warId().toString(), e.bettor().toString(),
                        e.backedNation().toString(), e.amountBet(), e.amountPaid(),
                        e.won(), e.resolvedAtEpochMillis()))
                .toList();
        ENTRY_CODEC.listOf().encodeStart(NbtOps.INSTANCE, all)
                .resultOrPartial(err -> LOGGER.error("Failed to encode war bet history: {}", err))
                .ifPresent(nbt -> tag.put("entries", nbt));
        return tag;
    }
}
