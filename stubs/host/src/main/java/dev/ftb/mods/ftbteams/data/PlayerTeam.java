// Stand-in for FTB Teams' PlayerTeam (the host, not shipped with the mod): a player's personal team.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.UUID;

public class PlayerTeam extends AbstractTeamBase {
    private final UUID playerId;

    public PlayerTeam(TeamManager manager, UUID playerId, String playerName) {
        // The team id here is random, while FTB Teams gives a personal team the player's own UUID
        // as its id.
        super(manager, UUID.randomUUID());
        this.playerId = playerId;
        ranks.put(playerId, TeamRank.OWNER);
        setProperty(TeamProperties.DISPLAY_NAME, playerName);
    }

    @Override
    public boolean isPartyTeam() {
        return false;
    }

    @Override
    public boolean isPlayerTeam() {
        return true;
    }

    @Override
    public UUID getOwner() {
        return playerId;
    }
}
