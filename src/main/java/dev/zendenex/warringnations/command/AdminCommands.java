/*
 * Builds the op-only parts of the mod's command tree and runs the admin actions they trigger
 * against the current world state. Three attach methods add leaves to the player nation, war,
 * claim and unclaim builders, and standaloneRoots plus registerStandalone add top-level roots that
 * have no player counterpart. Each handler fetches the state from the supplier when it runs, then
 * looks up a nation or player. It changes that object, stores nations back with nations().add, and
 * publishes the returned events on the state's bus. Handlers return 0 when nothing was found or
 * done, and 1 or a count when they act.
 */
package dev.zendenex.warringnations.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.WnIntegrations;
import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.config.ConfigValidator;
import dev.zendenex.warringnations.config.WnConfigAccess;
import dev.zendenex.warringnations.feature.FeatureGate;
import dev.zendenex.warringnations.koth.KothSite;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationColor;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.nation.NationNames;
import dev.zendenex.warringnations.nation.NationTags;
import dev.zendenex.warringnations.nation.NationTier;
import dev.zendenex.warringnations.nation.PendingBannerStore;
import dev.zendenex.warringnations.nation.PendingNationStore;
import dev.zendenex.warringnations.preset.PresetRegistry;
import dev.zendenex.warringnations.season.SeasonWipeService;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.WarTypeRegistry;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Op-only subcommands: leaves merged into the matching player command groups, plus standalone
 * roots that have no player equivalent to merge into.
 */
public final class AdminCommands {

    /**
     * Read again inside each handler rather than once in the constructor, so a command always acts
     * on whatever world state the supplier hands out at the moment it runs.
     */
    private final Supplier<WnWorldState> state;
    /**
     * Called only by the war reload command to build a new war type registry, which is then
     * installed into the state in place of the old one.
     */
    private final Supplier<WarTypeRegistry> warTypeReloader;
    /**
     * Built once from the state supplier and shared by every argument that takes a nation name, so
     * all of them tab-complete the same way.
     */
    private final SuggestionProvider<CommandSourceStack> nationSuggest;
    private final SuggestionProvider<CommandSourceStack> playerSuggest;
    /**
     * Stays false until registerStandalone runs; cmdPrefix reads it so help text and hints name
     * the same label the roots were registered under.
     */
    private boolean wnPrefixed;

    /**
     * {@code configAccess}, {@code govProcedureReload}, {@code presetReloader} and {@code presetWriter}
     * serve admin commands this tree does not have; they are accepted for the caller and not kept.
     */
    public AdminCommands(Supplier<WnWorldState> state, Supplier<WarTypeRegistry> warTypeReloader,
            WnConfigAccess configAccess, Runnable govProcedureReload,
            Supplier<PresetRegistry> presetReloader, BiPredicate<String, String> presetWriter) {
        // Only the state supplier and the war type supplier are stored; the other constructor
        // arguments are dropped once the constructor returns.
        this.state = state;
        this.warTypeReloader = warTypeReloader;
        // Both suggestion providers take the supplier itself, not a snapshot, so their suggestions
        // come from whatever state exists when a player presses tab.
        this.nationSuggest = WnSuggestions.nationSuggest(state);
        this.playerSuggest = WnSuggestions.playerSuggest(state);
    }

