package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.diplomacy.BlocId;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationRoleId;
import dev.zendenex.nationsandwars.teleport.HomeTeleportService;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

public final class WnCommands {

    private final Supplier<WnWorldState> state;

    private int roleCreate(CommandSourceStack src, String name) {
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            try {
                List events = nation.createRole(name, Set.of());
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.role_s_created_with_no_permissions_grant", name.trim(), cmdPrefix()), true);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_such_role_s", oldName));
                return 0;
            }
            try {
                List events = nation.renameRole(role.get().id(), newName);
                if (events.isEmpty()) {
                    src.sendFailure(Component.translatable("nationsandwars.msg.cmd.role_name_unchanged"));
                    return 0;
                }
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.role_s_renamed_to_s", oldName, newName.trim()), true);
            } catch (IllegalArgumentException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

    private int roleSetPermission(CommandSourceStack src, String roleName, String permName, boolean grant) {
        NationPermission perm = parsePerm(permName);
        if (perm == null) {
            src.sendFailure(Component.translatable("nationsandwars.msg.cmd.unknown_permission_s", permName));
            return 0;
        }
        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_such_role_s", roleName));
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            NationRoleId replacementId = null;
            if (reassignTo != null) {
                Optional<NationCustomRole> replacement = nation.roles().byName(reassignTo);
                if (replacement.isEmpty()) {
                    src.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_such_role_s", reassignTo));
                    return 0;
                }
                replacementId = replacement.get().id();
            }
            try {
                List events = nation.deleteRole(ws.nations(), role.get().id(), replacementId);
                ws.nations().add(nation);
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.role_s_deleted", roleName), true);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_such_role_s", roleName));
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
            src.sendFailure(Component.translatable("nationsandwars.msg.cmd.invalid_color_s_expected_rrggbb_or_rrggb", hex));
            return 0;
        }

        return withPermission(src, NationPermission.MANAGE_ROLES, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<NationCustomRole> role = nation.roles().byName(roleName);
            if (role.isEmpty()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_such_role_s", roleName));
                return 0;
            }
            List events = nation.setRoleColor(role.get().id(), color.argb());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_is_already_s", roleName, color.toHex()));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.role_s_color_set_to_s", roleName, color.toHex()), true);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_don_t_have_permission_to_set_the_hom"));
                return 0;
            }
            String dimId = player.serverLevel().dimension().location().toString();
            BlockPos pos = player.blockPosition();
            List events = nation.setHome(NationHome.of(dimId, pos.getX(), pos.getY(), pos.getZ()));
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_home_set_at_your_position"), true);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_has_no_home_set"));
                return 0;
            }
            NationHome home = nation.home().get();
            if (HomeTeleportService.resolveLevel(player.server, home).isEmpty()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.home_dimension_no_longer_exists"));
                return 0;
            }
            int channelTicks = ws.config().homeTeleportChannelTicks();
            if (channelTicks <= 0) {
                // No channel time configured: teleport immediately.
                ServerLevel dst = HomeTeleportService.resolveLevel(player.server, home).orElseThrow();
                player.teleportTo(dst, home.blockX() + 0.5, home.blockY(), home.blockZ() + 0.5,
                        player.getYRot(), player.getXRot());
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.teleported_to_nation_home"), false);
                return 1;
            }
            String fromDim = player.level().dimension().location().toString();
            ws.homeTeleportChannel().start(player.getUUID(), fromDim,
                    player.getX(), player.getY(), player.getZ(),
                    player.server.getTickCount(), home);
            long seconds = (channelTicks + 19) / 20;
            player.displayClientMessage(Component.translatable("nationsandwars.msg.cmd.teleporting_home_in_ss_don_t_move_or_tak", seconds), true);
            src.sendSuccess(() ->  Component.translatable("nationsandwars.msg.cmd.teleporting_home_in_ss", seconds), false);
            return 1;
        });
    }

    private int nationHomeClear(CommandSourceStack src) {
        return withLeader(src, (player, nation) -> {
            WnWorldState ws = state.get();
            List events = nation.setHome(null);
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.your_nation_has_no_home_set"));
                return 0;
            }
            ws.nations().add(nation);
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.nation_home_cleared"), true);
            return 1;
        });
    }

    private int allyRequest(CommandSourceStack src, String targetName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> target = WnCommandUtil.findNationOrFail(src, ws, targetName);
            if (target.isEmpty()) return 0;
            if (target.get().id().equals(nation.id())) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_ally_yourself"));
                return 0;
            }
            List events = ws.diplomacy().requestAlly(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.already_allied_with_or_have_a_pending_re", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.ally_request_sent_to_s", target.get().name()), false);
            return 1;
        });
    }

    private int allyAccept(CommandSourceStack src, String fromName) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            Optional<Nation> from = WnCommandUtil.findNationOrFail(src, ws, fromName);
            if (from.isEmpty()) return 0;
            if (ws.wars().areAtWar(nation.id(), from.get().id())) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_ally_a_nation_you_are_at_war"));
                return 0;
            }
            try {
                List events = ws.diplomacy().acceptAlly(nation.id(), from.get().id());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.you_are_now_allied_with_s", from.get().name()), true);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_has_no_pending_alliance_request_to_you", from.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.ally_request_from_s_declined", from.get().name()), false);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_are_not_allied_with_s", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(ws.diplomacy().resetToNeutral(nation.id(), target.get().id()));
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.alliance_with_s_revoked", target.get().name()), true);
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
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.no_pending_alliance_requests"), false);
                return 1;
            }
            MutableComponent msg = Component.translatable("nationsandwars.msg.cmd.alliance_requests");
            for (NationId id : pending) {
                ws.nations().findById(id).ifPresent(n -> msg.append(Component.translatable("nationsandwars.msg.cmd.s", n.name()))
                        .append(clickable("[Accept]", "/nation ally accept " + n.name(), ChatFormatting.GREEN))
                        .append(Component.translatable("nationsandwars.msg.cmd.whitespace"))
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.you_cannot_pact_with_your_own_nation"));
                return 0;
            }
            List events = ws.nonAggressionPacts().request(nation.id(), target.get().id());
            if (events.isEmpty()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.already_at_pact_with_or_have_a_pending_r", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.non_aggression_pact_request_sent_to_s", target.get().name()), false);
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
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.non_aggression_pact_active_with_s", from.get().name()), true);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.s_has_no_pending_pact_request_to_you", from.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.pact_request_from_s_declined", from.get().name()), false);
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
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.no_active_non_aggression_pact_with_s", target.get().name()));
                return 0;
            }
            ws.bus().publishAll(events);
            src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.non_aggression_pact_with_s_revoked", target.get().name()), true);
            return 1;
        });
    }

    private int blocCreate(CommandSourceStack src, String name) {
        return withPermission(src, NationPermission.MANAGE_DIPLOMACY, (player, nation) -> {
            WnWorldState ws = state.get();
            if (name.isBlank() || name.length() > 32) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.bloc_name_must_be_1_32_characters"));
                return 0;
            }
            if (ws.allianceBlocs().findByName(name).isPresent()) {
                src.sendFailure(Component.translatable("nationsandwars.msg.cmd.a_bloc_named_s_already_exists", name));
                return 0;
            }
            try {
                List events = ws.allianceBlocs().create(BlocId.random(), name, nation.id());
                ws.bus().publishAll(events);
                src.sendSuccess(() -> Component.translatable("nationsandwars.msg.cmd.alliance_bloc_s_created", name), true);
            } catch (IllegalStateException e) {
                src.sendFailure(Component.literal(e.getMessage()));
            }
            return 1;
        });
    }

}
