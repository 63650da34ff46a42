/*
 * Turns nation, war and diplomacy events from the domain bus into readable lines in each affected
 * nation's log in NationLogStore, stamped with the current wall-clock time. subscribe registers
 * every handler, and each handler records its lines and then calls persist, so the store is saved
 * once per handled event. Events that involve two nations write one line to each side, phrased
 * from that side's view. A disbandment deletes the nation's log instead of adding to it. Player
 * and nation names are resolved when the event is handled, with readable fallbacks when a lookup
 * fails.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.diplomacy.DiplomacyEvents;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.WarEvents;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.composable.ComposableWarEvents;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;

import java.util.Optional;
import java.util.UUID;

public final class NationLogRecorder {

    private NationLogRecorder() {}

    /**
     * Every handler runs persist after recording, even handlers that may record nothing, such as
     * peace events whose war is no longer in the registry.
     */
    public static void subscribe(DomainEventBus bus, NationLogStore log, PlayerNameCache names,
                                 NationDirectory directory, ComposableWarRegistry wars, Runnable persist) {
        bus.subscribe(NationEvents.Created.class, event -> {
            log.record(event.nationId(), now(), "Nation founded by " + name(names, event.owner()));
            persist.run();
        });
        bus.subscribe(NationEvents.MemberAdded.class, event -> {
            log.record(event.nationId(), now(), name(names, event.playerId()) + " joined the nation");
            persist.run();
        });
        bus.subscribe(NationEvents.MemberRemoved.class, event -> {
            log.record(event.nationId(), now(), name(names, event.playerId()) + " left the nation");
            persist.run();
        });
        // Only the new role name is logged; oldRoleName is not used.
        bus.subscribe(NationEvents.MemberRoleChanged.class, event -> {
            log.record(event.nationId(), now(),
                    name(names, event.playerId()) + " set to " + event.newRoleName());
            persist.run();
        });
        // Both leaders are resolved through the name cache, each falling back to a shortened UUID.
        bus.subscribe(NationEvents.LeaderChanged.class, event -> {
            log.record(event.nationId(), now(),
                    "Leadership passed from " + name(names, event.oldLeader())
                            + " to " + name(names, event.newLeader()));
            persist.run();
        });
        bus.subscribe(NationEvents.CoLeaderAdded.class, event -> {
            log.record(event.nationId(), now(), name(names, event.playerId()) + " was made a co-leader");
            persist.run();
        });
        bus.subscribe(NationEvents.CoLeaderRemoved.class, event -> {
            log.record(event.nationId(), now(), name(names, event.playerId()) + " is no longer a co-leader");
            persist.run();
        });
        bus.subscribe(NationEvents.Renamed.class, event -> {
            log.record(event.nationId(), now(),
                    "Renamed from '" + event.oldName() + "' to '" + event.newName() + "'");
            persist.run();
        });
        bus.subscribe(NationEvents.RoleCreated.class, event -> {
            log.record(event.nationId(), now(), "Role '" + event.roleName() + "' created");
            persist.run();
        });
        bus.subscribe(NationEvents.RoleRenamed.class, event -> {
            log.record(event.nationId(), now(),
                    "Role '" + event.oldName() + "' renamed to '" + event.newName() + "'");
            persist.run();
        });
        bus.subscribe(NationEvents.RoleDeleted.class, event -> {
            log.record(event.nationId(), now(), "Role '" + event.roleName() + "' deleted");
            persist.run();
        });
        bus.subscribe(NationEvents.RolePermissionChanged.class, event -> {
            // The permission's enum name is lower-cased with underscores turned into spaces, so a
            // name like X_Y reads 'x y'.
            log.record(event.nationId(), now(), "Role '" + event.roleName() + "' "
                    + (event.granted() ? "granted " : "revoked ")
                    + event.permission().name().toLowerCase().replace('_', ' '));
            persist.run();
        });
        bus.subscribe(NationEvents.RoleReordered.class, event -> {
            // Ranks are shown one-based: newRank 0 is logged as 'rank 1'.
            log.record(event.nationId(), now(),
                    "Role '" + event.roleName() + "' moved to rank " + (event.newRank() + 1));
            persist.run();
        });
        bus.subscribe(NationEvents.RoleColorChanged.class, event -> {
            log.record(event.nationId(), now(), "Role '" + event.roleName() + "' color changed");
            persist.run();
        });
        bus.subscribe(NationEvents.ColorSet.class, event -> {
            // newColor is rendered with toHex; the old color is not logged.
            log.record(event.nationId(), now(), "Color set to " + event.newColor().toHex());
            persist.run();
        });
        bus.subscribe(NationEvents.DescriptionSet.class, event -> {
            log.record(event.nationId(), now(), "Description updated");
            persist.run();
        });
        bus.subscribe(NationEvents.MotdSet.class, event -> {
            // An empty MOTD counts as cleared; a null newMotd would throw here.
            log.record(event.nationId(), now(),
                    event.newMotd().isEmpty() ? "MOTD cleared" : "MOTD updated");
            persist.run();
        });
        bus.subscribe(NationEvents.HomeSet.class, event -> {
            // A null home means the home was cleared. Otherwise chunk coordinates are shown, so
            // block x 100 and z -20 log as (6,-2).
            log.record(event.nationId(), now(), event.home() == null
                    ? "Home cleared"
                    : "Home set to " + event.home().dimension()
                            + " (" + event.home().chunkX() + "," + event.home().chunkZ() + ")");
            persist.run();
        });
        bus.subscribe(NationEvents.TagSet.class, event -> {
            // An empty tag counts as cleared; any other tag is shown in square brackets.
            log.record(event.nationId(), now(),
                    event.newTag().isEmpty() ? "Tag cleared" : "Tag set to [" + event.newTag() + "]");
            persist.run();
        });
        bus.subscribe(NationEvents.BonusClaimsSet.class, event -> {
            log.record(event.nationId(), now(),
                    "Bonus claims set to " + event.bonusClaims());
            persist.run();
        });
        bus.subscribe(NationEvents.TierChanged.class, event -> {
            // The tier's enum name is shown in lower case.
            log.record(event.nationId(), now(), "Tier set to " + event.tier().name().toLowerCase());
            persist.run();
        });
        bus.subscribe(NationEvents.JoinPolicyChanged.class, event -> {
            log.record(event.nationId(), now(), "Join policy set to " + event.newPolicy().displayName());
            persist.run();
        });
        bus.subscribe(NationEvents.AllyBuildAccessChanged.class, event -> {
            log.record(event.nationId(), now(),
                    "Ally build access " + (event.allowed() ? "enabled" : "disabled"));
            persist.run();
        });
        bus.subscribe(NationEvents.ApplicationQuestionsChanged.class, event -> {
            // A count of zero means the questions were removed; any other count is shown in the
            // line.
            log.record(event.nationId(), now(), event.questionCount() == 0
                    ? "Application screening questions cleared"
                    : "Application screening questions updated ("
                            + event.questionCount() + " question(s))");
            persist.run();
        });
        bus.subscribe(NationEvents.WarVoteRequiredChanged.class, event -> {
            log.record(event.nationId(), now(),
                    "War-vote governance " + (event.required() ? "enabled" : "disabled"));
            persist.run();
        });
        bus.subscribe(NationEvents.SeasonReset.class, event -> {
            log.record(event.nationId(), now(), "Progression reset for the new season");
            persist.run();
        });
        // Disbanding discards the nation's whole log rather than adding an entry; persist still
        // runs so the removal is saved.
        bus.subscribe(NationEvents.Disbanded.class, event -> {
            log.removeNation(event.nationId());
            persist.run();
        });
        // One declaration yields two entries, one for each side, each naming the other nation.
        bus.subscribe(ComposableWarEvents.Declared.class, event -> {
            log.record(event.attacker(), now(),
                    "Declared war on " + nation(directory, event.defender()));
            log.record(event.defender(), now(),
                    nation(directory, event.attacker()) + " declared war");
            persist.run();
        });
        bus.subscribe(ComposableWarEvents.PeaceTermsProposed.class, event -> {
            // The opponent comes from the war registry; if the war is not found, neither side gets
            // an entry.
            Optional<NationId> opponent = opponentOf(wars, event.warId(), event.proposer());
            opponent.ifPresent(opp -> {
                log.record(event.proposer(), now(),
                        "Proposed negotiated terms to " + nation(directory, opp));
                log.record(opp, now(),
                        nation(directory, event.proposer()) + " proposed negotiated terms");
            });
            persist.run();
        });
        bus.subscribe(ComposableWarEvents.PeaceTermsDeclined.class, event -> {
            // Only the opponent's log records the decline; the declining nation's own log gets
            // nothing.
            opponentOf(wars, event.warId(), event.decliner()).ifPresent(opp -> log.record(opp, now(),
                    nation(directory, event.decliner()) + " declined the peace proposal"));
            persist.run();
        });
        bus.subscribe(WarEvents.WarResolved.class, event -> {
            // Outcomes are worked out separately for each side, since a win for one side is a loss
            // for the other.
            String attackerOutcome = outcomeFor(event.attacker(), event.winner(), event.loser(), event.reason());
            String defenderOutcome = outcomeFor(event.defender(), event.winner(), event.loser(), event.reason());
            // The annexed-chunk suffix appears only when chunksAnnexed is positive, and both sides
            // show the same count.
            log.record(event.attacker(), now(),
                    "War against " + nation(directory, event.defender())
                            + " ended -- " + attackerOutcome
                            + (event.chunksAnnexed() > 0 ? " (" + event.chunksAnnexed() + " chunk(s) annexed)" : ""));
            log.record(event.defender(), now(),
                    "War against " + nation(directory, event.attacker())
                            + " ended -- " + defenderOutcome
                            + (event.chunksAnnexed() > 0 ? " (" + event.chunksAnnexed() + " chunk(s) annexed)" : ""));
            persist.run();
        });
        bus.subscribe(DiplomacyEvents.AllyRequestSent.class, event -> {
            // A request is logged on both sides, once from the sender's view and once from the
            // receiver's.
            log.record(event.from(), now(), "Sent an alliance request to " + nation(directory, event.to()));
            log.record(event.to(), now(), nation(directory, event.from()) + " sent an alliance request");
            persist.run();
        });
        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, event -> {
            log.record(event.from(), now(), "Alliance formed with " + nation(directory, event.to()));
            log.record(event.to(), now(), "Alliance formed with " + nation(directory, event.from()));
            persist.run();
        });
        bus.subscribe(DiplomacyEvents.AllyRequestDeclined.class, event -> {
            // A decline is logged only on the from side, naming the to nation as the one that
            // declined.
            log.record(event.from(), now(), nation(directory, event.to()) + " declined the alliance request");
            persist.run();
        });
        bus.subscribe(DiplomacyEvents.RelationChanged.class, event -> {
            // Both sides get the same relation change, with the new state's enum name in lower
            // case.
            log.record(event.from(), now(), "Relation with " + nation(directory, event.to())
                    + " changed to " + event.newState().name().toLowerCase());
            log.record(event.to(), now(), "Relation with " + nation(directory, event.from())
                    + " changed to " + event.newState().name().toLowerCase());
            persist.run();
        });
    }

    /**
     * With no winner, the outcome is non-decisive and shows the end reason in lower case with
     * spaces. Otherwise a participant matching winner 'won', one matching loser 'lost', and any
     * other id 'concluded'.
     */
    private static String outcomeFor(NationId participant, NationId winner, NationId loser, WarEndReason reason) {
        if (winner == null) {
            return "non-decisive (" + reason.name().toLowerCase().replace('_', ' ') + ")";
        }
        return participant.equals(winner) ? "won" : participant.equals(loser) ? "lost" : "concluded";
    }

    /**
     * Entries are stamped when the handler runs, not with any time carried by the event.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * When the cache has no name, falls back to the first eight characters of the UUID string,
     * which are its first hex group.
     */
    private static String name(PlayerNameCache names, UUID playerId) {
        return names.get(playerId).orElse(playerId.toString().substring(0, 8));
    }

    /**
     * The name is looked up when the event is handled, so past entries keep the name from that
     * moment, and a nation not in the directory shows as '(unknown nation)'.
     */
    private static String nation(NationDirectory directory, NationId nationId) {
        return directory.findById(nationId).map(Nation::name).orElse("(unknown nation)");
    }

    /**
     * Returns the defender when nationId is the attacker and the attacker for any other id; the
     * result is empty when the registry has no war with that id.
     */
    private static Optional<NationId> opponentOf(ComposableWarRegistry wars, WarId warId, NationId nationId) {
        return wars.findById(warId)
                .map(war -> war.attacker().equals(nationId) ? war.defender() : war.attacker());
    }
}
