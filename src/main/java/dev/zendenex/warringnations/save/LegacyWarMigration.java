package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarModel;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.WarScore;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;
import dev.zendenex.warringnations.war.composable.ComposableWarState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates wars from the pre-composable {@code wn_wars} save data into the composable
 * war engine in-memory model.
 *
 * <p>Every non-{@code ENDED} legacy war is converted into a
 * {@link dev.zendenex.warringnations.war.composable.ComposableWarState} of the matching model type,
 * restoring phase, score, and any pending peace offer. Ended wars are skipped.
 */
public final class LegacyWarMigration {

    private static final Logger LOGGER = LoggerFactory.getLogger(LegacyWarMigration.class);

    /** Save-data name used by the legacy war store. */
    public static final String LEGACY_SAVE_ID = "wn_wars";

    /**
     * Static utility; not instantiable.
     */
    private LegacyWarMigration() {}

    /**
     * No-op persistable that writes nothing.
     */
    public static final class Tombstone implements WnPersistable {
        /**
         * Returns the tag unchanged, so saving it adds no fields.
         */
        @Override
        public CompoundTag writeNbt(CompoundTag tag) {
            return tag;
        }
    }

    /**
     * Parses the legacy war save data and pre-populates the composable war engine.
     * Safe to call with a null tag or one without a wars list (no-op).
     *
     * @return the number of wars successfully migrated
     */
    public static int migrate(CompoundTag tag, ComposableWarRegistry registry, WnGameplayConfig config) {
        // With a null tag or no "wars" list, nothing is added to the registry and 0 is returned.
        if (tag == null || !tag.contains("wars", Tag.TAG_LIST)) return 0;
        ListTag list = tag.getList("wars", Tag.TAG_COMPOUND);
        int migrated = 0;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            try {
                // An unknown phase name throws, and the outer catch drops the entry. The ENDED
                // check runs before any id is parsed.
                WarPhase phase = WarPhase.valueOf(entry.getString("phase"));
                if (phase == WarPhase.ENDED) continue; // ended wars aren't needed

                WarId id = new WarId(java.util.UUID.fromString(entry.getString("warId")));
                NationId attacker = NationId.of(java.util.UUID.fromString(entry.getString("attacker")));
                NationId defender = NationId.of(java.util.UUID.fromString(entry.getString("defender")));

                // Skip if the registry already has this war.
                if (registry.findById(id).isPresent()) continue;

                // Only the model lookup has its own catch, so a bad model keeps the war. Any other
                // parse failure drops the whole entry.
                WarModel model;
                try {
                    model = WarModel.valueOf(entry.getString("model"));
                } catch (IllegalArgumentException ignored) {
                    model = WarModel.CHUNK_CAPTURE; // unknown or missing model falls back to chunk capture
                }
                String typeId = model.composableWarTypeId();

                // Missing numeric fields read as 0.
                int ticksElapsed = entry.getInt("ticksElapsed");
                WarScore score = new WarScore(entry.getInt("atkScore"), entry.getInt("defScore"));

                // Map the legacy peace-negotiation phase to active. A pending peace offer
                // becomes a white-peace PeaceNegotiation.
                WarPhase newPhase = (phase == WarPhase.PEACE_NEGOTIATION) ? WarPhase.ACTIVE : phase;
                // Stays null when no peace offer was pending, so the restored war carries no
                // negotiation.
                dev.zendenex.warringnations.war.composable.negotiated.PeaceNegotiation peace = null;
                if (entry.contains("pendingPeaceBy")) {
                    NationId proposer = NationId.of(java.util.UUID.fromString(entry.getString("pendingPeaceBy")));
                    // Deadline is ticksElapsed plus the configured negotiation length. For
                    // example, 1200 elapsed + 600 gives a deadline at tick 1800.
                    peace = new dev.zendenex.warringnations.war.composable.negotiated.PeaceNegotiation(
                            proposer,
                            dev.zendenex.warringnations.war.composable.negotiated.PeaceTerms.whitePeace(),
                            0,
                            false,
                            null,
                            ticksElapsed + config.peaceNegotiationTicks());
                }

                registry.add(ComposableWarState.restore(id, attacker, defender, typeId,
                        newPhase, ticksElapsed, score, peace));
                // Counted only after the add succeeds.
                migrated++;
            } catch (Exception ex) {
                // A failing entry is logged and skipped; later entries still migrate.
                LOGGER.error("Failed to migrate legacy war entry: {}", ex.getMessage());
            }
        }
        // Logs only when at least one war was migrated.
        if (migrated > 0) {
            LOGGER.info("Migrated {} persisted legacy war(s) to the composable war engine", migrated);
        }
        return migrated;
    }
}
