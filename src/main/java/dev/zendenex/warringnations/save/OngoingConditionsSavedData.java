/*
 * Saves and restores the three record sets held by the service's registries: tribute schedules,
 * vassalage links and DMZ chunk entries. load empties all three registries and then refills them
 * from three optional NBT lists, and writeNbt writes the same three lists under the same keys, so
 * key names and field types must match in both methods. The object keeps no records of its own: it
 * holds only the service, so each write reads the live registries at save time. Every entry is
 * parsed inside its own try, so a bad entry is logged and skipped while the others still load.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.composable.ongoing.DmzRegistry;
import dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService;
import dev.zendenex.warringnations.war.composable.ongoing.TributeRegistry;
import dev.zendenex.warringnations.war.composable.ongoing.VassalageRegistry;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the ongoing peace conditions: tribute schedules, vassalage
 * overlord links, and DMZ chunks.
 */
public final class OngoingConditionsSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(OngoingConditionsSavedData.class);

    public static final String ID = "wn_ongoing_conditions";

    /**
     * Shared with the rest of the mod: writeNbt reads the service's registries each time it runs,
     * and load fills those same registry instances.
     */
    private final OngoingConditionsTickService service;

    public OngoingConditionsSavedData(OngoingConditionsTickService service) {
        this.service = service;
    }

    public static OngoingConditionsSavedData load(CompoundTag tag, OngoingConditionsTickService service) {
        TributeRegistry tribute = service.tribute();
        VassalageRegistry vassalage = service.vassalage();
        DmzRegistry dmz = service.dmz();

        // Clearing first means a reload replaces records rather than merging them, and a list
        // missing from the tag leaves its registry empty.
        tribute.clear();
        vassalage.clear();
        dmz.clear();

        // contains checks the type, so a "tribute" key holding something other than a list is
        // treated as absent.
        if (tag.contains("tribute", Tag.TAG_LIST)) {
            // getList returns an empty list when the stored elements are not compounds, so such a
            // list restores nothing.
            ListTag list = tag.getList("tribute", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                try {
                    // An absent id key reads as an empty string, which UUID.fromString rejects;
                    // the exception goes to the catch below and only this entry is lost.
                    NationId payer = NationId.of(UUID.fromString(entry.getString("payer")));
                    NationId beneficiary = NationId.of(UUID.fromString(entry.getString("beneficiary")));
                    // Absent numeric keys read as 0 rather than failing, so an entry that has both
                    // ids but no numbers is restored with percent, interval and ticks all 0.
                    int percent = entry.getInt("percent");
                    long intervalTicks = entry.getLong("intervalTicks");
                    long nextChargeAtTick = entry.getLong("nextChargeAtTick");
                    long endAtTick = entry.getLong("endAtTick");
                    // The stored nextChargeAtTick is passed through unchanged, so the restored
                    // schedule resumes from the saved tick and is not recomputed here.
                    tribute.restore(new TributeRegistry.TributeRecord(
                            payer, beneficiary, percent, intervalTicks, nextChargeAtTick, endAtTick));
                } catch (Exception e) {
                    // Only the exception message is logged, without a stack trace.
                    LOGGER.error("Failed to load tribute entry: {}", e.getMessage());
                }
            }
        }

        if (tag.contains("vassalage", Tag.TAG_LIST)) {
            ListTag list = tag.getList("vassalage", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                try {
                    NationId vassal = NationId.of(UUID.fromString(entry.getString("vassal")));
                    NationId overlord = NationId.of(UUID.fromString(entry.getString("overlord")));
                    long endAtTick = entry.getLong("endAtTick");
                    vassalage.restore(new VassalageRegistry.VassalageRecord(vassal, overlord, endAtTick));
                } catch (Exception e) {
                    LOGGER.error("Failed to load vassalage entry: {}", e.getMessage());
                }
            }
        }

        if (tag.contains("dmz", Tag.TAG_LIST)) {
            ListTag list = tag.getList("dmz", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                try {
                    // The chunk key is rebuilt from the same "dim", "cx" and "cz" keys that
                    // writeNbt stores.
                    ClaimKey chunk = ClaimKey.of(
                            entry.getString("dim"), entry.getInt("cx"), entry.getInt("cz"));
                    long endAtTick = entry.getLong("endAtTick");
                    dmz.restore(new DmzRegistry.DmzRecord(chunk, endAtTick));
                } catch (Exception e) {
                    LOGGER.error("Failed to load DMZ entry: {}", e.getMessage());
                }
            }
        }

        return new OngoingConditionsSavedData(service);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // All three lists are written even when empty, so the next load finds each key and the
        // registries stay empty.
        ListTag tributeList = new ListTag();
        for (TributeRegistry.TributeRecord rec : service.tribute().all()) {
            CompoundTag entry = new CompoundTag();
            // load reads these ids back with UUID.fromString, so the id's toString must give a
            // plain UUID string, or the entry is dropped on the next load.
            entry.putString("payer", rec.payer().toString());
            entry.putString("beneficiary", rec.beneficiary().toString());
            entry.putInt("percent", rec.percent());
            entry.putLong("intervalTicks", rec.intervalTicks());
            entry.putLong("nextChargeAtTick", rec.nextChargeAtTick());
            entry.putLong("endAtTick", rec.endAtTick());
            tributeList.add(entry);
        }
        tag.put("tribute", tributeList);

        ListTag vassalageList = new ListTag();
        for (VassalageRegistry.VassalageRecord rec : service.vassalage().all()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("vassal", rec.vassal().toString());
            entry.putString("overlord", rec.overlord().toString());
            entry.putLong("endAtTick", rec.endAtTick());
            vassalageList.add(entry);
        }
        tag.put("vassalage", vassalageList);

        ListTag dmzList = new ListTag();
        for (DmzRegistry.DmzRecord rec : service.dmz().all()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("dim", rec.chunk().dimension());
            entry.putInt("cx", rec.chunk().chunkX());
            entry.putInt("cz", rec.chunk().chunkZ());
            entry.putLong("endAtTick", rec.endAtTick());
            dmzList.add(entry);
        }
        tag.put("dmz", dmzList);

        // The caller's tag is filled in place and then returned.
        return tag;
    }
}
