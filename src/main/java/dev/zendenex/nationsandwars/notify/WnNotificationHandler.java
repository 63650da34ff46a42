/*
 * Turns domain events published on the bus into prefixed chat messages for the players they
 * concern. A single subscribe call registers one listener per event type. Each listener builds a
 * text and hands it to one of three senders: toNation for every online member of one nation,
 * toBothNations for two nations, and toPlayer for a single player. Nation and player names are
 * looked up when a message is sent, through the two suppliers. If the server or world state is
 * absent at that moment, toNation, toPlayer and toBlocMates send nothing, and the name lookups
 * fall back to placeholder text.
 */
package dev.zendenex.nationsandwars.notify;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.bounty.BountyEvents;
import dev.zendenex.nationsandwars.diplomacy.AllianceBlocEvents;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyEvents;
import dev.zendenex.nationsandwars.diplomacy.NonAggressionPactEvents;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.InviteEvents;
import dev.zendenex.nationsandwars.nation.JoinRequestEvents;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.CaptureEvents;
import dev.zendenex.nationsandwars.war.WarEvents;
import dev.zendenex.nationsandwars.war.composable.ComposableWarEvents;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Routes domain events as chat notifications to the online members of the
 * nations involved, or to individual players.
 *
 * The server is taken through a supplier so lookups use whatever server is current.
 */
public final class WnNotificationHandler {

    /**
     * Added at the front of every message, both in toPlayer and in toNation, so callers pass only
     * the message body.
     */
    private static final String PREFIX = "[Nations] ";

    /**
     * Read again on every send rather than cached; a null result makes the send helpers return
     * without output.
     */
    private final Supplier<MinecraftServer> server;
    /**
     * Read through ws(), which turns a null state into an empty Optional so lookups can chain with
     * flatMap.
     */
    private final Supplier<WnWorldState>    worldState;

    /**
     * Neither supplier is called here; they are first read when a notification is actually sent.
     */
    public WnNotificationHandler(Supplier<MinecraftServer> server,
                                  Supplier<WnWorldState> worldState) {
        this.server     = server;
        this.worldState = worldState;
    }

    /** Registers the notification listeners on the bus. */
    public void subscribe(DomainEventBus bus) {
        // ── War: pending approval ─────────────────────────────────────────────────────────────────
        bus.subscribe(WarEvents.PendingApproval.class, ev ->
                toBothNations(ev.attacker(), ev.defender(),
                        nameOf(ev.attacker()) + " has declared war on " + nameOf(ev.defender())
                        + ", awaiting staff approval."));

        // ── War: approval denied ──────────────────────────────────────────────────────────────────
        bus.subscribe(WarEvents.ApprovalDenied.class, ev ->
                toBothNations(ev.attacker(), ev.defender(),
                        "War declaration by " + nameOf(ev.attacker())
                        + " against " + nameOf(ev.defender()) + " was denied by staff."));

        // ── War: declared — notify both nations + bloc mates ──────────────────────────────────────
        bus.subscribe(WarEvents.Declared.class, ev -> {
            // Both nations get the same text first, and then the defender's bloc gets a separate
            // rally message.
            toBothNations(ev.attacker(), ev.defender(),
                    nameOf(ev.attacker()) + " has declared war on " + nameOf(ev.defender()) + "!");
            toBlocMates(ev.defender(), ev.attacker());   // alert defender's bloc
        });
        // The composable-war declaration gets exactly the same two notifications as the plain
        // declaration above.
        bus.subscribe(ComposableWarEvents.Declared.class, ev -> {
            toBothNations(ev.attacker(), ev.defender(),
                    nameOf(ev.attacker()) + " has declared war on " + nameOf(ev.defender()) + "!");
            toBlocMates(ev.defender(), ev.attacker());   // alert defender's bloc
        });

        // ── War: started ──────────────────────────────────────────────────────────────────────────
        bus.subscribe(WarEvents.Started.class, ev ->
                toBothNations(ev.attacker(), ev.defender(),
                        "War between " + nameOf(ev.attacker())
                        + " and " + nameOf(ev.defender()) + " has begun."));

        // ── War: ended ────────────────────────────────────────────────────────────────────────────
        bus.subscribe(WarEvents.Ended.class, ev ->
                toBothNations(ev.attacker(), ev.defender(),
                        "The war between " + nameOf(ev.attacker())
                        + " and " + nameOf(ev.defender())
                        + " has ended (" + ev.reason() + ")."));

        // ── War: resolved — broadcast victory to both sides ───────────────────────────────────────
        bus.subscribe(WarEvents.WarResolved.class, ev -> {
            // If either side is null, nothing is sent at all, unlike the other handlers, where
            // nameOf would print "Unknown".
            if (ev.winner() == null || ev.loser() == null) return;
            StringBuilder msg = new StringBuilder();
            msg.append(nameOf(ev.winner())).append(" defeated ")
               .append(nameOf(ev.loser())).append('.');
            // The annexation sentence appears only for a positive count. For example, 3 chunks
            // gives "A defeated B. Annexed 3 chunk(s).", while 0 ends after "B.".
            if (ev.chunksAnnexed() > 0) {
                msg.append(" Annexed ").append(ev.chunksAnnexed()).append(" chunk(s).");
            }
            toBothNations(ev.winner(), ev.loser(), msg.toString());
        });

        // ── War: peace proposed — notify the other side to consider it ────────────────────────────
        bus.subscribe(WarEvents.PeaceProposed.class, ev ->
                ws().ifPresent(w -> w.wars().findById(ev.warId()).ifPresent(session -> {
                    // The recipient is whichever side did not propose. If the proposer equals the
                    // defender, the attacker is told. A proposer that matches neither side also
                    // sends the notice to the attacker. If the war or the world state is missing,
                    // nothing is sent.
                    NationId recipient = session.attacker().equals(ev.proposer())
                            ? session.defender()
                            : session.attacker();
                    // The command hint is in the text only; this handler does not check that the
                    // recipient can run it.
                    toNation(recipient, nameOf(ev.proposer())
                            + " has proposed peace. Use /war accept-peace to accept.");
                })));

        // ── Capture: chunk captured ───────────────────────────────────────────────────────────────
        bus.subscribe(CaptureEvents.ChunkCaptureDone.class, ev ->
                toBothNations(ev.capturer(), ev.oldOwner(),
                        nameOf(ev.capturer()) + " captured a chunk from " + nameOf(ev.oldOwner()) + "."));

        // ── Diplomacy ─────────────────────────────────────────────────────────────────────────────
        bus.subscribe(DiplomacyEvents.AllyRequestSent.class, ev ->
                toNation(ev.to(), nameOf(ev.from()) + " has requested an alliance."));

        // Both nations receive an identical confirmation; toBothNations avoids sending twice if
        // from and to are the same nation.
        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, ev ->
                toBothNations(ev.from(), ev.to(),
                        nameOf(ev.from()) + " and " + nameOf(ev.to()) + " are now allied."));

