/*
 * Saves live composable wars to one NBT list under "composable_wars" and rebuilds them from it.
 * Each list entry is a flat compound holding the war's ids, type, phase, tick count and score,
 * plus optional sub-compounds for the peace negotiation, the variable map and each engine the tick
 * service holds for that war. load empties the registry and the tick service, then re-adds each
 * entry that is not ENDED: the war state goes to the registry and the engine state goes to
 * ComposableWarTickService.restoreWarState. writeNbt reads the same two objects back at save time.
 * Each private write helper is paired with a read helper, and the two must use the same key names.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.WarScore;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.ComposableWarTickService;
import dev.zendenex.warringnations.war.composable.attrition.ComposableAttritionEngine;
import dev.zendenex.warringnations.war.composable.chunkcapture.ComposableChunkCaptureEngine;
import dev.zendenex.warringnations.war.composable.conquest.ComposableConquestEngine;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceNegotiation;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceTerms;
import dev.zendenex.warringnations.war.composable.objectives.ComposableObjectivesEngine;
import dev.zendenex.warringnations.war.composable.siege.ComposableSiegeEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the registry of composable wars plus their per-engine runtime state.
 *
 * <p>Each registered war is written with its phase, tick counter, score, negotiation and
 * the state of every engine attached to it. On load every non-{@code ENDED} war is restored
 * through {@link ComposableWarState#restore} + {@link ComposableWarRegistry#add}, and its
 * engine state is handed back to the tick service. Engine keys are restored verbatim.</p>
 */
