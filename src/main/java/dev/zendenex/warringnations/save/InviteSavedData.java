/*
 * Persists pending nation invites under "invites" as flat player and nation string pairs, using a
 * codec. writeNbt flattens the store's map from player to nations into one row per invite, so a
 * player holding three invites produces three rows. load clears the store and adds each row back,
 * which rebuilds the same grouping from the pairs.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.PendingInviteStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists {@link PendingInviteStore} contents across server restarts.
 */
public final class InviteSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(InviteSavedData.class);
    public static final String ID = "wn_invites";

    /**
     * One row per single player and nation invite; both ids are kept as strings so a bad id only
     * fails when it is parsed later.
     */
    private record SerialInvite(String playerId, String nationId) {}

    private static final Codec<SerialInvite> INVITE_CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.STRING.fieldOf("player").forGetter(SerialInvite::playerId),
        Codec.STRING.fieldOf("nation").forGetter(SerialInvite::nationId)
    ).apply(inst, SerialInvite::new));

    private final PendingInviteStore store;

    public InviteSavedData(PendingInviteStore store) {
        this.store = store;
    }

    public static InviteSavedData load(CompoundTag tag, PendingInviteStore store) {
        // Clearing first makes load replace the store's contents; an absent "invites" key leaves
        // it empty.
        store.clear();
        if (tag.contains("invites")) {
            // resultOrPartial logs the codec error but still yields any partially decoded list, so
            // readable rows are kept.
            INVITE_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("invites"))
                .resultOrPartial(err -> LOGGER.error("Failed to decode invites: {}", err))
                .ifPresent(list -> {
                    for (var inv : list) {
                        try {
                            // A row whose player or nation string is not a valid UUID throws here;
                            // the catch logs only the message and moves on, so the remaining
                            // invites still load.
                            store.add(UUID.fromString(inv.playerId()), NationId.of(UUID.fromString(inv.nationId())));
                        } catch (Exception e) {
                            LOGGER.error("Failed to load invite entry: {}", e.getMessage());
                        }
                    }
                });
        }
        return new InviteSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialInvite> list = new ArrayList<>();
        for (var entry : store.entries().entrySet()) {
            for (NationId nationId : entry.getValue()) {
                list.add(new SerialInvite(entry.getKey().toString(), nationId.toString()));
            }
        }
        // On encode failure the error is logged and "invites" is not written, so the next load
        // restores no invites.
        INVITE_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
            .resultOrPartial(err -> LOGGER.error("Failed to encode invites: {}", err))
            .ifPresent(t -> tag.put("invites", t));
        return tag;
    }
}
