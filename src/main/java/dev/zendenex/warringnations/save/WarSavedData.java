/*
 * Saves every war in the shared registry to an NBT "wars" list and rebuilds the registry from that
 * list on load. load clears the registry it is given and turns each compound back into a
 * WarSession, then returns a holder around that same registry; writeNbt later walks that registry
 * directly. Siege and objective data are written and read only for sessions of the matching model.
 * An entry that fails to parse is logged and skipped, so one bad entry does not stop the rest from
 * loading. Ended wars are still written but are dropped on load.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationHome;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarModel;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.WarRegistry;
import dev.zendenex.warringnations.war.WarScore;
import dev.zendenex.warringnations.war.WarSession;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WarSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WarSavedData.class);
    public static final String ID = "wn_wars";

    /**
     * Held by reference, so writeNbt always sees the live sessions rather than a snapshot taken at
     * load time.
     */
    private final WarRegistry registry;

    public WarSavedData(WarRegistry registry) {
        this.registry = registry;
    }

    public static WarSavedData load(CompoundTag tag, WarRegistry registry) {
        // The clear happens before the type check, so a tag with no "wars" list still leaves the
        // registry empty instead of keeping sessions from before.
        registry.clear();
        // 9 is the NBT list type id and 10 is the compound type id; only compound elements of the
        // list are read.
        if (!tag.contains("wars", 9)) return new WarSavedData(registry);
        ListTag list = tag.getList("wars", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            try {
                // An unknown or empty phase name makes valueOf throw, and the outer catch then
                // skips the entry.
                WarPhase phase = WarPhase.valueOf(entry.getString("phase"));
                if (phase == WarPhase.ENDED) continue;

                WarModel model;
                // Unlike phase, a bad or missing model does not drop the entry; it falls back to
                // CHUNK_CAPTURE.
                try { model = WarModel.valueOf(entry.getString("model")); }
                catch (IllegalArgumentException ex) { model = WarModel.CHUNK_CAPTURE; }

                // A missing score key reads as 0, so such a war resumes at 0 to 0.
                int atk = entry.getInt("atkScore");
                int def = entry.getInt("defScore");
                WarScore score = new WarScore(atk, def);

                // A malformed UUID in any of the three id fields throws here and skips the whole
                // entry.
                WarSession session = WarSession.restore(
                        new WarId(UUID.fromString(entry.getString("warId"))),
                        NationId.of(UUID.fromString(entry.getString("attacker"))),
                        NationId.of(UUID.fromString(entry.getString("defender"))),
                        phase,
                        entry.getInt("ticksElapsed"),
                        model,
                        score);

                // The checks match the write side, where home fields exist only for SIEGE with a
                // non-null home, so siegeTicks is restored only together with the home.
                if (model == WarModel.SIEGE && entry.contains("defHomeDim")) {
                    NationHome home = NationHome.of(entry.getString("defHomeDim"),
                            entry.getInt("defHomeBlockX"), entry.getInt("defHomeBlockY"), entry.getInt("defHomeBlockZ"));
                    session.setDefenderHome(home);
                    session.restoreSiegeTicks(entry.getInt("siegeTicks"));
                }
                // The objectives list is written only when non-empty, so a missing key simply
                // leaves the session with no objectives.
                if (model == WarModel.OBJECTIVES && entry.contains("objectives", 9)) {
                    ListTag objList = entry.getList("objectives", 10);
                    for (int j = 0; j < objList.size(); j++) {
                        CompoundTag objTag = objList.getCompound(j);
                        ClaimKey claim = ClaimKey.of(objTag.getString("dim"), objTag.getInt("cx"), objTag.getInt("cz"));
                        NationId owner = NationId.of(UUID.fromString(objTag.getString("owner")));
                        session.addObjective(claim, owner);
                    }
                }
                // Only the attacker key is tested, so an entry that has it but lacks defTierWeight
                // gets 0 for the defender.
                if (entry.contains("attTierWeight")) {
                    session.setConquestTiers(entry.getInt("attTierWeight"), entry.getInt("defTierWeight"));
                }
                if (entry.contains("pendingPeaceBy")) {
                    session.restorePendingPeace(NationId.of(UUID.fromString(entry.getString("pendingPeaceBy"))));
                }
                registry.add(session);
            } catch (Exception e) {
                LOGGER.error("Failed to load war entry: {}", e.getMessage());
            }
        }
        return new WarSavedData(registry);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        ListTag list = new ListTag();
        // all() includes every phase, so ended wars are saved too, even though load skips them.
        for (WarSession session : registry.all()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("warId", session.id().toString());
            entry.putString("attacker", session.attacker().toString());
            entry.putString("defender", session.defender().toString());
            entry.putString("phase", session.phase().name());
            entry.putInt("ticksElapsed", session.ticksElapsed());
            entry.putString("model", session.model().name());
            entry.putInt("atkScore", session.score().attackerScore());
            entry.putInt("defScore", session.score().defenderScore());
            if (session.model() == WarModel.SIEGE && session.defenderHome() != null) {
                entry.putString("defHomeDim", session.defenderHome().dimension());
                entry.putInt("defHomeBlockX", session.defenderHome().blockX());
                entry.putInt("defHomeBlockY", session.defenderHome().blockY());
                entry.putInt("defHomeBlockZ", session.defenderHome().blockZ());
                entry.putInt("siegeTicks", session.siegeTicks());
            }
            // Objectives are written as one compound per chunk with its owner.
            if (session.model() == WarModel.OBJECTIVES && !session.objectives().isEmpty()) {
                ListTag objList = new ListTag();
                session.objectives().forEach((ck, owner) -> {
                    CompoundTag objTag = new CompoundTag();
                    objTag.putString("dim", ck.dimension());
                    objTag.putInt("cx", ck.chunkX());
                    objTag.putInt("cz", ck.chunkZ());
                    objTag.putString("owner", owner.toString());
                    objList.add(objTag);
                });
                entry.put("objectives", objList);
            }
            // Tier weights are always written, so entries saved here always take the
            // setConquestTiers branch on load.
            entry.putInt("attTierWeight", session.attackerTierWeight());
            entry.putInt("defTierWeight", session.defenderTierWeight());
            if (session.pendingPeaceBy() != null) entry.putString("pendingPeaceBy", session.pendingPeaceBy().toString());
            list.add(entry);
        }
        tag.put("wars", list);
        return tag;
    }
}
