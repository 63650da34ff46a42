/*
 * Kicks and invites players by name. Names are resolved to UUIDs first through the online player
 * list, then through the cached player names. Both flows check the actor's nation and permission
 * before any target rule, and return the first failing result. On success, state is updated,
 * events go out on the bus, and the target is messaged if online.
 */
package dev.zendenex.warringnations.command;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.NationActionResult;
import dev.zendenex.warringnations.nation.InviteEvents;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.PlayerNameCache;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Membership mutation flows.
 */
public final class NationMemberActions {
    private NationMemberActions() {
    }

    /**
     * Order of checks: actor in a nation, KICK_MEMBERS permission, target resolvable among
     * members, target not the leader, actor outranks target. The leader check runs before
     * outranks, so naming the leader always yields TARGET_IS_LEADER.
     */
    public static NationActionResult kick(WnWorldState state, MinecraftServer server, UUID actorId, String targetName) {
        Optional<Nation> own = state.nations().findByPlayer(actorId);
        if (own.isEmpty()) {
            return NationActionResult.ACTOR_NOT_IN_A_NATION;
        }
        Nation nation = own.get();
        if (!nation.can(actorId, NationPermission.KICK_MEMBERS)) {
            return NationActionResult.ACTOR_LACKS_PERMISSION;
        }
        Optional<UUID> targetOpt = resolveMember(server, state, nation, targetName);
        if (targetOpt.isEmpty()) {
            return NationActionResult.TARGET_NOT_FOUND;
        }
        UUID target = targetOpt.get();
        if (target.equals(nation.leader())) {
            return NationActionResult.TARGET_IS_LEADER;
        }
        if (!nation.outranks(actorId, target)) {
            return NationActionResult.TARGET_OUTRANKED;
        }
        // An empty event list from removeMember is reported as TARGET_NOT_FOUND. In that case the
        // nation is not re-added, nothing is published and no message is sent.
        var events = nation.removeMember(state.nations(), target);
        if (events.isEmpty()) {
            return NationActionResult.TARGET_NOT_FOUND;
        }
        state.nations().add(nation);
        state.bus().publishAll(events);
        // An offline target gets no notice; only a player found online receives the translated
        // kick message.
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
        if (targetPlayer != null) {
            targetPlayer.sendSystemMessage(Component.translatable(
                    "warringnations.msg.cmd.nations_you_were_kicked_from_s", nation.name()));
        }
        return NationActionResult.OK;
    }

    /**
     * Unlike kick, the target may be any known player. They are rejected if they already belong to
     * any nation or already hold an invite from this nation. An invite from a different nation
     * does not block a new one.
     */
    public static NationActionResult invite(WnWorldState state, MinecraftServer server, UUID actorId, String targetName) {
        Optional<Nation> own = state.nations().findByPlayer(actorId);
        if (own.isEmpty()) {
            return NationActionResult.ACTOR_NOT_IN_A_NATION;
        }
        Nation nation = own.get();
        if (!nation.can(actorId, NationPermission.INVITE_MEMBERS)) {
            return NationActionResult.ACTOR_LACKS_PERMISSION;
        }
        Optional<UUID> targetOpt = resolveKnownPlayer(server, state, targetName);
        if (targetOpt.isEmpty()) {
            return NationActionResult.TARGET_NOT_FOUND;
        }
        UUID target = targetOpt.get();
        if (state.nations().nationIdForPlayer(target).isPresent()) {
            return NationActionResult.TARGET_ALREADY_IN_A_NATION;
        }
        if (state.pendingInvites().has(target, nation.id())) {
            return NationActionResult.TARGET_ALREADY_INVITED;
        }
        state.pendingInvites().add(target, nation.id());
        state.bus().publishAll(List.of(new InviteEvents.Invited(target, nation.id())));
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
        if (targetPlayer != null) {
            targetPlayer.sendSystemMessage(Component.translatable(
                    "warringnations.msg.cmd.nations_you_have_been_invited_to_s_type", nation.name()));
        }
        return NationActionResult.OK;
    }

    /**
     * An online player with this name is accepted only if they belong to the nation. Otherwise
     * each member's cached name is compared ignoring case, and the first match wins. Members with
     * no cached name never match.
     */
    static Optional<UUID> resolveMember(MinecraftServer server, WnWorldState state, Nation nation, String targetName) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(targetName);
        if (online != null && nation.hasMember(online.getUUID())) {
            return Optional.of(online.getUUID());
        }
        for (NationMember member : nation.members()) {
            boolean match = state.playerNames().get(member.playerId())
                    .map(n -> n.equalsIgnoreCase(targetName))
                    .orElse(false);
            if (match) {
                return Optional.of(member.playerId());
            }
        }
        return Optional.empty();
    }

    /**
     * An online player with the name is returned whatever their nation. Otherwise the first cache
     * entry whose name matches ignoring case is returned, so when several entries share a name the
     * map's iteration order decides which one.
     */
    static Optional<UUID> resolveKnownPlayer(MinecraftServer server, WnWorldState state, String targetName) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(targetName);
        if (online != null) {
            return Optional.of(online.getUUID());
        }
        for (Map.Entry<UUID, PlayerNameCache.Entry> e : state.playerNames().entries().entrySet()) {
            if (e.getValue().name().equalsIgnoreCase(targetName)) {
                return Optional.of(e.getKey());
            }
        }
        return Optional.empty();
    }
}