        // The refusal goes back to the requester (from), and the text names the nation that
        // refused (to).
        bus.subscribe(DiplomacyEvents.AllyRequestDeclined.class, ev ->
                toNation(ev.from(), nameOf(ev.to()) + " declined your alliance request."));

        // Only two transitions produce output: any change into ENEMY, and ALLY to NEUTRAL. Every
        // other change, such as ENEMY to NEUTRAL or NEUTRAL to ALLY, is silent here.
        bus.subscribe(DiplomacyEvents.RelationChanged.class, ev -> {
            if (ev.newState() == RelationState.ENEMY) {
                toBothNations(ev.from(), ev.to(),
                        nameOf(ev.from()) + " and " + nameOf(ev.to()) + " are now enemies.");
            } else if (ev.oldState() == RelationState.ALLY
                    && ev.newState() == RelationState.NEUTRAL) {
                toBothNations(ev.from(), ev.to(),
                        "The alliance between " + nameOf(ev.from())
                        + " and " + nameOf(ev.to()) + " has ended.");
            }
        });

        // ── Non-Aggression Pacts ───────────────────────────────────────────────────────────────────
        bus.subscribe(NonAggressionPactEvents.RequestSent.class, ev ->
                toNation(ev.to(), nameOf(ev.from()) + " has requested a non-aggression pact."));

        // Both parties are told, with the requester named first.
        bus.subscribe(NonAggressionPactEvents.Activated.class, ev ->
                toBothNations(ev.requester(), ev.accepter(),
                        nameOf(ev.requester()) + " and " + nameOf(ev.accepter())
                        + " have a non-aggression pact."));

        // Only the requester is told, and the text names the decliner.
        bus.subscribe(NonAggressionPactEvents.RequestDeclined.class, ev ->
                toNation(ev.requester(), nameOf(ev.decliner())
                        + " declined your non-aggression pact request."));

        // Both sides receive the same notice, regardless of which one revoked the pact.
        bus.subscribe(NonAggressionPactEvents.Revoked.class, ev ->
                toBothNations(ev.by(), ev.other(),
                        "The non-aggression pact between " + nameOf(ev.by())
                        + " and " + nameOf(ev.other()) + " has ended."));

        // ── Alliance Blocs ─────────────────────────────────────────────────────────────────────────
        bus.subscribe(AllianceBlocEvents.InviteSent.class, ev ->
                toNation(ev.to(), nameOf(ev.from()) + " has invited you to their alliance bloc."));

