package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.NationActionResult;
import dev.zendenex.nationsandwars.nation.InviteEvents;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.PlayerNameCache;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Membership actions (kick, invite) performed by a member of a nation.
 *
 * <p>Results are returned as a {@link NationActionResult} so screens and the
 * command layer can render their own messages.
 */
public final class NationMemberActions {

    private NationMemberActions() {
    }

    /**
     * Kick another player from the actor's nation. The {@code actor} must hold
     * {@link NationPermission#KICK_MEMBERS} and outrank the target. Publishes the
     * events produced by removing the member.
     */
    public static NationActionResult kick(WnWorldState state, MinecraftServer server, UUID actor, String targetName) {
        Optional<Nation> nationOpt = state.nations().findByPlayer(actor);
        if (nationOpt.isEmpty()) return NationActionResult.ACTOR_NOT_IN_A_NATION;
        Nation nation = nationOpt.get();
        if (!nation.can(actor, NationPermission.KICK_MEMBERS)) return NationActionResult.ACTOR_LACKS_PERMISSION;

        // Only members of the actor's own nation can match, so a player with this name in another
        // nation yields TARGET_NOT_FOUND.
        Optional<UUID> targetId = resolveMember(server, state, nation, targetName);
        if (targetId.isEmpty()) return NationActionResult.TARGET_NOT_FOUND;
        // The leader is checked before rank so kicking the leader reports TARGET_IS_LEADER rather
        // than the generic TARGET_OUTRANKED.
        if (targetId.get().equals(nation.leader())) return NationActionResult.TARGET_IS_LEADER;
        if (!nation.outranks(actor, targetId.get())) return NationActionResult.TARGET_OUTRANKED;

        var events = nation.removeMember(state.nations(), targetId.get());
        // No events means removal changed nothing; the target is reported as not found and nothing
        // is published or messaged.
        if (events.isEmpty()) return NationActionResult.TARGET_NOT_FOUND;
        state.bus().publishAll(events);
        // Only an online target is told; an offline member is removed without any notice.
        ServerPlayer online = server.getPlayerList().getPlayer(targetId.get());
        if (online != null) {
            online.sendSystemMessage(Component.translatable(
                    "nationsandwars.msg.cmd.nations_you_were_kicked_from_s", nation.name()));
        }
        return NationActionResult.OK;
    }

    /**
     * Invite a player into the actor's nation. The actor must hold
     * {@link NationPermission#INVITE_MEMBERS}. The invite is recorded as pending
     * and an invite event published.
     */
    public static NationActionResult invite(WnWorldState state, MinecraftServer server, UUID actor, String targetName) {
        Optional<Nation> nationOpt = state.nations().findByPlayer(actor);
        if (nationOpt.isEmpty()) return NationActionResult.ACTOR_NOT_IN_A_NATION;
        Nation nation = nationOpt.get();
        if (!nation.can(actor, NationPermission.INVITE_MEMBERS)) return NationActionResult.ACTOR_LACKS_PERMISSION;

        Optional<UUID> targetId = resolveKnownPlayer(server, state, targetName);
        if (targetId.isEmpty()) return NationActionResult.TARGET_NOT_FOUND;
        // Membership in any nation is checked before pending invites, so an invited player who has
        // since joined a nation reports TARGET_ALREADY_IN_A_NATION.
        if (state.nations().nationIdForPlayer(targetId.get()).isPresent()) {
            return NationActionResult.TARGET_ALREADY_IN_A_NATION;
        }
        if (state.pendingInvites().has(targetId.get(), nation.id())) {
            return NationActionResult.TARGET_ALREADY_INVITED;
        }

        state.pendingInvites().add(targetId.get(), nation.id());
        state.bus().publishAll(List.of(
                new InviteEvents.Invited(targetId.get(), nation.id())));
        ServerPlayer online = server.getPlayerList().getPlayer(targetId.get());
        if (online != null) {
            online.sendSystemMessage(Component.translatable(
                    "nationsandwars.msg.cmd.nations_you_have_been_invited_to_s_type", nation.name()));
        }
        return NationActionResult.OK;
    }

    /**
     * Resolve a member of {@code nation} by name: prefer online players, then match
     * the member roster case-insensitively against the persisted name cache (so a
     * member who logged off can still be targeted).
     */
    static Optional<UUID> resolveMember(MinecraftServer server, WnWorldState state, Nation nation, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        // An online player who is not a member falls through to the roster scan instead of failing
        // outright.
        if (online != null && nation.hasMember(online.getUUID())) return Optional.of(online.getUUID());

        // The first roster member whose cached name matches wins; a member with no cache entry can
        // only be found while online.
        for (NationMember member : nation.members()) {
            boolean nameMatches = state.playerNames().get(member.playerId())
                    .map(n -> n.equalsIgnoreCase(name))
                    .orElse(false);
            if (nameMatches) return Optional.of(member.playerId());
        }
        return Optional.empty();
    }

    /**
     * Resolve any known player by name (online, else the persisted name cache) —
     * used for invites where the target may not be in any nation and may be offline.
     */
    static Optional<UUID> resolveKnownPlayer(MinecraftServer server, WnWorldState state, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        // An online player takes precedence over any cached entry with the same name.
        if (online != null) return Optional.of(online.getUUID());
        // If several cached entries match case-insensitively, whichever the map yields first is
        // returned.
        for (Map.Entry<UUID, PlayerNameCache.Entry> e : state.playerNames().entries().entrySet()) {
            if (e.getValue().name().equalsIgnoreCase(name)) return Optional.of(e.getKey());
        }
        return Optional.empty();
    }
}
