// Stand-in for FTB Teams' TeamManager (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.WorldStore;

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

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
    private final WorldStore storage = new WorldStore("ftbteams", this::read, this::write);

    private TeamManager(MinecraftServer server) {
        this.server = server;
    }

    static synchronized TeamManager forServer(MinecraftServer server) {
        if (current == null || current.server != server) {
            current = new TeamManager(server);
            current.storage.attach(server);
        }
        return current;
    }

    /** Parties are kept in the overworld's saved data ("ftbteams"): read now, written on every save. */
    private synchronized void write(CompoundTag tag) {
        ListTag parties = new ListTag();
        for (AbstractTeamBase team : teams.values()) {
            // Only parties are written, so personal teams are made again after a restart. FTB
            // Teams stores every player team on disk as well, in its own files rather than in the
            // overworld's saved data.
            if (!team.isPartyTeam()) continue;
            CompoundTag t = new CompoundTag();
            t.putUUID("id", team.getId());
            t.putUUID("owner", team.getOwner());
            t.putString("name", team.getProperty(TeamProperties.DISPLAY_NAME));
            t.putString("description", team.getProperty(TeamProperties.DESCRIPTION));
            t.putInt("color", team.getProperty(TeamProperties.COLOR).rgb());
            CompoundTag ranks = new CompoundTag();
            team.getMembers().forEach((player, rank) -> ranks.putString(player.toString(), rank.name()));
            t.put("ranks", ranks);
            t.put("extra", team.getExtraData().copy());
            parties.add(t);
        }
        tag.put("parties", parties);
    }

    private synchronized void read(CompoundTag tag) {
        ListTag parties = tag.getList("parties", 10);
        for (int i = 0; i < parties.size(); i++) {
            CompoundTag t = parties.getCompound(i);
            PartyTeam team = new PartyTeam(this, t.getUUID("id"), t.getUUID("owner"));
            team.setProperty(TeamProperties.DISPLAY_NAME, t.getString("name"));
            team.setProperty(TeamProperties.DESCRIPTION, t.getString("description"));
            team.setProperty(TeamProperties.COLOR, Color4I.rgb(t.getInt("color")));
            CompoundTag ranks = t.getCompound("ranks");
            for (String player : ranks.getAllKeys()) {
                team.addMember(UUID.fromString(player), TeamRank.valueOf(ranks.getString(player)));
            }
            CompoundTag extra = t.getCompound("extra");
            for (String key : extra.getAllKeys()) team.getExtraData().put(key, extra.get(key));
            teams.put(team.getId(), team);
        }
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
        // A player this stub has not seen gets a new personal team on the spot. FTB Teams creates
        // that team at login and otherwise returns an empty Optional.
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
