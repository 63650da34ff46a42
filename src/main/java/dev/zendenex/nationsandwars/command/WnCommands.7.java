package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.diplomacy.AllianceBloc;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationPermission;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class WnCommands {

    private final Supplier<WnWorldState> state;

    // ---- Bloc ----

    private int blocInvite(CommandSourceStack source, String targetNation) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            Optional<AllianceBloc> bloc = state.allianceBlocs().blocOf(nation.id());
            if (bloc.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_is_not_in_a_bloc"));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(source, state, targetNation);
            if (target.isEmpty()) {
                return 0;
            }
            try {
                List events = state.allianceBlocs().invite(bloc.get().id(), nation.id(), target.get().id());
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_already_has_a_pending_invite", target.get().name()));
                    return 0;
                }
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.invited_s_to_s", target.get().name(), bloc.get().name()), true);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.bloc_not_found_s", blocName));
                return 0;
            }
            try {
                List events = state.allianceBlocs().accept(nation.id(), bloc.get().id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.your_nation_has_joined_s", bloc.get().name()), true);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.bloc_not_found_s", blocName));
                return 0;
            }
            List events = state.allianceBlocs().decline(nation.id(), bloc.get().id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_pending_invite_from_s", bloc.get().name()));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.declined_the_invite_from_s", bloc.get().name()), false);
            return 1;
        });
    }

    private int blocLeave(CommandSourceStack source) {
        return withPermission(source, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState state = this.state.get();
            try {
                List events = state.allianceBlocs().leave(nation.id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.your_nation_has_left_its_alliance_bloc"), true);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_is_not_in_a_bloc"));
                return 0;
            }
            Optional<Nation> target = WnCommandUtil.findNationOrFail(source, state, targetNation);
            if (target.isEmpty()) {
                return 0;
            }
            try {
                List events = state.allianceBlocs().kick(bloc.get().id(), nation.id(), target.get().id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.removed_s_from_s", target.get().name(), bloc.get().name()), true);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_is_not_in_a_bloc"));
                return 0;
            }
            try {
                List events = state.allianceBlocs().disband(bloc.get().id(), nation.id());
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_has_been_disbanded", bloc.get().name()), true);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation"));
                return 0;
            }
            Optional<AllianceBloc> blocOpt = state.allianceBlocs().blocOf(ourNationId.get());
            if (blocOpt.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.your_nation_is_not_in_a_bloc"), false);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation"));
                return 0;
            }
            List<AllianceBloc> invites = state.allianceBlocs().incomingInvites(ourNationId.get());
            if (invites.isEmpty()) {
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_pending_bloc_invites"), false);
                return 1;
            }
            MutableComponent out = Component.translatable("nationsandwars.msg.cmd.bloc_invites");
            for (AllianceBloc bloc : invites) {
                out.append(Component.translatable("nationsandwars.msg.cmd.s", bloc.name()))
                        .append(clickable("[Accept]", "/bloc accept " + bloc.name(), ChatFormatting.GREEN))
                        .append(Component.translatable("nationsandwars.msg.cmd.whitespace"))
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
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_alliance_blocs_exist"), false);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_be_your_own_enemy"));
                return 0;
            }
            List events = state.diplomacy().declareEnemy(nation.id(), target.get().id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_already_your_enemy", target.get().name()));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.declared_s_an_enemy", target.get().name()), true);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_set_relations_with_yourself"));
                return 0;
            }
            List events = state.diplomacy().resetToNeutral(nation.id(), target.get().id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_already_neutral_with_s", target.get().name()));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.relations_with_s_set_to_neutral", target.get().name()), false);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_rank_lacks_permission_to_claim_land"));
                return 0;
            }
            int maxClaims = nation.claimCap(state.config());
            int currentClaims = state.claims().claimCountFor(nation.id());
            if (currentClaims >= maxClaims) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.claim_limit_reached_s_level_up_your_nati", maxClaims));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            Optional<NationId> owner = state.claims().owner(key);
            if (owner.isPresent() && !owner.get().equals(nation.id())) {
                String ownerName = state.nations().findById(owner.get())
                        .map(Nation::name).orElse("another nation");
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.this_chunk_is_claimed_by_s", ownerName));
                return 0;
            }
            if (!state.claims().satisfiesContiguity(key, nation.id(), state.config().requireContiguousClaims())) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.claims_must_border_your_existing_territo"));
                return 0;
            }
            try {
                List events = state.claims().claim(key, nation.id());
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_already_owns_this_chunk"));
                    return 0;
                }
                state.bus().publishAll(events);
                state.bus().publishAll(nation.recordClaimPeak(state.claims().claimCountFor(nation.id()), state.config()));
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.chunk_claimed_for_s", WnChatStyle.nationName(nation)), false);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_rank_lacks_permission_to_manage_pro"));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            int maxAssets = state.config().maxProtectedAssetsPerNation();
            try {
                List events = state.protectedAssets().protect(key, nation.id(), state.claims(), maxAssets);
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("nationsandwars.msg.cmd.this_chunk_is_already_protected"));
                    return 0;
                }
                state.bus().publishAll(events);
                int used = state.protectedAssets().countFor(nation.id());
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.chunk_marked_as_protected_infrastructure", used, maxAssets), false);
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
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_rank_lacks_permission_to_manage_pro"));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            List events = state.protectedAssets().unprotect(key, nation.id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.this_chunk_isn_t_protected_by_your_natio"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.chunk_protection_removed"), false);
            return 1;
        });
    }

    // ---- PVP opt-outs ----

    private int pvpOptOutPlayer(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optOutPlayer(player.getUUID());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_already_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_have_opted_out_of_pvp_you_can_no_lon"), false);
            return 1;
        });
    }

    private int pvpOptInPlayer(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optInPlayer(player.getUUID());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_have_not_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_have_opted_back_into_pvp"), false);
            return 1;
        });
    }

    private int pvpOptOutNation(CommandSourceStack source) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optOutNation(nation.id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_has_already_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_has_opted_out_of_pvp_it_can_no_longer", nation.name()), true);
            return 1;
        });
    }

    private int pvpOptInNation(CommandSourceStack source) {
        return withPermission(source, NationPermission.DECLARE_WAR, (player, nation) -> {
            WnWorldState state = this.state.get();
            List events = state.pvpOptOuts().optInNation(nation.id());
            if (events.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_has_not_opted_out_of_pvp"));
                return 0;
            }
            state.bus().publishAll(events);
            source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.s_has_opted_back_into_pvp", nation.name()), true);
            return 1;
        });
    }

    private int unclaimChunk(CommandSourceStack source) {
        return withPlayer(source, player -> {
            WnWorldState state = this.state.get();
            Optional<NationId> ownNation = state.nations().nationIdForPlayer(player.getUUID());
            if (ownNation.isEmpty()) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_not_in_a_nation"));
                return 0;
            }
            Optional<Nation> nationOpt = state.nations().findById(ownNation.get());
            if (nationOpt.isEmpty() || !nationOpt.get().can(player.getUUID(), NationPermission.UNCLAIM_LAND)) {
                source.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_rank_lacks_permission_to_unclaim_la"));
                return 0;
            }
            ClaimKey key = playerChunkKey(player);
            try {
                List events = state.claims().unclaim(key, ownNation.get());
                if (events.isEmpty()) {
                    source.sendFailure(Component.translatable("nationsandwars.msg.cmd.this_chunk_isn_t_claimed_by_your_nation"));
                    return 0;
                }
                state.bus().publishAll(events);
                source.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.chunk_unclaimed"), false);
            } catch (IllegalStateException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }
}
