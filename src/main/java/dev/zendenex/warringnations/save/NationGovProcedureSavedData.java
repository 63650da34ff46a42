/*
 * Writes and reads back nation-authored governance procedures as a list of compounds under
 * "procedures". writeNbt walks the store's hook sources and looks up each procedure's owner,
 * dropping those without one. load parses each compound's owner UUID and hook map, passes them to
 * restore, and wraps the same store in the returned instance.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.gov.NationGovProcedureStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists nation-authored governance procedures across server restarts.
 *
 * <p>One NBT record per procedure: {@code {id, owner, hooks:{event→param}}}.
 * Only procedures that have an owner are written.</p>
 *
 * @see NationGovProcedureStore
 */
public final class NationGovProcedureSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(NationGovProcedureSavedData.class);

    /** SavedData key. */
    public static final String ID = "wn_gov_nation_procedures";

    private final NationGovProcedureStore store;

    public NationGovProcedureSavedData(NationGovProcedureStore store) {
        this.store = store;
    }

    @Override
    public net.minecraft.nbt.CompoundTag writeNbt(net.minecraft.nbt.CompoundTag tag) {
        ListTag list = new ListTag();
        store.allHookSourcesForSave().forEach((procedureId, hooks) -> {
            NationId owner = store.ownerOf(procedureId).orElse(null);
            // Returning from the lambda skips only this procedure; forEach moves on to the next
            // one.
            if (owner == null) return;
            CompoundTag entry = new CompoundTag();
            entry.putString("id",    procedureId);
            entry.putString("owner", owner.value().toString());
            CompoundTag hooksTag = new CompoundTag();
            // Each hook becomes one string entry keyed by its event, so a procedure with two hooks
            // gets a compound with two string keys.
            hooks.forEach(hooksTag::putString);
            entry.put("hooks", hooksTag);
            list.add(entry);
        });
        tag.put("procedures", list);
        return tag;
    }

    /**
     * Rebuilds the store from a previously-saved tag and returns a new
     * {@link NationGovProcedureSavedData} wrapping it.
     */
    public static NationGovProcedureSavedData load(CompoundTag tag, NationGovProcedureStore store) {
        // A tag without "procedures" returns a wrapper around the store as it was passed in.
        if (!tag.contains("procedures")) return new NationGovProcedureSavedData(store);
        ListTag list = tag.getList("procedures", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            try {
                String procedureId = entry.getString("id");
                // UUID.fromString throws IllegalArgumentException on a malformed owner string, and
                // the catch below turns that into a skipped entry.
                NationId owner     = NationId.of(java.util.UUID.fromString(entry.getString("owner")));
                CompoundTag hooksTag = entry.getCompound("hooks");
                Map<String, String> hooks = new LinkedHashMap<>();
                // LinkedHashMap keeps the hooks in the order getAllKeys returns them.
                for (String k : hooksTag.getAllKeys()) hooks.put(k, hooksTag.getString(k));
                // A procedure with no hooks is not restored, even when its id and owner parsed.
                if (hooks.isEmpty()) {
                    LOGGER.warn("Skipping nation-authored procedure with no hooks: {}", entry);
                    continue;
                }
                store.restore(procedureId, owner, hooks);
            } catch (IllegalArgumentException ex) {
                LOGGER.warn("Skipping nation-authored procedure with malformed data: {}", entry, ex);
            }
        }
        return new NationGovProcedureSavedData(store);
    }
}
