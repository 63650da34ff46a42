package dev.zendenex.warringnations.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.nation.Nation;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class WnCommandUtil {
    private WnCommandUtil() {}

    /**
     * Registers a command builder either under the {@code wn} literal root
     * (when {@code wnCommandPrefix} is true) or at the bare command root.
     */
    static void registerRoot(CommandDispatcher<CommandSourceStack> dispatcher,
            LiteralArgumentBuilder<CommandSourceStack> cmd, boolean wnCommandPrefix) {
        if (wnCommandPrefix) {
            dispatcher.register(Commands.literal("wn").then(cmd));
        } else {
            dispatcher.register(cmd);
        }
    }

    /** Command prefix for chat/hint references: {@code "wn "} or {@code ""} (config-dependent). */
    public static String cmdPrefix(boolean wnCommandPrefix) {
        return wnCommandPrefix ? "wn " : "";
    }

    /** Formats an elapsed duration in milliseconds as a readable "x ago" string. */
    static String formatAgo(long elapsedMs) {
        long mins = elapsedMs / 60_000;
        if (mins < 1) return "just now";
        if (mins < 60) return mins + "m ago";
        long hours = mins / 60;
        if (hours < 24) return hours + "h ago";
        long days = hours / 24;
        return days + "d ago";
    }

    /**
     * Finds a nation by name, case-insensitive. Underscores and spaces are treated
     * as equal, so {@code Nation_Name} matches {@code Nation Name}.
     */
    static Optional<Nation> findNation(WnWorldState state, String name) {
        String needle = name.trim().replace('_', ' ');
        return state.nations().all().stream()
                .filter(n -> n.name().replace('_', ' ').equalsIgnoreCase(needle))
                .findFirst();
    }

    static Optional<Nation> findNationOrFail(CommandSourceStack source, WnWorldState state, String name) {
        Optional<Nation> opt = findNation(state, name);
        if (opt.isEmpty()) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.nation_not_found_s", name));
        }
        return opt;
    }

    static Optional<Nation> findOwnNationOrFail(CommandSourceStack source, WnWorldState state, UUID player) {
        Optional<Nation> opt = state.nations().findByPlayer(player);
        if (opt.isEmpty()) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"));
        }
        return opt;
    }

}