public final class ComposableWarSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComposableWarSavedData.class);

    public static final String ID = "wn_composable_wars";

    /**
     * These fields hold the live objects shared with the game: load changes them in place, and
     * writeNbt only reads them.
     */
    private final ComposableWarRegistry registry;
    private final ComposableWarTickService tickService;

    public ComposableWarSavedData(ComposableWarRegistry registry,
                                   ComposableWarTickService tickService) {
        this.registry = registry;
        this.tickService = tickService;
    }

    public static ComposableWarSavedData load(CompoundTag nbt,
                                              ComposableWarRegistry registry,
                                              ComposableWarTickService tickService) {
        // Both stores are emptied before anything is read, so wars from an earlier load do not
        // remain. This holds when the list is missing and when every entry fails to parse.
        registry.clear();
        tickService.clearAllWarState();
        // No war list saved: start clean.
        if (!nbt.contains("composable_wars", Tag.TAG_LIST)) {
            return new ComposableWarSavedData(registry, tickService);
        }
        ListTag list = nbt.getList("composable_wars", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            // Each entry is parsed in its own try block. A malformed UUID string, or a phase name
            // that is not a WarPhase constant, throws and drops only this war.
            try {
                WarId id = new WarId(UUID.fromString(tag.getString("warId")));
                NationId attacker = NationId.of(UUID.fromString(tag.getString("attacker")));
                NationId defender = NationId.of(UUID.fromString(tag.getString("defender")));
                // The war type id is migrated before the state is built, so the restored war holds
                // the current id.
                String typeId = migrateWarTypeId(tag.getString("warTypeId"));
                WarPhase phase = WarPhase.valueOf(tag.getString("phase"));
                if (phase == WarPhase.ENDED) continue; // never re-register a finished war
                // All reader calls for the tick service are argument expressions evaluated after
                // this add. If one of them throws, the war stays registered here but its engine
                // state is not restored.
                registry.add(ComposableWarState.restore(
                        id, attacker, defender, typeId, phase,
                        tag.getInt("ticksElapsed"),
                        new WarScore(tag.getInt("atkScore"), tag.getInt("defScore")),
                        tag.contains("negotiation", Tag.TAG_COMPOUND)
                                ? readNegotiation(tag.getCompound("negotiation")) : null));
                // Each engine slot is null when its sub-compound is absent. This mirrors writeNbt,
                // which omits a key when the engine is missing or when the variable map is empty.
                tickService.restoreWarState(id,
                        tag.contains("vars", Tag.TAG_COMPOUND) ? readVars(tag.getCompound("vars")) : null,
                        tag.contains("chunkcapture", Tag.TAG_COMPOUND) ? readChunkCapture(tag.getCompound("chunkcapture")) : null,
                        tag.contains("objectives", Tag.TAG_COMPOUND) ? readObjectives(tag.getCompound("objectives")) : null,
                        tag.contains("siege", Tag.TAG_COMPOUND) ? readSiege(tag.getCompound("siege")) : null,
                        tag.contains("conquest", Tag.TAG_COMPOUND) ? readConquest(tag.getCompound("conquest")) : null,
                        tag.contains("attrition", Tag.TAG_COMPOUND) ? readAttrition(tag.getCompound("attrition")) : null);
            } catch (Exception e) {
                // Only the exception message is logged, and the loop goes on to the next entry.
                LOGGER.error("Failed to load composable war entry: {}", e.getMessage());
            }
        }
        // The returned instance wraps the same registry and tick service that were just filled.
        return new ComposableWarSavedData(registry, tickService);
    }

    /** Maps the legacy "siege" war type id to "breach". */
    private static String migrateWarTypeId(String saved) {
        // Any other value passes through unchanged. For example, "siege" becomes "breach" and
        // "breach" stays "breach".
        return "siege".equals(saved) ? "breach" : saved;
    }

    @Override
    public CompoundTag writeNbt(CompoundTag nbt) {
        ListTag list = new ListTag();
        for (ComposableWarState state : registry.all()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("warId", state.id().toString());
            tag.putString("attacker", state.attacker().toString());
            tag.putString("defender", state.defender().toString());
            tag.putString("warTypeId", state.warTypeId());
            // The phase is stored by enum name. Renaming a WarPhase constant makes valueOf fail on
            // old saves, and those wars are then dropped on load.
            tag.putString("phase", state.phase().name());
            tag.putInt("ticksElapsed", state.ticksElapsed());
            tag.putInt("atkScore", state.score().attackerScore());
            tag.putInt("defScore", state.score().defenderScore());
            // The "negotiation" key is written only when a negotiation exists, and load passes
            // null when the key is absent.
            if (state.negotiation() != null) {
                tag.put("negotiation", writeNegotiation(state.negotiation()));
            }
            WarId id = state.id();
            // An empty variable map is not written, so load passes null for vars rather than an
            // empty map.
            tickService.peekVariables(id)
                    .filter(m -> !m.isEmpty())
                    .ifPresent(m -> tag.put("vars", writeVars(m)));
            // Each engine key is written only when the tick service currently has that engine for
            // this war. These key names must match the contains checks in load.
            tickService.chunkCaptureEngineFor(id)
                    .ifPresent(e -> tag.put("chunkcapture", writeChunkCapture(e)));
            tickService.objectivesEngineFor(id)
                    .ifPresent(e -> tag.put("objectives", writeObjectives(e)));
            tickService.siegeEngineFor(id)
                    .ifPresent(e -> tag.put("siege", writeSiege(e)));
            tickService.conquestEngineFor(id)
                    .ifPresent(e -> tag.put("conquest", writeConquest(e)));
            tickService.attritionEngineFor(id)
                    .ifPresent(e -> tag.put("attrition", writeAttrition(e)));
            list.add(tag);
        }
        // The list is written even when the registry is empty, and put replaces any earlier
        // "composable_wars" value in nbt.
        nbt.put("composable_wars", list);
        return nbt;
    }

    // ─── PeaceNegotiation ────────────────────────────────────────────────────────

    private static CompoundTag writeNegotiation(PeaceNegotiation n) {
        CompoundTag tag = new CompoundTag();
        tag.putString("proposer", n.proposer().toString());
        tag.putInt("round", n.round());
        tag.putBoolean("ultimatum", n.ultimatum());
        if (n.mediator() != null) {
            tag.putString("mediator", n.mediator().toString());
        }
        // The deadline is saved as the value from deadlineTicksElapsed() and read back unchanged
        // into the same constructor slot.
        tag.putInt("deadline", n.deadlineTicksElapsed());
        tag.put("terms", writeTerms(n.terms()));
        return tag;
    }

    /**
     * The key names here must match writeNegotiation. A malformed proposer or mediator UUID throws
     * up to load's per-entry catch, which drops the whole war.
     */
    private static PeaceNegotiation readNegotiation(CompoundTag tag) {
        NationId proposer = NationId.of(UUID.fromString(tag.getString("proposer")));
        int round = tag.getInt("round");
        boolean ultimatum = tag.getBoolean("ultimatum");
        NationId mediator = tag.contains("mediator")
                ? NationId.of(UUID.fromString(tag.getString("mediator"))) : null;
        int deadline = tag.getInt("deadline");
        PeaceTerms terms = readTerms(tag.getCompound("terms"));
        // The constructor order (proposer, terms, round, ultimatum, mediator, deadline) differs
        // from the order fields are written, so follow the parameters, not the tag order.
        return new PeaceNegotiation(proposer, terms, round, ultimatum, mediator, deadline);
    }

    /**
     * Percentages and flags are always written. Only the beneficiary is optional, and it is
     * omitted when null.
     */
    private static CompoundTag writeTerms(PeaceTerms t) {
        CompoundTag tag = new CompoundTag();
        if (t.beneficiary() != null) {
            tag.putString("beneficiary", t.beneficiary().toString());
        }
        tag.putInt("cession", t.cessionPercent());
        tag.putInt("reparations", t.reparationsPercent());
        tag.putInt("tribute", t.tributePercent());
        tag.putBoolean("vassalage", t.vassalage());
        tag.putInt("dmz", t.dmzPercent());
        tag.putBoolean("ceasefireOnly", t.ceasefireOnly());
        return tag;
    }

    private static PeaceTerms readTerms(CompoundTag tag) {
        NationId beneficiary = tag.contains("beneficiary")
                ? NationId.of(UUID.fromString(tag.getString("beneficiary"))) : null;
        // The arguments follow PeaceTerms' parameter order: beneficiary, cession, reparations,
        // tribute, vassalage, dmz, then ceasefireOnly.
        return new PeaceTerms(beneficiary,
                tag.getInt("cession"), tag.getInt("reparations"), tag.getInt("tribute"),
                tag.getBoolean("vassalage"), tag.getInt("dmz"), tag.getBoolean("ceasefireOnly"));
    }

    // ─── Variable blackboard ─────────────────────────────────────────────────────

    private static CompoundTag writeVars(Map<String, Double> vars) {
        CompoundTag tag = new CompoundTag();
        vars.forEach(tag::putDouble);
        return tag;
    }

    /**
     * This reverses writeVars by iterating every key in the compound. The result is a HashMap, so
     * entry order is not kept.
     */
    private static Map<String, Double> readVars(CompoundTag tag) {
        Map<String, Double> out = new HashMap<>();
        for (String key : tag.getAllKeys()) {
            out.put(key, tag.getDouble(key));
        }
        return out;
    }

    // ─── ClaimKey sets ───────────────────────────────────────────────────────────

    private static CompoundTag writeClaimKey(ClaimKey k) {
        CompoundTag tag = new CompoundTag();
        tag.putString("dim", k.dimension());
        tag.putInt("cx", k.chunkX());
        tag.putInt("cz", k.chunkZ());
        return tag;
    }

    private static ClaimKey readClaimKey(CompoundTag tag) {
        return ClaimKey.of(tag.getString("dim"), tag.getInt("cx"), tag.getInt("cz"));
    }

    private static ListTag writeClaimKeySet(Set<ClaimKey> keys) {
        ListTag list = new ListTag();
        for (ClaimKey k : keys) list.add(writeClaimKey(k));
        return list;
    }

    /**
     * A LinkedHashSet keeps the saved list order, and a duplicate key in the list collapses to one
     * element.
     */
    private static Set<ClaimKey> readClaimKeySet(ListTag list) {
        Set<ClaimKey> out = new LinkedHashSet<>();
        for (int i = 0; i < list.size(); i++) out.add(readClaimKey(list.getCompound(i)));
        return out;
    }

    /**
     * NBT compound keys are strings, so an int-keyed map is stored as a list of entries. Each
     * entry holds the int under "i" plus whatever writeValue adds. Every caller uses "v", so {0→5,
     * 2→7} becomes [{i:0,v:5},{i:2,v:7}].
     */
    private static <V> ListTag writeIntKeyedMap(Map<Integer, V> map, BiConsumer<CompoundTag, V> writeValue) {
        ListTag list = new ListTag();
        map.forEach((idx, value) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("i", idx);
            writeValue.accept(entry, value);
            list.add(entry);
        });
        return list;
    }

    /**
     * readValue receives the whole entry and picks its own key. If two entries share the same "i",
     * the later one wins.
     */
    private static <V> Map<Integer, V> readIntKeyedMap(ListTag list, Function<CompoundTag, V> readValue) {
        Map<Integer, V> out = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            out.put(entry.getInt("i"), readValue.apply(entry));
        }
        return out;
    }

    // ─── Objectives engine ───────────────────────────────────────────────────────

    private static CompoundTag writeObjectives(ComposableObjectivesEngine e) {
        CompoundTag tag = new CompoundTag();
        tag.put("holdTicks", writeIntKeyedMap(e.holdTicksSnapshot(),
                (entry, v) -> entry.putInt("v", v)));
        tag.put("holder", writeIntKeyedMap(e.holderSnapshot(),
                (entry, v) -> entry.putString("v", v.toString())));
        tag.put("holdStrength", writeIntKeyedMap(e.holdStrengthSnapshot(),
                (entry, v) -> entry.putInt("v", v)));
        tag.put("health", writeIntKeyedMap(e.healthSnapshot(),
                (entry, v) -> entry.putInt("v", v)));
        tag.put("waypoint", writeIntKeyedMap(e.waypointSnapshot(),
                (entry, v) -> entry.putInt("v", v)));
        tag.put("resolved", writeIntKeyedMap(e.resolvedSnapshot(),
                (entry, v) -> entry.putBoolean("v", v)));
        return tag;
    }

    /**
     * The map order must match ComposableObjectivesEngine.restore's parameters. A holder string
     * that is not a valid UUID throws and drops the whole war in load.
     */
    private static ComposableObjectivesEngine readObjectives(CompoundTag tag) {
        return ComposableObjectivesEngine.restore(
                readIntKeyedMap(tag.getList("holdTicks", Tag.TAG_COMPOUND), e -> e.getInt("v")),
                readIntKeyedMap(tag.getList("holder", Tag.TAG_COMPOUND),
                        e -> NationId.of(UUID.fromString(e.getString("v")))),
                readIntKeyedMap(tag.getList("holdStrength", Tag.TAG_COMPOUND), e -> e.getInt("v")),
                readIntKeyedMap(tag.getList("health", Tag.TAG_COMPOUND), e -> e.getInt("v")),
                readIntKeyedMap(tag.getList("waypoint", Tag.TAG_COMPOUND), e -> e.getInt("v")),
                readIntKeyedMap(tag.getList("resolved", Tag.TAG_COMPOUND), e -> e.getBoolean("v")));
    }

    // ─── Siege engine ────────────────────────────────────────────────────────────

    private static CompoundTag writeSiege(ComposableSiegeEngine e) {
        CompoundTag tag = new CompoundTag();
        List<Set<ClaimKey>> rings = e.ringsSnapshot();
        if (rings != null) {
            ListTag ringsTag = new ListTag();
            for (Set<ClaimKey> ring : rings) ringsTag.add(writeClaimKeySet(ring));
            tag.put("rings", ringsTag);
        }
        tag.put("breachProgress", writeIntKeyedMap(e.breachProgressSnapshot(),
                (entry, v) -> entry.putInt("v", v)));
        tag.put("peakBreachProgress", writeIntKeyedMap(e.peakBreachProgressSnapshot(),
                (entry, v) -> entry.putInt("v", v)));
        tag.put("fallen", writeIntKeyedMap(e.fallenSnapshot(),
                (entry, v) -> entry.putBoolean("v", v)));
        tag.putInt("keepHeldTicks", e.keepHeldTicks());
        tag.putInt("peakKeepHeldTicks", e.peakKeepHeldTicks());
        return tag;
    }

    private static ComposableSiegeEngine readSiege(CompoundTag tag) {
        // rings stays null only when "rings" was absent, so restore gets null exactly when
        // writeSiege saw null.
        List<Set<ClaimKey>> rings = null;
        if (tag.contains("rings", Tag.TAG_LIST)) {
            // The outer list holds ListTag elements, not compounds, so it is read with TAG_LIST
            // and each ring with getList(i).
            ListTag ringsTag = tag.getList("rings", Tag.TAG_LIST);
            rings = new ArrayList<>();
            for (int i = 0; i < ringsTag.size(); i++) {
                rings.add(readClaimKeySet(ringsTag.getList(i)));
            }
        }
        return ComposableSiegeEngine.restore(rings,
                readIntKeyedMap(tag.getList("breachProgress", Tag.TAG_COMPOUND), e -> e.getInt("v")),
                readIntKeyedMap(tag.getList("peakBreachProgress", Tag.TAG_COMPOUND), e -> e.getInt("v")),
                readIntKeyedMap(tag.getList("fallen", Tag.TAG_COMPOUND), e -> e.getBoolean("v")),
                tag.getInt("keepHeldTicks"),
                tag.getInt("peakKeepHeldTicks"));
    }

    // ─── Chunk-capture engine ────────────────────────────────────────────────────

    private static CompoundTag writeChunkCapture(ComposableChunkCaptureEngine e) {
        CompoundTag tag = new CompoundTag();
        tag.put("progress", writeClaimKeyedIntMap(e.progressSnapshot()));
        tag.put("rawUntilTick", writeClaimKeyedIntMap(e.rawUntilTickSnapshot()));
        Set<ClaimKey> homeFront = e.homeFrontSnapshot();
        if (homeFront != null) {
            tag.put("homeFront", writeClaimKeySet(homeFront));
        }
        return tag;
    }

    /**
     * homeFront is read back as null when its key is missing, which mirrors the null check in
     * writeChunkCapture.
     */
    private static ComposableChunkCaptureEngine readChunkCapture(CompoundTag tag) {
        Set<ClaimKey> homeFront = tag.contains("homeFront", Tag.TAG_LIST)
                ? readClaimKeySet(tag.getList("homeFront", Tag.TAG_COMPOUND)) : null;
        return ComposableChunkCaptureEngine.restore(
                readClaimKeyedIntMap(tag.getList("progress", Tag.TAG_COMPOUND)),
                readClaimKeyedIntMap(tag.getList("rawUntilTick", Tag.TAG_COMPOUND)),
                homeFront);
    }

    // ─── Conquest engine ─────────────────────────────────────────────────────────

    private static CompoundTag writeConquest(ComposableConquestEngine e) {
        CompoundTag tag = new CompoundTag();
        tag.put("progress", writeClaimKeyedIntMap(e.progressSnapshot()));
        tag.put("pendingAnnex", writeClaimKeySet(e.pendingAnnexSnapshot()));
        tag.put("resolved", writeClaimKeySet(e.resolvedSnapshot()));
        if (e.attackerManpowerRaw() != null) {
            tag.putDouble("attackerManpower", e.attackerManpowerRaw());
        }
        if (e.defenderManpowerRaw() != null) {
            tag.putDouble("defenderManpower", e.defenderManpowerRaw());
        }
        tag.putDouble("attackerManpowerMax", e.attackerManpowerMax());
        tag.putDouble("defenderManpowerMax", e.defenderManpowerMax());
        tag.putBoolean("vassalized", e.vassalized());
        return tag;
    }

    /**
     * contains on each manpower key turns a missing value back into null rather than 0.0, keeping
     * the null state that writeConquest saw.
     */
    private static ComposableConquestEngine readConquest(CompoundTag tag) {
        Double attackerManpower = tag.contains("attackerManpower") ? tag.getDouble("attackerManpower") : null;
        Double defenderManpower = tag.contains("defenderManpower") ? tag.getDouble("defenderManpower") : null;
        return ComposableConquestEngine.restore(
                readClaimKeyedIntMap(tag.getList("progress", Tag.TAG_COMPOUND)),
                readClaimKeySet(tag.getList("pendingAnnex", Tag.TAG_COMPOUND)),
                readClaimKeySet(tag.getList("resolved", Tag.TAG_COMPOUND)),
                attackerManpower, defenderManpower,
                tag.getDouble("attackerManpowerMax"), tag.getDouble("defenderManpowerMax"),
                tag.getBoolean("vassalized"));
    }

    // ─── Attrition engine ────────────────────────────────────────────────────────

    private static CompoundTag writeAttrition(ComposableAttritionEngine e) {
        CompoundTag tag = new CompoundTag();
        if (e.attackerManpowerRaw() != null) {
            tag.putDouble("attackerManpower", e.attackerManpowerRaw());
        }
        if (e.defenderManpowerRaw() != null) {
            tag.putDouble("defenderManpower", e.defenderManpowerRaw());
        }
        tag.putDouble("attackerManpowerCap", e.attackerManpowerCap());
        tag.putDouble("defenderManpowerCap", e.defenderManpowerCap());
        tag.putDouble("attackerExhaustion", e.attackerExhaustion());
        tag.putDouble("defenderExhaustion", e.defenderExhaustion());
        tag.putDouble("attackerCumulativeKillScore", e.attackerCumulativeKillScore());
        tag.putDouble("defenderCumulativeKillScore", e.defenderCumulativeKillScore());
        return tag;
    }

    /**
     * The argument order must match ComposableAttritionEngine.restore: manpower, caps, exhaustion,
     * then kill scores, each attacker before defender.
     */
    private static ComposableAttritionEngine readAttrition(CompoundTag tag) {
        return ComposableAttritionEngine.restore(
                tag.contains("attackerManpower") ? tag.getDouble("attackerManpower") : null,
                tag.contains("defenderManpower") ? tag.getDouble("defenderManpower") : null,
                tag.getDouble("attackerManpowerCap"), tag.getDouble("defenderManpowerCap"),
                tag.getDouble("attackerExhaustion"), tag.getDouble("defenderExhaustion"),
                tag.getDouble("attackerCumulativeKillScore"), tag.getDouble("defenderCumulativeKillScore"));
    }

    /**
     * Each entry reuses the claim-key compound and adds the value under "v". A key with dimension
     * d at chunk (3, -2) and value 40 becomes {dim:d, cx:3, cz:-2, v:40}.
     */
    private static ListTag writeClaimKeyedIntMap(Map<ClaimKey, Integer> map) {
        ListTag list = new ListTag();
        map.forEach((k, v) -> {
            CompoundTag entry = writeClaimKey(k);
            entry.putInt("v", v);
            list.add(entry);
        });
        return list;
    }

    /**
     * The key and value come from the same flat entry. If two entries hold the same claim key, the
     * later value replaces the earlier one.
     */
    private static Map<ClaimKey, Integer> readClaimKeyedIntMap(ListTag list) {
        Map<ClaimKey, Integer> out = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            out.put(readClaimKey(entry), entry.getInt("v"));
        }
        return out;
    }
}
