// Stand-in for FTB Teams' TeamEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.event;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.function.Consumer;

/** Base of the team events, and the events other mods register on. */
public class TeamEvent {
    /** Fired when a party team is created. */
    public static final Event<Consumer<TeamCreatedEvent>> CREATED = new Event<>(l -> e -> l.forEach(c -> c.accept(e)));
    /** Fired when a player joins a party team. */
    public static final Event<Consumer<PlayerJoinedPartyTeamEvent>> PLAYER_JOINED_PARTY = new Event<>(l -> e -> l.forEach(c -> c.accept(e)));
    /** Fired when a player leaves (or is kicked from) a party team. */
    public static final Event<Consumer<PlayerLeftPartyTeamEvent>> PLAYER_LEFT_PARTY = new Event<>(l -> e -> l.forEach(c -> c.accept(e)));

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
