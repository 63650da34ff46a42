package dev.zendenex.nationsandwars.command;

import com.mojang.brigadier.suggestion.SuggestionProvider;
import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.war.composable.ComposableWarTickService;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class WnCommands {

    private final Supplier<WnWorldState> state;
    private final SuggestionProvider<CommandSourceStack> nationSuggest;
    private final SuggestionProvider<CommandSourceStack> permSuggest;
    private final SuggestionProvider<CommandSourceStack> roleSuggest;
    private final SuggestionProvider<CommandSourceStack> joinPolicySuggest;
    private final SuggestionProvider<CommandSourceStack> topMetricSuggest;
    private final SuggestionProvider<CommandSourceStack> onOffSuggest;
    private final SuggestionProvider<CommandSourceStack> warTypeSuggest;
    private final SuggestionProvider<CommandSourceStack> playerSuggest;
    private final SuggestionProvider<CommandSourceStack> blocSuggest;
    private final java.util.function.LongSupplier currentTick;
    private final Supplier<ComposableWarTickService> warTickService;
    private boolean wnPrefixed;
    private static final String ECONOMY_DISABLED_MESSAGE =
            "Reparations, tribute, vassalage, and DMZ terms are disabled on this server (economy features are off). "
                    + "Cession and white peace are still available.";

    public WnCommands(Supplier<WnWorldState> state) { this(state, () -> 0L); }

    public WnCommands(Supplier<WnWorldState> state, java.util.function.LongSupplier currentTick) {
        this(state, currentTick, () -> null);
    }

    public WnCommands(Supplier<WnWorldState> state, java.util.function.LongSupplier currentTick, Supplier<ComposableWarTickService> warTickService) {
        this.state = state;
        this.currentTick = currentTick;
        this.warTickService = warTickService;
        this.nationSuggest = WnSuggestions.nationSuggest(state);
        this.playerSuggest = WnSuggestions.playerSuggest(state);
        this.blocSuggest = WnSuggestions.blocSuggest(state);
        this.warTypeSuggest = (context, builder) -> {
            WnWorldState storage = state.get();
            if (storage == null) {
                return builder.buildFuture();
            }
            return net.minecraft.commands.SharedSuggestionProvider.suggest(storage.warTypes().ids(), builder);
        };
        this.permSuggest = (context, builder) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                java.util.Arrays.stream(NationPermission.values()).map(p -> p.name().toLowerCase()), builder);
        this.roleSuggest = (context, builder) -> {
            WnWorldState storage = state.get();
            if (storage == null) {
                return builder.buildFuture();
            }
            if (context.getSource().getEntity() instanceof ServerPlayer player) {
                return storage.nations().findByPlayer(player.getUUID())
                        .map(nation -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                                nation.roles().list().stream().map(dev.zendenex.nationsandwars.nation.NationCustomRole::name), builder))
                        .orElseGet(builder::buildFuture);
            }
            return builder.buildFuture();
        };
        this.joinPolicySuggest = (context, builder) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                java.util.Arrays.stream(NationJoinPolicy.values()).map(p -> p.name().toLowerCase()), builder);
        this.topMetricSuggest = (context, builder) -> net.minecraft.commands.SharedSuggestionProvider.suggest(
                java.util.List.of("power", "claims", "level", "members", "wars"), builder);
        this.onOffSuggest = (context, builder) -> net.minecraft.commands.SharedSuggestionProvider.suggest(java.util.List.of("on", "off"), builder);
    }
}
