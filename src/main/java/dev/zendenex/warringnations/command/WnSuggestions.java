package dev.zendenex.warringnations.command;

import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationTier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared tab-completion {@link SuggestionProvider}s for the command tree.
 *
 * <p>Every state-backed provider resolves the live {@link WnWorldState} lazily through a
 * {@link Supplier}, so it never serves suggestions from a stale instance. If the state is
 * not loaded yet, the provider returns no suggestions rather than throwing.</p>
 *
 * <p>All suggestion matching is delegated to {@link SharedSuggestionProvider#suggest}, which
 * filters by the builder's typed prefix.</p>
 */
public final class WnSuggestions {

    private WnSuggestions() {}

    // ── 1. Nation names ──────────────────────────────────────────────────────────

    /** Suggests every existing nation's name. */
    public static SuggestionProvider<CommandSourceStack> nationSuggest(Supplier<WnWorldState> state) {
        return (ctx, builder) -> {
            WnWorldState ws = state.get();
            // The state may not be loaded yet. An empty result keeps tab completion from throwing.
            if (ws == null) {
                return builder.buildFuture();
            }
            // Resolved on each request, so newly founded or renamed nations appear without
            // re-registration.
            Stream<String> names = ws.nations().all().stream().map(n -> n.name());
            return SharedSuggestionProvider.suggest(names, builder);
        };
    }

    // ── 2. Player names ──────────────────────────────────────────────────────────

    /**
     * Suggests player names. Candidates are the union of:
     * <ol>
     *   <li>players online right now ({@link MinecraftServer#getPlayerList()}),</li>
     *   <li>every player recorded in {@link WnWorldState#playerNames()}.</li>
     * </ol>
     */
    public static SuggestionProvider<CommandSourceStack> playerSuggest(Supplier<WnWorldState> state) {
        return (ctx, builder) -> {
            WnWorldState ws = state.get();
            if (ws == null) {
                return builder.buildFuture();
            }
            // The set merges online and recorded players, so a name in both lists is offered once.
            // Suggestion order is not fixed.
            Set<String> names = new HashSet<>();
            MinecraftServer server = ctx.getSource().getServer();
            // Guards a source that has no server attached; recorded names are still offered.
            if (server != null) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    names.add(p.getGameProfile().getName());
                }
            }
            // Include every player we've ever recorded, not just those online now.
            ws.playerNames().entries().values().forEach(entry -> names.add(entry.name()));
            return SharedSuggestionProvider.suggest(names, builder);
        };
    }

    // ── 3. Hex colors ────────────────────────────────────────────────────────────

    /**
     * A small swatch of 6-hex colors offered at a color position. The player can still
     * type any other value directly.
     */
    public static final List<String> COLOR_SWATCH = List.of(
            "FF0000", "00FF00", "0000FF", "FFFF00", "FF00FF", "00FFFF",
            "FFFFFF", "000000", "FFA500", "800080", "A52A2A", "808080");

    /**
     * Static list, so no world state and no null check are needed.
     */
    public static SuggestionProvider<CommandSourceStack> hexColorSuggest() {
        return (ctx, builder) -> SharedSuggestionProvider.suggest(COLOR_SWATCH, builder);
    }

    // ── 4. Enums ─────────────────────────────────────────────────────────────────

    /** Nation tiers by their lower-case enum name. */
    public static SuggestionProvider<CommandSourceStack> tierSuggest() {
        return (ctx, builder) -> {
            // Offers lower-cased constant names, e.g. a constant FOO appears as "foo".
            Stream<String> ids = Arrays.stream(NationTier.values())
                    .map(t -> t.name().toLowerCase());
            return SharedSuggestionProvider.suggest(ids, builder);
        };
    }

    /** Join policies by their lower-case enum name. */
    public static SuggestionProvider<CommandSourceStack> joinPolicySuggest() {
        return (ctx, builder) -> {
            Stream<String> ids = Arrays.stream(NationJoinPolicy.values())
                    .map(p -> p.name().toLowerCase());
            return SharedSuggestionProvider.suggest(ids, builder);
        };
    }

    // ── 5. KOTH site ids ─────────────────────────────────────────────────────────

    public static SuggestionProvider<CommandSourceStack> kothIdSuggest(Supplier<WnWorldState> state) {
        return (ctx, builder) -> {
            WnWorldState ws = state.get();
            if (ws == null) {
                return builder.buildFuture();
            }
            // kothSites().all() is a map; the suggestions come from each site's own id, read from
            // the values.
            Stream<String> ids = ws.kothSites().all().values().stream().map(s -> s.id());
            return SharedSuggestionProvider.suggest(ids, builder);
        };
    }

    // ── 6. Alliance bloc names ───────────────────────────────────────────────────

    /** Suggests alliance bloc names. */
    public static SuggestionProvider<CommandSourceStack> blocSuggest(Supplier<WnWorldState> state) {
        return (ctx, builder) -> {
            WnWorldState ws = state.get();
            if (ws == null) {
                return builder.buildFuture();
            }
            // Bloc names come straight from the live bloc list on each request.
            Stream<String> names = ws.allianceBlocs().all().stream().map(b -> b.name());
            return SharedSuggestionProvider.suggest(names, builder);
        };
    }
}
