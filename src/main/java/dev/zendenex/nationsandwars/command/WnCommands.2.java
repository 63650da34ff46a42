package dev.zendenex.nationsandwars.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.composable.negotiated.PeaceTerms;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class WnCommands {

    private final SuggestionProvider<CommandSourceStack> nationSuggest;
    private final SuggestionProvider<CommandSourceStack> permSuggest;
    private final SuggestionProvider<CommandSourceStack> roleSuggest;
    private final SuggestionProvider<CommandSourceStack> joinPolicySuggest;
    private final SuggestionProvider<CommandSourceStack> topMetricSuggest;
    private final SuggestionProvider<CommandSourceStack> onOffSuggest;
    private final SuggestionProvider<CommandSourceStack> warTypeSuggest;
    private final SuggestionProvider<CommandSourceStack> playerSuggest;
    private final SuggestionProvider<CommandSourceStack> blocSuggest;

    private boolean wnPrefixed;

    /**
     * Registers the nation, bloc, bounty, claim, unclaim, protect, unprotect, pvp and war
     * command roots, letting the admin commands attach their extra leaves first.
     */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher, AdminCommands admin, boolean wnPrefixed) {
        this.wnPrefixed = wnPrefixed;
        LiteralArgumentBuilder<CommandSourceStack> nation = Commands.literal("nation")
                .executes(ctx -> nationInfo(ctx.getSource()))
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
                                                        StringArgumentType.getString(ctx, "hex")))))))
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
        admin.attachNationAdminLeaves(nation);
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
}
