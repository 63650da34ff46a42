// Stand-in for FTB Teams' TeamManager (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.AbstractTeamBase;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.PlayerTeam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The teams of one server. Every player has a personal team (made when first needed); a player
 * who joins or creates a party belongs to that party instead.
 */
public final class TeamManager {
    private static TeamManager current;

    private final MinecraftServer server;
    private final Map<UUID, AbstractTeamBase> teams = new LinkedHashMap<>();
    private final Map<UUID, UUID> personalTeamByPlayer = new LinkedHashMap<>();

    private TeamManager(MinecraftServer server) {
        this.server = server;
    }

    static synchronized TeamManager forServer(MinecraftServer server) {
        if (current == null || current.server != server) current = new TeamManager(server);
        return current;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public synchronized Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    /** The player's party, else their personal team. */
    public synchronized Optional<Team> getTeamForPlayerID(UUID playerId) {
        for (AbstractTeamBase team : teams.values()) {
            if (team.isPartyTeam() && team.getMembers().containsKey(playerId)) return Optional.of(team);
        }
        UUID personal = personalTeamByPlayer.get(playerId);
        if (personal == null) {
            ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(playerId);
            String name = online != null ? online.getGameProfile().getName() : playerId.toString();
            PlayerTeam team = new PlayerTeam(this, playerId, name);
            teams.put(team.getId(), team);
            personalTeamByPlayer.put(playerId, team.getId());
            return Optional.of(team);
        }
        return Optional.of(teams.get(personal));
    }

    public synchronized Collection<Team> getTeams() {
        return new ArrayList<>(teams.values());
    }

    /** The team whose short name or display name is {@code name}. */
    public synchronized Optional<Team> getTeamByName(String name) {
        for (AbstractTeamBase team : teams.values()) {
            if (team.getShortName().equalsIgnoreCase(name) || team.getName().getString().equals(name)) {
                return Optional.of(team);
            }
        }
        return Optional.empty();
    }

    /** Creates a party owned by {@code owner} and fires {@link TeamEvent#CREATED}. */
    public PartyTeam createPartyTeam(ServerPlayer owner, String name, String description, Color4I color)
            throws CommandSyntaxException {
        PartyTeam team;
        synchronized (this) {
            Optional<Team> existing = getTeamForPlayerID(owner.getUUID());
            if (existing.isPresent() && existing.get().isPartyTeam()) {
                throw new CommandSyntaxException("You are already in a party");
            }
            if (name == null || name.isBlank()) throw new CommandSyntaxException("A party needs a name");
            team = new PartyTeam(this, UUID.randomUUID(), owner.getUUID());
            team.setProperty(TeamProperties.DISPLAY_NAME, name);
            if (description != null) team.setProperty(TeamProperties.DESCRIPTION, description);
            team.setProperty(TeamProperties.COLOR,
                    color != null ? color : Color4I.rgb(team.getId().hashCode()));
            teams.put(team.getId(), team);
        }
        TeamEvent.CREATED.invoker().accept(new TeamCreatedEvent(team, owner, owner.getUUID()));
        return team;
    }

    /** Drops a disbanded team. */
    public synchronized void deleteTeam(UUID teamId) {
        teams.remove(teamId);
    }
}