    /** Appends the op-only leaves for merging into the {@code nation} command. */
    void attachNationAdminLeaves(LiteralArgumentBuilder<CommandSourceStack> nation) {
        // Brigadier merges a child into an existing child of the same name, so these leaves join
        // the player nation command. The op check is usually on the leaf literal. Under treasury
        // it is on set and add instead. For rename it is on the nation argument, so only that path
        // under rename is gated here. Nation arguments use string(), which accepts a quoted name
        // with spaces. Free text such as a MOTD or party name uses greedyString, which takes the
        // rest of the line and so must come last.
        nation
            .then(Commands.literal("delete").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .executes(ctx -> nationDelete(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
            .then(Commands.literal("setcolor").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("hex", StringArgumentType.word())
                        .executes(ctx -> nationSetColor(ctx.getSource(),
                            StringArgumentType.getString(ctx, "nation"), StringArgumentType.getString(ctx, "hex"))))))
            .then(Commands.literal("addmember").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("player", StringArgumentType.word()).suggests(playerSuggest)
                        .executes(ctx -> nationAddMember(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "player"))))))
            .then(Commands.literal("removemember").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("player", StringArgumentType.word()).suggests(playerSuggest)
                        .executes(ctx -> nationRemoveMember(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "player"))))))
            .then(Commands.literal("settier").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("tier", StringArgumentType.word())
                        .executes(ctx -> nationSetTier(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "tier"))))))
            .then(Commands.literal("setleader").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("player", StringArgumentType.word()).suggests(playerSuggest)
                        .executes(ctx -> nationSetLeader(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "player"))))))
            .then(Commands.literal("rename")
                .then(Commands.argument("nation", StringArgumentType.string()).requires(AdminCommands::isOp)
                    .suggests(nationSuggest)
                    .then(Commands.argument("newname", StringArgumentType.word())
                        .executes(ctx -> nationRename(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "newname"))))))
            .then(Commands.literal("setclaims").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("bonus", IntegerArgumentType.integer(0))
                        .executes(ctx -> nationSetBonusClaims(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            IntegerArgumentType.getInteger(ctx, "bonus"))))))
            .then(Commands.literal("treasury")
                .then(Commands.literal("set").requires(AdminCommands::isOp)
                    .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                        .then(Commands.argument("amount", LongArgumentType.longArg(0))
                            .executes(ctx -> nationSetTreasury(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                                LongArgumentType.getLong(ctx, "amount"))))))
                .then(Commands.literal("add").requires(AdminCommands::isOp)
                    .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                        .then(Commands.argument("amount", LongArgumentType.longArg())
                            .executes(ctx -> nationAddTreasury(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                                LongArgumentType.getLong(ctx, "amount")))))))
            .then(Commands.literal("bindtreasury").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("account", StringArgumentType.word())
                        .executes(ctx -> nationBindTreasury(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "account"))))))
            .then(Commands.literal("approve").requires(AdminCommands::isOp)
                .then(Commands.argument("player", StringArgumentType.word()).suggests(playerSuggest)
                    .executes(ctx -> nationApprove(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
            .then(Commands.literal("deny").requires(AdminCommands::isOp)
                .then(Commands.argument("player", StringArgumentType.word()).suggests(playerSuggest)
                    .executes(ctx -> nationDeny(ctx.getSource(), StringArgumentType.getString(ctx, "player")))))
            .then(Commands.literal("pending").requires(AdminCommands::isOp)
                .executes(ctx -> nationPendingList(ctx.getSource())))
            .then(Commands.literal("setmotd").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> nationSetMotd(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "text"))))))
            .then(Commands.literal("setdescription").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> nationSetDescription(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "text"))))))
            .then(Commands.literal("settag").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("tag", StringArgumentType.word())
                        .executes(ctx -> nationSetTag(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "tag"))))))
            .then(Commands.literal("cleartag").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .executes(ctx -> nationClearTag(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
            .then(Commands.literal("setjoinpolicy").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .then(Commands.argument("policy", StringArgumentType.word())
                        .executes(ctx -> nationSetJoinPolicy(ctx.getSource(), StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "policy"))))))
            .then(Commands.literal("adopt").requires(AdminCommands::isOp)
                .then(Commands.argument("party", StringArgumentType.greedyString())
                    .executes(ctx -> nationAdopt(ctx.getSource(), StringArgumentType.getString(ctx, "party")))));
    }

    /** Appends the op-only leaves for merging into the {@code war} command. */
    void attachWarAdminLeaves(LiteralArgumentBuilder<CommandSourceStack> war) {
        // The approve, deny and forcewin leaves read their nation with greedyString, so a
        // multi-word name works without quotes. setscore uses word(), so there the attacker name
        // must be a single token.
        war
            .then(Commands.literal("list").requires(AdminCommands::isOp)
                .executes(ctx -> warList(ctx.getSource())))
            .then(Commands.literal("setscore").requires(AdminCommands::isOp)
                .then(Commands.argument("attacker", StringArgumentType.word()).suggests(nationSuggest)
                    .then(Commands.argument("score", IntegerArgumentType.integer(0))
                        .executes(ctx -> warSetScore(ctx.getSource(), StringArgumentType.getString(ctx, "attacker"),
                            IntegerArgumentType.getInteger(ctx, "score"))))))
            .then(Commands.literal("approve").requires(AdminCommands::isOp)
                .then(Commands.argument("attacker", StringArgumentType.greedyString()).suggests(nationSuggest)
                    .executes(ctx -> warApprove(ctx.getSource(), StringArgumentType.getString(ctx, "attacker")))))
            .then(Commands.literal("deny").requires(AdminCommands::isOp)
                .then(Commands.argument("attacker", StringArgumentType.greedyString()).suggests(nationSuggest)
                    .executes(ctx -> warDeny(ctx.getSource(), StringArgumentType.getString(ctx, "attacker")))))
            .then(Commands.literal("forcewin").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.greedyString()).suggests(nationSuggest)
                    .executes(ctx -> warForceWin(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
            .then(Commands.literal("reload").requires(AdminCommands::isOp)
                .executes(ctx -> warTypesReload(ctx.getSource())))
            .then(Commands.literal("types").requires(AdminCommands::isOp)
                .executes(ctx -> warTypesList(ctx.getSource())));
    }

    /** Appends the op-only leaves for merging into the {@code claim} command. */
    void attachClaimAdminLeaves(LiteralArgumentBuilder<CommandSourceStack> claim) {
        // A bare nation argument sits directly under claim, so the op form is "claim <nation>" and
        // claims the op's own chunk. The "at" form instead takes a dimension and raw chunk
        // coordinates, so an op can claim ground without standing there.
        claim
            .then(Commands.argument("nation", StringArgumentType.string()).requires(AdminCommands::isOp)
                .suggests(nationSuggest).executes(ctx ->
                    adminClaim(ctx.getSource(), StringArgumentType.getString(ctx, "nation"))))
            .then(Commands.literal("at").requires(AdminCommands::isOp)
                .then(Commands.argument("dim", DimensionArgument.dimension())
                    .then(Commands.argument("cx", IntegerArgumentType.integer())
                        .then(Commands.argument("cz", IntegerArgumentType.integer())
                            .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                                .executes(ctx -> adminClaimAt(ctx.getSource(),
                                    dimensionId(DimensionArgument.getDimension(ctx, "dim")),
                                    IntegerArgumentType.getInteger(ctx, "cx"),
                                    IntegerArgumentType.getInteger(ctx, "cz"),
                                    StringArgumentType.getString(ctx, "nation"))))))))
            .then(Commands.literal("list").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .executes(ctx -> claimList(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
            .then(Commands.literal("clearall").requires(AdminCommands::isOp)
                .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                    .executes(ctx -> claimClearAll(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))));
    }

    /** Appends the op-only leaves for merging into the {@code unclaim} command. */
    void attachUnclaimAdminLeaves(LiteralArgumentBuilder<CommandSourceStack> unclaim) {
        // The op check is on the "op" literal, so the nested "at" path inherits it. A plain
        // "unclaim op" acts on the sender's chunk, while "op at <dim> <cx> <cz>" targets a chunk
        // by coordinates.
        unclaim.then(Commands.literal("op").requires(AdminCommands::isOp)
            .executes(ctx -> adminUnclaim(ctx.getSource()))
            .then(Commands.literal("at")
                .then(Commands.argument("dim", DimensionArgument.dimension())
                    .then(Commands.argument("cx", IntegerArgumentType.integer())
                        .then(Commands.argument("cz", IntegerArgumentType.integer())
                            .executes(ctx -> adminUnclaimAt(ctx.getSource(),
                                dimensionId(DimensionArgument.getDimension(ctx, "dim")),
                                IntegerArgumentType.getInteger(ctx, "cx"),
                                IntegerArgumentType.getInteger(ctx, "cz"))))))));
    }

    /**
     * Builds a new list of builders on each call, with the op check on every root literal so no
     * subcommand under them needs its own. The bare inactive root defaults to 30 days. Day and
     * tick arguments have a minimum of 1, which rules out zero or negative windows before a
     * handler runs.
     */
    List<LiteralArgumentBuilder<CommandSourceStack>> standaloneRoots() {
        return List.of(
            // op roots
            Commands.literal("banner").requires(AdminCommands::isOp)
                .then(Commands.literal("approve")
                    .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                        .executes(ctx -> bannerApprove(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("deny")
                    .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                        .executes(ctx -> bannerDeny(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.literal("clear")
                    .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                        .executes(ctx -> bannerClear(ctx.getSource(), StringArgumentType.getString(ctx, "nation"))))),
            Commands.literal("inactive").requires(AdminCommands::isOp)
                .executes(ctx -> listInactive(ctx.getSource(), 30))
                .then(Commands.argument("days", IntegerArgumentType.integer(1))
                    .executes(ctx -> listInactive(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "days")))),
            Commands.literal("purgeinactive").requires(AdminCommands::isOp)
                .then(Commands.argument("days", IntegerArgumentType.integer(1))
                    .executes(ctx -> purgeInactive(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "days")))),
            Commands.literal("diplomacy").requires(AdminCommands::isOp)
                .then(Commands.literal("clear")
                    .then(Commands.argument("nation", StringArgumentType.string()).suggests(nationSuggest)
                        .executes(ctx -> diplomacyClear(ctx.getSource(), StringArgumentType.getString(ctx, "nation"))))),
            Commands.literal("player").requires(AdminCommands::isOp)
                .then(Commands.literal("info")
                    .then(Commands.argument("player", StringArgumentType.word()).suggests(playerSuggest)
                        .executes(ctx -> playerInfo(ctx.getSource(), StringArgumentType.getString(ctx, "player"))))),
            Commands.literal("stats").requires(AdminCommands::isOp)
                .executes(ctx -> stats(ctx.getSource()))
                .then(Commands.literal("help")
                    .executes(ctx -> adminHelp(ctx.getSource()))),
            Commands.literal("config").requires(AdminCommands::isOp)
                .then(Commands.literal("check")
                    .executes(ctx -> configCheck(ctx.getSource()))),
            Commands.literal("season").requires(AdminCommands::isOp)
                .then(Commands.literal("wipe")
                    .executes(ctx -> seasonWipe(ctx.getSource())))
                .then(Commands.literal("status")
                    .executes(ctx -> seasonStatus(ctx.getSource()))),
            Commands.literal("koth").requires(AdminCommands::isOp)
                .then(Commands.literal("create")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .then(Commands.argument("intervalTicks", IntegerArgumentType.integer(1))
                            .then(Commands.argument("durationTicks", IntegerArgumentType.integer(1))
                                .executes(ctx -> kothCreate(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "id"),
                                    IntegerArgumentType.getInteger(ctx, "intervalTicks"),
                                    IntegerArgumentType.getInteger(ctx, "durationTicks")))))))
                .then(Commands.literal("delete")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .executes(ctx -> kothDelete(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("list")
                    .executes(ctx -> kothList(ctx.getSource())))
        );
    }

    /**
     * Records the prefix choice before registering, so help text and hints built later by
     * cmdPrefix match the label the roots were given.
     */
    void registerStandalone(CommandDispatcher<CommandSourceStack> dispatcher, boolean wnPrefixed) {
        this.wnPrefixed = wnPrefixed;
        for (LiteralArgumentBuilder<CommandSourceStack> root : standaloneRoots()) {
            WnCommandUtil.registerRoot(dispatcher, root, wnPrefixed);
        }
    }

    private static boolean isOp(CommandSourceStack source) {
        // Permission level 2 is the level Minecraft gives operators for game commands. Console
        // sources normally carry a higher level and pass too.
        return source.hasPermission(2);
    }

    /**
     * Refuses a nation whose claim release is already queued. Without that check, a second delete
     * would queue a second release and disband callback for the same nation.
     */
    private int nationDelete(CommandSourceStack source, String name) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation target = nationOpt.get();
        if (s.pendingClaimReleases().isQueued(target.id())) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.this_nation_is_already_disbanding"));
            return 0;
        }
        // Counted before disbandNation queues the release, so the message reports how many claims
        // are about to be released. A zero count selects the shorter message.
        int claimCount = s.claims().claimCountFor(target.id());
        disbandNation(s, target);
        source.sendSuccess(() -> Component.literal(claimCount == 0 ? "[ADMIN] Nation '" + name + "' deleted."
                : "[ADMIN] Nation '" + name + "' deleted; releasing " + claimCount + " claim(s)."), true);
        return 1;
    }

    /** Shared by {@link #nationDelete} and {@link #purgeInactive}. */
    private void disbandNation(WnWorldState s, Nation target) {
        // Runs the cleanup in order. First it ends each active war the nation is in, with
        // ADMIN_ENDED, and drops it from the registry. Pending wars are dropped without publishing
        // any end events. Then it clears diplomacy, invites and join requests. Disbanding the
        // nation waits for the claim release callback, so the nation exists until its claims are
        // gone.
        NationId id = target.id();
        s.composableWars().allActive().stream().filter(w -> w.involves(id)).forEach(w -> {
            // The end events are published before the war is removed, so listeners still see the
            // war in the registry while they react to its ending.
            s.bus().publishAll(w.end(WarEndReason.ADMIN_ENDED));
            s.composableWars().remove(w.id());
        });
        s.composableWars().allPending().stream().filter(w -> w.involves(id))
            .forEach(w -> s.composableWars().remove(w.id()));
        // Diplomacy removal returns the relation change events, and they are published right away,
        // before the nation itself is disbanded.
        s.bus().publishAll(s.diplomacy().removeNation(id));
        s.pendingInvites().removeForNation(id);
        s.joinRequests().removeNation(id);
        // The nation itself is disbanded only once its queued claim release completes.
        s.pendingClaimReleases().enqueue(id, s.claims().claimsFor(id),
            nationId -> s.bus().publishAll(target.disband(s.nations())));
    }

    /**
     * A nation counts as active while any member is currently online, and otherwise as active as
     * its most-recently-seen member - with {@code createdAt} as a floor so a brand-new nation
     * nobody has logged into yet is never reported as inactive since the epoch.
     */
    private static long lastActivity(WnWorldState s, CommandSourceStack source, Nation nation) {
        // Starts from createdAt, so the result is never earlier than the creation time. Each
        // member's last-seen time can only raise it.
        long last = nation.createdAt();
        for (NationMember m : nation.members()) {
            // One online member ends the scan with the current time. Since listInactive and
            // purgeInactive use a cutoff at least one day in the past, a nation with anyone online
            // never falls below it.
            if (source.getServer().getPlayerList().getPlayer(m.playerId()) != null) return System.currentTimeMillis();
            // A member with no name cache entry counts as 0, which leaves the running maximum
            // unchanged.
            long seen = s.playerNames().entry(m.playerId()).map(e -> e.lastSeen()).orElse(0L);
            last = Math.max(last, seen);
        }
        return last;
    }

    /**
     * Lists nations whose last activity is older than the cutoff, oldest first, each with its
     * claim and member counts. It returns 1 whether or not any nation qualifies.
     */
    private int listInactive(CommandSourceStack source, int days) {
        // A local record pairs each nation with its computed activity, so lastActivity runs once
        // per nation instead of again for the filter, the sort and the output.
        record NationActivity(Nation nation, long lastActivity) {}
        WnWorldState s = state.get();
        // The multiplier is a long literal so the product is computed in long. With 30 days it is
        // 2,592,000,000 ms, which is above the int maximum of 2,147,483,647.
        long cutoff = System.currentTimeMillis() - days * 86_400_000L;
        List<NationActivity> inactive = s.nations().all().stream()
            .map(n -> new NationActivity(n, lastActivity(s, source, n)))
            .filter(record -> record.lastActivity() < cutoff)
            .sorted(Comparator.comparingLong(NationActivity::lastActivity)).toList();
        if (inactive.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_nations_inactive_for_at_least_s_days", days), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("--- Inactive Nations (>=" + days + "d) ---");
        for (NationActivity record : inactive) {
            Nation n = record.nation();
            // The age is measured from a fresh clock read at output time. This can run a few
            // milliseconds past the time used for the cutoff, which does not change which nations
            // were chosen.
            long ms = System.currentTimeMillis() - record.lastActivity();
            sb.append("\n").append(n.name()).append(", last active ").append(WnCommandUtil.formatAgo(ms))
                .append(", ").append(s.claims().claimCountFor(n.id())).append(" claims, ")
                .append(n.memberCount()).append(" members");
        }
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    /**
     * Uses the same cutoff and activity rule as listInactive, then disbands every match through
     * disbandNation. The reported count is the number of nations queued for release. Claims and
     * the nations themselves go later, when the queued releases complete.
     */
    private int purgeInactive(CommandSourceStack source, int days) {
        WnWorldState s = state.get();
        long cutoff = System.currentTimeMillis() - days * 86_400_000L;
        // Nations already queued for claim release are filtered out first, so they are never
        // disbanded a second time. The activity test is only checked for the rest.
        List<Nation> inactive = s.nations().all().stream()
            .filter(n -> !s.pendingClaimReleases().isQueued(n.id()))
            .filter(n -> lastActivity(s, source, n) < cutoff).toList();
        inactive.forEach(n -> disbandNation(s, n));
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_purged_s_nation_s_inactive_for_s_d", inactive.size(), days), true);
        return 1;
    }

    private int nationSetColor(CommandSourceStack source, String name, String hex) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        // NationColor.fromHex rejecting the text with IllegalArgumentException is the only path to
        // the invalid-color message. Nothing in the nation is changed in that case.
        try {
            NationColor color = NationColor.fromHex(hex);
            var events = nationOpt.get().setColor(color);
            // The modified nation is written back to the nations store before its events are
            // published, so listeners that look it up see the new color.
            s.nations().add(nationOpt.get());
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_s_color_set_to_s", name, color.toHex()), true);
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.invalid_color_s_expected_rrggbb_or_rrggb", hex));
        }
        return 1;
    }

    /**
     * The bonus argument has a minimum of 0, so only non-negative bonuses get here. The cap in the
     * message is recomputed from the config after the change, so it shows the limit now in effect.
     */
    private int nationSetBonusClaims(CommandSourceStack source, String name, int bonus) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        var events = nation.setBonusClaims(bonus);
        s.nations().add(nation);
        s.bus().publishAll(events);
        int cap = nation.claimCap(s.config());
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_s_bonus_claims_set_to_s_new_cap_s", name, bonus, cap), true);
        return 1;
    }

    /**
     * Turns an absolute target into one credit or debit of the difference. With a balance of 500
     * and a target of 200, diff is -300 and 300 is debited. A target of 700 credits 200. A nation
     * with no balance counts as 0. When diff is 0, the credit branch runs with zero.
     */
    private int nationSetTreasury(CommandSourceStack source, String name, long amount) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        long diff = amount - s.treasury().balanceOf(nation).orElse(0L);
        // A new random key per command, so no two admin adjustments ever share a transaction key.
        String key = "admin-treasury:" + UUID.randomUUID();
        var events = diff >= 0 ? s.treasury().credit(nation, diff, key, "admin treasury set")
            : s.treasury().debit(nation, -diff, key, "admin treasury set");
        s.nations().add(nation);
        s.bus().publishAll(events);
        // The balance in the message is read back from the treasury after the change instead of
        // assuming it equals the requested amount.
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_s_treasury_set_to_s", name, s.treasury().balanceOf(nation).orElse(0L)), true);
        return 1;
    }

    /**
     * The amount argument has no minimum, so negative values come through. A negative delta is
     * split off as a debit of its absolute value, for example -50 debits 50. Zero or positive
     * credits.
     */
    private int nationAddTreasury(CommandSourceStack source, String name, long delta) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        String key = "admin-treasury:" + UUID.randomUUID();
        var events = delta >= 0 ? s.treasury().credit(nation, delta, key, "admin treasury add")
            : s.treasury().debit(nation, -delta, key, "admin treasury add");
        s.nations().add(nation);
        s.bus().publishAll(events);
        // Only the wording depends on the sign. The figure shown is the absolute value, followed
        // by the balance read back after the change.
        String verb = delta >= 0 ? "credited " : "debited ";
        source.sendSuccess(() -> Component.literal("[ADMIN] " + name + " treasury " + verb
                + Math.abs(delta) + " (new balance: " + s.treasury().balanceOf(nation).orElse(0L) + ")"), true);
        return 1;
    }

    /**
     * Links the nation's treasury to an external account under whichever economy provider is
     * active when the command runs. The account text is stored as typed. No balance moves and no
     * events are published.
     */
    private int nationBindTreasury(CommandSourceStack source, String name, String account) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        // The provider id is taken at bind time, so switching providers later leaves this binding
        // pointing at the old one.
        EconomyAccountRef ref = new EconomyAccountRef(EconomyProviderRegistry.active().id(), account);
        nation.bindTreasuryAccount(ref);
        s.nations().add(nation);
        source.sendSuccess(() -> Component.literal("[ADMIN] " + name + " treasury bound to " + ref.encode()), true);
        return 1;
    }

    private int nationSetTier(CommandSourceStack source, String name, String tierName) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        // parse returning null is the only rejection path. An unknown tier leaves the nation
        // unchanged.
        var parsed = NationTier.parse(tierName);
        if (parsed == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_tier_s_use_province_region_natio", tierName));
            return 0;
        }
        var events = nationOpt.get().setTier(parsed);
        s.nations().add(nationOpt.get());
        s.bus().publishAll(events);
        // The display name and war power rating come from the parsed tier, not from the text the
        // admin typed.
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_s_tier_set_to_s_war_power_s", name, parsed.displayName(), parsed.warPowerRating()), true);
        return 1;
    }

    /**
     * Validates the new name, then trims it and checks the trimmed text against every other
     * nation's name, ignoring case. The nation being renamed is skipped in that check, so "Foo"
     * can become "FOO" but not match another nation.
     */
    private int nationRename(CommandSourceStack source, String oldName, String newName) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, oldName);
        if (nationOpt.isEmpty()) return 0;
        // validate gets the untrimmed text. Only after it passes is the value trimmed for the
        // uniqueness check and the rename itself.
        String error = NationNames.validate(newName);
        if (error != null) {
            source.sendFailure(Component.literal(error));
            return 0;
        }
        String trimmed = newName.trim();
        boolean taken = s.nations().all().stream().anyMatch(other ->
            !other.id().equals(nationOpt.get().id())
            && other.name().equalsIgnoreCase(trimmed));
        if (taken) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.a_nation_named_s_already_exists", trimmed));
            return 0;
        }
        // Captured before the rename, so the message shows the nation's stored name. The argument
        // the admin typed may differ in case.
        String actualOldName = nationOpt.get().name();
        // rename receives the nations store itself, and no separate add call follows here.
        var events = nationOpt.get().rename(s.nations(), trimmed);
        s.bus().publishAll(events);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_renamed_s_to_s", actualOldName, trimmed), true);
        return 1;
    }

    /**
     * Resolves the new leader among the nation's own members. An online player with that name
     * counts only if they are already a member. Otherwise members are matched against the name
     * cache, ignoring case. Refusals raised by transferLeadership as IllegalStateException are
     * shown as the failure message.
     */
    private int nationSetLeader(CommandSourceStack source, String nationName, String playerName) {
        WnWorldState s = state.get();
        var nationOpt = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();

        // Check if target is an online player or a known member (by last-known name)
        var server = source.getServer();
        ServerPlayer online = server.getPlayerList().getPlayerByName(playerName);
        UUID targetId = null;

        // If an online player has the name but is not a member, this branch is skipped and the
        // cache search still runs over the members. It can only match a member, never that
        // outsider.
        if (online != null && nation.hasMember(online.getUUID())) {
            targetId = online.getUUID();
        } else {
            // Fall back to checking stored member name cache
            for (var m : nation.members()) {
                // The cache returns an Optional name, so a member with no cached name cannot
                // match. The first matching member in iteration order wins.
                var nameEntry = s.playerNames().get(m.playerId());
                if (nameEntry.map(e -> e.equalsIgnoreCase(playerName)).orElse(false)) {
                    targetId = m.playerId();
                    break;
                }
            }
        }

        if (targetId == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.s_is_not_a_member_of_s", playerName, nationName));
            return 0;
        }

        try {
            var events = nation.transferLeadership(s.nations(), targetId);
            s.nations().add(nation);
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_s_is_now_the_leader_of_s", playerName, nationName), true);
        } catch (IllegalStateException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /**
     * Adds a player who must be online, since the name is resolved only through the live player
     * list. On success, any pending join entries for that player are cleared, after the nation is
     * stored and before the events are published.
     */
    private int nationAddMember(CommandSourceStack source, String nation, String playerName) {
        WnWorldState s = state.get();
        var nationOpt = WnCommandUtil.findNationOrFail(source, s, nation);
        if (nationOpt.isEmpty()) return 0;
        ServerPlayer target = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (target == null) { source.sendFailure(Component.translatable("warringnations.msg.cmd.player_not_online_s", playerName)); return 0; }
        try {
            var events = nationOpt.get().addMember(s.nations(), target.getUUID());
            s.nations().add(nationOpt.get());
            // Cleared only after addMember succeeds. If addMember throws, the player's pending
            // join entries stay in place.
            s.clearPendingJoins(target.getUUID());
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_added_s_to_s", playerName, nation), true);
        } catch (IllegalStateException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /**
     * Like add, this resolves the name only through the online player list, so an offline member
     * cannot be removed by name here.
     */
    private int nationRemoveMember(CommandSourceStack source, String nation, String playerName) {
        WnWorldState s = state.get();
        var nationOpt = WnCommandUtil.findNationOrFail(source, s, nation);
        if (nationOpt.isEmpty()) return 0;
        ServerPlayer target = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (target == null) { source.sendFailure(Component.translatable("warringnations.msg.cmd.player_not_online_s", playerName)); return 0; }
        try {
            // removeMember receives the nations store, and the command publishes whatever events
            // it returns.
            var events = nationOpt.get().removeMember(s.nations(), target.getUUID());
            s.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_removed_s_from_s", playerName, nation), true);
        } catch (IllegalStateException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /**
     * Delegates the conversion to adoptExternalParty and stops with its message on
     * IllegalStateException. The member count for the reply comes from the first nation whose name
     * equals the party text, ignoring case. If no nation has that name, the count shown is 0.
     */
    private int nationAdopt(CommandSourceStack source, String party) {
        WnWorldState s = state.get();
        try {
            var events = s.nations().adoptExternalParty(party);
            s.bus().publishAll(events);
        } catch (IllegalStateException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        int count = s.nations().all().stream()
            .filter(n -> n.name().equalsIgnoreCase(party))
            .findFirst().map(Nation::memberCount).orElse(0);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_adopted_s_as_a_nation_s_member_s", party, count), true);
        return 1;
    }

    // --- chunk claiming (op-only leaves of the claim and unclaim commands)

    private int adminClaim(CommandSourceStack source, String nationName) {
        // Claims the chunk the op stands in for the named nation. The key is the dimension id
        // string plus the player's chunk coordinates.
        WnWorldState s = state.get();
        var nation = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nation.isEmpty()) return 0;
        // getPlayerOrException throws for a non-player source such as the console, so the broad
        // catch also covers that case and turns any exception into a failure message.
        try {
            ServerPlayer player = source.getPlayerOrException();
            ClaimKey key = ClaimKey.of(player.serverLevel().dimension().location().toString(),
                player.chunkPosition().x, player.chunkPosition().z);
            s.bus().publishAll(s.claims().claim(key, nation.get().id()));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_chunk_claimed_for_s", nationName), true);
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /**
     * Removes the claim on the op's current chunk for whichever nation owns it. The owner is
     * looked up first and passed to unclaim, so the op needs no tie to that nation.
     */
    private int adminUnclaim(CommandSourceStack source) {
        WnWorldState s = state.get();
        try {
            ServerPlayer player = source.getPlayerOrException();
            ClaimKey key = ClaimKey.of(player.serverLevel().dimension().location().toString(),
                player.chunkPosition().x, player.chunkPosition().z);
            Optional<NationId> owner = s.claims().owner(key);
            if (owner.isEmpty()) { source.sendFailure(Component.translatable("warringnations.msg.cmd.chunk_is_not_claimed")); return 0; }
            s.bus().publishAll(s.claims().unclaim(key, owner.get()));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_chunk_unclaimed"), true);
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return 1;
    }

    /**
     * Gives the dimension's resource location as text, for example "minecraft:overworld". This is
     * the same form the player-position commands use, so both paths build matching claim keys.
     */
    private static String dimensionId(ServerLevel level) {
        return level.dimension().location().toString();
    }

    /**
     * The chunk coordinates are used as given, not converted from block positions. Block x 100 is
     * chunk 6 (100 >> 4), so an admin must pass 6 to reach it.
     */
    private int adminClaimAt(CommandSourceStack source, String dim, int cx, int cz, String nationName) {
        WnWorldState s = state.get();
        var nation = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nation.isEmpty()) return 0;
        try {
            ClaimKey key = ClaimKey.of(dim, cx, cz);
            s.bus().publishAll(s.claims().claim(key, nation.get().id()));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_chunk_s_s_in_s_claimed_for_s", cx, cz, dim, nationName), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * The ownership lookup runs before the try block, so an unclaimed chunk is reported directly.
     * Only the unclaim and its events are guarded by the catch.
     */
    private int adminUnclaimAt(CommandSourceStack source, String dim, int cx, int cz) {
        WnWorldState s = state.get();
        ClaimKey key = ClaimKey.of(dim, cx, cz);
        Optional<NationId> owner = s.claims().owner(key);
        if (owner.isEmpty()) { source.sendFailure(Component.translatable("warringnations.msg.cmd.chunk_is_not_claimed")); return 0; }
        try {
            s.bus().publishAll(s.claims().unclaim(key, owner.get()));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_chunk_s_s_in_s_unclaimed", cx, cz, dim), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    /**
     * Lists pending wars first, each with a copyable approve hint, then active wars with their
     * phase and score. The return value is the combined count, or 0 when both lists are empty.
     */
    private int warList(CommandSourceStack source) {
        WnWorldState s = state.get();
        var pending = s.composableWars().allPending();
        var active = s.composableWars().allActive();

        if (pending.isEmpty() && active.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_or_pending_wars"), false);
            return 0;
        }

        MutableComponent msg = Component.empty();
        boolean[] any = {false};

        if (!pending.isEmpty()) {
            any[0] = true;
            msg.append(WnChatStyle.header("Pending approval (" + pending.size() + ")"));
            // Adds a note to the list when the Discord bridge is not active, telling the op that
            // this list is the only place pending wars can be reviewed.
            if (!WnIntegrations.discordBridgeActive()) {
                msg.append(WnChatStyle.hint(" [Discord addon is not enabled in config; this list is the only review channel]"));
            }
            msg.append(WnChatStyle.header(":"));
            for (ComposableWarState w : pending) {
                var aOpt = s.nations().findById(w.attacker());
                // The attacker's plain name goes into the approve hint, with "?" when the nation
                // is gone. The styled name from WnChatStyle is used for display.
                String a = aOpt.orElse(null) != null ? aOpt.get().name() : "?";
                String d = s.nations().findById(w.defender()).map(Nation::name).orElse("?");
                msg.append("\n  ").append(aOpt.<Component>map(WnChatStyle::nationName).orElse(Component.literal("?")))
                    .append(" vs ").append(d).append(" [").append(w.warTypeId()).append("] - ")
                    .append(WnChatStyle.hint("/" + cmdPrefix() + "war approve " + a));
            }
        }
        if (!active.isEmpty()) {
            if (any[0]) msg.append("\n");
            any[0] = true;
            msg.append(WnChatStyle.header("Active wars (" + active.size() + "):"));
            for (ComposableWarState w : active) {
                var aOpt = s.nations().findById(w.attacker());
                var db = s.nations().findById(w.defender());
                msg.append("\n  ").append(aOpt.<Component>map(WnChatStyle::nationName).orElse(Component.literal("?")))
                    .append(" vs ").append(db.<Component>map(WnChatStyle::nationName).orElse(Component.literal("?")))
                    .append(" [").append(w.warTypeId()).append(", ").append(w.phase().toString()).append("]")
                    .append(WnChatStyle.label(" | score: "))
                    .append(WnChatStyle.value(w.score().attackerScore() + "-" + w.score().defenderScore()));
            }
        }
        source.sendSuccess(() -> msg, false);
        // Returned as the command result, so the result is the total number of listed wars, not
        // just success or failure.
        return pending.size() + active.size();
    }

    /**
     * Approves a pending creation request. Before creating anything, it discards the request if
     * the founder has since joined a nation, if the stored name no longer passes validation, or if
     * another nation now has the name. Each of those cases and a failed creation removes the
     * request, so a stale request can't be approved again.
     */
    private int nationApprove(CommandSourceStack source, String founderName) {
        WnWorldState s = state.get();
        if (s == null) return 0;
        // resolvePlayerId already sends its own failure message, so a null result just returns 0
        // here.
        UUID founderId = resolvePlayerId(source, founderName);
        if (founderId == null) return 0;

        PendingNationStore.Entry entry = s.pendingNations().forFounder(founderId).orElse(null);
        if (entry == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_nation_creation_request_from", founderName));
            return 0;
        }

        if (s.nations().findByPlayer(founderId).isPresent()) {
            s.pendingNations().remove(founderId);
            source.sendFailure(Component.translatable("warringnations.msg.cmd.s_already_belongs_to_a_nation_request_di", founderName));
            return 0;
        }
        String nameError = NationNames.validate(entry.name());
        if (nameError != null) {
            s.pendingNations().remove(founderId);
            source.sendFailure(Component.translatable("warringnations.msg.cmd.request_discarded_s", nameError));
            return 0;
        }
        Optional<Nation> byName = WnCommandUtil.findNation(s, entry.name());
        if (byName.isPresent()) {
            s.pendingNations().remove(founderId);
            source.sendFailure(Component.translatable("warringnations.msg.cmd.the_name_s_is_now_taken_request_discarde", entry.name()));
            return 0;
        }

        try {
            // A request made by creating an FTB party keeps that party as the nation's team.
            NationId id = entry.existingTeamId() != null ? entry.existingTeamId() : s.nations().mintNationId(founderId, entry.name());
            var events = entry.existingTeamId() != null
                    ? Nation.createTrusted(s.nations(), id, entry.name(), founderId)
                    : Nation.create(s.nations(), id, entry.name(), founderId);
            // The request is removed before any events are published, so listeners of
            // CreationApproved no longer find it pending.
            s.pendingNations().remove(founderId);
            s.bus().publishAll(events);
            s.bus().publish(new NationEvents.CreationApproved(founderId, id, entry.name()));
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_nation_s_approved_and_created", entry.name()), true);
        } catch (IllegalStateException e) {
            s.pendingNations().remove(founderId);
            source.sendFailure(Component.translatable("warringnations.msg.cmd.creation_failed_s", e.getMessage()));
        }
        return 1;
    }

    /**
     * Denying only removes the request and publishes CreationDenied with the founder and requested
     * name. Nothing else about the founder is touched.
     */
    private int nationDeny(CommandSourceStack source, String founderName) {
        WnWorldState s = state.get();
        if (s == null) return 0;
        UUID founderId = resolvePlayerId(source, founderName);
        if (founderId == null) return 0;

        PendingNationStore.Entry entry = s.pendingNations().forFounder(founderId).orElse(null);
        if (entry == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_nation_creation_request_from", founderName));
            return 0;
        }
        s.pendingNations().remove(founderId);
        s.bus().publish(new NationEvents.CreationDenied(founderId, entry.name()));
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_nation_creation_request_s_from_s_d", entry.name(), founderName), true);
        return 1;
    }

    /**
     * Lists every pending creation request with a ready-to-type approve line per entry. It returns
     * the number of entries, or 0 when there are none.
     */
    private int nationPendingList(CommandSourceStack source) {
        Collection<PendingNationStore.Entry> entries = state.get().pendingNations().all();
        if (entries.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_pending_nation_creation_requests"), false);
            return 0;
        }
        StringBuilder sb = new StringBuilder("Pending nation creation requests (" + entries.size() + "):");
        entries.forEach(e -> sb.append("\n  ").append(e.name())
            .append(" - /wn admin nation approve ").append(e.founder()));
        if (!WnIntegrations.discordBridgeActive()) {
            sb.append("\n(Discord addon is not enabled in config; this list is the only review channel.)");
        }
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return entries.size();
    }

    /**
     * Finds the nation by a case-insensitive match over all nations, returning the first hit. It
     * checks for a pending submission, then applies the submitted pixels as the custom banner. The
     * nation is stored, the submission is removed, and the banner events and BannerApproved are
     * published in that order.
     */
    private int bannerApprove(CommandSourceStack source, String nationName) {
        WnWorldState s = state.get();
        if (s == null) return 0;
        Nation nation = s.nations().all().stream()
            .filter(n -> n.name().equalsIgnoreCase(nationName))
            .findFirst().orElse(null);
        if (nation == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.nation_not_found_s", nationName));
            return 0;
        }
        UUID nationId = nation.id().value();
        if (!s.pendingBanners().hasPending(nationId)) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_banner_submission_for_s", nationName));
            return 0;
        }
        // Safe to get directly, since hasPending was just checked for the same id.
        PendingBannerStore.Entry entry = s.pendingBanners().forNation(nationId).get();
        var events = nation.setCustomBanner(entry.pixels());
        s.nations().add(nation);
        s.pendingBanners().remove(nationId);
        s.bus().publishAll(events);
        s.bus().publish(new NationEvents.BannerApproved(NationId.of(nationId), entry.submitter()));
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_banner_for_s_approved_and_applied", nationName), true);
        return 1;
    }

    /**
     * Reads the entry before removing it, so the submitter is still available for the BannerDenied
     * event. The boolean from remove decides whether there was a submission to deny.
     */
    private int bannerDeny(CommandSourceStack source, String nationName) {
        WnWorldState s = state.get();
        if (s == null) return 0;
        Nation nation = s.nations().all().stream()
            .filter(n -> n.name().equalsIgnoreCase(nationName))
            .findFirst().orElse(null);
        if (nation == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.nation_not_found_s", nationName));
            return 0;
        }
        UUID nationId = nation.id().value();
        PendingBannerStore.Entry entry = s.pendingBanners().forNation(nationId).orElse(null);
        if (!s.pendingBanners().remove(nationId)) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_banner_submission_for_s", nationName));
            return 0;
        }
        s.bus().publish(new NationEvents.BannerDenied(NationId.of(nationId), entry.submitter()));
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_banner_submission_for_s_denied", nationName), true);
        return 1;
    }

    /**
     * Resolves a player name to a UUID, preferring current online players then falling back to
     * the persistent name cache. Sends a failure message and returns null if lookup fails.
     */
    private UUID resolvePlayerId(CommandSourceStack source, String playerName) {
        // Online players win over cache entries with the same name. The cache fallback scans every
        // entry in map iteration order and returns the first name match, ignoring case.
        ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (online != null) return online.getUUID();
        WnWorldState s = state.get();
        if (s != null) {
            for (var entry : s.playerNames().entries().entrySet()) {
                if (entry.getValue().name().equalsIgnoreCase(playerName)) {
                    return entry.getKey();
                }
            }
        }
        source.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_player_s_must_be_online_or_have", playerName));
        return null;
    }

    /**
     * Approves every pending war in which the named nation is the attacker, publishing each war's
     * approve events. The wars stay in the registry; only deny removes them.
     */
    private int warApprove(CommandSourceStack source, String attackerName) {
        WnWorldState s = state.get();
        var attackerOpt = WnCommandUtil.findNationOrFail(source, s, attackerName);
        if (attackerOpt.isEmpty()) return 0;
        var pendingComposable = s.composableWars().allPending().stream()
            .filter(w -> w.attacker().equals(attackerOpt.get().id())).toList();
        if (pendingComposable.isEmpty()) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_war_where_s_is_the_attacker", attackerName));
            return 0;
        }
        pendingComposable.forEach(w -> s.bus().publishAll(w.approve()));
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_war_declaration_by_s_approved", attackerName), true);
        return 1;
    }

    /**
     * Each matching pending war publishes its deny events and is then removed from the registry,
     * so it no longer shows as pending.
     */
    private int warDeny(CommandSourceStack source, String attackerName) {
        WnWorldState s = state.get();
        var attackerOpt = WnCommandUtil.findNationOrFail(source, s, attackerName);
        if (attackerOpt.isEmpty()) return 0;
        var pendingComposable = s.composableWars().allPending().stream()
            .filter(w -> w.attacker().equals(attackerOpt.get().id())).toList();
        if (pendingComposable.isEmpty()) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.no_pending_war_where_s_is_the_attacker", attackerName));
            return 0;
        }
        pendingComposable.forEach(w -> { s.bus().publishAll(w.deny()); s.composableWars().remove(w.id()); });
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_war_declaration_by_s_denied", attackerName), true);
        return 1;
    }

    /**
     * Sets the attacker's score in every active war that nation started, by awarding the
     * difference from the current score. At 12 with a target of 20, it awards 8. With a target of
     * 5, it awards -7. The config's win threshold is passed along with each award.
     */
    private int warSetScore(CommandSourceStack source, String attackerName, int score) {
        WnWorldState s = state.get();
        var attackerOpt = WnCommandUtil.findNationOrFail(source, s, attackerName);
        if (attackerOpt.isEmpty()) return 0;
        NationId attackerId = attackerOpt.get().id();
        var wars = s.composableWars().allActive().stream()
            .filter(w -> w.attacker().equals(attackerId)).toList();
        if (wars.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_wars_where_s_is_attacker", attackerName), false);
            return 0;
        }
        wars.forEach(w -> {
            int current = w.score().attackerScore();
            s.bus().publishAll(w.awardScore(attackerId, score - current, s.config().warScoreToWin()));
        });
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_attacker_score_for_s_set_to_s", attackerName, score), true);
        return 1;
    }

    /**
     * Ends every active war involving the nation in its favour. The reason is ATTACKER_WON when it
     * is the attacker and DEFENDER_WON otherwise. Each war is removed after its end events are
     * published. The count of ended wars is returned.
     */
    private int warForceWin(CommandSourceStack source, String nationName) {
        WnWorldState s = state.get();
        var nOpt = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nOpt.isEmpty()) return 0;
        NationId nationId = nOpt.get().id();
        var composableSessions = s.composableWars().allActive().stream()
            .filter(w -> w.involves(nationId)).toList();
        if (composableSessions.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_active_wars_involving_s", nationName), false);
            return 0;
        }
        composableSessions.forEach(w -> {
            var winnerReason = w.attacker().equals(nationId) ? WarEndReason.ATTACKER_WON : WarEndReason.DEFENDER_WON;
            s.bus().publishAll(w.end(winnerReason));
            s.composableWars().remove(w.id());
        });
        int total = composableSessions.size();
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_forced_a_win_for_s_in_s_war_s", nationName, total), true);
        return total;
    }

    /**
     * Replaces the state's war type registry with a new one from the reload supplier, then reports
     * and returns the number of ids the new registry holds.
     */
    private int warTypesReload(CommandSourceStack source) {
        WnWorldState s = state.get();
        WarTypeRegistry fresh = warTypeReloader.get();
        s.setWarTypes(fresh);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_reloaded_war_types_s", String.join(", ", fresh.ids())), true);
        return fresh.size();
    }

    /**
     * Read-only: reports the ids registered in the current state, and the command result is their
     * count.
     */
    private int warTypesList(CommandSourceStack source) {
        WnWorldState s = state.get();
        List<String> types = s.warTypes().ids();
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.registered_war_types_s_s", types.size(), String.join(", ", types)), false);
        return types.size();
    }

    /**
     * The MOTD argument is greedy, so the whole rest of the command line is passed through as the
     * text.
     */
    private int nationSetMotd(CommandSourceStack source, String name, String motd) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        var events = nation.setMotd(motd);
        s.nations().add(nation);
        s.bus().publishAll(events);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_motd_for_s_updated", name), true);
        return 1;
    }

    private int nationSetDescription(CommandSourceStack source, String name, String description) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        var events = nation.setDescription(description);
        s.nations().add(nation);
        s.bus().publishAll(events);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_description_for_s_updated", name), true);
        return 1;
    }

    /**
     * validate returns an error string or null. Only a tag that passes is normalised, and the
     * normalised form is both stored and echoed back.
     */
    private int nationSetTag(CommandSourceStack source, String name, String tag) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        String err = NationTags.validate(tag);
        if (err != null) {
            source.sendFailure(Component.literal(err));
            return 0;
        }
        String normalised = NationTags.normalise(tag);
        Nation nation = nationOpt.get();
        var events = nation.setTag(normalised);
        s.nations().add(nation);
        s.bus().publishAll(events);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_tag_for_s_set_to_s", name, normalised), true);
        return 1;
    }

    private int nationClearTag(CommandSourceStack source, String name) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        // Clearing reuses setTag with an empty string instead of a separate clear call.
        var events = nation.setTag("");
        s.nations().add(nation);
        s.bus().publishAll(events);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_tag_for_s_cleared", name), true);
        return 1;
    }

    private int nationSetJoinPolicy(CommandSourceStack source, String name, String policyName) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, name);
        if (nationOpt.isEmpty()) return 0;
        // parse returns null for an unknown name, which is the only refusal here. The reply prints
        // the enum constant's name in lower case.
        NationJoinPolicy policy = NationJoinPolicy.parse(policyName);
        if (policy == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.unknown_join_policy_s_open_application_i", policyName));
            return 0;
        }
        Nation nation = nationOpt.get();
        var events = nation.setJoinPolicy(policy);
        s.nations().add(nation);
        s.bus().publishAll(events);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_join_policy_for_s_set_to_s", name, policy.name().toLowerCase()), true);
        return 1;
    }

    /**
     * A null customBanner counts as "no custom banner". Clearing sets it back to null and leaves
     * any pending submission for the nation as it is.
     */
    private int bannerClear(CommandSourceStack source, String nationName) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nationOpt.isEmpty()) return 0;
        Nation nation = nationOpt.get();
        if (nation.customBanner() == null) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.s_has_no_custom_banner_to_clear", nationName));
            return 0;
        }
        var events = nation.setCustomBanner(null);
        s.nations().add(nation);
        s.bus().publishAll(events);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_banner_for_s_reset_to_the_template", nationName), true);
        return 1;
    }

    /**
     * Returns the number of claims listed, or 0 when the nation has none. Each line shows the
     * dimension id and the chunk coordinates.
     */
    private int claimList(CommandSourceStack source, String nationName) {
        WnWorldState s = state.get();
        var nation = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nation.isEmpty()) return 0;
        var claims = s.claims().claimsFor(nation.get().id());
        if (claims.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_has_no_claims", nationName), false);
            return 0;
        }
        MutableComponent msg = WnChatStyle.header("Claims for " + nationName + " (" + claims.size() + "):");
        claims.forEach(c -> msg.append("\n  ").append(WnChatStyle.value(c.dimension()))
            .append(WnChatStyle.label(" (" + c.chunkX() + ", " + c.chunkZ() + ")")));
        source.sendSuccess(() -> msg, false);
        return claims.size();
    }

    /**
     * Queues the nation's claims for release and passes a null callback. Unlike disbandNation,
     * nothing runs when the release completes, so the nation itself remains. A nation already
     * queued or with no claims is refused first.
     */
    private int claimClearAll(CommandSourceStack source, String nationName) {
        WnWorldState s = state.get();
        var nation = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nation.isEmpty()) return 0;
        NationId id = nation.get().id();
        if (s.pendingClaimReleases().isQueued(id)) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.s_already_has_a_claim_release_in_progres", nationName));
            return 0;
        }
        int count = s.claims().claimCountFor(id);
        if (count == 0) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_has_no_claims_to_clear", nationName), false);
            return 0;
        }
        // Queued for release rather than released all at once.
        s.pendingClaimReleases().enqueue(id, s.claims().claimsFor(id), null);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_releasing_s_claim_s_for_s", count, nationName), true);
        return count;
    }

    private int diplomacyClear(CommandSourceStack source, String nationName) {
        WnWorldState s = state.get();
        Optional<Nation> nationOpt = WnCommandUtil.findNationOrFail(source, s, nationName);
        if (nationOpt.isEmpty()) return 0;
        NationId id = nationOpt.get().id();
        // Works from a snapshot of the relation keys so the matching pairs are fixed before any
        // reset runs. Each key holds the two nation UUIDs as low and high.
        var keys = s.diplomacy().snapshot().keySet().stream()
            .filter(k -> k.involves(id)).toList();
        if (keys.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.s_has_no_relations_to_clear", nationName), false);
            return 0;
        }
        keys.forEach(k -> {
            // The other party is whichever side of the pair is not this nation. If this nation is
            // the low id, the high id is the other, and the reverse.
            NationId other = NationId.of(k.low().equals(id.value()) ? k.high() : k.low());
            s.bus().publishAll(s.diplomacy().resetToNeutral(id, other));
        });
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.admin_cleared_s_relation_s_for_s", keys.size(), nationName), true);
        return keys.size();
    }

    /**
     * Reports UUID, online status, last-seen age and nation membership. The name is resolved
     * through resolvePlayerId, so offline players known to the name cache can be looked up too.
     */
    private int playerInfo(CommandSourceStack source, String playerName) {
        WnWorldState s = state.get();
        UUID id = resolvePlayerId(source, playerName);
        if (id == null) return 0;
        Optional<Nation> nation = s.nations().findByPlayer(id);
        boolean online = source.getServer().getPlayerList().getPlayer(id) != null;
        long last = s.playerNames().entry(id).map(e -> e.lastSeen()).orElse(0L);
        StringBuilder sb = new StringBuilder("=== [ADMIN] " + playerName + " ===");
        sb.append("\nUUID: ").append(id);
        sb.append("\nOnline: ").append(online);
        // The last-seen age is only shown for an offline player with a recorded time. A missing
        // cache entry reads as 0 and is left out.
        if (!online && last > 0) sb.append(" (last seen ").append(WnCommandUtil.formatAgo(System.currentTimeMillis() - last)).append(" ago)");
        if (nation.isPresent()) {
            Nation n = nation.get();
            sb.append("\nNation: ").append(n.name()).append(n.leader().equals(id) ? " (leader)" : "");
        } else {
            sb.append("\nNation: none");
        }
        String info = sb.toString();
        source.sendSuccess(() -> Component.literal(info), false);
        return 1;
    }

    /**
     * Every command in the text is built with the live prefix, so the help matches the registered
     * labels.
     */
    private int adminHelp(CommandSourceStack source) {
        String p = cmdPrefix();
        MutableComponent msg = WnChatStyle.header("=== Admin Commands (op only) ===")
            .append("\nMost admin actions are merged directly into the matching player command,"
                + " permission-gated:")
            .append("\n").append(WnChatStyle.label("Nation: "))
                .append("/" + p + "nation delete|setcolor|addmember|removemember|settier|setleader|setclaims|setmotd|setdescription|settag|cleartag|setjoinpolicy <nation> <...>,"
                    + " rename <nation> <newname>,"
                    + " treasury set|add <nation> <amount>, bindtreasury <nation> <account>,"
                    + " approve|deny <player>, pending, adopt <party>")
            .append("\n").append(WnChatStyle.label("War: "))
                .append("/" + p + "war list, end, setscore, approve, deny, forcewin <nation>,"
                    + " reload, types")
            .append("\n").append(WnChatStyle.label("Claim: "))
                .append("/" + p + "claim <nation> (claim here), at <dim> <cx> <cz> <nation>,"
                    + " list|clearall <nation>")
            .append("\n").append(WnChatStyle.label("Unclaim: "))
                .append("/" + p + "unclaim op (force-unclaim here, any owner), op at <dim> <cx> <cz>")
            .append("\nThe rest are their own top-level commands, no player equivalent to merge into:")
            .append("\n").append(WnChatStyle.label("Banner: ")).append("/" + p + "banner approve|deny|clear <nation>")
            .append("\n").append(WnChatStyle.label("Members: "))
                .append("/" + p + "inactive [days], purgeinactive <days>")
            .append("\n").append(WnChatStyle.label("Diplomacy: ")).append("/" + p + "diplomacy clear <nation>")
            .append("\n").append(WnChatStyle.label("Players: ")).append("/" + p + "player info <player>")
            .append("\n").append(WnChatStyle.label("Server overview: ")).append("/" + p + "stats")
            .append("\n").append(WnChatStyle.label("Config: ")).append("/" + p + "config check")
            .append("\n").append(WnChatStyle.label("Season: "))
                .append("/" + p + "season wipe, status")
            .append("\n").append(WnChatStyle.label("KOTH: "))
                .append("/" + p + "koth create <id> <intervalTicks> <durationTicks>, delete <id>, list")
            .append("\n").append(WnChatStyle.hint("Every subcommand tab-completes nation/player names where relevant."));
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    /** Resolves the command label these merged subcommands were registered under. */
    private String cmdPrefix() {
        // Depends on wnPrefixed, which is only set by registerStandalone. A call before that uses
        // false.
        return WnCommandUtil.cmdPrefix(wnPrefixed);
    }

    private int stats(CommandSourceStack source) {
        WnWorldState s = state.get();
        int nations = s.nations().all().size();
        // Sums member counts across all nations, so a player counts once per nation they belong
        // to.
        int players = s.nations().all().stream().mapToInt(Nation::memberCount).sum();
        int wars    = s.composableWars().allActive().size();
        int pendingW = s.composableWars().allPending().size();
        int claims  = s.claims().totalClaims();
        int pendingRequests = s.pendingNations().all().size();
        int pendingBanners  = s.pendingBanners().all().size();
        MutableComponent msg = WnChatStyle.header("=== Warring Nations Stats ===")
            .append("\n").append(WnChatStyle.field("Nations", nations))
                .append(WnChatStyle.label(" (")).append(WnChatStyle.value(players))
                .append(WnChatStyle.label(" total members)"))
            .append("\n").append(WnChatStyle.field("Wars", wars))
                .append(WnChatStyle.label(" active, ")).append(WnChatStyle.value(pendingW))
                .append(WnChatStyle.label(" pending approval"))
            .append("\n").append(WnChatStyle.field("Claims", claims))
            .append("\n").append(WnChatStyle.field("Pending nation creation requests", pendingRequests))
            .append("\n").append(WnChatStyle.field("Pending banner submissions", pendingBanners));
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    /**
     * Checks the config held in the current state. The command returns 1 whether or not issues are
     * found, and lists each issue on its own line.
     */
    private int configCheck(CommandSourceStack source) {
        List<String> issues = ConfigValidator.check(state.get().config());
        MutableComponent msg = WnChatStyle.header("=== Config Check ===");
        if (issues.isEmpty()) {
            msg.append("\n").append(WnChatStyle.success("No configuration issues detected."));
        } else {
            msg.append("\n").append(WnChatStyle.field("Found", issues.size()))
               .append(WnChatStyle.label(" issue(s):"));
            for (String issue : issues) {
                msg.append("\n  - ").append(issue);
            }
        }
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    private int seasonWipe(CommandSourceStack source) {
        WnWorldState s = state.get();
        // The season number is read before and after the wipe so the reply shows both. The wipe
        // service itself advances the number.
        int oldSeason = s.seasonState().seasonNumber();
        // The server's tick count and the current wall-clock time are both passed in, along with
        // the stores the wipe acts on, and every returned event is published.
        var events = SeasonWipeService.wipe(s.nations(), s.claims(), s.pendingClaimReleases(),
            s.seasonArchive(), s.seasonState(), s.config(), source.getServer().getTickCount(), System.currentTimeMillis(), s.treasury());
        s.bus().publishAll(events);
        int newSeason = s.seasonState().seasonNumber();
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.season_s_archived_and_wiped_now_in_seaso", oldSeason, newSeason), true);
        return 1;
    }

    private int seasonStatus(CommandSourceStack source) {
        WnWorldState s = state.get();
        var seasonState = s.seasonState();
        MutableComponent msg = WnChatStyle.header("=== Season Status ===")
            .append("\n").append(WnChatStyle.field("Current season", seasonState.seasonNumber()));
        if (seasonState.isScheduled()) {
            // Clamped at 0 so an overdue wipe shows 0s instead of a negative time. At Minecraft's
            // 20 ticks per second, 36,000 remaining ticks display as 1800s.
            long ticksRemaining = Math.max(0, seasonState.nextWipeAtTick() - source.getServer().getTickCount());
            long secondsRemaining = ticksRemaining / 20;
            msg.append("\n").append(WnChatStyle.field("Next automatic wipe in", secondsRemaining + "s"));
        } else {
            msg.append("\n").append(WnChatStyle.hint("Automatic seasons are disabled (seasonLengthTicks = 0)."));
        }
        // Shows the top nations of the most recent archived season only when an archive exists.
        s.seasonArchive().latest().ifPresent(summary -> {
            msg.append("\n").append(WnChatStyle.label("Last archived season #" + summary.seasonNumber() + " top nations:"));
            for (var entry : summary.topNations()) {
                msg.append("\n  ").append(WnChatStyle.value(entry.nationName())).append(WnChatStyle.label(" - "))
                    .append(WnChatStyle.value(entry.claimCount())).append(WnChatStyle.label(" claims, " + entry.tierName()));
            }
        });
        source.sendSuccess(() -> msg, false);
        return 1;
    }

    /**
     * Creates a KOTH site on the op's current chunk after the koth feature gate allows it. An
     * empty event list from create means the id is taken. Any exception, including a non-player
     * source, becomes a failure message, with a fallback text when the exception has none.
     */
    private int kothCreate(CommandSourceStack source, String id, int intervalTicks, int durationTicks) {
        if (FeatureGate.refuse(source, "koth")) return 0;
        try {
            ServerPlayer player = source.getPlayerOrException();
            WnWorldState s = state.get();
            // The position is floored before the shift, so negative coordinates round toward minus
            // infinity. At x = -1.5, the floor is -2 and -2 >> 4 gives chunk -1, the same chunk
            // Minecraft itself uses.
            int blockX = (int) Math.floor(player.getX());
            int blockZ = (int) Math.floor(player.getZ());
            ClaimKey chunk = new ClaimKey(player.serverLevel().dimension().location().toString(),
                blockX >> 4, blockZ >> 4);
            var created = s.kothSites().create(id, chunk, intervalTicks, durationTicks);
            if (created.isEmpty()) {
                source.sendFailure(Component.translatable("warringnations.msg.cmd.a_koth_site_named_s_already_exists", id));
                return 0;
            }
            s.bus().publishAll(created);
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.koth_site_s_created_at_your_current_chun",
                id, intervalTicks, durationTicks), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : "An error occurred."));
            return 0;
        }
    }

    /**
     * An empty event list from delete is read as "no site with that id", and nothing is published.
     */
    private int kothDelete(CommandSourceStack source, String id) {
        if (FeatureGate.refuse(source, "koth")) return 0;
        WnWorldState s = state.get();
        var deleted = s.kothSites().delete(id);
        if (deleted.isEmpty()) {
            source.sendFailure(Component.translatable("warringnations.msg.cmd.no_koth_site_named_s", id));
            return 0;
        }
        s.bus().publishAll(deleted);
        source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.koth_site_s_deleted", id), true);
        return 1;
    }

    /**
     * Lists each site with its chunk, interval and duration in ticks. A green ACTIVE marker is
     * added when the scheduler reports the site active. The command returns 1 even when no sites
     * exist.
     */
    private int kothList(CommandSourceStack source) {
        if (FeatureGate.refuse(source, "koth")) return 0;
        WnWorldState s = state.get();
        Map<String, KothSite> sites = s.kothSites().all();
        if (sites.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("warringnations.msg.cmd.no_koth_sites_defined"), false);
            return 1;
        }
        MutableComponent msg = WnChatStyle.header("=== KOTH Sites ===");
        sites.values().forEach(site -> {
            boolean active = s.kothScheduler().isActive(site.id());
            msg.append("\n").append(WnChatStyle.value(site.id())).append(WnChatStyle.label(" @ " + site.chunk()
                + " (interval " + site.intervalTicks() + "t, duration " + site.durationTicks() + "t)"))
                .append(active ? Component.literal(" [ACTIVE]").withStyle(ChatFormatting.GREEN)
                               : Component.literal(""));
        });
        source.sendSuccess(() -> msg, false);
        return 1;
    }
}
