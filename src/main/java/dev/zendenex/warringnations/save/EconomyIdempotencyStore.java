/*
 * Tracks the idempotency keys of economy operations that have already been applied, so a caller
 * can check a key before applying an operation and mark it afterwards. Keys persist as an NBT
 * string list under "keys". The set keeps insertion order and is capped, so the oldest key is
 * evicted once the cap is passed. Querying, marking and writing all synchronize on the same
 * instance.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.api.economy.EconomyIdempotencyLedger;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class EconomyIdempotencyStore implements WnPersistable, EconomyIdempotencyLedger {
    public static final String ID = "wn_economy_idempotency";

    private static final int MAX_ENTRIES = 20_000;

    private final Set<String> appliedKeys = new LinkedHashSet<>();

    public EconomyIdempotencyStore() {
    }

    public static EconomyIdempotencyStore load(CompoundTag tag) {
        EconomyIdempotencyStore store = new EconomyIdempotencyStore();
        if (tag.contains("keys")) {
            ListTag keys = tag.getList("keys", Tag.TAG_STRING);
            for (int i = 0; i < keys.size(); i++) {
                // Duplicate keys in the saved list collapse into one entry, and load does not trim
                // to the cap.
                store.appliedKeys.add(keys.getString(i));
            }
        }
        return store;
    }

    @Override
    public synchronized boolean alreadyApplied(String idempotencyKey) {
        return appliedKeys.contains(idempotencyKey);
    }

    @Override
    public synchronized void markApplied(String idempotencyKey) {
        // Eviction runs only when the key is new and the set exceeds the cap. For example, adding
        // the 20,001st distinct key removes the first key inserted, which from then on reports as
        // not applied.
        if (appliedKeys.add(idempotencyKey) && appliedKeys.size() > MAX_ENTRIES) {
            appliedKeys.remove(appliedKeys.iterator().next());
        }
    }

    @Override
    public synchronized CompoundTag writeNbt(CompoundTag tag) {
        ListTag keys = new ListTag();
        for (String key : appliedKeys) {
            keys.add(StringTag.valueOf(key));
        }
        tag.put("keys", keys);
        return tag;
    }
}
