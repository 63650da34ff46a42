// Stand-in for FTB Teams' PlayerLeftPartyTeamEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.UUID;

public class PlayerLeftPartyTeamEvent extends TeamEvent {
    private final UUID playerId;

    public PlayerLeftPartyTeamEvent(Team team, UUID playerId) {
        super(team);
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
