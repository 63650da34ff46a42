/*
 * Saves finished-war records from a WarHistoryStore to NBT and reads them back, using a Mojang
 * Codec over a flat record of strings and numbers. load clears the store, decodes the "wars" list,
 * turns each entry into a WarRecord and restores it into the store. writeNbt walks store.all(),
 * flattens each record and writes the encoded list under "wars". The instance that load returns
 * wraps the same store it filled, so later saves write whatever the store holds at that time.
 */
package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.WarEndReason;
import dev.zendenex.nationsandwars.war.WarHistoryStore;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WarHistorySavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WarHistorySavedData.class);
    public static final String ID = "wn_war_history";

    /**
     * Flat string form of a WarRecord: ids are UUID strings, model and reason are enum names, and
     * a missing winner or loser is stored as "".
     */
    private record Serial(String warId, String attacker, String attackerName,
                          String defender, String defenderName,
                          String winner, String loser,
                          String model, String reason, int chunksAnnexed, long endedAt) {}

    /**
     * The attacker and defender names default to "?" and winner and loser default to "", so
     * entries without those keys still decode; every other field must be present.
     */
    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("warId").forGetter(Serial::warId),
            Codec.STRING.fieldOf("attacker").forGetter(Serial::attacker),
            Codec.STRING.optionalFieldOf("attackerName", "?").forGetter(Serial::attackerName),
            Codec.STRING.fieldOf("defender").forGetter(Serial::defender),
            Codec.STRING.optionalFieldOf("defenderName", "?").forGetter(Serial::defenderName),
            Codec.STRING.optionalFieldOf("winner", "").forGetter(Serial::winner),
            Codec.STRING.optionalFieldOf("loser", "").forGetter(Serial::loser),
            Codec.STRING.fieldOf("model").forGetter(Serial::model),
            Codec.STRING.fieldOf("reason").forGetter(Serial::reason),
            Codec.INT.fieldOf("chunksAnnexed").forGetter(Serial::chunksAnnexed),
            Codec.LONG.fieldOf("endedAt").forGetter(Serial::endedAt)
    ).apply(inst, Serial::new));

    /**
     * Shared with the caller; load fills this store in place instead of building a new one.
     */
    private final WarHistoryStore store;

    public WarHistorySavedData(WarHistoryStore store) { this.store = store; }

    public static WarHistorySavedData load(CompoundTag tag, WarHistoryStore store) {
        // Clearing first makes a load replace the in-memory history, so records from before the
        // load are not kept next to the decoded ones.
        store.clear();
        // A tag without "wars", such as a new save, leaves the store empty.
        if (tag.contains("wars")) {
            // resultOrPartial logs the decode error and still passes on any partial list; if there
            // is no result at all, nothing is restored.
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("wars"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode war history: {}", err))
                    .ifPresent(list -> {
                        for (Serial s : list) {
                            try {
                                // UUID.fromString and the enum valueOf calls throw on bad text;
                                // for example a model of "FOO" throws IllegalArgumentException,
                                // and only that entry is skipped.
                                store.restore(new WarRecord(
                                        new WarId(UUID.fromString(s.warId())),
                                        NationId.of(UUID.fromString(s.attacker())),
                                        s.attackerName(),
                                        NationId.of(UUID.fromString(s.defender())),
                                        s.defenderName(),
                                        s.winner().isEmpty() ? null : NationId.of(UUID.fromString(s.winner())),
                                        s.loser().isEmpty() ? null : NationId.of(UUID.fromString(s.loser())),
                                        WarModel.valueOf(s.model()),
                                        WarEndReason.valueOf(s.reason()),
                                        s.chunksAnnexed(),
                                        s.endedAt()));
                            } catch (Exception e) {
                                // One malformed entry must not drop the whole history —
                                // skip it, keep the rest.
                                LOGGER.warn("Skipping malformed war-history entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new WarHistorySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // Records are written in the order store.all() returns them, and a null winner or loser
        // becomes "" to match the decoder's default.
        List<Serial> out = new ArrayList<>();
        for (WarRecord r : store.all()) {
            out.add(new Serial(r.warId().toString(),
                    r.attacker().toString(), r.attackerName(),
                    r.defender().toString(), r.defenderName(),
                    r.winner() == null ? "" : r.winner().toString(),
                    r.loser() == null ? "" : r.loser().toString(),
                    r.model().name(), r.reason().name(),
                    r.chunksAnnexed(), r.endedAt()));
        }
        // If encoding yields no result, "wars" is not written and the tag is returned without it.
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, out)
                .resultOrPartial(err -> LOGGER.error("Failed to encode war history: {}", err))
                .ifPresent(encoded -> tag.put("wars", encoded));
        return tag;
    }
}
