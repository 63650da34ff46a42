/*
 * Saves and restores open war bets as an NBT list under the "bets" key, using a codec over flat
 * string and long records. load empties the shared WarBetStore, decodes the list, feeds each bet
 * back through restore, then wraps that same store. writeNbt flattens the store's per-war
 * collections into one list. Ids travel as strings, so each id's toString must give a form
 * UUID.fromString accepts.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.bet.WarBet;
import dev.zendenex.warringnations.bet.WarBetStore;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Persists the open War bets. */
public final class WarBetSavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(WarBetSavedData.class);
    public static final String ID = "wn_war_bets";

    /**
     * Flat, codec-friendly mirror of one bet; warId is repeated on every entry so the grouping by
     * war can be rebuilt on load.
     */
    private record SerialBet(String warId, String bettor, String backedNation,
                             long amount, long placedAt) {
    }

    private static final Codec<SerialBet> BET_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("warId").forGetter(SerialBet::warId),
            Codec.STRING.fieldOf("bettor").forGetter(SerialBet::bettor),
            Codec.STRING.fieldOf("backedNation").forGetter(SerialBet::backedNation),
            Codec.LONG.fieldOf("amount").forGetter(SerialBet::amount),
            Codec.LONG.fieldOf("placedAt").forGetter(SerialBet::placedAt)
    ).apply(i, SerialBet::new));

    private final WarBetStore store;

    public WarBetSavedData(WarBetStore store) {
        this.store = store;
    }

    public static WarBetSavedData load(CompoundTag tag, WarBetStore store) {
        // Clearing first means a tag without "bets", or one that fails to decode, leaves the store
        // empty rather than holding bets from an earlier load.
        store.clear();
        if (tag.contains("bets")) {
            // resultOrPartial logs the error and still hands on any partial list, so the entries
            // that did decode are restored.
            BET_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("bets"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode war bets: {}", err))
                    .ifPresent(list -> {
                        for (SerialBet s : list) {
                            store.restore(new WarBet(
                                    new WarId(UUID.fromString(s.warId())),
                                    UUID.fromString(s.bettor()),
                                    NationId.of(UUID.fromString(s.backedNation())),
                                    s.amount(), s.placedAt()));
                        }
                    });
        }
        return new WarBetSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // Each value of all() is a collection of bets; flatMap merges them, e.g. two wars with 2
        // and 3 bets give one list of 5.
        List<SerialBet> bets = store.all().values().stream()
                .flatMap(Collection::stream)
                .map(b -> new SerialBet(b.warId().toString(), b.bettor().toString(),
                        b.backedNation().toString(), b.amount(), b.placedAtEpochMillis()))
                .toList();
        BET_CODEC.listOf().encodeStart(NbtOps.INSTANCE, bets)
                .resultOrPartial(err -> LOGGER.error("Failed to encode war bets: {}", err))
                .ifPresent(nbt -> tag.put("bets", nbt));
        return tag;
    }
}
