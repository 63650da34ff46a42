// Stand-in for FTB Teams' PartyTeam (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A party: one owner, officers and members. */
public class PartyTeam extends AbstractTeamBase {
    private UUID owner;

    public PartyTeam(TeamManager manager, UUID id, UUID owner) {
        super(manager, id);
        this.owner = owner;
        ranks.put(owner, TeamRank.OWNER);
    }

    @Override
    public boolean isPartyTeam() {
        return true;
    }

    @Override
    public boolean isPlayerTeam() {
        return false;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    /**
     * Adds the player as a member and fires {@link TeamEvent#PLAYER_JOINED_PARTY} (when the
     * player is online: the event carries the player).
     */
    public void join(ServerPlayer player, GameProfile profile) throws CommandSyntaxException {
        UUID id = profile.getId();
        if (ranks.containsKey(id)) throw new CommandSyntaxException("Already a member of " + getShortName());
        Optional<Team> current = manager.getTeamForPlayerID(id);
        if (current.isPresent() && current.get().isPartyTeam()) {
            throw new CommandSyntaxException("Already in the party " + current.get().getShortName());
        }
        addMember(id, TeamRank.MEMBER);
        if (player != null) TeamEvent.PLAYER_JOINED_PARTY.invoker().accept(new PlayerJoinedPartyTeamEvent(this, player));
    }

    /** Removes the players (not the owner) and fires {@link TeamEvent#PLAYER_LEFT_PARTY} for each. */
    public void kick(CommandSourceStack source, Collection<GameProfile> players) throws CommandSyntaxException {
        for (GameProfile profile : players) {
            if (!ranks.containsKey(profile.getId())) throw new CommandSyntaxException("Not a member of " + getShortName());
            if (profile.getId().equals(owner)) throw new CommandSyntaxException("The owner can't be kicked");
        }
        for (GameProfile profile : players) {
            ranks.remove(profile.getId());
            markDirty();
            TeamEvent.PLAYER_LEFT_PARTY.invoker().accept(new PlayerLeftPartyTeamEvent(this, profile.getId()));
        }
    }

    /** Hands ownership to a member; the previous owner stays as a member. */
    public void transferOwnership(CommandSourceStack source, GameProfile to) throws CommandSyntaxException {
        if (!ranks.containsKey(to.getId())) throw new CommandSyntaxException("Not a member of " + getShortName());
        if (to.getId().equals(owner)) return;
        ranks.put(owner, TeamRank.MEMBER);
        ranks.put(to.getId(), TeamRank.OWNER);
        owner = to.getId();
        markDirty();
    }

    /** Deletes the party whoever is online; its members go back to their personal teams. */
    public void forceDisband(CommandSourceStack source) throws CommandSyntaxException {
        List<UUID> members = new ArrayList<>(ranks.keySet());
        ranks.clear();
        manager.deleteTeam(getId());
        members.forEach(manager::getTeamForPlayerID); // personal teams exist again for everyone
    }
}
