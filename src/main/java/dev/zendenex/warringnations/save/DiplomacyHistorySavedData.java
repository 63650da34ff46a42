/*
 * Stores diplomacy records through a Mojang Codec built over a flat record of strings and one
 * long. Nation ids become UUID strings and relation states become enum names, so encoding needs
 * only primitive codecs. load decodes the list, converts each entry back to a DiplomacyRecord and
 * hands it to the store. writeNbt maps store.all() to the flat form and encodes it. Each entry is
 * converted separately, so a bad id or state drops only that one record.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.diplomacy.DiplomacyHistoryStore;
import dev.zendenex.warringnations.diplomacy.DiplomacyRecord;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the diplomacy change log across server restarts.
 *
 * <p>Writes {@code tag.changes} as a list of encoded entries,
 * one per {@link DiplomacyRecord}. On load every decoded record is
 * restored into the in-memory {@link DiplomacyHistoryStore}
 * via {@code restore(...)}, in stored order; malformed entries are skipped.</p>
 */
public final class DiplomacyHistorySavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiplomacyHistorySavedData.class);
    public static final String ID = "wn_diplomacy_history";

    /**
     * The flat serial form has fields for the sender id and name, receiver id and name, old and
     * new state names, and the change time.
     */
    private record Serial(String from, String fromName,
                          String to, String toName,
                          String oldState, String newState,
                          long changedAt) {}

    /**
     * fromName and toName are optional and default to "?" when absent. Every other field is
     * required, so an entry missing one fails to decode.
     */
    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("from").forGetter(Serial::from),
            Codec.STRING.optionalFieldOf("fromName", "?").forGetter(Serial::fromName),
            Codec.STRING.fieldOf("to").forGetter(Serial::to),
            Codec.STRING.optionalFieldOf("toName", "?").forGetter(Serial::toName),
            Codec.STRING.fieldOf("oldState").forGetter(Serial::oldState),
            Codec.STRING.fieldOf("newState").forGetter(Serial::newState),
            Codec.LONG.fieldOf("changedAt").forGetter(Serial::changedAt)
    ).apply(inst, Serial::new));

    private final DiplomacyHistoryStore store;

    public DiplomacyHistorySavedData(DiplomacyHistoryStore store) {
        this.store = store;
    }

    public static DiplomacyHistorySavedData load(CompoundTag tag,
                                                 DiplomacyHistoryStore store) {
        // Reset the in-memory store before restoring the saved entries.
        store.clear();
        // resultOrPartial logs the decode error and still passes on any partial result the codec
        // produces, so one error need not discard every entry.
        if (tag.contains("changes")) {
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("changes"))
                    .resultOrPartial(err -> LOGGER.error("Failed to decode diplomacy history: {}", err))
                    .ifPresent(serialList -> {
                        for (Serial s : serialList) {
                            try {
                                // UUID.fromString and RelationState.valueOf throw on bad input,
                                // and the catch below turns that into a skipped entry.
                                store.restore(new DiplomacyRecord(
                                        NationId.of(UUID.fromString(s.from())),
                                        s.fromName(),
                                        NationId.of(UUID.fromString(s.to())),
                                        s.toName(),
                                        RelationState.valueOf(s.oldState()),
                                        RelationState.valueOf(s.newState()),
                                        s.changedAt()));
                            } catch (Exception e) {
                                LOGGER.warn("Skipping malformed diplomacy-history entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new DiplomacyHistorySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        // The records are copied in the order store.all() returns them, and load restores them in
        // that same list order.
        List<Serial> out = new ArrayList<>();
        for (DiplomacyRecord r : store.all()) {
            out.add(new Serial(
                    r.from().toString(), r.fromName(),
                    r.to().toString(), r.toName(),
                    r.oldState().name(), r.newState().name(),
                    r.changedAt()));
        }
        // If encoding fails and yields no partial result, "changes" is not put into the tag, and
        // the error is only logged.
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, out)
                .resultOrPartial(err -> LOGGER.error("Failed to encode diplomacy history: {}", err))
                .ifPresent(v -> tag.put("changes", v));
        return tag;
    }
}
