package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.WnIntegrations;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarPhase;
import dev.zendenex.nationsandwars.war.WarSession;
import dev.zendenex.nationsandwars.war.WarVoteStore;
import dev.zendenex.nationsandwars.war.composable.ComposableWarState;
import dev.zendenex.nationsandwars.war.composable.ComposableWarTickService;
import dev.zendenex.nationsandwars.war.composable.WarTypeDefinition;
import dev.zendenex.nationsandwars.war.composable.axis.ScoringSource;
import dev.zendenex.nationsandwars.war.composable.siege.ComposableSiegeEngine;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Handlers for the {@code /wn} subcommands. Each handler focuses on the CommandSourceStack
 * ergonomics and delegates the real work to the {@link WnWorldState} stores.
 */
public final class WnCommands {

    private final Supplier<WnWorldState> state;
    private final Supplier<ComposableWarTickService> warTickService;

    private int warVoteCast(CommandSourceStack source, boolean yes) {
        return withPlayer(source, player -> {
            WnWorldState s = state.get();
            Optional<Nation> mine = WnCommandUtil.findOwnNationOrFail(source, s, player.getUUID());
            if (mine.isEmpty()) return 0;
            Nation nation = mine.get();
            long now = source.getServer().getTickCount();
            if (s.warVotes().current(nation.id(), now).isEmpty()) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_has_no_war_declaration_vote"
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
                    "nationsandwars.msg.cmd.war_vote_failed_s_yes_s_no",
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
                        "nationsandwars.msg.cmd.the_target_nation_no_longer_exists_vote"
                    ));
                    return 0;
                }
                source.sendSuccess(() -> Component.translatable(
                    "nationsandwars.msg.cmd.war_vote_passed_s_yes_s_no",
                    updated.yesVoters().size(), updated.noVoters().size()
                ), true);
                return warDeclare(source, targetName);
            }
            source.sendSuccess(() -> Component.translatable(
                "nationsandwars.msg.cmd.vote_recorded_s_yes_s_no",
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
                    "nationsandwars.msg.cmd.no_war_declaration_vote_in_progress"
                ), false);
                return 1;
            }
            WarVoteStore.PendingVote pv = current.get();
            String targetName = s.nations().findById(pv.target())
                .map(Nation::name).orElse("an unknown nation");
            long ticksLeft = Math.max(0L, pv.expiresAtTick() - now);
            source.sendSuccess(() -> Component.translatable(
                "nationsandwars.msg.cmd.vote_to_declare_war_on_s_s_yes_s_no_ss_r",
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
                    "nationsandwars.msg.cmd.instant_breach_is_unavailable_right_now"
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
                    "nationsandwars.msg.cmd.your_nation_has_no_active_siege_war"
                ));
                return 0;
            }
            ComposableWarState war = active.get();
            WarTypeDefinition def = s.warTypes().find(war.warTypeId()).orElseThrow();
            if (!def.formulas().containsKey("siegeBreachCost")) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.this_siege_war_type_doesn_t_support_inst"
                ));
                return 0;
            }
            Optional<ComposableSiegeEngine> engineOpt = tickSvc.siegeEngineFor(war.id());
            if (engineOpt.isEmpty()) {
                source.sendFailure(
                    Component.translatable("nationsandwars.msg.cmd.the_siege_hasn_t_started_yet"));
                return 0;
            }
            Map<String, Double> vars = tickSvc.variablesFor(war.id());
            vars.put("tier", (double) s.nations().findById(war.defender())
                .map(n -> n.tier().weight()).orElse(1));
            long cost = s.config().economyEnabled()
                ? Math.round(def.formula("siegeBreachCost", 0.0, vars))
                : 0L;
            if (cost > 0L && !nation.canAfford(cost)) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.instant_breach_costs_s_your_treasury_has",
                    cost, nation.balance()
                ));
                return 0;
            }
            var events = engineOpt.get().forceBreachActiveRing(
                war, def, s.claims(), ringIdx -> {}, vars,
                tickSvc.dispatcher(), siegeEvent -> {});
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.no_wall_ring_is_currently_active_to_brea"
                ));
                return 0;
            }
            if (cost > 0L) {
                s.bus().publishAll(nation.addBalance(-cost));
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
            if (!s.config().warDeclarationsEnabled()) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.war_declarations_are_disabled_on_this_se"
                ));
                return 0;
            }
            if (nation.memberCount() < s.config().minMembersToDeclarWar()) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.need_at_least_s_members_to_declare_war",
                    s.config().minMembersToDeclarWar()
                ));
                return 0;
            }
            Optional<Nation> targetOpt = WnCommandUtil.findNationOrFail(source, s, targetName);
            if (targetOpt.isEmpty()) return 0;
            if (targetOpt.get().id().equals(nation.id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.you_cannot_declare_war_on_your_own_natio"
                ));
                return 0;
            }
            if (s.diplomacy().relation(nation.id(), targetOpt.get().id())
                == RelationState.ALLY) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.cannot_declare_war_on_an_ally_revoke_all"
                ));
                return 0;
            }
            if (s.nonAggressionPacts().isActive(nation.id(), targetOpt.get().id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.you_have_a_non_aggression_pact_with_s_re",
                    targetOpt.get().name(), cmdPrefix()
                ));
                return 0;
            }
            if (s.pvpOptOuts().isNationOptedOut(targetOpt.get().id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.s_has_opted_out_of_pvp_and_cannot_be_dec",
                    targetOpt.get().name()
                ));
                return 0;
            }
            if (s.pvpOptOuts().isNationOptedOut(nation.id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_has_opted_out_of_pvp_and_can"
                ));
                return 0;
            }
            double parityRatio = s.config().warSizeParityMinRatio();
            if (parityRatio > 0.0 && targetOpt.get().memberCount() > 0) {
                double myRatio = (double) nation.memberCount()
                    / (double) targetOpt.get().memberCount();
                if (myRatio > parityRatio) {
                    source.sendFailure(Component.translatable(
                        "nationsandwars.msg.cmd.your_nation_is_too_large_relative_to_s_t",
                        targetOpt.get().name(), parityRatio
                    ));
                    return 0;
                }
            }
            int maxConcurrent = s.config().maxConcurrentWarsPerNation();
            long active = s.wars().allActive().stream()
                .filter(w -> w.involves(nation.id())).count();
            if (active >= maxConcurrent) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_is_already_in_the_maximum_of",
                    maxConcurrent
                ));
                return 0;
            }
            int minClaims = s.config().minClaimsToDeclareWar();
            if (s.claims().claimCountFor(nation.id()) < minClaims) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_must_own_at_least_s_claims_t",
                    minClaims
                ));
                return 0;
            }

            long cost = s.config().economyEnabled() ? s.config().warDeclarationCost() : 0L;
            if (cost > 0L && !nation.canAfford(cost)) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_s_treasury_needs_s_to_declar",
                    cost, nation.balance()
                ));
                return 0;
            }

            // When the nation requires a vote, declaring starts one; the war itself is only
            // declared once a vote against this same target has passed.
            if (nation.warVoteRequired()) {
                long now = source.getServer().getTickCount();
                Optional<WarVoteStore.PendingVote> activeVote = s.warVotes().current(nation.id(), now);
                if (activeVote.isPresent() && !activeVote.get().target().equals(targetOpt.get().id())) {
                    String alreadyVoting = s.nations().findById(activeVote.get().target())
                        .map(Nation::name).orElse("another nation");
                    source.sendFailure(Component.translatable(
                        "nationsandwars.msg.cmd.a_war_vote_against_s_is_already_in_progr",
                        alreadyVoting
                    ));
                    return 0;
                }
                if (activeVote.isEmpty()) {
                    s.warVotes().start(
                        nation.id(), targetOpt.get().id(),
                        Optional.empty(),
                        player.getUUID(), now,
                        s.config().warVoteTimeoutTicks()
                    );
                    source.sendSuccess(() -> Component.translatable(
                        "nationsandwars.msg.cmd.war_vote_started_against_s_members_wn_wa",
                        targetOpt.get().name(), cmdPrefix()
                    ), true);
                    return 1;
                }
                if (WarVoteStore.evaluate(
                    activeVote.get(), nation.memberCount(),
                    s.config().warVoteQuorumPercent(),
                    s.config().warVoteApprovalPercent()
                ) != WarVoteStore.Outcome.PASSED) {
                    source.sendFailure(Component.translatable(
                        "nationsandwars.msg.cmd.a_war_vote_against_s_is_still_in_progres",
                        targetOpt.get().name(), cmdPrefix()
                    ));
                    return 0;
                }
                s.warVotes().clear(nation.id());
            }

            try {
                WarId id = WarId.random();
                var events = WarSession.declare(
                    s.wars(), id, nation.id(),
                    targetOpt.get().id(), s.config().warModel(), s.config()
                );
                s.bus().publishAll(events);
                if (cost > 0L) {
                    var payEvents = nation.addBalance(-cost);
                    s.bus().publishAll(payEvents);
                }
                // Objectives model: the defender's first three claims become objectives.
                if (s.config().warModel() == WarModel.OBJECTIVES) {
                    s.wars().findById(id).ifPresent(session -> {
                        s.claims().claimsFor(targetOpt.get().id()).stream().limit(3).forEach(key -> session.addObjective(
                            key, targetOpt.get().id()
                        ));
                    });
                }
                // Initialize siege model: set the defender's home as the siege origin (or first claim).
                if (s.config().warModel() == WarModel.SIEGE) {
                    s.wars().findById(id).ifPresent(session -> {
                        Optional<NationHome> home =
                            targetOpt.get().home();
                        if (home.isPresent()) {
                            session.setDefenderHome(home.get());
                        } else {
                            Optional<ClaimKey> firstClaim =
                                s.claims().claimsFor(targetOpt.get().id()).stream().findFirst();
                            if (firstClaim.isPresent()) {
                                ClaimKey ck = firstClaim.get();
                                session.setDefenderHome(NationHome.of(
                                    ck.dimension(),
                                    (ck.chunkX() << 4) + 8,
                                    64,
                                    (ck.chunkZ() << 4) + 8
                                ));
                            } else {
                                source.sendFailure(Component.translatable(
                                    "nationsandwars.msg.cmd.warning_siege_war_declared_but_s_has_no",
                                    targetOpt.get().name()
                                ));
                            }
                        }
                    });
                }
                // Stamp the session with the combatants' tier weights.
                s.wars().findById(id).ifPresent(session -> session.setTierWeights(
                    nation.tier().weight(), targetOpt.get().tier().weight()
                ));
                boolean pending = s.wars().findById(id)
                    .map(w -> w.phase() == WarPhase.PENDING_APPROVAL)
                    .orElse(false);
                boolean conquest = s.config().warModel()
                    == WarModel.CONQUEST;
                MutableComponent suffix = conquest
                    ? WnChatStyle.label(" [Conquest: " + nation.tier().displayName()
                        + " vs " + targetOpt.get().tier().displayName() + "]")
                    : Component.literal("");
                MutableComponent message = pending
                    ? Component.literal("War declaration on ")
                        .append(WnChatStyle.nationName(targetOpt.get()))
                        .append(suffix)
                        .append(WnChatStyle.hint(" sent to staff for approval."
                            + WnIntegrations.reviewChannelHint()))
                    : Component.literal("War declared on ")
                        .append(WnChatStyle.nationName(targetOpt.get()))
                        .append(suffix)
                        .append(Component.literal("."));
                source.sendSuccess(() -> message, true);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    /** Declare a war using an explicit composable war type id. */
    private int warDeclareAs(CommandSourceStack source, String warTypeId, String targetName) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState s = state.get();
            if (!s.config().warDeclarationsEnabled()) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.war_declarations_are_disabled_on_this_se"
                ));
                return 0;
            }
            if (s.warTypes().find(warTypeId).isEmpty()) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.unknown_war_type_s_known_s",
                    warTypeId, String.join(", ", s.warTypes().ids())
                ));
                return 0;
            }
            if (nation.memberCount() < s.config().minMembersToDeclarWar()) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.need_at_least_s_members_to_declare_war",
                    s.config().minMembersToDeclarWar()
                ));
                return 0;
            }
            Optional<Nation> targetOpt = WnCommandUtil.findNationOrFail(source, s, targetName);
            if (targetOpt.isEmpty()) return 0;
            if (targetOpt.get().id().equals(nation.id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.you_cannot_declare_war_on_your_own_natio"
                ));
                return 0;
            }
            if (s.diplomacy().relation(nation.id(), targetOpt.get().id())
                == RelationState.ALLY) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.cannot_declare_war_on_an_ally_revoke_all"
                ));
                return 0;
            }
            if (s.ongoingConditions().vassalage().isVassalOf(nation.id(), targetOpt.get().id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_is_a_vassal_of_s_and_cannot",
                    targetOpt.get().name()
                ));
                return 0;
            }
            if (s.nonAggressionPacts().isActive(nation.id(), targetOpt.get().id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.you_have_a_non_aggression_pact_with_s_re",
                    targetOpt.get().name(), cmdPrefix()
                ));
                return 0;
            }
            if (s.pvpOptOuts().isNationOptedOut(targetOpt.get().id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.s_has_opted_out_of_pvp_and_cannot_be_dec",
                    targetOpt.get().name()
                ));
                return 0;
            }
            if (s.pvpOptOuts().isNationOptedOut(nation.id())) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_has_opted_out_of_pvp_and_can"
                ));
                return 0;
            }
            double parityRatio = s.config().warSizeParityMinRatio();
            if (parityRatio > 0.0 && targetOpt.get().memberCount() > 0) {
                double myRatio = (double) nation.memberCount()
                    / (double) targetOpt.get().memberCount();
                if (myRatio > parityRatio) {
                    source.sendFailure(Component.translatable(
                        "nationsandwars.msg.cmd.your_nation_is_too_large_relative_to_s_t",
                        targetOpt.get().name(), parityRatio
                    ));
                    return 0;
                }
            }
            int maxConcurrent = s.config().maxConcurrentWarsPerNation();
            long activeWars = s.wars().allActive().stream()
                .filter(w -> w.involves(nation.id())).count()
                + s.composableWars().allActive().stream()
                .filter(w -> w.involves(nation.id())).count();
            if (activeWars >= maxConcurrent) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_is_already_in_the_maximum_of",
                    maxConcurrent
                ));
                return 0;
            }
            int minClaims = s.config().minClaimsToDeclareWar();
            if (s.claims().claimCountFor(nation.id()) < minClaims) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_must_own_at_least_s_claims_t",
                    minClaims
                ));
                return 0;
            }
            long cost = s.config().economyEnabled() ? s.config().warDeclarationCost() : 0L;
            if (cost > 0L && !nation.canAfford(cost)) {
                source.sendFailure(Component.translatable(
                    "nationsandwars.msg.cmd.your_nation_s_treasury_needs_s_to_declar",
                    cost, nation.balance()
                ));
                return 0;
            }
            try {
                WarId id = WarId.random();
                var events = ComposableWarState.declare(s.composableWars(), id, nation.id(),
                        targetOpt.get().id(), warTypeId, s.config());
                s.bus().publishAll(events);
                if (cost > 0L) {
                    s.bus().publishAll(nation.addBalance(-cost));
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
}
