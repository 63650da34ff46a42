/*
 * Moves alliance bloc state between the in-memory AllianceBlocStore and an NBT compound. load
 * clears the store, decodes a "blocs" list and an "invites" list through record codecs, and
 * replays each row into the store. writeNbt reads the store's blocs and its pending-invite
 * snapshot back out into the same two lists. The private Serial records hold every id as a UUID
 * string, so the codecs deal only in strings and lists. load changes the store it is given and
 * returns a wrapper around that same instance, which writeNbt later reads.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.diplomacy.AllianceBlocStore;
import dev.zendenex.warringnations.diplomacy.BlocId;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists alliance blocs (groups of allied nations) and pending bloc invites.
 * The wire format stores UUIDs as strings.
 */
public final class AllianceBlocSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(AllianceBlocSavedData.class);
    public static final String ID = "wn_alliance_blocs";

    /**
     * One bloc row: id, founder and members as UUID strings, with members in the order the bloc's
     * member collection yields them.
     */
    private record SerialBloc(String id, String name, String founder, List<String> members) {}

    private static final Codec<SerialBloc> BLOC_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("id").forGetter(SerialBloc::id),
            Codec.STRING.fieldOf("name").forGetter(SerialBloc::name),
            Codec.STRING.fieldOf("founder").forGetter(SerialBloc::founder),
            Codec.STRING.listOf().fieldOf("members").forGetter(SerialBloc::members)
    ).apply(inst, SerialBloc::new));

    /**
     * One row per (bloc, nation) pair, so a bloc with three invited nations writes three rows.
     */
    private record SerialInvite(String blocId, String nationId) {}

    private static final Codec<SerialInvite> INVITE_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("blocId").forGetter(SerialInvite::blocId),
            Codec.STRING.fieldOf("nationId").forGetter(SerialInvite::nationId)
    ).apply(inst, SerialInvite::new));

    private final AllianceBlocStore store;

    public AllianceBlocSavedData(AllianceBlocStore store) {
        this.store = store;
    }

    public static AllianceBlocSavedData load(CompoundTag tag, AllianceBlocStore store) {
        // Clearing first makes a load replace the store's contents rather than merge into them, so
        // a tag without "blocs" or "invites" leaves that part empty.
        store.clear();
        if (tag.contains("blocs")) {
            // resultOrPartial logs the decode error and still passes on any partial list that
            // decoding recovered, so a partly damaged list may restore some blocs.
            BLOC_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("blocs"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode alliance blocs: {}", e))
                    .ifPresent(list -> {
                        for (SerialBloc b : list) {
                            // A LinkedHashSet keeps the saved member order and collapses a member
                            // id that was written twice.
                            Set<NationId> members = new LinkedHashSet<>();
                            for (String m : b.members()) {
                                // UUID.fromString throws IllegalArgumentException on a malformed
                                // string, and nothing in this loop catches it, so one bad id stops
                                // the rest of the load.
                                members.add(NationId.of(UUID.fromString(m)));
                            }
                            store.restoreBloc(BlocId.of(UUID.fromString(b.id())), b.name(),
                                    NationId.of(UUID.fromString(b.founder())), members);
                        }
                    });
        }
        if (tag.contains("invites")) {
            INVITE_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("invites"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode bloc invites: {}", e))
                    .ifPresent(list -> {
                        for (SerialInvite inv : list) {
                            store.restorePendingInvite(BlocId.of(UUID.fromString(inv.blocId())),
                                    NationId.of(UUID.fromString(inv.nationId())));
                        }
                    });
        }
        return new AllianceBlocSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialBloc> blocs = store.all().stream()
                .map(b -> new SerialBloc(b.id().toString(), b.name(), b.founder().toString(),
                        b.members().stream().map(NationId::toString).toList()))
                .toList();
        BLOC_CODEC.listOf().encodeStart(NbtOps.INSTANCE, blocs)
                .resultOrPartial(e -> LOGGER.error("Failed to encode alliance blocs: {}", e))
                .ifPresent(t -> tag.put("blocs", t));

        List<SerialInvite> invites = new ArrayList<>();
        // The snapshot maps each bloc id to its invited nations, and this loop flattens it into
        // one row per pair. For example, bloc A with nations X and Y becomes rows (A,X) and (A,Y).
        store.pendingInvitesSnapshot().forEach((blocId, nations) -> {
            for (NationId nation : nations) {
                invites.add(new SerialInvite(blocId.toString(), nation.toString()));
            }
        });
        INVITE_CODEC.listOf().encodeStart(NbtOps.INSTANCE, invites)
                .resultOrPartial(e -> LOGGER.error("Failed to encode bloc invites: {}", e))
                .ifPresent(t -> tag.put("invites", t));
        return tag;
    }
}
