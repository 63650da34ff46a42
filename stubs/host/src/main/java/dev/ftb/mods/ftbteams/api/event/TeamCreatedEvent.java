// Stand-in for FTB Teams' TeamCreatedEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class TeamCreatedEvent extends TeamEvent {
    private final ServerPlayer creator;
    private final UUID creatorId;

    public TeamCreatedEvent(Team team, ServerPlayer creator, UUID creatorId) {
        super(team);
        this.creator = creator;
        this.creatorId = creatorId;
    }

    /** The creating player, or null when not online. */
    public ServerPlayer getCreator() {
        return creator;
    }

    public UUID getCreatorId() {
        return creatorId;
    }
}
