package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.WnIntegrations;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wires FTB Teams party events into Warring Nations when the FTB mods are present.
 *
 * <p>A party team created by a player becomes a nation (see {@link WnTeamMeta}), or a
 * pending application when nation approval is required. Members joining or leaving a
 * nation party are published as nation member events.
 */
public final class FtbBootstrap {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/FtbBootstrap");

    /**
     * Until install runs, handlers see a null world state and take their "not ready" paths. The
     * field is volatile so a later install is visible to event threads.
     */
    private static volatile Supplier<WnWorldState> worldState = () -> null;

    private FtbBootstrap() {
    }

    public static void install(Supplier<WnWorldState> ws) {
        worldState = ws;
    }

    public static void register() {
        TeamEvent.CREATED.register(FtbBootstrap::onTeamCreated);
        TeamEvent.PLAYER_JOINED_PARTY.register(FtbBootstrap::onPlayerJoinedParty);
        TeamEvent.PLAYER_LEFT_PARTY.register(FtbBootstrap::onPlayerLeftParty);
    }

    private static void onTeamCreated(TeamCreatedEvent event) {
        Team team = event.getTeam();
        // Only party teams are considered; other team kinds never become nations here.
        if (!team.isPartyTeam()) return;
        // Teams created while the mint guard is active are our own; don't handle them here.
        if (FtbMintGuard.isActive()) return;
        // The same check is repeated in markAsNation, because the deferred task runs later and the
        // team may be marked by then.
        if (WnTeamMeta.isNation(team)) return;        // already marked as a nation
        ServerPlayer creator = event.getCreator();
        if (creator == null) {
            LOGGER.warn("TeamEvent.CREATED fired for new party '{}' with no creator player; cannot mark it as a nation",
                    team.getName().getString());
            return;
        }
        event.getCreatorId();
        // Defer the mutation off the event bus
        creator.getServer().execute(() -> markAsNation(team, creator));
    }

    private static void markAsNation(Team team, ServerPlayer creator) {
        if (WnTeamMeta.isNation(team)) return;
        UUID creatorId = creator.getUUID();
        WnWorldState ws = worldState.get();
        if (ws == null) {
            // World state not installed yet: mark it as a nation but we can't publish nation events.
            LOGGER.warn("FTB party '{}' was created before Warring Nations' world state was ready; it was marked as a nation, but NationEvents.Created could not be published for it",
                    team.getName().getString());
            // In this path the team is marked, but no nation record or events are created for it.
            WnTeamMeta.markAsNation(team);
            return;
        }
        // The nation is keyed by the existing team id
        NationId id = new NationId(team.getId());
        String name = team.getName().getString();
        // When creation is disabled, only the creator is told; the party team is left unmarked.
        if (!ws.config().playerCreationEnabled()) {
            creator.sendSystemMessage(Component.translatable("warringnations.msg.cmd.nation_creation_is_currently_disabled_on"));
            return;
        }
        if (ws.config().requireNationApproval()) {
            // A creator may hold only one pending request; a second party creation is refused with
            // a message.
            if (ws.pendingNations().hasPending(creatorId)) {
                creator.sendSystemMessage(Component.translatable("warringnations.msg.cmd.you_already_have_a_pending_nation_creati"));
                return;
            }
            // The pending entry keeps the team-derived id along with the name.
            ws.pendingNations().add(creatorId, name, id);
            ws.bus().publishAll(List.of(new NationEvents.CreationPending(creatorId, name)));
            creator.sendSystemMessage(Component.translatable("warringnations.msg.cmd.your_request_to_found_s_has_been_sent_to"
                    , name, WnIntegrations.reviewChannelHint()));
            return;
        }
        var events = Nation.createTrusted(ws.nations(), id, name, creatorId);
        ws.bus().publishAll(events);
        // The party may have its own FTB description; carry it over as ours.
        String desc = team.getProperty(TeamProperties.DESCRIPTION);
        // A null or blank FTB description is not carried over.
        if (desc != null && !desc.isBlank()) {
            ws.nations().findById(id).ifPresent(nation -> {
                // Description events are published after the creation events, and the nation is
                // passed to add again after the change.
                var evs = nation.setDescription(desc);
                ws.nations().add(nation);
                ws.bus().publishAll(evs);
            });
        }
    }

    private static void onPlayerJoinedParty(PlayerJoinedPartyTeamEvent event) {
        Team team = event.getTeam();
        if (!WnTeamMeta.isNation(team)) return;
        UUID uuid = event.getPlayer().getUUID();
        // Recorded whether or not our world state is up yet.
        WnTeamMeta.recordJoinedAt(team, uuid, System.currentTimeMillis());
        WnWorldState ws = worldState.get();
        // Nothing is published when the world state is null or FtbNations.membershipChange is set.
        if (ws == null || FtbNations.membershipChange) return;
        NationId id = new NationId(team.getId());
        // FTB party teams don't carry our role names; use the nation's lowest rank,
        // falling back to "Member".
        String rank = ws.nations().findById(id)
                .map(n -> n.roles().lowestRank().name())
                .orElse("Member");
        ws.bus().publishAll(List.of(new NationEvents.MemberAdded(id, uuid, rank)));
    }

    private static void onPlayerLeftParty(PlayerLeftPartyTeamEvent event) {
        Team team = event.getTeam();
        if (!WnTeamMeta.isNation(team)) return;
        UUID uuid = event.getPlayerId();
        // Cleared whether or not our world state is up yet, so no stale join timestamp remains.
        WnTeamMeta.clearJoinedAt(team, uuid);
        WnWorldState ws = worldState.get();
        // Same gate as on join: no removal event without a world state, or while
        // FtbNations.membershipChange is set.
        if (ws == null || FtbNations.membershipChange) return;
        NationId id = new NationId(team.getId());
        ws.bus().publishAll(List.of(new NationEvents.MemberRemoved(id, uuid)));
    }
}
