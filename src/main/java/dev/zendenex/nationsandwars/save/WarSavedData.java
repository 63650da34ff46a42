/*
 * Saves the active wars in a WarRegistry as hand-built NBT compounds and rebuilds WarSession
 * objects from them on load. load clears the registry, walks the "wars" list and drops ENDED
 * sessions. It restores each remaining session's core fields through WarSession.restore and then
 * applies the siege or objective extras, tier weights and any pending peace before adding the
 * session. writeNbt writes the same keys that load reads, so any key renamed on one side must be
 * renamed on the other.
 */
package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarPhase;
import dev.zendenex.nationsandwars.war.WarRegistry;
import dev.zendenex.nationsandwars.war.WarScore;
import dev.zendenex.nationsandwars.war.WarSession;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WarSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WarSavedData.class);
    public static final String ID = "wn_wars";

    /**
     * Shared with the caller; load refills this registry in place and the returned instance wraps
     * it.
     */
    private final WarRegistry registry;

    public WarSavedData(WarRegistry registry) {
        this.registry = registry;
    }

    public static WarSavedData load(CompoundTag tag, WarRegistry registry) {
        registry.clear();
        // A missing or non-list "wars" entry leaves the registry empty.
        if (!tag.contains("wars", Tag.TAG_LIST)) return new WarSavedData(registry);
        ListTag list = tag.getList("wars", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag st = list.getCompound(i);
            try {
                // An unknown phase name throws here and the catch below drops the entry; ended
                // wars are skipped so that finished sessions are not brought back.
                WarPhase phase = WarPhase.valueOf(st.getString("phase"));
                if (phase == WarPhase.ENDED) continue;
                WarModel model;
                // A missing key reads as "", which also throws in valueOf, so both unknown and
                // absent model names fall back to CHUNK_CAPTURE instead of dropping the war.
                try { model = WarModel.valueOf(st.getString("model")); }
                catch (IllegalArgumentException e) { model = WarModel.CHUNK_CAPTURE; } // unknown model name
                // CompoundTag.getInt returns 0 for a missing key, so an entry without scores
                // restores as 0 to 0.
                WarScore score = new WarScore(st.getInt("atkScore"), st.getInt("defScore"));
                WarSession session = WarSession.restore(
                        new WarId(UUID.fromString(st.getString("warId"))),
                        NationId.of(UUID.fromString(st.getString("attacker"))),
                        NationId.of(UUID.fromString(st.getString("defender"))),
                        phase, st.getInt("ticksElapsed"), model, score);
                // Siege data is read only when the model is SIEGE and a home was saved; a war
                // whose model fell back to CHUNK_CAPTURE ignores any stored siege fields.
                if (model == WarModel.SIEGE && st.contains("defHomeDim")) {
                    session.setDefenderHome(NationHome.of(st.getString("defHomeDim"),
                            st.getInt("defHomeBlockX"), st.getInt("defHomeBlockY"), st.getInt("defHomeBlockZ")));
                    session.restoreSiegeTicks(st.getInt("siegeTicks"));
                }
                // One objective owner that is not a valid UUID throws, and the outer catch then
                // drops the whole war, not just that objective.
                if (model == WarModel.OBJECTIVES && st.contains("objectives", Tag.TAG_LIST)) {
                    ListTag objs = st.getList("objectives", Tag.TAG_COMPOUND);
                    for (int j = 0; j < objs.size(); j++) {
                        CompoundTag ot = objs.getCompound(j);
                        session.addObjective(ClaimKey.of(ot.getString("dim"), ot.getInt("cx"), ot.getInt("cz")),
                                NationId.of(UUID.fromString(ot.getString("owner"))));
                    }
                }
                // Tier weights are set only when the key exists; otherwise the session keeps
                // whatever restore gave it.
                if (st.contains("attTierWeight")) {
                    session.setConquestTiers(st.getInt("attTierWeight"), st.getInt("defTierWeight"));
                }
                // An absent key means no peace offer is pending.
                if (st.contains("pendingPeaceBy")) {
                    session.restorePendingPeace(NationId.of(UUID.fromString(st.getString("pendingPeaceBy"))));
                }
                // The session is added only after every step has succeeded, so a failure partway
                // never leaves a half-restored war in the registry.
                registry.add(session);
            } catch (Exception e) {
                LOGGER.error("Failed to load war entry: {}", e.getMessage());
            }
        }
        return new WarSavedData(registry);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        ListTag wars = new ListTag();
        // Every session in the registry is written, including any in the ENDED phase, which load
        // then skips.
        for (WarSession session : registry.all()) {
            CompoundTag st = new CompoundTag();
            st.putString("warId", session.id().toString());
            st.putString("attacker", session.attacker().toString());
            st.putString("defender", session.defender().toString());
            st.putString("phase", session.phase().name());
            st.putInt("ticksElapsed", session.ticksElapsed());
            st.putString("model", session.model().name());
            st.putInt("atkScore", session.score().attackerScore());
            st.putInt("defScore", session.score().defenderScore());
            // Home and siegeTicks are written only when a home exists, so a siege without a home
            // saves no siege ticks.
            if (session.model() == WarModel.SIEGE && session.defenderHome() != null) {
                st.putString("defHomeDim", session.defenderHome().dimension());
                st.putInt("defHomeBlockX", session.defenderHome().blockX());
                st.putInt("defHomeBlockY", session.defenderHome().blockY());
                st.putInt("defHomeBlockZ", session.defenderHome().blockZ());
                st.putInt("siegeTicks", session.siegeTicks());
            }
            // An empty objective map writes no list, and load then adds no objectives.
            if (session.model() == WarModel.OBJECTIVES && !session.objectives().isEmpty()) {
                ListTag objs = new ListTag();
                session.objectives().forEach((key, owner) -> {
                    CompoundTag ot = new CompoundTag();
                    ot.putString("dim", key.dimension());
                    ot.putInt("cx", key.chunkX());
                    ot.putInt("cz", key.chunkZ());
                    ot.putString("owner", owner.toString());
                    objs.add(ot);
                });
                st.put("objectives", objs);
            }
            // Tier weights are always written, so load always restores them from tags this method
            // produced.
            st.putInt("attTierWeight", session.attackerTierWeight());
            st.putInt("defTierWeight", session.defenderTierWeight());
            // Omitted when null, which matches load's treatment of a missing key as no pending
            // peace.
            if (session.pendingPeaceBy() != null) {
                st.putString("pendingPeaceBy", session.pendingPeaceBy().toString());
            }
            wars.add(st);
        }
        tag.put("wars", wars);
        return tag;
    }
}
