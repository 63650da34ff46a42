package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.NationActionResult;
import dev.zendenex.nationsandwars.api.WnIntegrations;
import dev.zendenex.nationsandwars.nation.InviteEvents;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.war.WarEndReason;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class WnCommands {
    private final Supplier<WnWorldState> state;

    private int nationCreate(CommandSourceStack stack, String name) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            String err = nationNameError(s, name, null);
            if (err != null) { stack.sendFailure(Component.literal(err)); return 0; }
            String trimmed = name.trim();
            if (s.config().requireNationApproval()) {
                if (s.pendingNations().hasPending(player.getUUID())) {
                    stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_already_have_a_pending_nation_creati"));
                    return 0;
                }
                s.pendingNations().add(player.getUUID(), trimmed);
                s.bus().publishAll(List.of(new NationEvents.CreationPending(player.getUUID(), trimmed)));
                stack.sendSuccess(
                        () -> Component.translatable("nationsandwars.msg.cmd.your_request_to_found_s_has_been_sent_to", trimmed, WnIntegrations.reviewChannelHint()),
                        false);
                return 1;
            }
            try {
                NationId id = s.nations().mintNationId(player.getUUID(), trimmed);
                var events = Nation.create(s.nations(), id, trimmed, player.getUUID());
                s.bus().publishAll(events);
                stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_s_created", trimmed), true);
            } catch (IllegalStateException ex) {
                stack.sendFailure(Component.literal(ex.getMessage()));
            }
            return 1;
        });
    }

    private int nationDisband(CommandSourceStack stack) {
        return withLeader(stack, (player, nation) -> {
            var s = state.get();
            NationId id = nation.id();
            if (s.pendingClaimReleases().isQueued(id)) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.this_nation_is_already_disbanding"));
                return 0;
            }
            s.wars().allActive().stream().filter(w -> w.involves(id)).forEach(w -> {
                s.bus().publishAll(w.end(WarEndReason.NATION_DISBANDED));
                s.wars().remove(w.id());
            });
            s.wars().allPending().stream().filter(w -> w.involves(id)).forEach(w -> s.wars().remove(w.id()));
            s.bus().publishAll(s.diplomacy().removeNation(id));
            s.pendingInvites().removeForNation(id);
            s.joinRequests().removeNation(id);
            // Queue every owned claim for release; the nation itself is
            // disbanded once the queue has drained.
            int claimCount = s.claims().claimCountFor(id);
            s.pendingClaimReleases().enqueue(id, s.claims().claimsFor(id),
                    unused -> s.bus().publishAll(nation.disband(s.nations())));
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
            stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_renamed_to_s", trimmed), true);
            return 1;
        });
    }

    private int nationInvite(CommandSourceStack stack, String targetName) {
        return withPlayer(stack, player -> {
            NationActionResult r = NationMemberActions.invite(state.get(), stack.getServer(), player.getUUID(), targetName);
            switch (r) {
                case OK -> { stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.invite_sent_to_s", targetName), false); return 1; }
                case ACTOR_NOT_IN_A_NATION -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation")); return 0; }
                case ACTOR_LACKS_PERMISSION -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_role_lacks_permission_s", prettyPerm(NationPermission.INVITE_MEMBERS))); return 0; }
                case TARGET_NOT_FOUND -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.player_not_found_or_offline")); return 0; }
                case TARGET_ALREADY_IN_A_NATION -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_already_in_a_nation", targetName)); return 0; }
                case TARGET_ALREADY_INVITED -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_already_has_a_pending_invite_from_your", targetName)); return 0; }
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
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.that_nation_no_longer_exists"));
                return 0;
            }
            try {
                var events = opt.get().addMember(s.nations(), player.getUUID());
                s.nations().add(opt.get());
                s.clearPendingJoins(player.getUUID());
                s.bus().publishAll(events);
                s.bus().publishAll(List.of(new InviteEvents.InviteAccepted(player.getUUID(), id)));
                stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.joined_s", opt.get().name()), false);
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
            stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.declined_invite_from_s", shownName), false);
            return 1;
        });
    }

    /** Sends the failure itself; empty when a message was shown. */
    private Optional<NationId> resolveInvite(CommandSourceStack stack, WnWorldState s,
            UUID actor, String nationName, String verb) {
        List<NationId> invites = s.pendingInvites().invitesFor(actor);
        if (invites.isEmpty()) {
            stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_no_pending_invites"));
            return Optional.empty();
        }
        if (nationName != null) {
            Optional<Nation> n = WnCommandUtil.findNation(s, nationName);
            if (n.isEmpty() || !invites.contains(n.get().id())) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_no_pending_invite_from_s", nationName));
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
        stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_invites_from_s_use_nation_s_nat", names, verb, cmdPrefix()));
        return Optional.empty();
    }

    private int nationInvites(CommandSourceStack stack) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            List<NationId> invites = s.pendingInvites().invitesFor(player.getUUID());
            if (invites.isEmpty()) {
                stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_have_no_pending_invites"), false);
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
                case OK -> { stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_removed_from_nation", targetName), true); return 1; }
                case ACTOR_NOT_IN_A_NATION -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation")); return 0; }
                case ACTOR_LACKS_PERMISSION -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_role_lacks_permission_s", prettyPerm(NationPermission.KICK_MEMBERS))); return 0; }
                case TARGET_NOT_FOUND -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_not_in_your_nation", targetName)); return 0; }
                case TARGET_IS_LEADER -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.cannot_kick_the_leader")); return 0; }
                case TARGET_OUTRANKED -> { stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_kick_a_member_whose_role_outr")); return 0; }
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
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            UUID targetId = target.get();
            if (targetId.equals(nation.leader())) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.cannot_change_the_leader_s_role"));
                return 0;
            }
            if (!nation.outranks(player.getUUID(), targetId)) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_change_the_role_of_a_member_w"));
                return 0;
            }
            int current = nation.rankOf(targetId);
            int newRank = current - 1;
            if (newRank < 0) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_already_holds_the_most_senior_role", targetName));
                return 0;
            }
            if (!nation.canGrantRank(player.getUUID(), newRank)) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_promote_a_member_to_a_role_mo"));
                return 0;
            }
            var events = nation.promote(s.nations(), targetId);
            s.nations().add(nation);
            s.bus().publishAll(events);
            String roleName = nation.customRoleOf(targetId).map(NationCustomRole::name).orElse("?");
            stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_promoted_to_s", targetName, roleName), true);
            return 1;
        });
    }

    /** Demote one rank toward the least senior role. */
    private int nationDemote(CommandSourceStack stack, String targetName) {
        return withPermission(stack, NationPermission.PROMOTE_MEMBERS, (player, nation) -> {
            WnWorldState s = state.get();
            Optional<UUID> target = resolveNationMember(stack, s, nation, targetName);
            if (target.isEmpty()) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            UUID targetId = target.get();
            if (targetId.equals(nation.leader())) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.cannot_change_the_leader_s_role"));
                return 0;
            }
            if (!nation.outranks(player.getUUID(), targetId)) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_change_the_role_of_a_member_w"));
                return 0;
            }
            int newRank = nation.rankOf(targetId) + 1;
            if (newRank >= nation.roles().size()) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_already_holds_the_least_senior_role", targetName));
                return 0;
            }
            var events = nation.demote(s.nations(), targetId);
            s.nations().add(nation);
            s.bus().publishAll(events);
            String roleName = nation.customRoleOf(targetId).map(NationCustomRole::name).orElse("?");
            stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_demoted_to_s", targetName, roleName), true);
            return 1;
        });
    }

    /** Assign a named role to a member. */
    private int roleAssign(CommandSourceStack stack, String targetName, String roleName) {
        return withPermission(stack, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState s = state.get();
            Optional<UUID> target = resolveNationMember(stack, s, nation, targetName);
            if (target.isEmpty()) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            UUID targetId = target.get();
            if (targetId.equals(nation.leader())) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.cannot_change_the_leader_s_role_transfer"));
                return 0;
            }
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            int rank = nation.roles().rankOf(role.get().id()).orElseThrow();
            if (!nation.outranks(player.getUUID(), targetId)) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_change_the_role_of_a_member_w"));
                return 0;
            }
            if (!nation.canGrantRank(player.getUUID(), rank)) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_assign_a_role_more_senior_tha"));
                return 0;
            }
            var events = nation.setRole(s.nations(), targetId, role.get().id());
            if (events.isEmpty()) {
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_already_holds_that_role", targetName));
                return 0;
            }
            s.nations().add(nation);
            s.bus().publishAll(events);
            stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_assigned_to_s", targetName, role.get().name()), true);
            return 1;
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
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_not_a_member_of_your_nation", targetName));
                return 0;
            }
            try {
                var events = nation.transferLeadership(s.nations(), target.get());
                s.nations().add(nation);
                s.bus().publishAll(events);
                stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.leadership_transferred_to_s", targetName), true);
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
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_re_the_only_member_use_nation_disban", cmdPrefix()));
                return 0;
            }
            try {
                var events = nation.abdicate(s.nations());
                s.nations().add(nation);
                s.bus().publishAll(events);
                UUID newLeader = nation.leader();
                String newLeaderName = s.playerNames().get(newLeader).orElse(newLeader.toString().substring(0, 8));
                stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_stepped_down_s_is_now_the_leader", newLeaderName), true);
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
            if (n.get().leader().equals(player.getUUID())) {
                // Leader leaving a lone nation disbands it; otherwise they
                // must hand off leadership first.
                if (n.get().memberCount() <= 1) {
                    return nationDisband(stack);
                }
                stack.sendFailure(Component.translatable("nationsandwars.msg.cmd.transfer_leadership_or_disband_first"));
                return 0;
            }
            var events = n.get().removeMember(s.nations(), player.getUUID());
            s.bus().publishAll(events);
            stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_left_the_nation"), false);
            return 1;
        });
    }

    private int nationHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_commands_found_leave_nation_creat", cmdPrefix()), false);
        return 1;
    }

    private int warHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.war_commands_declare_war_declare_nation", cmdPrefix()), false);
        return 1;
    }

    private int blocHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.alliance_bloc_commands_bloc_create_name", cmdPrefix()), false);
        return 1;
    }

    private int bountyHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.bounty_commands_bounty_post_player_amoun", cmdPrefix()), false);
        return 1;
    }

    private int pvpHelp(CommandSourceStack stack) {
        stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.pvp_opt_out_commands_pvp_opt_out_opt_in", cmdPrefix()), false);
        return 1;
    }

    private int nationInfo(CommandSourceStack stack) {
        return withPlayer(stack, player -> {
            WnWorldState s = state.get();
            Optional<Nation> n = s.nations().findByPlayer(player.getUUID());
            if (n.isEmpty()) {
                stack.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation"), false);
                return 0;
            }
            MutableComponent info = nationInfoText(s, n.get(), true);
            stack.sendSuccess(() -> info, false);
            return 1;
        });
    }

}
