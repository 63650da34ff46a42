/*
 * Saves and restores two id sets, players and nations, each as a list of UUID strings under
 * "players" and "nations". load clears the store and re-adds every id it can parse, and writeNbt
 * writes snapshots of both sets.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.PvpOptOutStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Persists the {@link PvpOptOutStore} as two UUID lists: players who opted out
 * individually, and nations that opted out.
 */
public final class PvpOptOutSavedData implements WnPersistable {

    public static final String ID = "wn_pvp_opt_outs";

    private final PvpOptOutStore store;

    public PvpOptOutSavedData(PvpOptOutStore store) {
        this.store = store;
    }

    public static PvpOptOutSavedData load(CompoundTag tag, PvpOptOutStore store) {
        // Clearing first means absent keys restore an empty set rather than leaving old ids.
        store.clear();
        readUuidList(tag, "players").forEach(store::restorePlayer);
        // Nation ids are stored as bare UUIDs and wrapped again here, the reverse of
        // NationId::value in writeNbt.
        readUuidList(tag, "nations").forEach(id -> store.restoreNation(NationId.of(id)));
        return new PvpOptOutSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        tag.put("players", writeUuidList(store.playerSnapshot().stream()));
        tag.put("nations", writeUuidList(store.nationSnapshot().stream().map(NationId::value)));
        return tag;
    }

    private static List<UUID> readUuidList(CompoundTag tag, String key) {
        List<UUID> out = new ArrayList<>();
        // A missing key gives an empty list, not an error.
        if (!tag.contains(key)) {
            return out;
        }
        // getList returns an empty list if the elements are not strings, so that key then restores
        // nothing.
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            try {
                out.add(UUID.fromString(list.getString(i)));
            } catch (IllegalArgumentException ignored) {
                // skip malformed entry
            }
        }
        return out;
    }

    private static ListTag writeUuidList(Stream<UUID> ids) {
        ListTag list = new ListTag();
        ids.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        return list;
    }
}
