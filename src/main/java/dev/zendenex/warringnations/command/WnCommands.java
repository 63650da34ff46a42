package dev.zendenex.warringnations.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.NationActionResult;
import dev.zendenex.warringnations.api.NationDisbandResult;
import dev.zendenex.warringnations.api.WarDeclareResult;
import dev.zendenex.warringnations.api.WnEconomyBridge;
import dev.zendenex.warringnations.api.WnIntegrations;
import dev.zendenex.warringnations.bounty.Bounty;
import dev.zendenex.warringnations.bounty.BountyEvents;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimOrigin;
import dev.zendenex.warringnations.diplomacy.AllianceBloc;
import dev.zendenex.warringnations.diplomacy.BlocId;
import dev.zendenex.warringnations.diplomacy.DiplomacyRecord;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.feature.FeatureGate;
import dev.zendenex.warringnations.nation.InviteEvents;
import dev.zendenex.warringnations.nation.JoinRequestEvents;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationColor;
import dev.zendenex.warringnations.nation.NationCustomRole;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationHome;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationLogEntry;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.nation.NationNames;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationRanking;
import dev.zendenex.warringnations.nation.NationRoleId;
import dev.zendenex.warringnations.nation.NationTags;
import dev.zendenex.warringnations.network.BannerPackets;
import dev.zendenex.warringnations.network.WnSyncPacket;
import dev.zendenex.warringnations.teleport.HomeTeleportService;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarModel;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.WarRecord;
import dev.zendenex.warringnations.war.WarVoteStore;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.ComposableWarTickService;
import dev.zendenex.warringnations.war.composable.WarTypeDefinition;
import dev.zendenex.warringnations.war.composable.axis.ScoringSource;
import dev.zendenex.warringnations.war.composable.negotiated.NegotiationMath;
import dev.zendenex.warringnations.war.composable.negotiated.NegotiationSettlement;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceNegotiation;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceTerms;
import dev.zendenex.warringnations.war.composable.siege.ComposableSiegeEngine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handlers for the {@code /wn} subcommands. Each handler focuses on the CommandSourceStack
 * ergonomics and delegates the real work to the {@link WnWorldState} stores.
 */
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
                                nation.roles().list().stream().map(dev.zendenex.warringnations.nation.NationCustomRole::name), builder))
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

    /**
     * Registers the nation, bloc, bounty, claim, unclaim, protect, unprotect, pvp and war
     * command roots, letting the admin commands attach their extra leaves first.
     */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher, AdminCommands admin, boolean wnPrefixed) {
        this.wnPrefixed = wnPrefixed;
        LiteralArgumentBuilder<CommandSourceStack> nation = Commands.literal("nation");
        // Admin leaves first, so an op's "rename <nation> <newname>" is tried before the greedy "rename <name>".
        admin.attachNationAdminLeaves(nation);
        nation.executes(ctx -> nationInfo(ctx.getSource()))
                .then(Commands.literal("help")
                        .executes(ctx -> nationHelp(ctx.getSource())))
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> nationCreate(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("disband")
                        .executes(ctx -> nationDisband(ctx.getSource())))
                .then(Commands.literal("rename")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> nationRename(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> nationInvite(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("accept")
                        .executes(ctx -> nationAcceptInvite(ctx.getSource(), null))
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationAcceptInvite(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("decline")
                        .executes(ctx -> nationDeclineInvite(ctx.getSource(), null))
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationDeclineInvite(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("invites")
                        .executes(ctx -> nationInvites(ctx.getSource())))
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> nationKick(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("promote")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> nationPromote(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("demote")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> nationDemote(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> nationTransfer(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("abdicate")
                        .executes(ctx -> nationAbdicate(ctx.getSource())))
                .then(Commands.literal("leave")
                        .executes(ctx -> nationLeave(ctx.getSource())))
                .then(Commands.literal("info")
                        .executes(ctx -> nationInfo(ctx.getSource()))
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationInfoOther(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("list")
                        .executes(ctx -> nationList(ctx.getSource())))
                .then(Commands.literal("top")
                        .executes(ctx -> nationTop(ctx.getSource(), null))
                        .then(Commands.argument("metric", StringArgumentType.word())
                                .suggests(topMetricSuggest)
                                .executes(ctx -> nationTop(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "metric")))))
                .then(Commands.literal("roster")
                        .executes(ctx -> nationRoster(ctx.getSource(), null))
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationRoster(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("relations")
                        .executes(ctx -> nationRelations(ctx.getSource())))
                .then(Commands.literal("politics")
                        .executes(ctx -> nationPolitics(ctx.getSource())))
                .then(Commands.literal("history")
                        .executes(ctx -> nationHistory(ctx.getSource(), null))
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationHistory(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("log")
                        .executes(ctx -> nationLog(ctx.getSource())))
                .then(Commands.literal("apply")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationApply(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("unapply")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationUnapply(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("join")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> nationJoin(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("setjoin")
                        .then(Commands.argument("policy", StringArgumentType.word())
                                .suggests(joinPolicySuggest)
                                .executes(ctx -> nationSetJoinPolicy(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "policy")))))
                .then(Commands.literal("allybuild")
                        .then(Commands.argument("toggle", StringArgumentType.word())
                                .suggests(onOffSuggest)
                                .executes(ctx -> nationSetAllyBuild(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "toggle")))))
                .then(Commands.literal("warvote")
                        .then(Commands.argument("toggle", StringArgumentType.word())
                                .suggests(onOffSuggest)
                                .executes(ctx -> nationSetWarVoteRequired(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "toggle")))))
                .then(Commands.literal("applicants")
                        .executes(ctx -> nationApplicants(ctx.getSource())))
                .then(Commands.literal("recruit")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> nationRecruit(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("reject")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> nationReject(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("msg")
                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                .executes(ctx -> nationMsg(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "message")))))
                .then(Commands.literal("color")
                        .then(Commands.argument("hex", StringArgumentType.word())
                                .executes(ctx -> nationColor(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "hex")))))
                .then(Commands.literal("banner")
                        .executes(ctx -> nationBannerOpen(ctx.getSource()))
                        .then(Commands.literal("clear")
                                .executes(ctx -> nationBannerClear(ctx.getSource()))))
                .then(Commands.literal("tag")
                        .then(Commands.literal("clear")
                                .executes(ctx -> nationSetTag(ctx.getSource(), "")))
                        .then(Commands.argument("tag", StringArgumentType.word())
                                .executes(ctx -> nationSetTag(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "tag")))))
                .then(Commands.literal("description")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> nationDescription(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "text")))))
                .then(Commands.literal("motd")
                        .then(Commands.literal("clear")
                                .executes(ctx -> nationSetMotd(ctx.getSource(), "")))
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> nationSetMotd(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "text")))))
                .then(Commands.literal("treasury")
                        .then(Commands.literal("deposit")
                                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> treasuryDeposit(ctx.getSource(),
                                                LongArgumentType.getLong(ctx, "amount")))))
                        .then(Commands.literal("withdraw")
                                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> treasuryWithdraw(ctx.getSource(),
                                                LongArgumentType.getLong(ctx, "amount"))))))
                .then(Commands.literal("role")
                        .executes(ctx -> roleList(ctx.getSource()))
                        .then(Commands.literal("list")
                                .executes(ctx -> roleList(ctx.getSource())))
                        .then(Commands.literal("create")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> roleCreate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("rename")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .then(Commands.argument("newname", StringArgumentType.word())
                                                .executes(ctx -> roleRename(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "role"),
                                                        StringArgumentType.getString(ctx, "newname"))))))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .executes(ctx -> roleDelete(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "role"), null))
                                        .then(Commands.argument("reassignTo", StringArgumentType.word())
                                                .suggests(roleSuggest)
                                                .executes(ctx -> roleDelete(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "role"),
                                                        StringArgumentType.getString(ctx, "reassignTo"))))))
                        .then(Commands.literal("grant")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .then(Commands.argument("permission", StringArgumentType.word())
                                                .suggests(permSuggest)
                                                .executes(ctx -> roleSetPermission(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "role"),
                                                        StringArgumentType.getString(ctx, "permission"), true)))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .then(Commands.argument("permission", StringArgumentType.word())
                                                .suggests(permSuggest)
                                                .executes(ctx -> roleSetPermission(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "role"),
                                                        StringArgumentType.getString(ctx, "permission"), false)))))
                        .then(Commands.literal("moveup")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .executes(ctx -> roleMove(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "role"), true))))
                        .then(Commands.literal("movedown")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .executes(ctx -> roleMove(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "role"), false))))
                        .then(Commands.literal("assign")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(playerSuggest)
                                        .then(Commands.argument("role", StringArgumentType.word())
                                                .suggests(roleSuggest)
                                                .executes(ctx -> roleAssign(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "role"))))))
                        .then(Commands.literal("color")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .then(Commands.argument("hex", StringArgumentType.word())
                                                .executes(ctx -> roleColor(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "role"),
                                                        StringArgumentType.getString(ctx, "hex"))))))
                        .then(Commands.literal("setparent")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .then(Commands.argument("parent", StringArgumentType.word())
                                                .suggests(roleSuggest)
                                                .executes(ctx -> roleSetParent(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "role"),
                                                        StringArgumentType.getString(ctx, "parent"))))))
                        .then(Commands.literal("supreme")
                                .then(Commands.argument("role", StringArgumentType.word())
                                        .suggests(roleSuggest)
                                        .then(Commands.argument("supreme", BoolArgumentType.bool())
                                                .executes(ctx -> roleSetSupreme(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "role"),
                                                        BoolArgumentType.getBool(ctx, "supreme")))))))
                .then(Commands.literal("home")
                        .then(Commands.literal("set")
                                .executes(ctx -> nationHomeSet(ctx.getSource())))
                        .then(Commands.literal("go")
                                .executes(ctx -> nationHomeGo(ctx.getSource())))
                        .then(Commands.literal("clear")
                                .executes(ctx -> nationHomeClear(ctx.getSource()))))
                .then(Commands.literal("ally")
                        .then(Commands.literal("request")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> allyRequest(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> allyAccept(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("decline")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> allyDecline(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> allyRevoke(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("requests")
                                .executes(ctx -> allyRequests(ctx.getSource()))))
                .then(Commands.literal("nap")
                        .then(Commands.literal("request")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> napRequest(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> napAccept(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("decline")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> napDecline(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> napRevoke(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation"))))))
                .then(Commands.literal("enemy")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> enemyDeclare(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("neutral")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> setNeutral(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))));
        WnCommandUtil.registerRoot(dispatcher, nation, wnPrefixed);

        LiteralArgumentBuilder<CommandSourceStack> bloc = Commands.literal("bloc")
                .executes(ctx -> blocHelp(ctx.getSource()))
                .then(Commands.literal("help")
                        .executes(ctx -> blocHelp(ctx.getSource())))
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> blocCreate(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("invite")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> blocInvite(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("accept")
                        .then(Commands.argument("bloc", StringArgumentType.greedyString())
                                .suggests(blocSuggest)
                                .executes(ctx -> blocAccept(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "bloc")))))
                .then(Commands.literal("decline")
                        .then(Commands.argument("bloc", StringArgumentType.greedyString())
                                .suggests(blocSuggest)
                                .executes(ctx -> blocDecline(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "bloc")))))
                .then(Commands.literal("leave")
                        .executes(ctx -> blocLeave(ctx.getSource())))
                .then(Commands.literal("kick")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> blocKick(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("disband")
                        .executes(ctx -> blocDisband(ctx.getSource())))
                .then(Commands.literal("info")
                        .executes(ctx -> blocInfo(ctx.getSource())))
                .then(Commands.literal("invites")
                        .executes(ctx -> blocInvites(ctx.getSource())))
                .then(Commands.literal("list")
                        .executes(ctx -> blocList(ctx.getSource())));
        WnCommandUtil.registerRoot(dispatcher, bloc, wnPrefixed);

        LiteralArgumentBuilder<CommandSourceStack> bounty = Commands.literal("bounty")
                .executes(ctx -> bountyHelp(ctx.getSource()))
                .then(Commands.literal("help")
                        .executes(ctx -> bountyHelp(ctx.getSource())))
                .then(Commands.literal("post")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> bountyPost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                LongArgumentType.getLong(ctx, "amount"))))))
                .then(Commands.literal("cancel")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> bountyCancel(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("list")
                        .executes(ctx -> bountyList(ctx.getSource()))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(playerSuggest)
                                .executes(ctx -> bountyListFor(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player")))));
        WnCommandUtil.registerRoot(dispatcher, bounty, wnPrefixed);

        LiteralArgumentBuilder<CommandSourceStack> claim = Commands.literal("claim")
                .executes(ctx -> claimChunk(ctx.getSource()));
        admin.attachClaimAdminLeaves(claim);
        WnCommandUtil.registerRoot(dispatcher, claim, wnPrefixed);
        LiteralArgumentBuilder<CommandSourceStack> unclaim = Commands.literal("unclaim")
                .executes(ctx -> unclaimChunk(ctx.getSource()));
        admin.attachUnclaimAdminLeaves(unclaim);
        WnCommandUtil.registerRoot(dispatcher, unclaim, wnPrefixed);
        WnCommandUtil.registerRoot(dispatcher, Commands.literal("protect")
                .executes(ctx -> protectChunk(ctx.getSource())), wnPrefixed);
        WnCommandUtil.registerRoot(dispatcher, Commands.literal("unprotect")
                .executes(ctx -> unprotectChunk(ctx.getSource())), wnPrefixed);

        LiteralArgumentBuilder<CommandSourceStack> pvp = Commands.literal("pvp")
                .executes(ctx -> pvpHelp(ctx.getSource()))
                .then(Commands.literal("help")
                        .executes(ctx -> pvpHelp(ctx.getSource())))
                .then(Commands.literal("opt-out")
                        .executes(ctx -> pvpOptOutPlayer(ctx.getSource())))
                .then(Commands.literal("opt-in")
                        .executes(ctx -> pvpOptInPlayer(ctx.getSource())))
                .then(Commands.literal("nation")
                        .then(Commands.literal("opt-out")
                                .executes(ctx -> pvpOptOutNation(ctx.getSource())))
                        .then(Commands.literal("opt-in")
                                .executes(ctx -> pvpOptInNation(ctx.getSource()))));
        WnCommandUtil.registerRoot(dispatcher, pvp, wnPrefixed);

        LiteralArgumentBuilder<CommandSourceStack> war = Commands.literal("war")
                .executes(ctx -> warHelp(ctx.getSource()))
                .then(Commands.literal("help")
                        .executes(ctx -> warHelp(ctx.getSource())))
                .then(Commands.literal("declare")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> warDeclare(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("declare-as")
                        .then(Commands.argument("warTypeId", StringArgumentType.word())
                                .suggests(warTypeSuggest)
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> warDeclareAs(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "warTypeId"),
                                                StringArgumentType.getString(ctx, "nation"))))))
                .then(Commands.literal("vote")
                        .then(Commands.literal("yes")
                                .executes(ctx -> warVoteCast(ctx.getSource(), true)))
                        .then(Commands.literal("no")
                                .executes(ctx -> warVoteCast(ctx.getSource(), false)))
                        .then(Commands.literal("status")
                                .executes(ctx -> warVoteStatus(ctx.getSource()))))
                .then(Commands.literal("breach")
                        .executes(ctx -> warBreach(ctx.getSource())))
                .then(Commands.literal("status")
                        .executes(ctx -> warStatus(ctx.getSource())))
                .then(Commands.literal("active")
                        .executes(ctx -> warActive(ctx.getSource())))
                .then(Commands.literal("history")
                        .executes(ctx -> warHistory(ctx.getSource())))
                .then(Commands.literal("propose-peace")
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> warProposePeace(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("accept-peace")
                        .executes(ctx -> warAcceptPeace(ctx.getSource())))
                .then(Commands.literal("decline-peace")
                        .executes(ctx -> warDeclinePeace(ctx.getSource())))
                .then(Commands.literal("propose-terms")
                        .then(Commands.literal("white")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> warProposeTermsWhite(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(termsArgs(this::warProposeTerms)))
                .then(Commands.literal("counter-terms")
                        .then(Commands.literal("white")
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .suggests(nationSuggest)
                                        .executes(ctx -> warCounterTermsWhite(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(termsArgs(this::warCounterTerms)))
                .then(Commands.literal("ultimatum")
                        .then(termsArgs(this::warUltimatum)))
                .then(Commands.literal("mediate")
                        .then(Commands.literal("white")
                                .then(Commands.argument("beneficiary", StringArgumentType.string())
                                        .suggests(nationSuggest)
                                        .then(Commands.argument("other", StringArgumentType.greedyString())
                                                .suggests(nationSuggest)
                                                .executes(ctx -> warMediateWhite(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "beneficiary"),
                                                        StringArgumentType.getString(ctx, "other"))))))
                        .then(Commands.argument("cede", IntegerArgumentType.integer(0, 100))
                                .then(Commands.argument("reparations", IntegerArgumentType.integer(0, 100))
                                        .then(Commands.argument("tribute", IntegerArgumentType.integer(0, 100))
                                                .then(Commands.argument("vassalize", BoolArgumentType.bool())
                                                        .then(Commands.argument("dmz", IntegerArgumentType.integer(0, 100))
                                                                .then(Commands.argument("beneficiary", StringArgumentType.string())
                                                                        .suggests(nationSuggest)
                                                                        .then(Commands.argument("other", StringArgumentType.greedyString())
                                                                                .suggests(nationSuggest)
                                                                                .executes(ctx -> warMediate(ctx.getSource(),
                                                                                        new RawTerms(
                                                                                                IntegerArgumentType.getInteger(ctx, "cede"),
                                                                                                IntegerArgumentType.getInteger(ctx, "reparations"),
                                                                                                IntegerArgumentType.getInteger(ctx, "tribute"),
                                                                                                BoolArgumentType.getBool(ctx, "vassalize"),
                                                                                                IntegerArgumentType.getInteger(ctx, "dmz")),
                                                                                        StringArgumentType.getString(ctx, "beneficiary"),
                                                                                        StringArgumentType.getString(ctx, "other")))))))))))
                .then(Commands.literal("accept-terms")
                        .executes(ctx -> warAcceptTerms(ctx.getSource())))
                .then(Commands.literal("decline-terms")
                        .executes(ctx -> warDeclineTerms(ctx.getSource())))
                .then(Commands.literal("terms")
                        .executes(ctx -> warTermsStatus(ctx.getSource())))
                .then(Commands.literal("end").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("nation", StringArgumentType.greedyString())
                                .suggests(nationSuggest)
                                .executes(ctx -> warAdminEnd(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "nation")))));
        admin.attachWarAdminLeaves(war);
        WnCommandUtil.registerRoot(dispatcher, war, wnPrefixed);
    }

    /** Peace-term percentages as parsed from command arguments. */
    private record RawTerms(int cessionPercent, int reparationsPercent, int tributePercent, boolean vassalage,
            int dmzPercent) {
        PeaceTerms toTerms(NationId id) {
            return PeaceTerms.demand(id, cessionPercent, reparationsPercent, tributePercent, vassalage, dmzPercent);
        }

        boolean usesEconomyFeatures() {
            return reparationsPercent > 0 || tributePercent > 0 || vassalage || dmzPercent > 0;
        }
    }

    private int nationCreate(CommandSourceStack stack, String name) {
        return withPlayer(stack, player -> {
            var outcome = NationLifecycleActions.create(state.get(), player.getUUID(), name);
            switch (outcome.result()) {
                case OK_CREATED -> stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_s_created", outcome.name()), true);
                case OK_PENDING_APPROVAL -> stack.sendSuccess(
                        () -> Component.translatable("warringnations.msg.cmd.your_request_to_found_s_has_been_sent_to", outcome.name(), WnIntegrations.reviewChannelHint()),
                        false);
                case ALREADY_HAS_PENDING_REQUEST -> {
                    stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_already_have_a_pending_nation_creati"));
                    return 0;
                }
                case CREATION_DISABLED -> {
                    stack.sendFailure(Component.translatable("warringnations.msg.cmd.nation_creation_is_currently_disabled_on"));
                    return 0;
                }
                default -> {
                    stack.sendFailure(Component.literal(outcome.detail() != null ? outcome.detail() : outcome.result().name()));
                    return 0;
                }
            }
            return 1;
        });
    }

    private int nationDisband(CommandSourceStack stack) {
        return withLeader(stack, (player, nation) -> {
            var outcome = NationLifecycleActions.disbandOwnNation(state.get(), stack.getServer(), player.getUUID());
            if (outcome.result() == NationDisbandResult.ALREADY_DISBANDING) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.this_nation_is_already_disbanding"));
                return 0;
            }
            if (outcome.result() != NationDisbandResult.OK) {
                stack.sendFailure(Component.literal(outcome.result().name()));
                return 0;
            }
            int claimCount = outcome.claimsReleased();
            stack.sendSuccess(() -> Component.literal(claimCount == 0
                    ? "Nation disbanded."
                    : "Nation disbanded; releasing " + claimCount + " claim(s)."), true);
            return 1;
        });
    }

    private int nationRename(CommandSourceStack stack, String newName) {
        return withPermission(stack, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState s = state.get();
            String err = nationNameError(s, newName, nation.id());
            if (err != null) { stack.sendFailure(Component.literal(err)); return 0; }
            String trimmed = newName.trim();
            var events = nation.rename(s.nations(), trimmed);
            s.bus().publishAll(events);
            stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_renamed_to_s", trimmed), true);
            return 1;
        });
    }

    private int nationInvite(CommandSourceStack stack, String targetName) {
        return withPlayer(stack, player -> {
            NationActionResult r = NationMemberActions.invite(state.get(), stack.getServer(), player.getUUID(), targetName);
            switch (r) {
                case OK -> { stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.invite_sent_to_s", targetName), false); return 1; }
                case ACTOR_NOT_IN_A_NATION -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation")); return 0; }
                case ACTOR_LACKS_PERMISSION -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.your_role_lacks_permission_s", prettyPerm(NationPermission.INVITE_MEMBERS))); return 0; }
                case TARGET_NOT_FOUND -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.player_not_found_or_offline")); return 0; }
                case TARGET_ALREADY_IN_A_NATION -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_already_in_a_nation", targetName)); return 0; }
                case TARGET_ALREADY_INVITED -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_already_has_a_pending_invite_from_your", targetName)); return 0; }
                default -> { stack.sendFailure(Component.literal("Could not invite " + targetName + ".")); return 0; }
            }
        });
    }

    private int nationAcceptInvite(CommandSourceStack stack, String nationName) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            Optional<NationId> resolved = resolveInvite(stack, s, player.getUUID(), nationName, "accept");
            if (resolved.isEmpty()) return 0;
            NationId id = resolved.get();
            var opt = s.nations().findById(id);
            if (opt.isEmpty()) {
                s.pendingInvites().remove(player.getUUID(), id);
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.that_nation_no_longer_exists"));
                return 0;
            }
            try {
                var events = opt.get().addMember(s.nations(), player.getUUID());
                s.nations().add(opt.get());
                s.clearPendingJoins(player.getUUID());
                s.bus().publishAll(events);
                s.bus().publishAll(List.of(new InviteEvents.InviteAccepted(player.getUUID(), id)));
                stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.joined_s", opt.get().name()), false);
            } catch (IllegalStateException ex) {
                stack.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int nationDeclineInvite(CommandSourceStack stack, String nationName) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            Optional<NationId> resolved = resolveInvite(stack, s, player.getUUID(), nationName, "decline");
            if (resolved.isEmpty()) return 0;
            NationId id = resolved.get();
            s.pendingInvites().remove(player.getUUID(), id);
            s.bus().publishAll(List.of(new InviteEvents.InviteDeclined(player.getUUID(), id)));
            String shownName = s.nations().findById(id).map(Nation::name).orElse("the nation");
            stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.declined_invite_from_s", shownName), false);
            return 1;
        });
    }

    /** Sends the failure itself; empty when a message was shown. */
    private Optional<NationId> resolveInvite(CommandSourceStack stack, WnWorldState s,
            UUID actor, String nationName, String verb) {
        List<NationId> invites = s.pendingInvites().invitesFor(actor);
        if (invites.isEmpty()) {
            stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_no_pending_invites"));
            return Optional.empty();
        }
        if (nationName != null) {
            Optional<Nation> n = WnCommandUtil.findNation(s, nationName);
            if (n.isEmpty() || !invites.contains(n.get().id())) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_no_pending_invite_from_s", nationName));
                return Optional.empty();
            }
            return Optional.of(n.get().id());
        }
        if (invites.size() == 1) {
            return Optional.of(invites.get(0));
        }
        String names = invites.stream()
                .map(id -> s.nations().findById(id).map(Nation::name).orElse("?"))
                .collect(Collectors.joining(", "));
        stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_invites_from_s_use_nation_s_nat", names, verb, cmdPrefix()));
        return Optional.empty();
    }

    private int nationInvites(CommandSourceStack stack) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            List<NationId> invites = s.pendingInvites().invitesFor(player.getUUID());
            if (invites.isEmpty()) {
                stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_have_no_pending_invites"), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- Pending Invites (" + invites.size() + ") ---");
            for (NationId id : invites) {
                sb.append("\n").append(
                        s.nations().findById(id).map(Nation::name).orElse("?"));
            }
            sb.append("\nUse /nation accept <nation> or /nation decline <nation>.");
            String text = sb.toString();
            stack.sendSuccess(() -> Component.literal(text), false);
            return 1;
        });
    }

    private int nationKick(CommandSourceStack stack, String targetName) {
        return withPlayer(stack, player -> {
            NationActionResult r = NationMemberActions.kick(state.get(), stack.getServer(), player.getUUID(), targetName);
            switch (r) {
                case OK -> { stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_removed_from_nation", targetName), true); return 1; }
                case ACTOR_NOT_IN_A_NATION -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation")); return 0; }
                case ACTOR_LACKS_PERMISSION -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.your_role_lacks_permission_s", prettyPerm(NationPermission.KICK_MEMBERS))); return 0; }
                case TARGET_NOT_FOUND -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_not_in_your_nation", targetName)); return 0; }
                case TARGET_IS_LEADER -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.cannot_kick_the_leader")); return 0; }
                case TARGET_OUTRANKED -> { stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_kick_a_member_whose_role_outr")); return 0; }
                default -> { stack.sendFailure(Component.literal("Could not kick " + targetName + ".")); return 0; }
            }
        });
    }

    // ── Roles & leadership ──────────────────────────────────────────────

    /** Promote one rank toward the most senior role. */
    private int nationPromote(CommandSourceStack stack, String targetName) {
        return withPermission(stack, NationPermission.PROMOTE_MEMBERS, (player, nation) -> {
            WnWorldState s = state.get();
            Optional<UUID> target = resolveNationMember(stack, s, nation, targetName);
            if (target.isEmpty()) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            UUID targetId = target.get();
            if (targetId.equals(nation.leader())) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.cannot_change_the_leader_s_role"));
                return 0;
            }
            if (!nation.outranks(player.getUUID(), targetId)) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_change_the_role_of_a_member_w"));
                return 0;
            }
            int current = nation.rankOf(targetId);
            int newRank = current - 1;
            if (newRank < 0) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_already_holds_the_most_senior_role", targetName));
                return 0;
            }
            if (!nation.canGrantRank(player.getUUID(), newRank)) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_promote_a_member_to_a_role_mo"));
                return 0;
            }
            var events = nation.promote(s.nations(), targetId);
            s.nations().add(nation);
            s.bus().publishAll(events);
            String roleName = nation.customRoleOf(targetId).map(NationCustomRole::name).orElse("?");
            stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_promoted_to_s", targetName, roleName), true);
            return 1;
        });
    }

    /** Demote one rank toward the least senior role. */
    private int nationDemote(CommandSourceStack stack, String targetName) {
        return withPermission(stack, NationPermission.PROMOTE_MEMBERS, (player, nation) -> {
            WnWorldState s = state.get();
            Optional<UUID> target = resolveNationMember(stack, s, nation, targetName);
            if (target.isEmpty()) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            UUID targetId = target.get();
            if (targetId.equals(nation.leader())) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.cannot_change_the_leader_s_role"));
                return 0;
            }
            if (!nation.outranks(player.getUUID(), targetId)) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_change_the_role_of_a_member_w"));
                return 0;
            }
            int newRank = nation.rankOf(targetId) + 1;
            if (newRank >= nation.roles().size()) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_already_holds_the_least_senior_role", targetName));
                return 0;
            }
            var events = nation.demote(s.nations(), targetId);
            s.nations().add(nation);
            s.bus().publishAll(events);
            String roleName = nation.customRoleOf(targetId).map(NationCustomRole::name).orElse("?");
            stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_demoted_to_s", targetName, roleName), true);
            return 1;
        });
    }

    /** Assign a named role to a member. */
    private int roleAssign(CommandSourceStack stack, String targetName, String roleName) {
        return withPermission(stack, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState s = state.get();
            Optional<UUID> target = resolveNationMember(stack, s, nation, targetName);
            if (target.isEmpty()) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            switch (NationRoleActions.setRole(s, player.getUUID(), target.get(), roleName)) {
                case OK -> {
                    String shown = nation.roles().byName(roleName).map(NationCustomRole::name).orElse(roleName);
                    stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_assigned_to_s", targetName, shown), true);
                    return 1;
                }
                case TARGET_NOT_FOUND -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                case TARGET_IS_LEADER -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.cannot_change_the_leader_s_role_transfer"));
                case ROLE_NOT_FOUND -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", roleName));
                case TARGET_OUTRANKED -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_change_the_role_of_a_member_w"));
                case ROLE_TOO_SENIOR -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_assign_a_role_more_senior_tha"));
                case TARGET_ALREADY_HAS_ROLE -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_already_holds_that_role", targetName));
                case ACTOR_LACKS_PERMISSION -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.your_role_lacks_permission_s", prettyPerm(NationPermission.MANAGE_ROLES)));
                default -> stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"));
            }
            return 0;
        });
    }

    /** Resolve a (possibly offline) player name to a UUID, but only if they
     *  are a member of {@code nation}. Online players resolve directly;
     *  otherwise the name is matched case-insensitively against the stored
     *  names of the nation's members. */
    private static Optional<UUID> resolveNationMember(CommandSourceStack stack, WnWorldState s,
            Nation nation, String name) {
        ServerPlayer online = stack.getServer().getPlayerList().getPlayerByName(name);
        if (online != null && nation.hasMember(online.getUUID())) {
            return Optional.of(online.getUUID());
        }
        for (NationMember m : nation.members()) {
            if (s.playerNames().get(m.playerId()).map(n -> n.equalsIgnoreCase(name)).orElse(false)) {
                return Optional.of(m.playerId());
            }
        }
        return Optional.empty();
    }

    /** Hand leadership over to another member. */
    private int nationTransfer(CommandSourceStack stack, String targetName) {
        return withLeader(stack, (player, nation) -> {
            WnWorldState s = state.get();
            Optional<UUID> target = resolveNationMember(stack, s, nation, targetName);
            if (target.isEmpty()) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            try {
                var events = nation.transferLeadership(s.nations(), target.get());
                s.nations().add(nation);
                s.bus().publishAll(events);
                stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.leadership_transferred_to_s", targetName), true);
            } catch (IllegalStateException ex) {
                stack.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    /** Step down as leader. */
    private int nationAbdicate(CommandSourceStack stack) {
        return withLeader(stack, (player, nation) -> {
            WnWorldState s = state.get();
            if (nation.memberCount() <= 1) {
                stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_re_the_only_member_use_nation_disban", cmdPrefix()));
                return 0;
            }
            try {
                var events = nation.abdicate(s.nations());
                s.nations().add(nation);
                s.bus().publishAll(events);
                UUID newLeader = nation.leader();
                String newLeaderName = s.playerNames().get(newLeader).orElse(newLeader.toString().substring(0, 8));
                stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_stepped_down_s_is_now_the_leader", newLeaderName), true);
            } catch (IllegalStateException ex) {
                stack.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int nationLeave(CommandSourceStack stack) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            Optional<Nation> n = WnCommandUtil.findOwnNationOrFail(stack, s, player.getUUID());
            if (n.isEmpty()) return 0;
            int claimCount = s.claims().claimCountFor(n.get().id());
            switch (NationLifecycleActions.leaveOwnNation(s, stack.getServer(), player.getUUID())) {
                case OK_LEFT -> stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_left_the_nation"), false);
                // A leader leaving a lone nation disbands it.
                case OK_NATION_DISBANDED -> stack.sendSuccess(() -> Component.literal(claimCount == 0
                        ? "Nation disbanded."
                        : "Nation disbanded; releasing " + claimCount + " claim(s)."), true);
                case LEADER_MUST_TRANSFER_OR_DISBAND -> {
                    stack.sendFailure(Component.translatable("warringnations.msg.cmd.transfer_leadership_or_disband_first"));
                    return 0;
                }
                case ALREADY_DISBANDING -> {
                    stack.sendFailure(Component.translatable("warringnations.msg.cmd.this_nation_is_already_disbanding"));
                    return 0;
                }
                default -> {
                    stack.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"));
                    return 0;
                }
            }
            return 1;
        });
    }

    private int nationHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_commands_found_leave_nation_creat", cmdPrefix()), false);
        return 1;
    }

    private int warHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.war_commands_declare_war_declare_nation", cmdPrefix()), false);
        return 1;
    }

    private int blocHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.alliance_bloc_commands_bloc_create_name", cmdPrefix()), false);
        return 1;
    }

    private int bountyHelp(CommandSourceStack stack) {
        if (FeatureGate.refuse(stack, "bounty")) return 0;
        stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.bounty_commands_bounty_post_player_amoun", cmdPrefix()), false);
        return 1;
    }

    private int pvpHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.pvp_opt_out_commands_pvp_opt_out_opt_in", cmdPrefix()), false);
        return 1;
    }

    private int nationInfo(CommandSourceStack stack) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            Optional<Nation> n = s.nations().findByPlayer(player.getUUID());
            if (n.isEmpty()) {
                stack.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"), false);
                return 0;
            }
            MutableComponent info = nationInfoText(s, n.get(), true);
            stack.sendSuccess(() -> info, false);
            return 1;
        });
    }

    // ---- nation: info, list, joins ----

    private int nationInfoOther(CommandSourceStack source, String name) {
        WnWorldState s = state.get();
        var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (targetOpt.isEmpty()) return 0;
        MutableComponent line = nationInfoText(s, targetOpt.get(), false);
        source.sendSuccess(() -> line, false);
        return 1;
    }

    /**
     * The styled nation summary box. With details it adds ally build access, home, MOTD and treasury;
     * otherwise it shows the public essentials.
     */
    private MutableComponent nationInfoText(WnWorldState s, Nation n, boolean includeDetails) {
        int claims = s.claims().claimCountFor(n.id());
        long allies = s.nations().all().stream()
                .filter(o -> !o.id().equals(n.id()))
                .filter(o -> s.diplomacy().relation(n.id(), o.id()) == RelationState.ALLY)
                .count();
        MutableComponent line = WnChatStyle.header("=== ").append(WnChatStyle.nationName(n))
                .append(WnChatStyle.header(" ===")).append("\n")
                .append(WnChatStyle.field("Tier",
                        n.tier().displayName() + " (war power " + n.tier().warPowerRating() + ")"))
                .append(WnChatStyle.label(" | "))
                .append(WnChatStyle.field("Level", n.level() + " (" + n.xp() + " xp)")).append("\n")
                .append(WnChatStyle.label("Color: "))
                .append(Component.literal(n.color().toHex()).withStyle(st ->
                        st.withColor(n.color().argb() & 0xFFFFFF))).append("\n")
                .append(WnChatStyle.field("Members", n.memberCount())).append(WnChatStyle.label(" | "))
                .append(WnChatStyle.field("Claims", claims + "/" + n.claimCap(s.config())))
                .append(WnChatStyle.label(" | "))
                .append(WnChatStyle.field("Allies", allies)).append("\n")
                .append(WnChatStyle.field("Protected",
                        s.protectedAssets().countFor(n.id()) + "/" + s.config().maxProtectedAssetsPerNation()))
                .append("\n")
                .append(WnChatStyle.field("Joining", n.joinPolicy().displayName()));
        if (includeDetails) {
            line.append("\n").append(WnChatStyle.field("Ally build access", n.allowAllyBuild() ? "on" : "off"))
                .append("\n").append(WnChatStyle.field("Treasury", s.treasury().balanceOf(n).orElse(0L)));
        }
        line.append("\n").append(WnChatStyle.field("War record", n.warsWon() + "W - " + n.warsLost() + "L"));
        if (includeDetails) {
            line.append("\n").append(WnChatStyle.field("Home", n.home()
                    .map(h -> h.dimension() + " (" + h.chunkX() + "," + h.chunkZ() + ")")
                    .orElse("none")));
        }
        line.append("\n").append(WnChatStyle.field("Founded",
                WnCommandUtil.formatAgo(System.currentTimeMillis() - n.createdAt())));
        if (includeDetails && !n.motd().isEmpty()) {
            line.append("\n").append(WnChatStyle.field("MOTD", n.motd()));
        }
        if (!n.description().isEmpty()) line.append("\n").append(Component.literal(n.description()));
        return line;
    }

    private int nationList(CommandSourceStack source) {
        WnWorldState s = state.get();
        var all = s.nations().all();
        if (all.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_nations_exist_yet"), false);
            return 0;
        }
        // The viewer's own nation, for the relation tags.
        Optional<NationId> viewer = source.getEntity() instanceof ServerPlayer sp
                ? s.nations().nationIdForPlayer(sp.getUUID())
                : Optional.empty();

        // Sort by claims desc, name asc.
        var sorted = all.stream()
                .sorted(Comparator
                        .comparingInt((Nation n) -> s.claims().claimCountFor(n.id())).reversed()
                        .thenComparing(Nation::name, String.CASE_INSENSITIVE_ORDER))
                .toList();

        MutableComponent msg = WnChatStyle.header("Nations (" + all.size() + "):");
        sorted.stream().limit(25).forEach(n -> {
            MutableComponent defcon = viewer.map(v -> {
                if (v.equals(n.id())) return WnChatStyle.hint(" (you)");
                RelationState r = s.diplomacy().relation(v, n.id());
                return switch (r) {
                    case ALLY  -> Component.literal(" [ally]").withStyle(ChatFormatting.GREEN);
                    case ENEMY -> Component.literal(" [enemy]").withStyle(ChatFormatting.RED);
                    default    -> Component.literal("");
                };
            }).orElse(Component.literal(""));
            msg.append("\n")
               // Click the name to view the full nation summary; dye it the nation's colour.
               .append(clickable(n.name(), "/nation info " + n.name(),
                       TextColor.fromRgb(n.color().argb() & 0xFFFFFF)))
               .append(defcon)
               .append(WnChatStyle.label(" - ")).append(WnChatStyle.value(n.tier().displayName()))
               .append(WnChatStyle.label(", ")).append(WnChatStyle.field("Members", n.memberCount()))
               .append(WnChatStyle.label(", "))
               .append(WnChatStyle.field("Claims", s.claims().claimCountFor(n.id())));
        });
        if (sorted.size() > 25) {
            msg.append(Component.translatable("warringnations.msg.cmd.and_s_more", sorted.size() - 25));
        }
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    private int nationRelations(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var mineOpt = WnCommandUtil.findOwnNationOrFail(source, s, player.getUUID());
            if (mineOpt.isEmpty()) return 0;
            NationId me = mineOpt.get().id();
            List<String> allies = new ArrayList<>();
            List<String> enemies = new ArrayList<>();
            for (Nation other : s.nations().all()) {
                if (other.id().equals(me)) continue;
                RelationState r = s.diplomacy().relation(me, other.id());
                if (r == RelationState.ALLY) allies.add(other.name());
                else if (r == RelationState.ENEMY) enemies.add(other.name());
            }
            allies.sort(String.CASE_INSENSITIVE_ORDER);
            enemies.sort(String.CASE_INSENSITIVE_ORDER);
            String report = "--- " + mineOpt.get().name() + " Relations ---\n"
                    + "Allies: " + (allies.isEmpty() ? "none" : String.join(", ", allies)) + "\n"
                    + "Enemies: " + (enemies.isEmpty() ? "none" : String.join(", ", enemies));
            source.sendSuccess(() -> Component.literal(report), false);
            return 1;
        });
    }

    private int nationPolitics(CommandSourceStack source) {
        WnWorldState s = state.get();
        List<DiplomacyRecord> recent = s.diplomacyHistory().recent(10);
        if (recent.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_diplomatic_changes_recorded_yet"), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("--- Recent Diplomacy ---");
        for (DiplomacyRecord r : recent) {
            sb.append("\n").append(r.summary())
              .append("  (").append(WnCommandUtil.formatAgo(System.currentTimeMillis() - r.changedAt())).append(")");
        }
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    /** A named nation's (or the player's own) war record. */
    private int nationHistory(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var nationOpt = name == null
                    ? s.nations().findByPlayer(player.getUUID())
                    : WnCommandUtil.findNation(s, name);
            if (nationOpt.isEmpty()) {
                source.sendFailure(Component.literal(
                        name == null ? "You are not in a nation (try /nation history <name>)." : "Nation not found: " + name));
                return 0;
            }
            Nation n = nationOpt.get();
            var records = s.warHistory().involving(n.id());
            if (records.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_recorded_wars_for_s", n.name()), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- " + n.name() + " War History (" + n.warsWon()
                    + "W-" + n.warsLost() + "L) ---");
            records.stream().limit(10).forEach(r -> {
                String opponent = r.attacker().equals(n.id()) ? r.defenderName() : r.attackerName();
                String result = !r.decisive() ? "draw" : (n.id().equals(r.winner()) ? "won" : "lost");
                sb.append("\nvs ").append(opponent).append(" [").append(r.warTypeId()).append("] - ").append(result)
                        .append("  (").append(WnCommandUtil.formatAgo(System.currentTimeMillis() - r.endedAt())).append(")");
            });
            source.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    /** Recent activity in the player's own nation. */
    private int nationLog(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var nOpt = WnCommandUtil.findOwnNationOrFail(source, s, player.getUUID());
            if (nOpt.isEmpty()) return 0;
            Nation n = nOpt.get();
            List<NationLogEntry> entries = s.nationLog().recent(n.id(), 20);
            if (entries.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_recent_activity_for_s", n.name()), false);
                return 1;
            }
            StringBuilder sb = new StringBuilder("--- " + n.name() + " Activity ---");
            long now = System.currentTimeMillis();
            for (var e : entries) {
                sb.append("\n").append(e.message()).append("  (")
                        .append(WnCommandUtil.formatAgo(now - e.timestamp())).append(")");
            }
            source.sendSuccess(() -> Component.literal(sb.toString()), false);
            return 1;
        });
    }

    /**
     * Apply to a nation. {@code open} nations add you instantly; {@code application} nations record a
     * pending request for their leadership; {@code invite-only} nations reject the request entirely.
     */
    private int nationApply(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            if (s.nations().nationIdForPlayer(player.getUUID()).isPresent()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_already_in_a_nation"));
                return 0;
            }
            var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
            if (targetOpt.isEmpty()) return 0;
            Nation n = targetOpt.get();

            if (n.joinPolicy() == NationJoinPolicy.INVITE_ONLY) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_invite_only_you_can_t_apply", n.name()));
                return 0;
            }
            if (n.joinPolicy() == NationJoinPolicy.OPEN) {
                try {
                    var events = n.addMember(s.nations(), player.getUUID());
                    s.nations().add(n);
                    s.clearPendingJoins(player.getUUID());
                    s.bus().publishAll(events);
                    source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_is_open_you_joined_instantly", n.name()), false);
                    return 1;
                } catch (IllegalStateException ex) {
                    source.sendFailure(Component.literal(ex.getMessage()));
                    return 0;
                }
            }
            // Application-only: record a pending request for the nation's leadership.
            if (!s.joinRequests().add(n.id(), player.getUUID())) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_already_applied_to_s", n.name()));
                return 0;
            }
            s.bus().publishAll(List.of(new JoinRequestEvents.Applied(player.getUUID(), n.id())));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.application_sent_to_s", n.name()), false);
            return 1;
        });
    }

    /**
     * Join a nation directly. {@code application} and {@code invite-only} nations refuse a self-join.
     */
    private int nationJoin(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            if (s.nations().nationIdForPlayer(player.getUUID()).isPresent()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_already_in_a_nation"));
                return 0;
            }
            var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
            if (targetOpt.isEmpty()) return 0;
            Nation n = targetOpt.get();
            if (n.joinPolicy() == NationJoinPolicy.APPLICATION) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.s_requires_an_application_use_nation_app", n.name(), n.name(), cmdPrefix()));
                return 0;
            }
            if (n.joinPolicy() == NationJoinPolicy.INVITE_ONLY) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_invite_only", n.name()));
                return 0;
            }
            try {
                var events = n.addMember(s.nations(), player.getUUID());
                s.nations().add(n);
                s.clearPendingJoins(player.getUUID());
                s.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.joined_s", n.name()), false);
                return 1;
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
                return 0;
            }
        });
    }

    private int nationSetJoinPolicy(CommandSourceStack source, String raw) {
        var policy = NationJoinPolicy.parse(raw);
        if (policy == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_join_policy_s_open_application_i", raw));
            return 0;
        }
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, n) -> {
            WnWorldState s = state.get();
            var events = n.setJoinPolicy(policy);
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.join_policy_is_already_s", policy.displayName()));
                return 0;
            }
            s.nations().add(n);
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.join_policy_set_to_s", policy.displayName()), true);
            return 1;
        });
    }

    private int nationSetAllyBuild(CommandSourceStack source, String raw) {
        Boolean enable = parseOnOff(raw);
        if (enable == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.use_nation_allybuild_on_off", cmdPrefix()));
            return 0;
        }
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, n) -> {
            WnWorldState s = state.get();
            var events = n.setAllowAllyBuild(enable);
            if (events.isEmpty()) {
                source.sendFailure(Component.literal("Ally build access is already " + (enable ? "enabled" : "disabled") + "."));
                return 0;
            }
            s.nations().add(n);
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.literal("Allied nations can "
                    + (enable ? "now" : "no longer") + " build in your claims."), true);
            return 1;
        });
    }

    /** {@code /nation warvote on|off} - toggles whether war declarations need a member vote. */
    private int nationSetWarVoteRequired(CommandSourceStack source, String raw) {
        Boolean enable = parseOnOff(raw);
        if (enable == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.use_nation_warvote_on_off", cmdPrefix()));
            return 0;
        }
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, n) -> {
            WnWorldState s = state.get();
            var events = n.setWarVoteRequired(enable);
            if (events.isEmpty()) {
                source.sendFailure(Component.literal("War-vote governance is already "
                        + (enable ? "enabled" : "disabled") + "."));
                return 0;
            }
            s.nations().add(n);
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.literal(enable
                    ? "Declaring war now requires a member vote (/" + cmdPrefix() + "war vote yes|no)."
                    : "Declaring war no longer requires a member vote."), true);
            return 1;
        });
    }

    private static Boolean parseOnOff(String raw) {
        if (raw == null) return null;
        return switch (raw.trim().toLowerCase()) {
            case "on", "true", "yes", "enable", "enabled" -> true;
            case "off", "false", "no", "disable", "disabled" -> false;
            default -> null;
        };
    }

    /** Withdraw a pending application. */
    private int nationUnapply(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            var targetOpt = WnCommandUtil.findNationOrFail(source, s, name);
            if (targetOpt.isEmpty()) return 0;
            if (!s.joinRequests().remove(targetOpt.get().id(), player.getUUID())) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_no_pending_application_to_s", targetOpt.get().name()));
                return 0;
            }
            s.bus().publishAll(List.of(new JoinRequestEvents.Resolved(
                    player.getUUID(), targetOpt.get().id(),
                    JoinRequestEvents.Resolved.Outcome.WITHDRAWN)));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.application_to_s_withdrawn", targetOpt.get().name()), false);
            return 1;
        });
    }

    /**
     * Leadership view of pending applicants with one-click {@code [Recruit]} / {@code [Reject]} buttons.
     * Gated on {@link NationPermission#MANAGE_APPLICANTS}.
     */
    private int nationApplicants(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState s = state.get();
            Set<UUID> applicants = s.joinRequests().applicants(nation.id());
            if (applicants.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_pending_applications"), false);
                return 1;
            }
            MutableComponent msg = WnChatStyle.header("Applications to ").append(WnChatStyle.nationName(nation))
                    .append(WnChatStyle.header(":"));
            for (UUID uuid : applicants) {
                String pname = s.playerNames().get(uuid).orElse(uuid.toString().substring(0, 8));
                msg.append(Component.translatable("warringnations.msg.cmd.s", pname))
                        .append(clickable("[Recruit]", "/nation recruit " + pname, ChatFormatting.GREEN))
                        .append(Component.translatable("warringnations.msg.cmd.whitespace"))
                        .append(clickable("[Reject]", "/nation reject " + pname, ChatFormatting.RED));
            }
            source.sendSuccess(() -> msg, false);
            return 1;
        });
    }

    /** Build a clickable button component that runs {@code command}. */
    private Component clickable(String label, String command, ChatFormatting color) {
        return clickable(label, command, TextColor.fromLegacyFormat(color));
    }

    private Component clickable(String label, String command, TextColor color) {
        // Commands are written with a bare root; run them under the root prefix in use.
        String run = command.startsWith("/") ? "/" + cmdPrefix() + command.substring(1) : command;
        return Component.literal(label).withStyle(s -> s
                .withColor(color).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, run))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(run))));
    }


    /** The root prefix for suggested commands, depending on {@code wnPrefixed}. */
    private String cmdPrefix() { return WnCommandUtil.cmdPrefix(wnPrefixed); }

    private int nationRecruit(CommandSourceStack source, String targetName) {
        return withPermission(source, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<UUID> targetId = resolveApplicant(source, state, nation, targetName);
            if (targetId.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.s_has_not_applied_to_your_nation", targetName));
                return 0;
            }
            UUID uuid = targetId.get();
            if (state.nations().nationIdForPlayer(uuid).isPresent()) {
                state.joinRequests().removePlayer(uuid);
                source.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_already_in_a_nation", targetName));
                return 0;
            }
            try {
                var events = nation.addMember(state.nations(), uuid);
                state.nations().add(nation);
                state.clearPendingJoins(uuid);
                state.bus().publishAll(events);
                state.bus().publishAll(List.of(new JoinRequestEvents.Resolved(uuid, nation.id(), JoinRequestEvents.Resolved.Outcome.ACCEPTED)));
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_recruited_into_s", targetName, nation.name()), true);
            } catch (IllegalStateException ex) {
                source.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int nationReject(CommandSourceStack source, String targetName) {
        return withPermission(source, NationPermission.MANAGE_APPLICANTS, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<UUID> targetId = resolveApplicant(source, state, nation, targetName);
            if (targetId.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.s_has_not_applied_to_your_nation", targetName));
                return 0;
            }
            state.joinRequests().remove(nation.id(), targetId.get());
            state.bus().publishAll(List.of(new JoinRequestEvents.Resolved(targetId.get(), nation.id(), JoinRequestEvents.Resolved.Outcome.REJECTED)));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_s_application_rejected", targetName), true);
            return 1;
        });
    }

    private static Optional<UUID> resolveApplicant(
            CommandSourceStack source, WnWorldState state, Nation nation, String targetName
    ) {
        Set<UUID> applicants = state.joinRequests().applicants(nation.id());
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(targetName);
        if (online != null && applicants.contains(online.getUUID())) {
            return Optional.of(online.getUUID());
        }
        for (UUID applicant : applicants) {
            if (state.playerNames().get(applicant)
                    .map(name -> name.equalsIgnoreCase(targetName)).orElse(false)) {
                return Optional.of(applicant);
            }
        }
        return Optional.empty();
    }

    private int nationMsg(CommandSourceStack source, String message) {
        return withPlayer(source, player -> {
            var nationOpt = WnCommandUtil.findOwnNationOrFail(source, this.state.get(), player.getUUID());
            if (nationOpt.isEmpty()) return 0;
            Nation nation = nationOpt.get();
            // strip control characters and section signs
            String sanitized = message.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "").trim();
            if (sanitized.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.message_is_empty"));
                return 0;
            }
            if (sanitized.length() > 256) sanitized = sanitized.substring(0, 256);
            String text = player.getName().getString() + ": " + sanitized;
            MutableComponent toSend = Component.translatable("warringnations.msg.cmd.s_2", nation.name())
                    .withStyle(s -> s.withColor(TextColor.fromRgb(nation.color().argb() & 0xFFFFFF)))
                    .append(Component.literal(text).withStyle(ChatFormatting.GRAY));
            int delivered = 0;
            for (NationMember member : nation.members()) {
                ServerPlayer online = source.getServer().getPlayerList().getPlayer(member.playerId());
                if (online != null) {
                    online.sendSystemMessage(toSend);
                    delivered++;
                }
            }
            return delivered;
        });
    }

    // -------- /nation roster --------

    private int nationRoster(CommandSourceStack source, String name) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<Nation> nationOpt = name == null
                    ? state.nations().findByPlayer(player.getUUID())
                    : WnCommandUtil.findNation(state, name);
            if (nationOpt.isEmpty()) {
                source.sendFailure(Component.literal(name == null
                        ? "You are not in a nation (try /nation roster <name>)."
                        : "Nation not found: " + name));
                return 0;
            }
            Nation nation = nationOpt.get();
            MutableComponent out = WnChatStyle.header("--- ")
                    .append(WnChatStyle.nationName(nation))
                    .append(WnChatStyle.header(" Roster ---"));

            nation.members().stream()
                    .sorted(Comparator.comparingInt((NationMember m) -> nation.rankOf(m.playerId()))
                            .thenComparing(m -> state.playerNames().get(m.playerId()).orElse(""), String.CASE_INSENSITIVE_ORDER))
                    .forEach(member -> {
                        ServerPlayer online = source.getServer().getPlayerList().getPlayer(member.playerId());
                        String memberName = online != null
                                ? online.getName().getString()
                                : state.playerNames().get(member.playerId()).orElse(member.playerId().toString().substring(0, 8));
                        MutableComponent presence = online != null
                                ? WnChatStyle.success(" (online)")
                                : state.playerNames().entry(member.playerId())
                                .filter(e -> e.lastSeen() > 0L)
                                .map(e -> WnChatStyle.hint(" (last seen " + WnCommandUtil.formatAgo(System.currentTimeMillis() - e.lastSeen()) + ")"))
                                .orElse(Component.literal(""));
                        String joined = member.joinedAt() > 0L
                                ? " - joined " + WnCommandUtil.formatAgo(System.currentTimeMillis() - member.joinedAt())
                                : "";
                        String roleName = nation.isLeader(member.playerId())
                                ? "LEADER"
                                : nation.customRoleOf(member.playerId())
                                .map(r -> r.name().toUpperCase())
                                .orElse("?");
                        out.append("\n").append(WnChatStyle.label("[" + roleName + "] "))
                                .append(WnChatStyle.value(memberName))
                                .append(presence)
                                .append(WnChatStyle.hint(joined));
                    });
            source.sendSuccess(() -> out, false);
            return 1;
        });
    }

    private int nationBannerOpen(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            BannerPackets.sendOpen(player);
            return 1;
        });
    }

    private int nationBannerClear(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            var events = nation.setCustomBanner(null);
            state.nations().add(nation);
            state.bus().publishAll(events);
            WnSyncPacket.broadcast(player.server.getPlayerList().getPlayers(), player.server, state);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_banner_cleared_using_template"), true);
            return 1;
        });
    }

    private int nationSetTag(CommandSourceStack source, String tag) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            if (tag.isEmpty()) {
                var events = nation.setTag("");
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("warringnations.msg.cmd.nation_tag_is_already_cleared"));
                    return 0;
                }
                state.nations().add(nation);
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_tag_cleared"), true);
                return 1;
            }
            String denial = NationTags.validate(tag);
            if (denial != null) {
                source.sendFailure(Component.literal(denial));
                return 0;
            }
            String normalized = NationTags.normalise(tag);
            var events = nation.setTag(normalized);
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.nation_tag_is_already_s", normalized));
                return 0;
            }
            state.nations().add(nation);
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_tag_set_to_s", normalized), true);
            return 1;
        });
    }

    private int nationColor(CommandSourceStack source, String hex) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            try {
                NationColor parsed = NationColor.fromHex(hex);
                var events = nation.setColor(parsed);
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("warringnations.msg.cmd.nation_color_is_already_s", parsed.toHex()));
                    return 0;
                }
                state.nations().add(nation);
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_color_set_to_s", parsed.toHex()), true);
            } catch (IllegalArgumentException ex) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.invalid_color_s_expected_rrggbb_or_rrggb", hex));
            }
            return 1;
        });
    }

    private int nationDescription(CommandSourceStack source, String text) {
        return withPermission(source, NationPermission.MANAGE_SETTINGS, (player, nation) -> {
            WnWorldState state = this.state.get();
            var events = nation.setDescription(text);
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.description_unchanged"));
                return 0;
            }
            state.nations().add(nation);
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_description_updated"), true);
            return 1;
        });
    }

    private int nationSetMotd(CommandSourceStack source, String motd) {
        return withPermission(source, NationPermission.SET_MOTD, (player, nation) -> {
            WnWorldState state = this.state.get();
            var events = nation.setMotd(motd);
            if (events.isEmpty()) {
                source.sendFailure(Component.literal(motd.isEmpty() ? "No MOTD was set." : "MOTD unchanged."));
                return 0;
            }
            state.nations().add(nation);
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.literal(motd.isEmpty() ? "Nation MOTD cleared." : "Nation MOTD updated."), false);
            return 1;
        });
    }

    private int treasuryDeposit(CommandSourceStack source, long amount) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            if (!state.config().economyEnabled()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.economy_features_are_disabled_on_this_se"));
                return 0;
            }
            var nationOpt = WnCommandUtil.findOwnNationOrFail(source, state, player.getUUID());
            if (nationOpt.isEmpty()) return 0;
            WnEconomyBridge bridge = WnEconomyBridge.Holder.get();
            if (!bridge.available()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.no_player_economy_mod_is_installed_on_th"));
                return 0;
            }
            Nation nation = nationOpt.get();
            MinecraftServer server = source.getServer();
            bridge.tryWithdrawFromWallet(player.getUUID(), amount).thenAccept(success -> server.execute(() -> {
                if (!success) {
                    player.sendSystemMessage(Component.translatable("warringnations.msg.cmd.you_don_t_have_s_in_your_wallet", amount));
                    return;
                }
                var credited = state.treasury().credit(nation, amount, "deposit:" + UUID.randomUUID(), "treasury deposit");
                if (credited.isEmpty()) {
                    // the treasury refused it: put the money back into the wallet
                    bridge.depositToWallet(player.getUUID(), amount);
                    player.sendSystemMessage(Component.literal("The treasury refused the deposit; the money was returned to your wallet."));
                    return;
                }
                state.bus().publishAll(credited);
                state.nations().add(nation);
                state.bus().publish(new NationEvents.TreasuryDeposited(nation.id(), player.getUUID(), amount,
                        ((NationEvents.BalanceChanged) credited.get(0)).newBalance()));
                player.sendSystemMessage(Component.translatable("warringnations.msg.cmd.deposited_s_into_s_s_treasury", amount, nation.name()));
            }));
            return 1;
        });
    }

    private int treasuryWithdraw(CommandSourceStack source, long amount) {
        return withPermission(source, NationPermission.ACCESS_ADMIN_CHEST, (player, nation) -> {
            WnWorldState state = this.state.get();
            if (!state.config().economyEnabled()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.economy_features_are_disabled_on_this_se"));
                return 0;
            }
            WnEconomyBridge bridge = WnEconomyBridge.Holder.get();
            if (!bridge.available()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.no_player_economy_mod_is_installed_on_th"));
                return 0;
            }
            if (!state.treasury().canAfford(nation, amount)) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.treasury_doesn_t_have_s_has_s", amount, state.treasury().balanceOf(nation).orElse(0L)));
                return 0;
            }
            var events = state.treasury().debit(nation, amount, "withdraw:" + UUID.randomUUID(), "treasury withdrawal");
            state.nations().add(nation);
            state.bus().publishAll(events);
            MinecraftServer server = source.getServer();
            bridge.depositToWallet(player.getUUID(), amount).thenAccept(success -> server.execute(() -> {
                if (success) {
                    player.sendSystemMessage(Component.translatable("warringnations.msg.cmd.withdrew_s_from_s_s_treasury", amount, nation.name()));
                } else {
                    // put the money back into the treasury
                    state.bus().publishAll(state.treasury().credit(nation, amount, "withdraw-refund:" + UUID.randomUUID(), "failed withdrawal refund"));
                    state.nations().add(nation);
                    player.sendSystemMessage(Component.translatable("warringnations.msg.cmd.withdrawal_failed_economy_mod_error_your"));
                }
            }));
            return 1;
        });
    }

    private int bountyPost(CommandSourceStack source, String targetName, long amount) {
        if (FeatureGate.refuse(source, "bounty")) return 0;
        return withPermission(source, NationPermission.ACCESS_ADMIN_CHEST, (player, nation) -> {
            WnWorldState state = this.state.get();
            if (!state.config().economyEnabled()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.economy_features_are_disabled_on_this_se"));
                return 0;
            }
            if (!WnEconomyBridge.Holder.get().available()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.bounty_payouts_need_a_player_economy_mod"));
                return 0;
            }
            Optional<UUID> targetOpt = resolvePlayerIdByName(source, targetName);
            if (targetOpt.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_player_s", targetName));
                return 0;
            }
            if (targetOpt.get().equals(player.getUUID())) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_post_a_bounty_on_yourself"));
                return 0;
            }
            if (!state.treasury().canAfford(nation, amount)) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_s_treasury_needs_s_to_post_t", amount, state.treasury().balanceOf(nation).orElse(0L)));
                return 0;
            }
            state.bus().publishAll(state.treasury().debit(nation, amount, "bounty:" + UUID.randomUUID(), "bounty escrow"));
            state.nations().add(nation);
            var events = state.bounties().post(targetOpt.get(), nation.id(), amount, System.currentTimeMillis());
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_has_posted_a_s_bounty_on_s", nation.name(), amount, targetName), true);
            return 1;
        });
    }

    private int bountyCancel(CommandSourceStack source, String targetName) {
        if (FeatureGate.refuse(source, "bounty")) return 0;
        return withPermission(source, NationPermission.ACCESS_ADMIN_CHEST, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<UUID> targetOpt = resolvePlayerIdByName(source, targetName);
            if (targetOpt.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_player_s", targetName));
                return 0;
            }
            List<Bounty> cancelled = state.bounties().cancel(targetOpt.get(), nation.id());
            if (cancelled.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_has_no_bounty_posted_on_s", targetName));
                return 0;
            }
            long refund = cancelled.stream().mapToLong(Bounty::amount).sum();
            state.bus().publishAll(state.treasury().credit(nation, refund, "bounty-refund:" + UUID.randomUUID(), "bounty refund"));
            state.nations().add(nation);
            state.bus().publishAll(List.of(new BountyEvents.Cancelled(targetOpt.get(), nation.id(), refund)));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.bounty_on_s_cancelled_s_refunded_to_s_s", targetName, refund, nation.name()), true);
            return 1;
        });
    }

    private int bountyList(CommandSourceStack source) {
        if (FeatureGate.refuse(source, "bounty")) return 0;
        WnWorldState state = this.state.get();
        Map<UUID, List<Bounty>> all = state.bounties().all();
        if (all.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_bounties"), false);
            return 1;
        }
        MutableComponent out = WnChatStyle.header("=== Active Bounties ===");
        all.forEach((targetId, list) -> {
            long total = list.stream().mapToLong(Bounty::amount).sum();
            String name = state.playerNames().get(targetId).orElse(targetId.toString());
            out.append("\n").append(WnChatStyle.value(name)).append(WnChatStyle.label(": "))
                    .append(WnChatStyle.value(total)).append(WnChatStyle.label(" (")).append(WnChatStyle.value(list.size()))
                    .append(WnChatStyle.label(" bounty(ies))"));
        });
        source.sendSuccess(() -> out, false);
        return 1;
    }

    private int bountyListFor(CommandSourceStack source, String targetName) {
        if (FeatureGate.refuse(source, "bounty")) return 0;
        WnWorldState state = this.state.get();
        Optional<UUID> targetId = resolvePlayerIdByName(source, targetName);
        if (targetId.isEmpty()) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_player_s", targetName));
            return 0;
        }
        List<Bounty> bounties = state.bounties().on(targetId.get());
        if (bounties.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_bounties_on_s", targetName), false);
            return 1;
        }
        MutableComponent out = WnChatStyle.header("=== Bounties on " + targetName + " ===");
        for (Bounty b : bounties) {
            String posterName = state.nations().findById(b.posterNation()).map(Nation::name).orElse("Unknown");
            out.append("\n").append(WnChatStyle.value(b.amount())).append(WnChatStyle.label(" posted by ")).append(WnChatStyle.value(posterName));
        }
        source.sendSuccess(() -> out, false);
        return 1;
    }

    private Optional<UUID> resolvePlayerIdByName(CommandSourceStack source, String name) {
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
        if (online != null) return Optional.of(online.getUUID());
        WnWorldState state = this.state.get();
        if (state == null) return Optional.empty();
        for (var entry : state.playerNames().entries().entrySet()) {
            if (entry.getValue().name().equalsIgnoreCase(name)) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    // -------- /nation role --------

    private int roleList(CommandSourceStack source) {
        return withPlayer(source, player -> {
            var nationOpt = WnCommandUtil.findOwnNationOrFail(source, this.state.get(), player.getUUID());
            if (nationOpt.isEmpty()) return 0;
            Nation nation = nationOpt.get();

            StringBuilder out = new StringBuilder("=== Roles: " + nation.name() + " ===");
            out.append("\n[1] Leader - every permission (fixed, cannot be edited)");

            List<NationCustomRole> list = nation.roles().list();
            for (int i = 0; i < list.size(); i++) {
                NationCustomRole r = list.get(i);
                String perms = r.permissions().isEmpty()
                        ? "(none)"
                        : r.permissions().stream().map(WnCommands::prettyPerm).sorted().collect(Collectors.joining(", "));
                out.append("\n[").append(i + 2).append("] ").append(r.name())
                        .append(" ").append(new NationColor(r.color()).toHex()).append(": ").append(perms);
            }
            out.append("\n(Manage with /nation role create|rename|delete|grant|revoke|moveup|movedown|assign|color)");
            String result = out.toString();
            source.sendSuccess(() -> Component.literal(result), false);
            return 1;
        });
    }

    private int roleCreate(CommandSourceStack src, String name) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            try {
                List events = nation.createRole(name, Set.of());
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.role_s_created_with_no_permissions_grant", name.trim(), cmdPrefix()), true);
            } catch (IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleRename(CommandSourceStack src, String oldName, String newName) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(oldName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", oldName));
                return 0;
            }
            try {
                List events = nation.renameRole(role.get().id(), newName);
                if (events.isEmpty()) {
                    src.sendFailure(Component.translatable("warringnations.msg.cmd.role_name_unchanged"));
                    return 0;
                }
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.role_s_renamed_to_s", oldName, newName.trim()), true);
            } catch (IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleSetPermission(CommandSourceStack src, String roleName, String permName, boolean grant) {
        NationPermission perm = parsePerm(permName);
        if (perm == null) {
            src.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_permission_s", permName));
            return 0;
        }
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            List events = nation.setRolePermission(role.get().id(), perm, grant);
            if (events.isEmpty()) {
                src.sendFailure(Component.literal("'" + roleName + "' already " + (grant ? "has " : "lacks ") + prettyPerm(perm) + "."));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal((grant ? "Granted " : "Revoked ") + prettyPerm(perm) + (grant ? " to '" : " from '") + roleName + "'."), true);
            return 1;
        });
    }

    private int roleDelete(CommandSourceStack src, String roleName, String reassignTo) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            NationRoleId replacementId = null;
            if (reassignTo != null) {
                Optional<NationCustomRole> replacement = nation.roles().byName(reassignTo);
                if (replacement.isEmpty()) {
                    src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", reassignTo));
                    return 0;
                }
                replacementId = replacement.get().id();
            }
            try {
                List events = nation.deleteRole(ws.nations(), role.get().id(), replacementId);
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.role_s_deleted", roleName), true);
            } catch (IllegalStateException | IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleMove(CommandSourceStack src, String roleName, boolean up) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            try {
                List events = up ? nation.moveRoleUp(role.get().id()) : nation.moveRoleDown(role.get().id());
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.literal("Role '" + roleName + "' moved " + (up ? "up." : "down.")), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleColor(CommandSourceStack src, String roleName, String hex) {
        NationColor color;
        try { color = NationColor.fromHex(hex); }
        catch (IllegalArgumentException e) {
            src.sendFailure(Component.translatable("warringnations.msg.cmd.invalid_color_s_expected_rrggbb_or_rrggb", hex));
            return 0;
        }

        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            List events = nation.setRoleColor(role.get().id(), color.argb());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_already_s", roleName, color.toHex()));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.role_s_color_set_to_s", roleName, color.toHex()), true);
            return 1;
        });
    }

    /** Set the role a role reports to (inherits from); "none" detaches it. */
    private int roleSetParent(CommandSourceStack src, String roleName, String parentName) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            boolean detach = parentName.equalsIgnoreCase("none");
            Optional<NationCustomRole> parent = detach ? Optional.empty() : nation.roles().byName(parentName);
            if (!detach && parent.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", parentName));
                return 0;
            }
            try {
                var events = nation.setRoleParent(role.get().id(), parent.map(NationCustomRole::id).orElse(null));
                ws.nations().add(nation);
                ws.bus().publishAll(events);
            } catch (IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
                return 0;
            }
            src.sendSuccess(() -> Component.literal(detach ? "Role " + roleName + " now reports to no role."
                    : "Role " + roleName + " now reports to " + parent.get().name() + "."), true);
            return 1;
        });
    }

    /** Turn a role's supreme flag (every permission, unconditionally) on or off. */
    private int roleSetSupreme(CommandSourceStack src, String roleName, boolean supreme) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            if (!nation.canGrantSupreme(player.getUUID())) {
                src.sendFailure(Component.literal("Only a member whose role is supreme can change supreme authority."));
                return 0;
            }
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            var events = nation.setRoleSupreme(role.get().id(), supreme);
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.literal("Role " + role.get().name()
                    + (supreme ? " is now supreme." : " is no longer supreme.")), true);
            return 1;
        });
    }

    private static NationPermission parsePerm(String name) {
        try { return NationPermission.valueOf(name.trim().toUpperCase().replace(' ', '_')); }
        catch (IllegalArgumentException e) { return null; }
    }

    private int nationHomeSet(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> optNation = WnCommandUtil.findOwnNationOrFail(src, ws, player.getUUID());
            if (optNation.isEmpty()) return 0;
            Nation nation = optNation.get();
            if (!nation.can(player.getUUID(), NationPermission.SET_HOME)) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.you_don_t_have_permission_to_set_the_hom"));
                return 0;
            }
            String dimId = player.serverLevel().dimension().location().toString();
            BlockPos pos = player.blockPosition();
            List events = nation.setHome(NationHome.of(dimId, pos.getX(), pos.getY(), pos.getZ()));
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_home_set_at_your_position"), true);
            return 1;
        });
    }

    private int nationHomeGo(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> optNation = WnCommandUtil.findOwnNationOrFail(src, ws, player.getUUID());
            if (optNation.isEmpty()) return 0;
            Nation nation = optNation.get();
            if (nation.home().isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_has_no_home_set"));
                return 0;
            }
            NationHome home = nation.home().get();
            if (HomeTeleportService.resolveLevel(player.server, home).isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.home_dimension_no_longer_exists"));
                return 0;
            }
            int channelTicks = ws.config().homeTeleportChannelTicks();
            if (channelTicks <= 0) {
                // No channel time configured: teleport immediately.
                ServerLevel dst = HomeTeleportService.resolveLevel(player.server, home).orElseThrow();
                player.teleportTo(dst, home.blockX() + 0.5, home.blockY(), home.blockZ() + 0.5,
                        player.getYRot(), player.getXRot());
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.teleported_to_nation_home"), false);
                return 1;
            }
            String fromDim = player.level().dimension().location().toString();
            ws.homeTeleportChannel().start(player.getUUID(), fromDim,
                    player.getX(), player.getY(), player.getZ(),
                    player.server.getTickCount(), home);
            long seconds = (channelTicks + 19) / 20;
            player.displayClientMessage(Component.translatable("warringnations.msg.cmd.teleporting_home_in_ss_don_t_move_or_tak", seconds), true);
            src.sendSuccess(() ->  Component.translatable("warringnations.msg.cmd.teleporting_home_in_ss", seconds), false);
            return 1;
        });
    }

    private int nationHomeClear(CommandSourceStack src) {
        return withLeader(src, (player, nation) -> {
            WnWorldState ws = state.get();
            List events = nation.setHome(null);
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_has_no_home_set"));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.nation_home_cleared"), true);
            return 1;
        });
    }

    private int allyRequest(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(src, ws, targetName);
            if (target.isEmpty()) return 0;
            if (target.get().id().equals(nation.id())) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_ally_yourself"));
                return 0;
            }
            List events = ws.diplomacy().requestAlly(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.already_allied_with_or_have_a_pending_re", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.ally_request_sent_to_s", target.get().name()), false);
            return 1;
        });
    }

    private int allyAccept(CommandSourceStack src, String fromName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> from = WnCommandUtil.findNationOrFail(src, ws, fromName);
            if (from.isEmpty()) return 0;
            if (ws.composableWars().isAtWar(nation.id(), from.get().id())) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_ally_a_nation_you_are_at_war"));
                return 0;
            }
            try {
                List events = ws.diplomacy().acceptAlly(nation.id(), from.get().id());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_are_now_allied_with_s", from.get().name()), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int allyDecline(CommandSourceStack src, String fromName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> from = WnCommandUtil.findNationOrFail(src, ws, fromName);
            if (from.isEmpty()) return 0;
            List events = ws.diplomacy().declineAlly(nation.id(), from.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.s_has_no_pending_alliance_request_to_you", from.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.ally_request_from_s_declined", from.get().name()), false);
            return 1;
        });
    }

    private int allyRevoke(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(src, ws, targetName);
            if (target.isEmpty()) return 0;
            RelationState cur = ws.diplomacy().relation(nation.id(), target.get().id());
            if (cur != RelationState.ALLY) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_allied_with_s", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(ws.diplomacy().resetToNeutral(nation.id(), target.get().id()));
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.alliance_with_s_revoked", target.get().name()), true);
            return 1;
        });
    }

    private int allyRequests(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState ws = state.get();
            Optional<Nation> optNation = WnCommandUtil.findOwnNationOrFail(src, ws, player.getUUID());
            if (optNation.isEmpty()) return 0;
            List<NationId> pending = ws.diplomacy().incomingRequests(optNation.get().id());
            if (pending.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_pending_alliance_requests"), false);
                return 1;
            }
            MutableComponent msg = Component.translatable("warringnations.msg.cmd.alliance_requests");
            for (NationId id : pending) {
                ws.nations().findById(id).ifPresent(n -> msg.append(Component.translatable("warringnations.msg.cmd.s", n.name()))
                        .append(clickable("[Accept]", "/nation ally accept " + n.name(), ChatFormatting.GREEN))
                        .append(Component.translatable("warringnations.msg.cmd.whitespace"))
                        .append(clickable("[Decline]", "/nation ally decline " + n.name(), ChatFormatting.RED)));
            }
            src.sendSuccess(() -> msg, false);
            return 1;
        });
    }

    private int napRequest(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(src, ws, targetName);
            if (target.isEmpty()) return 0;
            if (target.get().id().equals(nation.id())) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_pact_with_your_own_nation"));
                return 0;
            }
            List events = ws.nonAggressionPacts().request(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.already_at_pact_with_or_have_a_pending_r", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.non_aggression_pact_request_sent_to_s", target.get().name()), false);
            return 1;
        });
    }

    private int napAccept(CommandSourceStack src, String fromName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> from = WnCommandUtil.findNationOrFail(src, ws, fromName);
            if (from.isEmpty()) return 0;
            try {
                List events = ws.nonAggressionPacts().accept(nation.id(), from.get().id());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.non_aggression_pact_active_with_s", from.get().name()), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int napDecline(CommandSourceStack src, String fromName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> from = WnCommandUtil.findNationOrFail(src, ws, fromName);
            if (from.isEmpty()) return 0;
            List events = ws.nonAggressionPacts().decline(nation.id(), from.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.s_has_no_pending_pact_request_to_you", from.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.pact_request_from_s_declined", from.get().name()), false);
            return 1;
        });
    }

    private int napRevoke(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(src, ws, targetName);
            if (target.isEmpty()) return 0;
            List events = ws.nonAggressionPacts().revoke(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_non_aggression_pact_with_s", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.non_aggression_pact_with_s_revoked", target.get().name()), true);
            return 1;
        });
    }

    private int blocCreate(CommandSourceStack src, String name) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            if (name.isBlank() || name.length() > 32) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.bloc_name_must_be_1_32_characters"));
                return 0;
            }
            if (ws.allianceBlocs().findByName(name).isPresent()) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.a_bloc_named_s_already_exists", name));
                return 0;
            }
            try {
                List events = ws.allianceBlocs().create(BlocId.random(), name, nation.id());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.alliance_bloc_s_created", name), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    // ---- Bloc ----

    private int blocInvite(CommandSourceStack source, String targetNation) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<AllianceBloc> bloc = state.allianceBlocs().blocOf(nation.id());
            if (bloc.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_is_not_in_a_bloc"));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(source, state, targetNation);
            if (target.isEmpty()) {
                return 0;
            }
            try {
                List events = state.allianceBlocs().invite(bloc.get().id(), nation.id(), target.get().id());
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("warringnations.msg.cmd.s_already_has_a_pending_invite", target.get().name()));
                    return 0;
                }
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.invited_s_to_s", target.get().name(), bloc.get().name()), true);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int blocAccept(CommandSourceStack source, String blocName) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<AllianceBloc> bloc = state.allianceBlocs().findByName(blocName);
            if (bloc.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.bloc_not_found_s", blocName));
                return 0;
            }
            try {
                List events = state.allianceBlocs().accept(nation.id(), bloc.get().id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.your_nation_has_joined_s", bloc.get().name()), true);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int blocDecline(CommandSourceStack source, String blocName) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<AllianceBloc> bloc = state.allianceBlocs().findByName(blocName);
            if (bloc.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.bloc_not_found_s", blocName));
                return 0;
            }
            List events = state.allianceBlocs().decline(nation.id(), bloc.get().id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_invite_from_s", bloc.get().name()));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.declined_the_invite_from_s", bloc.get().name()), false);
            return 1;
        });
    }

    private int blocLeave(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            try {
                List events = state.allianceBlocs().leave(nation.id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.your_nation_has_left_its_alliance_bloc"), true);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int blocKick(CommandSourceStack source, String targetNation) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<AllianceBloc> bloc = state.allianceBlocs().blocOf(nation.id());
            if (bloc.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_is_not_in_a_bloc"));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(source, state, targetNation);
            if (target.isEmpty()) {
                return 0;
            }
            try {
                List events = state.allianceBlocs().kick(bloc.get().id(), nation.id(), target.get().id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.removed_s_from_s", target.get().name(), bloc.get().name()), true);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int blocDisband(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<AllianceBloc> bloc = state.allianceBlocs().blocOf(nation.id());
            if (bloc.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_is_not_in_a_bloc"));
                return 0;
            }
            try {
                List events = state.allianceBlocs().disband(bloc.get().id(), nation.id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_has_been_disbanded", bloc.get().name()), true);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int blocInfo(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<NationId> ourNationId = state.nations().nationIdForPlayer(player.getUUID());
            if (ourNationId.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"));
                return 0;
            }
            Optional<AllianceBloc> blocOpt = state.allianceBlocs().blocOf(ourNationId.get());
            if (blocOpt.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.your_nation_is_not_in_a_bloc"), false);
                return 1;
            }
            AllianceBloc bloc = blocOpt.get();
            Optional<Nation> founderNation = state.nations().findById(bloc.founder());
            MutableComponent out = WnChatStyle.header("=== Bloc: " + bloc.name() + " ===")
                    .append("\n")
                    .append(WnChatStyle.label("Founder: "))
                    .append(founderNation.map(WnChatStyle::nationName).orElseGet(() -> WnChatStyle.value("Unknown")))
                    .append("\n")
                    .append(WnChatStyle.field("Members", bloc.members().size()))
                    .append(WnChatStyle.label(": "));

            List<NationId> memberList = bloc.members().stream().toList();
            for (int i = 0; i < memberList.size(); i++) {
                if (i > 0) {
                    out.append(WnChatStyle.label(", "));
                }
                Optional<Nation> mn = state.nations().findById(memberList.get(i));
                out.append(mn.map(WnChatStyle::nationName).orElseGet(() -> WnChatStyle.value("Unknown")));
            }
            source.sendSuccess(() -> out, false);
            return 1;
        });
    }

    private int blocInvites(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<NationId> ourNationId = state.nations().nationIdForPlayer(player.getUUID());
            if (ourNationId.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"));
                return 0;
            }
            List<AllianceBloc> invites = state.allianceBlocs().incomingInvites(ourNationId.get());
            if (invites.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_pending_bloc_invites"), false);
                return 1;
            }
            MutableComponent out = Component.translatable("warringnations.msg.cmd.bloc_invites");
            for (AllianceBloc bloc : invites) {
                out.append(Component.translatable("warringnations.msg.cmd.s", bloc.name()))
                        .append(clickable("[Accept]", "/bloc accept " + bloc.name(), ChatFormatting.GREEN))
                        .append(Component.translatable("warringnations.msg.cmd.whitespace"))
                        .append(clickable("[Decline]", "/bloc decline " + bloc.name(), ChatFormatting.RED));
            }
            source.sendSuccess(() -> out, false);
            return 1;
        });
    }

    private int blocList(CommandSourceStack source) {
        return withPlayer(source, player -> {
            List<AllianceBloc> blocs = state.get().allianceBlocs().all();
            if (blocs.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_alliance_blocs_exist"), false);
                return 1;
            }
            MutableComponent out = WnChatStyle.header("=== Alliance Blocs ===");
            for (AllianceBloc bloc : blocs) {
                out.append("\n")
                        .append(WnChatStyle.value(bloc.name()))
                        .append(WnChatStyle.label(" ("))
                        .append(WnChatStyle.value(bloc.members().size()))
                        .append(WnChatStyle.label(" nations)"));
            }
            source.sendSuccess(() -> out, false);
            return 1;
        });
    }

    // ---- Relations ----

    private int enemyDeclare(CommandSourceStack source, String targetNation) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(source, state, targetNation);
            if (target.isEmpty()) {
                return 0;
            }
            if (target.get().id().equals(nation.id())) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_be_your_own_enemy"));
                return 0;
            }
            List events = state.diplomacy().declareEnemy(nation.id(), target.get().id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_already_your_enemy", target.get().name()));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.declared_s_an_enemy", target.get().name()), true);
            return 1;
        });
    }

    private int setNeutral(CommandSourceStack source, String targetNation) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(source, state, targetNation);
            if (target.isEmpty()) {
                return 0;
            }
            if (target.get().id().equals(nation.id())) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_cannot_set_relations_with_yourself"));
                return 0;
            }
            List events = state.diplomacy().resetToNeutral(nation.id(), target.get().id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_already_neutral_with_s", target.get().name()));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.relations_with_s_set_to_neutral", target.get().name()), false);
            return 1;
        });
    }

    // ---- Chunk claims ----

    private int claimChunk(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<Nation> ownNation = WnCommandUtil.findOwnNationOrFail(source, state, player.getUUID());
            if (ownNation.isEmpty()) {
                return 0;
            }
            Nation nation = ownNation.get();
            if (!nation.can(player.getUUID(), NationPermission.CLAIM_LAND)) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_rank_lacks_permission_to_claim_land"));
                return 0;
            }
            int maxClaims = nation.claimCap(state.config());
            int currentClaims = state.claims().claimCountFor(nation.id());
            if (currentClaims >= maxClaims) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.claim_limit_reached_s_level_up_your_nati", maxClaims));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            Optional<NationId> owner = state.claims().owner(key);
            if (owner.isPresent() && !owner.get().equals(nation.id())) {
                String ownerName = state.nations().findById(owner.get())
                        .map(Nation::name).orElse("another nation");
                source.sendFailure(Component.translatable("warringnations.msg.cmd.this_chunk_is_claimed_by_s", ownerName));
                return 0;
            }
            if (!state.claims().satisfiesContiguity(key, nation.id(), state.config().requireContiguousClaims())) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.claims_must_border_your_existing_territo"));
                return 0;
            }
            // Claim vetoes registered by other mods through the API.
            Map<UUID, String> adjacent = new java.util.HashMap<>();
            for (ClaimKey side : List.of(ClaimKey.of(key.dimension(), key.chunkX() + 1, key.chunkZ()), ClaimKey.of(key.dimension(), key.chunkX() - 1, key.chunkZ()),
                    ClaimKey.of(key.dimension(), key.chunkX(), key.chunkZ() + 1), ClaimKey.of(key.dimension(), key.chunkX(), key.chunkZ() - 1))) {
                state.claims().owner(side).filter(n -> !n.equals(nation.id()))
                        .ifPresent(n -> adjacent.put(n.value(), state.diplomacy().relation(nation.id(), n).name()));
            }
            Optional<String> veto = dev.zendenex.warringnations.api.claim.ClaimEligibilityRegistry.checkAll(
                    new dev.zendenex.warringnations.api.claim.ClaimEligibilityContext(nation.id().value(), nation.tier().weight(),
                            key.dimension(), key.chunkX(), key.chunkZ(), currentClaims,
                            !state.claims().hasClaimInDimension(nation.id(), key.dimension()), adjacent));
            if (veto.isPresent()) {
                source.sendFailure(Component.literal(veto.get()));
                return 0;
            }
            try {
                List events = state.claims().claim(key, nation.id(), ClaimOrigin.PLAYER, player.getUUID());
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_already_owns_this_chunk"));
                    return 0;
                }
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.chunk_claimed_for_s", WnChatStyle.nationName(nation)), false);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    // ---- Protected assets ----

    private int protectChunk(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<Nation> ownNation = WnCommandUtil.findOwnNationOrFail(source, state, player.getUUID());
            if (ownNation.isEmpty()) {
                return 0;
            }
            Nation nation = ownNation.get();
            if (!nation.can(player.getUUID(), NationPermission.CLAIM_LAND)) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_rank_lacks_permission_to_manage_pro"));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            int maxAssets = state.config().maxProtectedAssetsPerNation();
            try {
                List events = state.protectedAssets().protect(key, nation.id(), state.claims(), maxAssets);
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("warringnations.msg.cmd.this_chunk_is_already_protected"));
                    return 0;
                }
                state.bus().publishAll(events);
                int used = state.protectedAssets().countFor(nation.id());
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.chunk_marked_as_protected_infrastructure", used, maxAssets), false);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int unprotectChunk(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<Nation> ownNation = WnCommandUtil.findOwnNationOrFail(source, state, player.getUUID());
            if (ownNation.isEmpty()) {
                return 0;
            }
            Nation nation = ownNation.get();
            if (!nation.can(player.getUUID(), NationPermission.CLAIM_LAND)) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_rank_lacks_permission_to_manage_pro"));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            List events = state.protectedAssets().unprotect(key, nation.id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.this_chunk_isn_t_protected_by_your_natio"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.chunk_protection_removed"), false);
            return 1;
        });
    }

    // ---- PVP opt-outs ----

    private int pvpOptOutPlayer(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optOutPlayer(player.getUUID());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_already_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_have_opted_out_of_pvp_you_can_no_lon"), false);
            return 1;
        });
    }

    private int pvpOptInPlayer(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optInPlayer(player.getUUID());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_not_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_have_opted_back_into_pvp"), false);
            return 1;
        });
    }

    private int pvpOptOutNation(CommandSourceStack source) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optOutNation(nation.id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_has_already_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_has_opted_out_of_pvp_it_can_no_longer", nation.name()), true);
            return 1;
        });
    }

    private int pvpOptInNation(CommandSourceStack source) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optInNation(nation.id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_has_not_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_has_opted_back_into_pvp", nation.name()), true);
            return 1;
        });
    }

    private int unclaimChunk(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<NationId> ownNation = state.nations().nationIdForPlayer(player.getUUID());
            if (ownNation.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"));
                return 0;
            }
            Optional<Nation> nationOpt = state.nations().findById(ownNation.get());
            if (nationOpt.isEmpty() || !nationOpt.get().can(player.getUUID(), NationPermission.UNCLAIM_LAND)) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.your_rank_lacks_permission_to_unclaim_la"));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            try {
                List events = state.claims().unclaim(key, ownNation.get());
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("warringnations.msg.cmd.this_chunk_isn_t_claimed_by_your_nation"));
                    return 0;
                }
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.chunk_unclaimed"), false);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int warVoteCast(CommandSourceStack source, boolean yes) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            Optional<Nation> mine = WnCommandUtil.findOwnNationOrFail(source, s, player.getUUID());
            if (mine.isEmpty()) return 0;
            Nation nation = mine.get();
            long now = source.getServer().getTickCount();
            if (s.warVotes().current(nation.id(), now).isEmpty()) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.your_nation_has_no_war_declaration_vote"
                ));
                return 0;
            }
            WarVoteStore.PendingVote updated = s.warVotes().castVote(nation.id(), player.getUUID(), yes, now);
            WarVoteStore.Outcome outcome = WarVoteStore.evaluate(
                updated, nation.memberCount(),
                s.config().warVoteQuorumPercent(),
                s.config().warVoteApprovalPercent()
            );
            if (outcome == WarVoteStore.Outcome.FAILED) {
                s.warVotes().clear(nation.id());
                source.sendSuccess(() -> Component.translatable(
                    "warringnations.msg.cmd.war_vote_failed_s_yes_s_no",
                    updated.yesVoters().size(), updated.noVoters().size()
                ), true);
                return 1;
            }
            if (outcome == WarVoteStore.Outcome.PASSED) {
                String targetName = s.nations().findById(updated.target())
                    .map(Nation::name).orElse(null);
                if (targetName == null) {
                    s.warVotes().clear(nation.id());
                    source.sendFailure(Component.translatable(
                        "warringnations.msg.cmd.the_target_nation_no_longer_exists_vote"
                    ));
                    return 0;
                }
                source.sendSuccess(() -> Component.translatable(
                    "warringnations.msg.cmd.war_vote_passed_s_yes_s_no",
                    updated.yesVoters().size(), updated.noVoters().size()
                ), true);
                Nation target = s.nations().findById(updated.target()).orElseThrow();
                var declared = WarDeclareActions.declareWar(s, source.getServer(), nation.leader(), updated.target().value(), null);
                if (declared.result() == WarDeclareResult.OK_DECLARED || declared.result() == WarDeclareResult.OK_PENDING_APPROVAL) {
                    sendDeclared(source, s, nation, target, declared.result());
                    return 1;
                }
                sendDeclareRefusal(source, s, nation, target, declared.result(), declared.detail(), s.warVotes().current(nation.id(), now));
                return 0;
            }
            source.sendSuccess(() -> Component.translatable(
                "warringnations.msg.cmd.vote_recorded_s_yes_s_no",
                updated.yesVoters().size(), updated.noVoters().size()
            ), false);
            return 1;
        });
    }

    private int warVoteStatus(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            Optional<Nation> mine = WnCommandUtil.findOwnNationOrFail(source, s, player.getUUID());
            if (mine.isEmpty()) return 0;
            Nation nation = mine.get();
            long now = source.getServer().getTickCount();
            Optional<WarVoteStore.PendingVote> current = s.warVotes().current(nation.id(), now);
            if (current.isEmpty()) {
                source.sendSuccess(() -> Component.translatable(
                    "warringnations.msg.cmd.no_war_declaration_vote_in_progress"
                ), false);
                return 1;
            }
            WarVoteStore.PendingVote pv = current.get();
            String targetName = s.nations().findById(pv.target())
                .map(Nation::name).orElse("an unknown nation");
            long ticksLeft = Math.max(0L, pv.expiresAtTick() - now);
            source.sendSuccess(() -> Component.translatable(
                "warringnations.msg.cmd.vote_to_declare_war_on_s_s_yes_s_no_ss_r",
                targetName, pv.yesVoters().size(), pv.noVoters().size(), ticksLeft / 20L
            ), false);
            return 1;
        });
    }

    private int warBreach(CommandSourceStack source) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState s = state.get();
            ComposableWarTickService tickSvc = warTickService.get();
            if (tickSvc == null) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.instant_breach_is_unavailable_right_now"
                ));
                return 0;
            }
            var active = s.composableWars().allActive().stream()
                .filter(w -> w.attacker().equals(nation.id()))
                .filter(w -> s.warTypes().find(w.warTypeId())
                    .map(wt -> wt.scoringSource().equals(Optional.of(ScoringSource.SIEGE_RING_BREACH)))
                    .orElse(false))
                .findFirst();
            if (active.isEmpty()) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.your_nation_has_no_active_siege_war"
                ));
                return 0;
            }
            ComposableWarState war = active.get();
            WarTypeDefinition def = s.warTypes().find(war.warTypeId()).orElseThrow();
            if (!def.formulas().containsKey("siegeBreachCost")) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.this_siege_war_type_doesn_t_support_inst"
                ));
                return 0;
            }
            Optional<ComposableSiegeEngine> engineOpt = tickSvc.siegeEngineFor(war.id());
            if (engineOpt.isEmpty()) {
                source.sendFailure(
                    Component.translatable("warringnations.msg.cmd.the_siege_hasn_t_started_yet"));
                return 0;
            }
            Map<String, Double> vars = tickSvc.variablesFor(war.id());
            vars.put("tier", (double) s.nations().findById(war.defender())
                .map(n -> n.tier().weight()).orElse(1));
            long cost = s.config().economyEnabled()
                ? Math.round(def.formula("siegeBreachCost", 0.0, vars))
                : 0L;
            if (cost > 0L && !s.treasury().canAfford(nation, cost)) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.instant_breach_costs_s_your_treasury_has",
                    cost, s.treasury().balanceOf(nation).orElse(0L)
                ));
                return 0;
            }
            var events = engineOpt.get().forceBreachActiveRing(
                war, def, s.claims(), ringIdx -> {}, vars,
                tickSvc.dispatcher(), siegeEvent -> {});
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.no_wall_ring_is_currently_active_to_brea"
                ));
                return 0;
            }
            if (cost > 0L) {
                s.bus().publishAll(s.treasury().debit(nation, cost, "breach:" + UUID.randomUUID(), "instant siege breach"));
            }
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.literal(
                "Instant breach! A wall ring has fallen"
                + (cost > 0L ? " (" + cost + " spent from treasury)." : ".")
            ), true);
            return 1;
        });
    }

    private int warDeclare(CommandSourceStack source, String targetName) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState s = state.get();
            Optional<Nation> targetOpt = WnCommandUtil.findNationOrFail(source, s, targetName);
            if (targetOpt.isEmpty()) return 0;
            long now = source.getServer().getTickCount();
            Optional<WarVoteStore.PendingVote> activeVote = s.warVotes().current(nation.id(), now);
            var outcome = WarDeclareActions.declareWar(s, source.getServer(), player.getUUID(), targetOpt.get().id().value(), null);
            switch (outcome.result()) {
                case OK_DECLARED, OK_PENDING_APPROVAL -> {
                    sendDeclared(source, s, nation, targetOpt.get(), outcome.result());
                    return 1;
                }
                case VOTE_STARTED -> {
                    source.sendSuccess(() -> Component.translatable(
                        "warringnations.msg.cmd.war_vote_started_against_s_members_wn_wa",
                        targetOpt.get().name(), cmdPrefix()
                    ), true);
                    return 1;
                }
                default -> sendDeclareRefusal(source, s, nation, targetOpt.get(), outcome.result(), outcome.detail(), activeVote);
            }
            return 0;
        });
    }

    /** The chat answer to an accepted war declaration (declared, or sent to staff for approval). */
    private void sendDeclared(CommandSourceStack source, WnWorldState s, Nation nation, Nation target,
            WarDeclareResult result) {
        boolean pending = result == WarDeclareResult.OK_PENDING_APPROVAL;
        boolean conquest = s.config().warModel()
            == WarModel.CONQUEST;
        MutableComponent suffix = conquest
            ? WnChatStyle.label(" [Conquest: " + nation.tier().displayName()
                + " vs " + target.tier().displayName() + "]")
            : Component.literal("");
        MutableComponent message = pending
            ? Component.literal("War declaration on ")
                .append(WnChatStyle.nationName(target))
                .append(suffix)
                .append(WnChatStyle.hint(" sent to staff for approval."
                    + WnIntegrations.reviewChannelHint()))
            : Component.literal("War declared on ")
                .append(WnChatStyle.nationName(target))
                .append(suffix)
                .append(Component.literal("."));
        source.sendSuccess(() -> message, true);
    }

    /** The chat answer to a refused war declaration. */
    private void sendDeclareRefusal(CommandSourceStack source, WnWorldState s, Nation nation, Nation target,
            WarDeclareResult result, String detail, Optional<WarVoteStore.PendingVote> activeVote) {
        long cost = s.config().economyEnabled() ? s.config().warDeclarationCost() : 0L;
        switch (result) {
            case DECLARATIONS_DISABLED -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.war_declarations_are_disabled_on_this_se"
            ));
            case NOT_ENOUGH_MEMBERS -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.need_at_least_s_members_to_declare_war",
                s.config().minMembersToDeclarWar()
            ));
            case TARGET_IS_SELF -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.you_cannot_declare_war_on_your_own_natio"
            ));
            case TARGET_IS_ALLY -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.cannot_declare_war_on_an_ally_revoke_all"
            ));
            case NON_AGGRESSION_PACT -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.you_have_a_non_aggression_pact_with_s_re",
                target.name(), cmdPrefix()
            ));
            case TARGET_OPTED_OUT_OF_PVP -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.s_has_opted_out_of_pvp_and_cannot_be_dec",
                target.name()
            ));
            case ACTOR_OPTED_OUT_OF_PVP -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.your_nation_has_opted_out_of_pvp_and_can"
            ));
            case NATION_TOO_LARGE_FOR_PARITY -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.your_nation_is_too_large_relative_to_s_t",
                target.name(), s.config().warSizeParityMinRatio()
            ));
            case MAX_CONCURRENT_WARS -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.your_nation_is_already_in_the_maximum_of",
                s.config().maxConcurrentWarsPerNation()
            ));
            case NOT_ENOUGH_CLAIMS -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.your_nation_must_own_at_least_s_claims_t",
                s.config().minClaimsToDeclareWar()
            ));
            case INSUFFICIENT_TREASURY -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.your_nation_s_treasury_needs_s_to_declar",
                cost, s.treasury().balanceOf(nation).orElse(0L)
            ));
            case VOTE_IN_PROGRESS_AGAINST_OTHER_TARGET -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.a_war_vote_against_s_is_already_in_progr",
                activeVote.flatMap(v -> s.nations().findById(v.target()))
                    .map(Nation::name).orElse("another nation")
            ));
            case VOTE_STILL_IN_PROGRESS -> source.sendFailure(Component.translatable(
                "warringnations.msg.cmd.a_war_vote_against_s_is_still_in_progres",
                target.name(), cmdPrefix()
            ));
            default -> source.sendFailure(Component.literal(detail != null ? detail
                : "War declaration refused: " + result.name().toLowerCase().replace('_', ' ')));
        }
    }

    /** Declare a war using an explicit composable war type id. */
    private int warDeclareAs(CommandSourceStack source, String warTypeId, String targetName) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState s = state.get();
            if (!s.config().warDeclarationsEnabled()) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.war_declarations_are_disabled_on_this_se"
                ));
                return 0;
            }
            if (s.warTypes().find(warTypeId).isEmpty()) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.unknown_war_type_s_known_s",
                    warTypeId, String.join(", ", s.warTypes().ids())
                ));
                return 0;
            }
            if (nation.memberCount() < s.config().minMembersToDeclarWar()) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.need_at_least_s_members_to_declare_war",
                    s.config().minMembersToDeclarWar()
                ));
                return 0;
            }
            Optional<Nation> targetOpt = WnCommandUtil.findNationOrFail(source, s, targetName);
            if (targetOpt.isEmpty()) return 0;
            if (targetOpt.get().id().equals(nation.id())) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.you_cannot_declare_war_on_your_own_natio"
                ));
                return 0;
            }
            if (s.ongoingConditions().vassalage().isVassalOf(nation.id(), targetOpt.get().id())) {
                source.sendFailure(Component.translatable(
                    "warringnations.msg.cmd.your_nation_is_a_vassal_of_s_and_cannot",
                    targetOpt.get().name()
                ));
                return 0;
            }
            Optional<WarDeclareResult> refusal = WarDeclareActions.checkSharedDeclarationGates(s, nation, targetOpt.get());
            if (refusal.isPresent()) {
                sendDeclareRefusal(source, s, nation, targetOpt.get(), refusal.get(), null, Optional.empty());
                return 0;
            }
            long cost = s.config().economyEnabled() ? s.config().warDeclarationCost() : 0L;
            try {
                WarId id = WarId.random();
                var events = ComposableWarState.declare(s.composableWars(), id, nation.id(),
                        targetOpt.get().id(), warTypeId, s.config());
                s.bus().publishAll(events);
                if (cost > 0L) {
                    s.bus().publishAll(s.treasury().debit(nation, cost, "wardeclare:" + id, "war declaration cost"));
                }
                boolean pending = s.composableWars().findById(id)
                    .map(w -> w.phase() == WarPhase.PENDING_APPROVAL)
                    .orElse(false);
                String msg = pending
                    ? "War declaration on " + targetOpt.get().name()
                        + " (war type: " + warTypeId + ") sent to staff for approval."
                        + WnIntegrations.reviewChannelHint()
                    : "War declared on " + targetOpt.get().name()
                        + " (war type: " + warTypeId + ").";
                source.sendSuccess(() -> Component.literal(msg), true);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int warProposePeace(CommandSourceStack s, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            var outcome = WarDeclareActions.proposePeace(st, p.getUUID(), war.get().id().value());
            switch (outcome.result()) {
                case OK -> s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.peace_proposal_sent_to_s", targetName), true);
                case ALREADY_PROPOSED -> {
                    s.sendFailure(Component.translatable("warringnations.msg.cmd.you_have_already_proposed_peace_in_this"));
                    return 0;
                }
                default -> s.sendFailure(Component.literal(outcome.detail() != null ? outcome.detail() : outcome.result().name()));
            }
            return 1;
        });
    }

    private int warAcceptPeace(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<ComposableWarState> war = st.composableWars().allActive().stream()
                    .filter(ws -> ws.involves(actor.id()) && ws.hasPendingOffer()
                            && !actor.id().equals(ws.negotiation().proposer()))
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_peace_proposal_in_your_wars"));
                return 0;
            }
            PeaceTerms terms = war.get().negotiation().terms();
            try {
                var ev = war.get().acceptTerms(actor.id());
                st.bus().publishAll(ev);
                st.composableWars().remove(war.get().id());
                st.bus().publishAll(NegotiationSettlement.apply(war.get(), terms,
                        st.claims(), st.nations(), st.ongoingConditions(), st.config(),
                        currentTick.getAsLong()));
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.peace_treaty_signed_war_ended"), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warDeclinePeace(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<ComposableWarState> war = st.composableWars().allActive().stream()
                    .filter(ws -> ws.involves(actor.id()) && ws.hasPendingOffer())
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_peace_proposal_in_your_wars"));
                return 0;
            }
            try {
                var ev = war.get().declineTerms(actor.id());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.peace_proposal_declined_war_continues"), false);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    @FunctionalInterface private interface TermsCommandHandler {
        int handle(CommandSourceStack s, RawTerms terms, String targetName);
    }

    /** Adds the shared "cede reparations tribute vassalize dmz <nation>" tail to a command. */
    private ArgumentBuilder<CommandSourceStack, ?> termsArgs(
            TermsCommandHandler handler) {
        return Commands.argument("cede", IntegerArgumentType.integer(0, 100))
                .then(Commands.argument("reparations", IntegerArgumentType.integer(0, 100))
                        .then(Commands.argument("tribute", IntegerArgumentType.integer(0, 100))
                                .then(Commands.argument("vassalize", BoolArgumentType.bool())
                                        .then(Commands.argument("dmz", IntegerArgumentType.integer(0, 100))
                                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                                        .suggests(nationSuggest)
                                                        .executes(c -> handler.handle(c.getSource(),
                                                                new RawTerms(
                                                                        IntegerArgumentType.getInteger(c, "cede"),
                                                                        IntegerArgumentType.getInteger(c, "reparations"),
                                                                        IntegerArgumentType.getInteger(c, "tribute"),
                                                                        BoolArgumentType.getBool(c, "vassalize"),
                                                                        IntegerArgumentType.getInteger(c, "dmz")),
                                                                StringArgumentType.getString(c, "nation"))))))));
    }

    private static String describeTerms(PeaceTerms t) {
        if (t.ceasefireOnly()) return "white peace";
        StringBuilder sb = new StringBuilder();
        if (t.cessionPercent() > 0) sb.append("cede ").append(t.cessionPercent()).append("%, ");
        if (t.reparationsPercent() > 0) sb.append("reparations ").append(t.reparationsPercent()).append("%, ");
        if (t.tributePercent() > 0) sb.append("tribute ").append(t.tributePercent()).append("%, ");
        if (t.vassalage()) sb.append("vassalage, ");
        if (t.dmzPercent() > 0) sb.append("DMZ ").append(t.dmzPercent()).append("%, ");
        if (sb.isEmpty()) return "no demands (effectively white peace)";
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    private int warProposeTerms(CommandSourceStack s, RawTerms raw, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            if (!st.config().economyEnabled() && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            ComposableWarState ws = war.get();
            PeaceTerms terms = raw.toTerms(actor.id());
            double dominance = NegotiationMath.dominanceFor(actor.id().equals(ws.attacker()),
                    ws.score(), st.config());
            if (!NegotiationMath.isValid(terms, dominance, st.config())) {
                s.sendFailure(Component.literal(termsRejectionMessage(terms, dominance, st)));
                return 0;
            }
            try {
                var ev = ws.proposeTerms(actor.id(), terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.peace_terms_proposed_to_s_s", target.get().name(), describeTerms(terms)), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warProposeTermsWhite(CommandSourceStack s, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            try {
                var ev = war.get().proposeTerms(
                        actor.id(), PeaceTerms.whitePeace(), st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.white_peace_proposed_to_s", target.get().name()), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warCounterTerms(CommandSourceStack s, RawTerms raw, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            if (!st.config().economyEnabled() && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            ComposableWarState ws = war.get();
            PeaceTerms terms = raw.toTerms(actor.id());
            double dominance = NegotiationMath.dominanceFor(actor.id().equals(ws.attacker()),
                    ws.score(), st.config());
            if (!NegotiationMath.isValid(terms, dominance, st.config())) {
                s.sendFailure(Component.literal(termsRejectionMessage(terms, dominance, st)));
                return 0;
            }
            try {
                var ev = ws.counterTerms(actor.id(), terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.countered_with_s", describeTerms(terms)), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warCounterTermsWhite(CommandSourceStack s, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            try {
                var ev = war.get().counterTerms(
                        actor.id(), PeaceTerms.whitePeace(), st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.countered_with_white_peace"), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warUltimatum(CommandSourceStack s, RawTerms raw, String targetName) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (target.isEmpty()) return 0;
            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(actor.id(), target.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_war_with_that_nation"));
                return 0;
            }
            ComposableWarState ws = war.get();
            if (!st.config().economyEnabled() && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            // an ultimatum needs enough dominance and must still respect the entitlement cap
            double dominance = NegotiationMath.dominanceFor(actor.id().equals(ws.attacker()),
                    ws.score(), st.config());
            if (dominance < st.config().ultimatumThreshold()) {
                s.sendFailure(Component.literal(String.format(
                        "Your war-score dominance (%.2f) is below the ultimatum threshold (%.2f).",
                        dominance, st.config().ultimatumThreshold())));
                return 0;
            }
            PeaceTerms terms = raw.toTerms(actor.id());
            if (!NegotiationMath.isValid(terms, dominance, st.config())) {
                s.sendFailure(Component.literal(termsRejectionMessage(terms, dominance, st)));
                return 0;
            }
            try {
                var ev = ws.issueUltimatum(actor.id(), terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(
                        () -> Component.translatable("warringnations.msg.cmd.ultimatum_issued_to_s_s_they_have_s_tick", target.get().name(), describeTerms(terms), st.config().ultimatumGraceTicks() / 20),
                        true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warMediate(CommandSourceStack s, RawTerms raw,
                           String callerTeamName, String targetName) {
        return warMediateInternal(s, callerTeamName, targetName, null, raw);
    }

    private int warMediateWhite(CommandSourceStack s, String callerTeamName, String targetName) {
        return warMediateInternal(s, callerTeamName, targetName, PeaceTerms.whitePeace(), null);
    }

    private int warMediateInternal(CommandSourceStack s, String callerTeamName, String targetName,
                                   PeaceTerms dto, RawTerms raw) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            if (!st.config().economyEnabled() && raw != null && raw.usesEconomyFeatures()) {
                s.sendFailure(Component.literal(
                        "Reparations, tribute, vassalage, and DMZ terms are disabled on this "
                                + "server (economy features are off). Cession and white peace "
                                + "are still available."));
                return 0;
            }
            Optional<Nation> nationA = WnCommandUtil.findNationOrFail(s, st, callerTeamName);
            if (nationA.isEmpty()) return 0;
            Optional<Nation> nationB = WnCommandUtil.findNationOrFail(s, st, targetName);
            if (nationB.isEmpty()) return 0;

            Optional<ComposableWarState> war = st.composableWars().activeWarBetween(
                    nationA.get().id(), nationB.get().id());
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_active_war_between_those_two_nations"));
                return 0;
            }
            ComposableWarState ws = war.get();
            NationId mediatorId = actor.id();
            if (ws.involves(mediatorId)) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_is_a_party_to_that_war_it_ca"));
                return 0;
            }
            // mediator must be allied with at least one party; cannot be at war with either.
            boolean allied = st.diplomacy().relation(mediatorId, ws.attacker()) == RelationState.ALLY
                    || st.diplomacy().relation(mediatorId, ws.defender()) == RelationState.ALLY;
            if (!allied) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_must_be_allied_to_one_of_the"));
                return 0;
            }
            boolean mediatorAtWar = st.composableWars().activeWarBetween(mediatorId, ws.attacker()).isPresent()
                    || st.composableWars().activeWarBetween(mediatorId, ws.defender()).isPresent();
            if (mediatorAtWar) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.your_nation_cannot_mediate_while_at_war"));
                return 0;
            }

            PeaceTerms terms = dto != null ? dto
                    : raw.toTerms(nationA.get().id());
            double aAccept = NegotiationMath.dominanceFor(true, ws.score(), st.config());
            double bAccept = NegotiationMath.dominanceFor(false, ws.score(), st.config());
            if (!NegotiationMath.isValidMediation(terms, aAccept, bAccept, st.config())) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.those_terms_exceed_what_either_side_s_wa"));
                return 0;
            }

            try {
                var ev = ws.proposeMediation(mediatorId, terms, st.config());
                st.bus().publishAll(ev);
                s.sendSuccess(
                        () -> Component.translatable("warringnations.msg.cmd.mediation_proposed_between_s_and_s_s_eit", nationA.get().name(), nationB.get().name(), describeTerms(terms)),
                        true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private static String termsRejectionMessage(PeaceTerms terms, double dominance, WnWorldState st) {
        int avail = NegotiationMath.entitlement(dominance, st.config());
        int cost = NegotiationMath.termsCost(terms, st.config());
        String base = "Your war score only entitles you to " + avail + " leverage (dominance "
                + String.format("%.2f", dominance) + "); that demand costs " + cost + ".";
        if (terms.vassalage() && dominance < st.config().vassalageDominanceFloor()) {
            base += " You also don't have enough dominance to force vassalage at all (needs "
                    + st.config().vassalageDominanceFloor() + ").";
        }
        return base;
    }

    private int warAcceptTerms(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<ComposableWarState> war = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(actor.id()) && w.hasPendingOffer()
                            && !actor.id().equals(w.negotiation().proposer()))
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_peace_offer_in_your_wars"));
                return 0;
            }
            ComposableWarState ws = war.get();
            PeaceTerms terms = ws.negotiation().terms();
            try {
                var ev = ws.acceptTerms(actor.id());
                st.bus().publishAll(ev);
                st.composableWars().remove(ws.id());
                // apply the agreed terms via the settlement applier
                st.bus().publishAll(NegotiationSettlement.apply(ws, terms,
                        st.claims(), st.nations(), st.ongoingConditions(), st.config(),
                        currentTick.getAsLong()));
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.peace_treaty_signed_s_war_ended", describeTerms(terms)), true);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int warDeclineTerms(CommandSourceStack s) {
        return withPermission(s, NationPermission.DECLARE_WAR, (p, actor) -> {
            WnWorldState st = state.get();
            Optional<ComposableWarState> war = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(actor.id()) && w.hasPendingOffer())
                    .findFirst();
            if (war.isEmpty()) {
                s.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_peace_offer_in_your_wars"));
                return 0;
            }
            try {
                var ev = war.get().declineTerms(actor.id());
                st.bus().publishAll(ev);
                s.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.peace_offer_declined_war_continues"), false);
            } catch (IllegalStateException ex) {
                s.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    @FunctionalInterface private interface PlayerCommand {
        int execute(ServerPlayer player);
    }

    @FunctionalInterface private interface LeaderCommand {
        int execute(ServerPlayer player, Nation nation);
    }

    /** Composable peace-negotiation status for the player's nation. */
    private int warTermsStatus(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState st = state.get();
            var nid = st.nations().nationIdForPlayer(player.getUUID());
            if (nid.isEmpty()) { src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"), false); return 0; }
            List<ComposableWarState> wars = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(nid.get())).toList();
            if (wars.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_wars"), false);
                return 1;
            }
            for (ComposableWarState w : wars) {
                boolean attacker = nid.get().equals(w.attacker());
                double dom = NegotiationMath.dominanceFor(attacker, w.score(), st.config());
                int entitlement = NegotiationMath.entitlement(dom, st.config());
                String atkName = st.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String defName = st.nations().findById(w.defender()).map(Nation::name).orElse("?");
                StringBuilder sb = new StringBuilder(
                        atkName + " vs " + defName + " [" + w.warTypeId() + "]"
                        + "  Score " + w.score().attackerScore() + "-" + w.score().defenderScore()
                        + "  Your entitlement: " + entitlement + " leverage");
                PeaceNegotiation neg = w.negotiation();
                if (neg != null) {
                    String fromWho = neg.mediator() != null
                            ? "mediator " + st.nations().findById(neg.mediator()).map(Nation::name).orElse("?")
                            : st.nations().findById(neg.proposer()).map(Nation::name).orElse("?");
                    int ticksLeft = Math.max(0, neg.deadlineTicksElapsed() - w.ticksElapsed());
                    sb.append("\n  Live offer from ").append(fromWho)
                      .append(neg.ultimatum() ? " (ULTIMATUM)" : "")
                      .append(", round ").append(neg.round())
                      .append(": ").append(describeTerms(neg.terms()))
                      .append("  (auto-resolves in ").append(ticksLeft).append(" ticks)");
                }
                String msg = sb.toString();
                src.sendSuccess(() -> Component.literal(msg), false);
            }
            return 1;
        });
    }

    /** All active wars involving the player's nation, classic and composable unified. */
    private int warStatus(CommandSourceStack src) {
        return withPlayer(src, player -> {
            WnWorldState st = state.get();
            var nid = st.nations().nationIdForPlayer(player.getUUID());
            if (nid.isEmpty()) { src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"), false); return 0; }

            List<ComposableWarState> involved = st.composableWars().allActive().stream()
                    .filter(w -> w.involves(nid.get())).toList();

            if (involved.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_wars"), false);
                return 1;
            }
            for (ComposableWarState w : involved) {
                String atkName = st.nations().findById(w.attacker()).map(Nation::name).orElse("?");
                String defName = st.nations().findById(w.defender()).map(Nation::name).orElse("?");
                String msg = atkName + " vs " + defName + " [" + w.warTypeId() + ", " + w.phase() + "]"
                        + "  Score " + w.score().attackerScore() + "-" + w.score().defenderScore()
                        + (w.hasPendingOffer() ? "  (peace proposed)" : "");
                src.sendSuccess(() -> Component.literal(msg), false);
            }
            return 1;
        });
    }

    /** /war active — list every war in progress with clickable nation names. */
    private int warActive(CommandSourceStack src) {
        WnWorldState st = state.get();
        List<ComposableWarState> active = st.composableWars().allActive();

        if (active.isEmpty()) {
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_wars"), false);
            return 1;
        }
        int total = active.size();
        MutableComponent out = WnChatStyle.header("Active wars (" + total + "):");
        // At most 25 rows are listed; the rest is summarized as a count.
        active.stream().limit(25).forEach(w -> {
            Nation atk = st.nations().findById(w.attacker()).orElse(null);
            Nation def = st.nations().findById(w.defender()).orElse(null);
            out.append("\n").append(warRowNations(atk, def))
               .append(WnChatStyle.label(" [" + w.warTypeId() + ", " + w.phase() + "]  "))
               .append(WnChatStyle.label("Score "))
               .append(WnChatStyle.value(w.score().attackerScore() + "-" + w.score().defenderScore()))
               .append(w.hasPendingOffer() ? WnChatStyle.hint("  (peace proposed)") : Component.literal(""));
        });
        if (total > 25) out.append(WnChatStyle.hint(" (+" + (total - 25) + " more)"));
        src.sendSuccess(() -> out, false);
        return 1;
    }

    /** Renders "[ColoredAttacker] vs [ColoredDefender]" as a single Component.
     *  Falls back to "?" if either nation can't be resolved. */
    private Component warRowNations(Nation atk, Nation def) {
        Component atkC = atk != null
                ? clickable(atk.name(), "/nation info " + atk.name(), TextColor.fromRgb(atk.color().argb() & 0xFFFFFF))
                : Component.literal("?");
        Component defC = def != null
                ? clickable(def.name(), "/nation info " + def.name(), TextColor.fromRgb(def.color().argb() & 0xFFFFFF))
                : Component.literal("?");
        return atkC.copy().append(" vs ").append(defC);
    }

    /** /war history — last 10 concluded wars. */
    private int warHistory(CommandSourceStack src) {
        return withPlayer(src, player -> {
            List<WarRecord> records = state.get().warHistory().recent(10);
            if (records.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_wars_have_concluded_yet"), false);
                return 1;
            }
            MutableComponent out = WnChatStyle.header("--- Recent Wars ---");
            for (WarRecord r : records) {
                MutableComponent result = r.decisive()
                        ? WnChatStyle.success(r.winnerName() + " won")
                                .append(r.chunksAnnexed() > 0
                                        ? WnChatStyle.label(" (+" + r.chunksAnnexed() + " chunk"
                                                + (r.chunksAnnexed() == 1 ? "" : "s") + ")")
                                        : Component.literal(""))
                        : WnChatStyle.label("ended in " + r.reason().name().toLowerCase().replace('_', ' '));
                out.append("\n")
                   .append(r.attackerName()).append(" vs ").append(r.defenderName())
                   .append(" [").append(r.warTypeId()).append("] - ").append(result)
                   .append(WnChatStyle.hint("  (" + WnCommandUtil.formatAgo(System.currentTimeMillis() - r.endedAt()) + ")"));
            }
            src.sendSuccess(() -> out, false);
            return 1;
        });
    }

    /** Power score combines claims, level, wars won and tier weight. /nation top ranks by this by default. */
    private static int powerScore(WnWorldState st, Nation n) {
        return NationRanking.power(st.claims().claimCountFor(n.id()), n.level(), n.warsWon(), n.tier().weight());
    }

    /** /nation top [metric] — leaderboard. Metric ∈ {power, claims, members, wars, level}. */
    private int nationTop(CommandSourceStack src, String metricArg) {
        return withPlayer(src, player -> {
            WnWorldState st = state.get();
            String metric = metricArg == null ? "power" : metricArg.trim().toLowerCase();

            Function<Nation, String> detail;
            ToIntFunction<Nation> scoreFn;
            String label;
            switch (metric) {
                case "power" -> { scoreFn = n -> powerScore(st, n); detail = n -> "power " + powerScore(st, n); label = "Most Powerful Nations"; }
                case "claims" -> { scoreFn = n -> st.claims().claimCountFor(n.id()); detail = n -> st.claims().claimCountFor(n.id()) + " claims"; label = "Largest Nations"; }
                case "members" -> { scoreFn = Nation::memberCount; detail = n -> n.memberCount() + " members"; label = "Largest Nations by Membership"; }
                case "wars" -> { scoreFn = Nation::warsWon; detail = n -> n.warsWon() + "W-" + n.warsLost() + "L"; label = "Most Victorious Nations"; }
                case "level" -> { scoreFn = Nation::level; detail = n -> "level " + n.level(); label = "Highest-Level Nations"; }
                default -> {
                    src.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_metric_s_power_claims_level_memb", metric));
                    return 0;
                }
            }

            List<Nation> top = st.nations().all().stream()
                    .sorted(Comparator.comparingInt(scoreFn).reversed()
                            .thenComparing(Nation::name, String.CASE_INSENSITIVE_ORDER))
                    .limit(10)
                    .toList();
            if (top.isEmpty()) {
                src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_nations_exist_yet"), false);
                return 0;
            }
            MutableComponent out = Component.translatable("warringnations.msg.cmd.s_3", label);
            int rank = 1;
            for (Nation n : top) {
                out.append(Component.translatable("warringnations.msg.cmd.s_4", rank++))
                   .append(clickable(n.name(), "/nation info " + n.name(), ChatFormatting.WHITE))
                   .append(Component.translatable("warringnations.msg.cmd.s_s", detail.apply(n), n.tier().displayName()));
            }
            src.sendSuccess(() -> out, false);
            return 1;
        });
    }

    /** Force-end every active war involving {@code nationName}, classic AND composable. */
    private int warAdminEnd(CommandSourceStack src, String nationName) {
        WnWorldState st = state.get();
        Optional<Nation> nation = WnCommandUtil.findNationOrFail(src, st, nationName);
        if (nation.isEmpty()) return 0;
        NationId nid = nation.get().id();

        List<ComposableWarState> composable = st.composableWars().allActive().stream()
                .filter(w -> w.involves(nid)).toList();

        if (composable.isEmpty()) {
            src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_wars_for_that_nation"), false);
            return 1;
        }

        for (ComposableWarState w : composable) {
            st.bus().publishAll(w.end(WarEndReason.ADMIN_ENDED));
            st.composableWars().remove(w.id());
        }

        int count = composable.size();
        src.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.ended_s_war_s_for_s",
                count, nation.get().name()), true);
        return count;
    }

    private static ClaimKey playerChunkKey(ServerPlayer player) {
        return ClaimKey.of(
                player.serverLevel().dimension().location().toString(),
                player.chunkPosition().x, player.chunkPosition().z);
    }

    /** Validates a candidate nation name; null if OK, error message otherwise.
     *  A nation with the id {@code requestingId} doesn't count as a name clash. */
    static String nationNameError(WnWorldState st, String candidate, NationId requestingId) {
        String err = NationNames.validate(candidate);
        if (err != null) return err;
        Optional<Nation> existing = WnCommandUtil.findNation(st, candidate.trim());
        if (existing.isPresent() && !existing.get().id().equals(requestingId)) {
            return "A nation named '" + candidate.trim() + "' already exists.";
        }
        return null;
    }

    /** Wraps a player-only command body with shared ServerPlayer + exception handling. */
    private int withPlayer(CommandSourceStack src, PlayerCommand body) {
        try {
            return body.execute(src.getPlayerOrException());
        } catch (Exception e) {
            src.sendFailure(Component.literal(
                    e.getMessage() != null ? e.getMessage() : "An error occurred."));
            return 0;
        }
    }

    /** As {@link #withPlayer} but also resolves the player's own nation and asserts the
     *  caller is the current leader. */
    private int withLeader(CommandSourceStack src, LeaderCommand body) {
        return withPlayer(src, player -> {
            Optional<Nation> own = WnCommandUtil.findOwnNationOrFail(src, state.get(), player.getUUID());
            if (own.isEmpty()) return 0;
            if (!own.get().leader().equals(player.getUUID())) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.only_the_leader_can_do_this"));
                return 0;
            }
            return body.execute(player, own.get());
        });
    }

    /** As {@link #withPlayer} but adds a nation + permission check. Rejects the caller
     *  if their resolved role doesn't grant {@code permission}; otherwise hands off to
     *  the body with the caller's own nation. */
    private int withPermission(CommandSourceStack src, NationPermission permission, LeaderCommand body) {
        return withPlayer(src, player -> {
            Optional<Nation> own = WnCommandUtil.findOwnNationOrFail(src, state.get(), player.getUUID());
            if (own.isEmpty()) return 0;
            if (!own.get().can(player.getUUID(), permission)) {
                src.sendFailure(Component.translatable("warringnations.msg.cmd.your_role_lacks_permission_s", prettyPerm(permission)));
                return 0;
            }
            return body.execute(player, own.get());
        });
    }

    /** User-facing label for a permission: lower-cased, underscores shown as spaces. */
    private static String prettyPerm(NationPermission p) {
        return p.name().toLowerCase().replace('_', ' ');
    }
}