        // The refusal goes to the bloc's founder nation. If the bloc can no longer be found by its
        // id, no one is told.
        bus.subscribe(AllianceBlocEvents.InviteDeclined.class, ev ->
                worldState.get().allianceBlocs().findById(ev.blocId())
                    .ifPresent(blocDef -> toNation(blocDef.founder(),
                            nameOf(ev.nationId()) + " declined your alliance bloc invite.")));

        // Only the joining nation is told; the other bloc members get no notice from this handler.
        bus.subscribe(AllianceBlocEvents.MemberJoined.class, ev ->
                toNation(ev.nationId(),
                        "Your nation has joined the alliance bloc."));

        // As with joining, only the nation that left is told.
        bus.subscribe(AllianceBlocEvents.MemberLeft.class, ev ->
                toNation(ev.nationId(),
                        "Your nation has left the alliance bloc."));

        // Each nation listed in the event gets the notice, so the event itself must carry the
        // membership list.
        bus.subscribe(AllianceBlocEvents.Disbanded.class, ev ->
                ev.formerMembers().forEach(nid ->
                        toNation(nid, "Your alliance bloc has been disbanded.")));

        // ── Bounties ──────────────────────────────────────────────────────────────────────────────
        bus.subscribe(BountyEvents.Posted.class, ev ->
                toPlayer(ev.targetPlayer(),
                        "A bounty of " + ev.amount() + " has been placed on you by "
                        + nameOf(ev.posterNation()) + "."));

        // ── Membership & leadership ────────────────────────────────────────────────────────────────
        bus.subscribe(NationEvents.MemberAdded.class, ev ->
                toNation(ev.nationId(), playerName(ev.playerId()) + " joined the nation."));

        // playerName still resolves a departed player through the name cache, or falls back to a
        // UUID fragment if the player is offline.
        bus.subscribe(NationEvents.MemberRemoved.class, ev ->
                toNation(ev.nationId(), playerName(ev.playerId()) + " left the nation."));

        // Only the new leader is named; the previous leader is not mentioned.
        bus.subscribe(NationEvents.LeaderChanged.class, ev ->
                toNation(ev.nationId(), playerName(ev.newLeader()) + " is now the leader."));

        // The role is printed from the event's name string as given.
        bus.subscribe(NationEvents.MemberRoleChanged.class, ev ->
                toNation(ev.nationId(),
                        playerName(ev.playerId()) + " is now " + ev.newRoleName() + "."));

        // ── Join requests + invites ──────────────────────────────────────────────────────────────
        bus.subscribe(JoinRequestEvents.Applied.class, ev ->
                toNation(ev.nation(),
                        playerName(ev.playerId()) + " has applied to join."
                        + " /nation recruit " + playerName(ev.playerId())));

        // Only a REJECTED outcome notifies the applicant; any other outcome produces no message
        // from this handler.
        bus.subscribe(JoinRequestEvents.Resolved.class, ev -> {
            if (ev.outcome()
                    == JoinRequestEvents.Resolved.Outcome.REJECTED) {
                // This is delivered only if the applicant is online right now; nothing is stored
                // for later.
                toPlayer(ev.playerId(),
                        "Your application to "
                        + nameOf(ev.nation())
                        + " was rejected.");
            }
        });

        // The whole inviting nation is told, and the decliner is named through playerName.
        bus.subscribe(InviteEvents.InviteDeclined.class, ev ->
                toNation(ev.nation(),
                        playerName(ev.playerId())
                        + " declined your invitation."));

        // ── Progression ───────────────────────────────────────────────────────────────────────────
        bus.subscribe(NationEvents.LevelUp.class, ev ->
                toNation(ev.nation(),
                        "Your nation reached level " + ev.newLevel() + ": claim limit increased!"));

        // The tier's display name and troop cap are both read from the tier value carried in the
        // event.
        bus.subscribe(NationEvents.TierChanged.class, ev ->
                toNation(ev.nationId(),
                        "Your nation's progression tier is now "
                        + ev.tier().displayName()
                        + " (troop cap " + ev.tier().troopCap() + ")."));

        // ── Renaming and nation creation requests ─────────────────────────────────────────────────
        bus.subscribe(NationEvents.Renamed.class, ev ->
                toNation(ev.nationId(),
                        "Your nation has been renamed to " + ev.newName() + "."));

        // Founder notices go through toPlayer, so an offline founder misses them.
        bus.subscribe(NationEvents.CreationDenied.class, ev ->
                toPlayer(ev.founder(),
                        "Your nation request for \"" + ev.name() + "\" was denied by staff."));

        // Same delivery rule as the denial: the founder must be online.
        bus.subscribe(NationEvents.CreationApproved.class, ev ->
                toPlayer(ev.founder(),
                        "Your nation request for \"" + ev.name() + "\" was approved!"
                        + " Welcome to your new nation."));

