package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.nation.NationChatMuteStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Persists the player-scoped nation chat mutes across restarts.
 *
 * <p>{@link #load} restores the store from a previous {@link #writeNbt(CompoundTag)} call;
 * muted player IDs are stored as UUID strings and malformed entries are skipped.</p>
 */
public final class NationChatMuteSavedData implements WnPersistable {

    public static final String ID = "wn_nation_chat_mutes";

    private final NationChatMuteStore store;

    public NationChatMuteSavedData(NationChatMuteStore store) {
        this.store = store;
    }

    public static NationChatMuteSavedData load(CompoundTag tag, NationChatMuteStore store) {
        // Restored mutes replace the store's contents. A missing "players" key yields an empty
        // store.
        store.clear();
        for (UUID player : readUuidList(tag)) store.restore(player);
        return new NationChatMuteSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        ListTag players = new ListTag();
        for (UUID player : store.snapshot()) {
            players.add(StringTag.valueOf(player.toString()));
        }
        // "players" is always written, even when empty.
        tag.put("players", players);
        return tag;
    }

    private static List<UUID> readUuidList(CompoundTag tag) {
        List<UUID> out = new ArrayList<>();
        // No "players" key means no mutes.
        if (!tag.contains("players")) return out;
        // Reads the list as string elements, matching the StringTag values written by writeNbt.
        ListTag list = tag.getList("players", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            try {
                out.add(UUID.fromString(list.getString(i)));
            } catch (IllegalArgumentException ignored) {
                // skip a malformed uuid and keep loading the rest
            }
        }
        return out;
    }
}
