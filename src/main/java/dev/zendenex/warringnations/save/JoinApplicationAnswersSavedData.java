/*
 * Persists the answers to join applications as rows of nation, player and an ordered list of
 * answer strings under "answers", using a codec. load clears the JoinApplicationAnswersStore and
 * restores each decoded row. writeNbt builds one row from each entry in the store's snapshot and
 * encodes the whole list in one step.
 */
package dev.zendenex.warringnations.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.warringnations.nation.JoinApplicationAnswersStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists submitted join-application answers across server restarts. A malformed entry is logged
 * and skipped, rather than crashing the load.
 */
public final class JoinApplicationAnswersSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(JoinApplicationAnswersSavedData.class);
    public static final String ID = "wn_join_application_answers";

    /**
     * One row per application, identified by the nation and player strings; answers stay a list,
     * so their order is saved and restored as given.
     */
    private record Serial(String nation, String player, List<String> answers) {}

    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        Codec.STRING.fieldOf("nation").forGetter(Serial::nation),
        Codec.STRING.fieldOf("player").forGetter(Serial::player),
        Codec.STRING.listOf().fieldOf("answers").forGetter(Serial::answers)
    ).apply(inst, Serial::new));

    private final JoinApplicationAnswersStore store;

    public JoinApplicationAnswersSavedData(JoinApplicationAnswersStore store) {
        this.store = store;
    }

    public static JoinApplicationAnswersSavedData load(CompoundTag tag, JoinApplicationAnswersStore store) {
        // Clearing first means load replaces the stored answers, and a tag without "answers"
        // leaves the store empty.
        store.clear();
        if (tag.contains("answers")) {
            // resultOrPartial logs a decode error yet still delivers a partial list when one can
            // be recovered, so good rows are not lost to one bad row.
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("answers"))
                .resultOrPartial(err -> LOGGER.error("Failed to decode join-application answers: {}", err))
                .ifPresent(list -> {
                    for (var s : list) {
                        try {
                            // The catch covers both the UUID parsing and store.restore, so any
                            // exception from either skips only this row and the loop continues.
                            store.restore(NationId.of(UUID.fromString(s.nation())),
                                UUID.fromString(s.player()), s.answers());
                        } catch (Exception e) {
                            LOGGER.warn("Skipping malformed join-application-answers entry: {}", e.getMessage());
                        }
                    }
                });
        }
        return new JoinApplicationAnswersSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        // Each snapshot entry contributes one row; its player id is a UUID written in string form,
        // which load parses back with UUID.fromString.
        for (var e : store.snapshot()) {
            list.add(new Serial(e.nation().toString(), e.player().toString(), e.answers()));
        }
        // If encoding fails, the error is logged and "answers" stays unset, so the next load
        // restores nothing for this store.
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
            .resultOrPartial(err -> LOGGER.error("Failed to encode join-application answers: {}", err))
            .ifPresent(t -> tag.put("answers", t));
        return tag;
    }
}
