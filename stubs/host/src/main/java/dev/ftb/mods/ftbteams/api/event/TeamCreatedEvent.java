// Stand-in for FTB Teams's TeamCreatedEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.event;

public class TeamCreatedEvent {
}
