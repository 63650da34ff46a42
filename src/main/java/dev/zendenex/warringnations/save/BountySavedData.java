/*
 * Saves and restores the BountyStore's bounties as one flat NBT list under "bounties". writeNbt
 * flattens the store's map of bounty collections into rows of target player, poster nation, amount
 * and post time. load clears the store and feeds each decoded row back through restore, then
 * returns a wrapper around that same store.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.bounty.Bounty;
import dev.zendenex.warringnations.bounty.BountyStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists player bounties. The wire format stores UUIDs as strings.
 */
public final class BountySavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(BountySavedData.class);

    public static final String ID = "wn_bounties";

    /**
     * target is the bounty's player UUID as a string, and postedAt carries postedAtEpochMillis.
     */
    private record SerialBounty(String target, String posterNation, long amount, long postedAt) {}

    private static final Codec<SerialBounty> BOUNTY_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("target").forGetter(SerialBounty::target),
            Codec.STRING.fieldOf("posterNation").forGetter(SerialBounty::posterNation),
            Codec.LONG.fieldOf("amount").forGetter(SerialBounty::amount),
            Codec.LONG.fieldOf("postedAt").forGetter(SerialBounty::postedAt)
    ).apply(inst, SerialBounty::new));

    private final BountyStore store;

    public BountySavedData(BountyStore store) {
        this.store = store;
    }

    public static BountySavedData load(CompoundTag tag, BountyStore store) {
        // Clearing first means the saved list replaces the current bounties instead of adding to
        // them.
        store.clear();
        if (tag.contains("bounties")) {
            BOUNTY_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("bounties"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode bounties: {}", e))
                    .ifPresent(list -> {
                        for (SerialBounty b : list) {
                            // A malformed UUID string makes UUID.fromString throw
                            // IllegalArgumentException. Nothing here catches it, so the rows after
                            // it are not restored.
                            store.restore(new Bounty(
                                    UUID.fromString(b.target()),
                                    NationId.of(UUID.fromString(b.posterNation())),
                                    b.amount(),
                                    b.postedAt()));
                        }
                    });
        }
        return new BountySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // all() yields a map whose values are bounty collections, and flatMap joins them. For
        // example, two keys holding 2 and 1 bounties give a single three-row list. Only the Bounty
        // fields are written, not the map keys.
        List<SerialBounty> bounties = store.all().values().stream()
                .flatMap(Collection::stream)
                .map(b -> new SerialBounty(b.targetPlayer().toString(), b.posterNation().toString(),
                        b.amount(), b.postedAtEpochMillis()))
                .toList();
        BOUNTY_CODEC.listOf().encodeStart(NbtOps.INSTANCE, bounties)
                .resultOrPartial(e -> LOGGER.error("Failed to encode bounties: {}", e))
                .ifPresent(t -> tag.put("bounties", t));
        return tag;
    }
}