        // ── Custom banners ────────────────────────────────────────────────────────────────────────
        bus.subscribe(NationEvents.BannerDenied.class, ev ->
                toPlayer(ev.submitter(),
                        "Your custom banner submission for "
                        + nameOf(ev.nationId()) + " was denied by staff."));

        // The submitter is told personally, not the whole nation whose banner changed.
        bus.subscribe(NationEvents.BannerApproved.class, ev ->
                toPlayer(ev.submitter(),
                        "Your custom banner submission for "
                        + nameOf(ev.nationId()) + " was approved and applied."));
    }

    // ── Messaging helpers ─────────────────────────────────────────────────────────────────────────

    /** Send a message to both {@code a} and {@code b} (deduplicating if they are the same nation). */
    private void toBothNations(NationId a, NationId b, String message) {
        // The first nation is always passed on; toNation itself ignores a null id.
        toNation(a, message);
        // Skipping a null or identical second nation keeps a single nation from getting the same
        // text twice.
        if (b != null && !b.equals(a)) {
            toNation(b, message);
        }
    }

    /** Notify all members of {@code defender}'s alliance bloc about an attack (excluding the defender itself). */
    private void toBlocMates(NationId defender, NationId attacker) {
        // Without world state there is no bloc data, so no rally message is sent.
        Optional<WnWorldState> opt = ws();
        if (opt.isEmpty()) return;
        // A defender that belongs to no bloc produces no extra messages.
        opt.get().allianceBlocs().blocOf(defender).ifPresent(bloc -> {
            // The message is built once per event. The attacker's name appears twice, the second
            // time as the argument of the suggested command.
            String msg = nameOf(defender) + " (" + bloc.name() + ") is under attack by "
                    + nameOf(attacker) + "! Rally with /wn war declare " + nameOf(attacker) + ".";
            // Every bloc member except the defender is told. This includes the attacker if it
            // happens to share the bloc.
            for (NationId member : bloc.members()) {
                if (!member.equals(defender)) toNation(member, msg);
            }
        });
    }

    /** Send a message to a specific player (used for personal notifications). */
    private void toPlayer(java.util.UUID playerId, String message) {
        // A missing server drops the message.
        MinecraftServer s = server.get();
        if (s == null) return;
        // Only online players are found, so an offline target's notice is lost rather than queued.
        ServerPlayer p = s.getPlayerList().getPlayer(playerId);
        if (p != null) p.sendSystemMessage(Component.literal(PREFIX + message));
    }

    /** Broadcast {@code message} to every online player in {@code nationId}. */
    private void toNation(NationId nationId, String message) {
        // This guard lets callers pass a possibly null nation id without checking it first.
        if (nationId == null) return;
        Optional<WnWorldState> opt = ws();
        MinecraftServer s = server.get();
        // Both the world state and the server are needed: one for the member list, the other for
        // finding online players.
        if (opt.isEmpty() || s == null) return;

        Optional<dev.zendenex.nationsandwars.nation.Nation> nationOpt =
                opt.get().nations().findById(nationId);
        // An unknown nation id, for example one whose nation has since been removed, sends
        // nothing.
        if (nationOpt.isEmpty()) return;

        // The component is built once and the same instance is sent to every member.
        MutableComponent msg = Component.literal(PREFIX + message);
        for (var member : nationOpt.get().members()) {
            // Members who are offline are skipped one by one, so a partly online nation still gets
            // the message.
            ServerPlayer p = s.getPlayerList().getPlayer(member.playerId());
            if (p != null) p.sendSystemMessage(msg);
        }
    }

    // ── Lookup helpers ────────────────────────────────────────────────────────────────────────────

    private Optional<WnWorldState> ws() {
        // Wraps a null state so callers can test isEmpty or chain calls instead of checking for
        // null.
        return Optional.ofNullable(worldState.get());
    }

    private String nameOf(NationId nationId) {
        // A null id, a missing world state or a missing nation all give "Unknown", so the message
        // still reads as a full sentence.
        if (nationId == null) return "Unknown";
        return ws().flatMap(w -> w.nations().findById(nationId))
                .map(dev.zendenex.nationsandwars.nation.Nation::name)
                .orElse("Unknown");
    }

    /**
     * The name is found in order: first the online player's profile name, then the persisted name
     * cache, and last the first 8 characters of the UUID string. For example, "123e4567-e89b-..."
     * becomes "123e4567".
     */
    private String playerName(java.util.UUID playerId) {
        MinecraftServer s = server.get();
        if (s != null) {
            ServerPlayer p = s.getPlayerList().getPlayer(playerId);
            if (p != null) return p.getGameProfile().getName();
        }
        // Fall back to persisted name cache if player is offline
        return ws().flatMap(w -> w.playerNames().get(playerId))
                   .orElse(playerId.toString().substring(0, 8));
    }
}
