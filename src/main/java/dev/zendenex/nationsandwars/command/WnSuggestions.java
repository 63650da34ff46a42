/*
 * Builds Brigadier tab-completion providers that fetch the world state through a Supplier each
 * time suggestions are requested, so completions reflect the current nations, players and alliance
 * blocs. When the supplier yields null, a provider returns the builder's empty future, giving no
 * suggestions rather than failing. Candidates are passed to SharedSuggestionProvider.suggest,
 * which matches them against the text typed so far.
 */
package dev.zendenex.nationsandwars.command;

import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.diplomacy.AllianceBloc;
import dev.zendenex.nationsandwars.nation.Nation;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reusable Brigadier {@link SuggestionProvider}s for nation, player and alliance bloc names.
 */
public final class WnSuggestions {

    private WnSuggestions() {}

    public static SuggestionProvider<CommandSourceStack> nationSuggest(Supplier<WnWorldState> state) {
        return (ctx, builder) -> {
            WnWorldState s = state.get();
            if (s == null) return builder.buildFuture();
            return SharedSuggestionProvider.suggest(
                    s.nations().all().stream().map(Nation::name),
                    builder
            );
        };
    }

    public static SuggestionProvider<CommandSourceStack> playerSuggest(Supplier<WnWorldState> state) {
        return (ctx, builder) -> {
            WnWorldState s = state.get();
            if (s == null) return builder.buildFuture();
            // A set, so a player who is online and also in the name cache is suggested once; order
            // is unspecified.
            Set<String> names = new HashSet<>();
            MinecraftServer server = ctx.getSource().getServer();
            // With no server, only cached names are offered.
            if (server != null) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    names.add(p.getGameProfile().getName());
                }
            }
            // Adds players known only from the persisted name cache, so offline players can still
            // be completed.
            s.playerNames().entries().values().forEach(entry -> names.add(entry.name()));
            return SharedSuggestionProvider.suggest(names, builder);
        };
    }

    /** Alliance bloc names for command completions. */
    public static SuggestionProvider<CommandSourceStack> blocSuggest(Supplier<WnWorldState> state) {
        return (ctx, builder) -> {
            WnWorldState s = state.get();
            if (s == null) return builder.buildFuture();
            return SharedSuggestionProvider.suggest(
                    s.allianceBlocs().all().stream().map(AllianceBloc::name),
                    builder
            );
        };
    }
}
