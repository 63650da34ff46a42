/*
 * Turns domain events published on a DomainEventBus into prefixed chat messages and notification
 * sounds for whichever affected players are online. subscribe registers one lambda per event type.
 * Each lambda finds the nations, villages or players involved and passes a translatable Component
 * to the messaging helpers, which look up nation membership in the world state and deliver to
 * members who are online. The server and the world state are fetched through their suppliers on
 * every call, so when either is missing the delivery is silently dropped and no error is raised.
 * The handler's own state is the capture milestone tracker: progress events feed it, and done or
 * interrupted events clear it.
 */
package dev.zendenex.warringnations.notify;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.bounty.BountyEvents;
import dev.zendenex.warringnations.diplomacy.AllianceBlocEvents;
import dev.zendenex.warringnations.diplomacy.DiplomacyEvents;
import dev.zendenex.warringnations.diplomacy.NonAggressionPactEvents;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.CapitalEvents;
import dev.zendenex.warringnations.nation.InviteEvents;
import dev.zendenex.warringnations.nation.JoinRequestEvents;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.village.VillageEvents;
import dev.zendenex.warringnations.village.VillageId;
import dev.zendenex.warringnations.war.CaptureEvents;
import dev.zendenex.warringnations.war.CaptureMilestones;
import dev.zendenex.warringnations.war.WarEvents;
import dev.zendenex.warringnations.war.composable.ComposableWarEvents;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

/**
 * Listens to domain events and sends in-game chat messages.
 *
 * <p>All world-state lookups go through the supplier accessors so this class never holds a
 * stale reference.
 */
public final class WnNotificationHandler {

    /**
     * Added as a literal in front of every chat message that toPlayer and toNation send. Sounds
     * carry no prefix.
     */
    private static final String PREFIX = "[Nations] ";

    /**
     * Invoked on each delivery. A null result means no player can be reached, so the message or
     * sound is dropped.
     */
    private final Supplier<MinecraftServer> server;
    /**
     * Fetched again for every lookup. ws() wraps a null result as an empty Optional, which makes
     * names fall back to "Unknown" and skips delivery based on nations.
     */
    private final Supplier<WnWorldState> worldState;
    // Tracks which capture progress milestones already produced a chat message; cleared when
    // a capture finishes or is interrupted.
    private final CaptureMilestones.Tracker captureMilestones = new CaptureMilestones.Tracker();

    /**
     * Neither supplier is invoked here, so the handler can be built before the server or the world
     * state exists.
     */
    public WnNotificationHandler(Supplier<MinecraftServer> server,
                                  Supplier<WnWorldState> worldState) {
        this.server = server;
        this.worldState = worldState;
    }

    /**
     * Registers all event subscribers on the bus.
     */
    public void subscribe(DomainEventBus bus) {

        // ── War lifecycle ──────────────────────────────────────────

        bus.subscribe(WarEvents.PendingApproval.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        Component.translatable("warringnations.msg.notify.war_declared_awaiting_approval",
                                nameOf(e.attacker()), nameOf(e.defender()))));

        // A staff denial tells both sides that the declaration will not go ahead, and plays no
        // sound.
        bus.subscribe(WarEvents.ApprovalDenied.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        Component.translatable("warringnations.msg.notify.war_declaration_denied_by_staff",
                                nameOf(e.attacker()), nameOf(e.defender()))));

        // Three effects in order: the announcement to both nations, the rally message to the
        // defender's bloc, and the raid horn for both nations.
        bus.subscribe(WarEvents.Declared.class, e -> {
            // One component is shared by attacker and defender. toBothNations sends it only once
            // when both IDs are the same nation.
            toBothNations(e.attacker(), e.defender(),
                    Component.translatable("warringnations.msg.notify.war_declared",
                            nameOf(e.attacker()), nameOf(e.defender())));
            // Defender's bloc mates rally behind them.
            toBlocMates(e.defender(), e.attacker());
            // Raid horn for both nations.
            playSoundToNations(e.attacker(), e.defender(), SoundEvents.RAID_HORN.value(), 1.0F, 1.0F);
        });

        // Composable wars announce a declaration exactly like the plain war event does, with the
        // same translation key, bloc rally and raid horn.
        bus.subscribe(ComposableWarEvents.Declared.class, e -> {
            toBothNations(e.attacker(), e.defender(),
                    Component.translatable("warringnations.msg.notify.war_declared",
                            nameOf(e.attacker()), nameOf(e.defender())));
            toBlocMates(e.defender(), e.attacker());
            playSoundToNations(e.attacker(), e.defender(), SoundEvents.RAID_HORN.value(), 1.0F, 1.0F);
        });

        // Sent to both nations with no sound. Unlike a declaration, it is not passed on to bloc
        // mates.
        bus.subscribe(WarEvents.Started.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        Component.translatable("warringnations.msg.notify.war_started",
                                nameOf(e.attacker()), nameOf(e.defender()))));

        // The reason's toString() text is inserted as it is, so it is not translated per client
        // the way the surrounding key is.
        bus.subscribe(WarEvents.Ended.class, e ->
                toBothNations(e.attacker(), e.defender(),
                        Component.translatable("warringnations.msg.notify.war_ended",
                                nameOf(e.attacker()), nameOf(e.defender()), e.reason().toString())));

        bus.subscribe(WarEvents.WarResolved.class, e -> {
            // A resolution without both a winner and a loser produces neither a message nor a
            // sound.
            if (e.winner() == null || e.loser() == null) return;
            // The annexed variant is chosen only when at least one chunk changed hands. For
            // example, chunksAnnexed 3 passes 3 as the third argument, while 0 selects the plain
            // text with two arguments.
            MutableComponent body = e.chunksAnnexed() > 0
                    ? Component.translatable("warringnations.msg.notify.war_resolved_annexed",
                            nameOf(e.winner()), nameOf(e.loser()), e.chunksAnnexed())
                    : Component.translatable("warringnations.msg.notify.war_resolved_plain",
                            nameOf(e.winner()), nameOf(e.loser()));
            toBothNations(e.winner(), e.loser(), body);
            // The winner hears an orb pickup at volume 0.6 and pitch 1.0, and the loser an anvil
            // at 0.7 and 0.8. Both sounds are gated by the sound config inside playSoundToNation.
            playSoundToNation(e.winner(), SoundEvents.EXPERIENCE_ORB_PICKUP, 0.6F, 1.0F);
            playSoundToNation(e.loser(), SoundEvents.ANVIL_LAND, 0.7F, 0.8F);
        });

        // Only the ally being reinforced is told, and the message names both the reinforcer and
        // the opponent. The reinforcer itself receives nothing here.
        bus.subscribe(WarEvents.Reinforced.class, e ->
                toNation(e.reinforcedAlly(),
                        Component.translatable("warringnations.msg.notify.war_reinforced",
                                nameOf(e.reinforcer()), nameOf(e.opponent()))));

        bus.subscribe(ComposableWarEvents.PeaceTermsProposed.class, e -> {
            // The event names only the proposer, so the composable war is looked up to find the
            // other side. If the state or the war is missing, nothing is sent.
            ws().ifPresent(state -> state.composableWars().findById(e.warId()).ifPresent(war -> {
                // Any proposer that is not the attacker is treated as the defender's side, and in
                // that case the attacker receives the proposal.
                NationId recipient = war.attacker().equals(e.proposer())
                        ? war.defender() : war.attacker();
                toNation(recipient,
                        Component.translatable("warringnations.msg.notify.peace_proposed",
                                nameOf(e.proposer())));
            }));
        });

        // ── Capture lifecycle ──────────────────────────────────────

        bus.subscribe(CaptureEvents.ChunkCaptureDone.class, e -> {
            // Clear the milestone tracker so the next capture of the same chunk (if any)
            // re-fires from zero.
            captureMilestones.clear(e.warId(), e.chunk());
            // The completion message goes to the capturer and the previous owner. The tracker is
            // cleared first, so later progress on the same chunk starts its milestones fresh.
            toBothNations(e.capturer(), e.oldOwner(),
                    Component.translatable("warringnations.msg.notify.capture_done",
                            nameOf(e.capturer()), nameOf(e.oldOwner())));
        });

        // An interruption sends no chat. It only resets the milestones, so a later attempt on the
        // same war and chunk reports its thresholds again.
        bus.subscribe(CaptureEvents.ChunkCaptureInterrupted.class, e ->
                captureMilestones.clear(e.warId(), e.chunk()));

        // ── Capture progress milestones — chat and sound to both nations. ───────
        bus.subscribe(CaptureEvents.ChunkCaptureProgress.class, e -> {
            // The tracker is keyed by war ID and chunk. It returns the percentage just reached, or
            // a negative value when this tick crosses no new milestone, which ends the handler
            // immediately.
            int pct = captureMilestones.onProgress(e.warId(), e.chunk(), e.ticks(), e.ticksRequired());
            if (pct < 0) return;
            // The participants come from the composable war registry, not from the event, so
            // progress for a war that registry cannot find produces no message or sound.
            ws().flatMap(s -> s.composableWars().findById(e.warId())).ifPresent(war -> {
                MutableComponent msg = Component.translatable(
                        "warringnations.msg.notify.capture_progress",
                        e.chunk().chunkX(), e.chunk().chunkZ(), nameOf(war.attacker()), nameOf(war.defender()), pct);
                toBothNations(war.attacker(), war.defender(), msg);
                // Uses the same orb sound as a victory but at pitch 1.2, so progress sounds higher
                // than a win.
                playSoundToNations(war.attacker(), war.defender(), SoundEvents.EXPERIENCE_ORB_PICKUP, 0.6F, 1.2F);
            });
        });

        // ── Diplomacy lifecycle ────────────────────────────────────

        bus.subscribe(DiplomacyEvents.AllyRequestSent.class, e ->
                toNation(e.to(),
                        Component.translatable("warringnations.msg.notify.ally_request_sent",
                                nameOf(e.from()))));

        // Both sides are told when a request is accepted. A request that was only sent reaches
        // just the target, as the handler above shows.
        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, e ->
                toBothNations(e.from(), e.to(),
                        Component.translatable("warringnations.msg.notify.ally_accepted",
                                nameOf(e.from()), nameOf(e.to()))));

        // Only the requester learns of a decline, and the message names the nation that declined.
        bus.subscribe(DiplomacyEvents.AllyRequestDeclined.class, e ->
                toNation(e.from(),
                        Component.translatable("warringnations.msg.notify.ally_declined",
                                nameOf(e.to()))));

        bus.subscribe(DiplomacyEvents.RelationChanged.class, e -> {
            // Only two transitions are announced: any move into ENEMY, and a drop from ALLY
            // straight to NEUTRAL. Every other change, including an enemy becoming neutral, is
            // silent.
            if (e.newState() == RelationState.ENEMY) {
                toBothNations(e.from(), e.to(),
                        Component.translatable("warringnations.msg.notify.relation_enemy",
                                nameOf(e.from()), nameOf(e.to())));
            } else if (e.oldState() == RelationState.ALLY && e.newState() == RelationState.NEUTRAL) {
                toBothNations(e.from(), e.to(),
                        Component.translatable("warringnations.msg.notify.alliance_ended",
                                nameOf(e.from()), nameOf(e.to())));
            }
        });

        // ── NAP lifecycle ──────────────────────────────────────────

        bus.subscribe(NonAggressionPactEvents.RequestSent.class, e ->
                toNation(e.to(),
                        Component.translatable("warringnations.msg.notify.nap_request_sent",
                                nameOf(e.from()))));

        // An activated pact is announced to both the requester and the accepter.
        bus.subscribe(NonAggressionPactEvents.Activated.class, e ->
                toBothNations(e.requester(), e.accepter(),
                        Component.translatable("warringnations.msg.notify.nap_activated",
                                nameOf(e.requester()), nameOf(e.accepter()))));

        // A decline reaches only the requester, and the message names the nation that declined.
        bus.subscribe(NonAggressionPactEvents.RequestDeclined.class, e ->
                toNation(e.requester(),
                        Component.translatable("warringnations.msg.notify.nap_declined",
                                nameOf(e.decliner()))));

        // Revocation is sent to both parties, with the revoking nation named first.
        bus.subscribe(NonAggressionPactEvents.Revoked.class, e ->
                toBothNations(e.by(), e.other(),
                        Component.translatable("warringnations.msg.notify.nap_revoked",
                                nameOf(e.by()), nameOf(e.other()))));

        // ── AllianceBloc lifecycle ─────────────────────────────────

        bus.subscribe(AllianceBlocEvents.InviteSent.class, e ->
                toNation(e.to(),
                        Component.translatable("warringnations.msg.notify.bloc_invite_sent",
                                nameOf(e.from()))));

        // The event carries the bloc and the declining nation, so the bloc's founder is looked up
        // as the recipient. An unknown bloc ID sends nothing. This reads the supplier directly
        // rather than going through ws().
        bus.subscribe(AllianceBlocEvents.InviteDeclined.class, e ->
                // The decliner is known; look up the bloc to find the founder.
                worldState.get().allianceBlocs().findById(e.blocId()).ifPresent(b ->
                        toNation(b.founder(),
                                Component.translatable("warringnations.msg.notify.bloc_invite_declined",
                                        nameOf(e.nationId())))));

        // Only the joining nation is told. Existing bloc members receive nothing from this
        // handler.
        bus.subscribe(AllianceBlocEvents.MemberJoined.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.bloc_joined")));

        // Only the departing nation is told.
        bus.subscribe(AllianceBlocEvents.MemberLeft.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.bloc_left")));

        // Recipients come from the member list carried by the event rather than from a bloc
        // lookup, and each former member receives the same key.
        bus.subscribe(AllianceBlocEvents.Disbanded.class, e ->
                e.formerMembers().forEach(id ->
                        toNation(id,
                                Component.translatable("warringnations.msg.notify.bloc_disbanded"))));

        // ── Bounty ─────────────────────────────────────────────────

        bus.subscribe(BountyEvents.Posted.class, e ->
                toPlayer(e.targetPlayer(),
                        Component.translatable("warringnations.msg.notify.bounty_posted",
                                e.amount(), nameOf(e.posterNation()))));

        // ── Membership lifecycle ───────────────────────────────────

        bus.subscribe(NationEvents.Disbanded.class, e -> {
            // All nation members receive an anvil-land thud on disband.
            playSoundToPlayers(e.memberIds(), SoundEvents.ANVIL_LAND, 0.7F, 0.8F);
        });

        // Player names go through playerName, which falls back to a stored name or a short UUID
        // prefix when the player is offline.
        bus.subscribe(NationEvents.MemberAdded.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.member_joined",
                                playerName(e.playerId()))));

        // Remaining members who are online are told. The removed player is reached only if their
        // UUID is still in the nation's member list when the lookup runs.
        bus.subscribe(NationEvents.MemberRemoved.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.member_left",
                                playerName(e.playerId()))));

        // Announces the new leader by name. The previous leader is not mentioned.
        bus.subscribe(NationEvents.LeaderChanged.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.leader_changed",
                                playerName(e.newLeader()))));
        // Co-leader promotions and demotions each go to the whole nation.
        bus.subscribe(NationEvents.CoLeaderAdded.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.coleader_added",
                                playerName(e.playerId()))));
        bus.subscribe(NationEvents.CoLeaderRemoved.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.coleader_removed",
                                playerName(e.playerId()))));
        // The role name from the event is inserted as plain text, not as a translated component.
        bus.subscribe(NationEvents.MemberRoleChanged.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.member_role_changed",
                                playerName(e.playerId()), e.newRoleName())));

        // Goes to the nation's online members. The applicant, who is not yet a member, is not
        // told.
        bus.subscribe(JoinRequestEvents.Applied.class, e ->
                toNation(e.nation(),
                        Component.translatable("warringnations.msg.notify.join_applied",
                                playerName(e.playerId()), playerName(e.playerId()))));

        bus.subscribe(JoinRequestEvents.Resolved.class, e -> {
            // Only a rejection notifies the applicant. Every other outcome sends nothing from this
            // handler.
            if (e.outcome() == JoinRequestEvents.Resolved.Outcome.REJECTED) {
                toPlayer(e.playerId(),
                        Component.translatable("warringnations.msg.notify.application_rejected",
                                nameOf(e.nation())));
            }
        });

        // The nation learns which invited player declined.
        bus.subscribe(InviteEvents.InviteDeclined.class, e ->
                toNation(e.nation(),
                        Component.translatable("warringnations.msg.notify.invite_declined",
                                playerName(e.playerId()))));

        // The new level number is the only argument.
        bus.subscribe(NationEvents.LevelUp.class, e ->
                toNation(e.nation(),
                        Component.translatable("warringnations.msg.notify.level_up", e.newLevel())));

        // Passes the tier's display name and its weight as two arguments to the translation.
        bus.subscribe(NationEvents.TierChanged.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.tier_changed",
                                e.tier().displayName(), e.tier().weight())));

        // The new name is taken from the event, since the state may not reflect it yet.
        bus.subscribe(NationEvents.Renamed.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.renamed", e.newName())));

        // ── Nation creation approval outcomes — DM the founder ──────────────

        bus.subscribe(NationEvents.CreationDenied.class, e ->
                toPlayer(e.founder(), e.reason().isPresent()
                        ? Component.translatable("warringnations.msg.notify.creation_denied_with_reason",
                                e.name(), e.reason().get())
                        : Component.translatable("warringnations.msg.notify.creation_denied", e.name())));

        // Approval is sent only to the founder, and only if the founder is online at that moment.
        // Nothing is queued for later.
        bus.subscribe(NationEvents.CreationApproved.class, e ->
                toPlayer(e.founder(),
                        Component.translatable("warringnations.msg.notify.creation_approved", e.name())));

        // ── Banner approval outcomes — DM the submitter ─────────────────────

        bus.subscribe(NationEvents.BannerDenied.class, e ->
                toPlayer(e.submitter(),
                        Component.translatable("warringnations.msg.notify.banner_denied",
                                nameOf(e.nationId()))));

        // Banner outcomes are sent only to the submitting player, and name the nation through
        // nameOf.
        bus.subscribe(NationEvents.BannerApproved.class, e ->
                toPlayer(e.submitter(),
                        Component.translatable("warringnations.msg.notify.banner_approved",
                                nameOf(e.nationId()))));

        // ── Village lifecycle ───────────────────────────────────────────────

        bus.subscribe(VillageEvents.Founded.class, e -> {
            // A village founded without an owning nation produces no announcement at all.
            if (e.owningNation() != null) {
                toNation(e.owningNation(),
                        Component.translatable("warringnations.msg.notify.village_founded",
                                playerName(e.leader()), e.name()));
            }
        });

        // The members come from the event, so they can still be reached after the village has left
        // the state, where villageName would fail.
        bus.subscribe(VillageEvents.Disbanded.class, e -> {
            // Notify all members (they receive it even though the village is gone).
            MutableComponent msg = Component.translatable("warringnations.msg.notify.village_deleted", e.name());
            // Each member who is online receives the same component. Offline members miss the
            // message.
            for (UUID memberId : e.memberIds()) {
                toPlayer(memberId, msg);
            }
            // Unlike the message, the thud is gated by the war sound config.
            playSoundToPlayers(e.memberIds(), SoundEvents.ANVIL_LAND, 0.7F, 0.8F);
        });

        bus.subscribe(VillageEvents.AffiliationChanged.class, e -> {
            // The name is resolved once, before branching. A village missing from the state shows
            // as "Unknown".
            String villageName = villageName(e.villageId());
            // Conquest is checked before the null checks, and the helpers ignore a null ID on
            // either side, so a conquest without a previous owner still reaches the new owner.
            if (e.byConquest()) {
                MutableComponent msg = Component.translatable("warringnations.msg.notify.village_captured",
                        nameOf(e.newNation()), villageName, nameOf(e.oldNation()));
                toBothNations(e.newNation(), e.oldNation(), msg);
                playSoundToNations(e.newNation(), e.oldNation(), SoundEvents.RAID_HORN.value(), 1.0F, 1.0F);
            } else if (e.newNation() != null) {
                // A peaceful affiliation is announced only to the nation the village joined.
                toNation(e.newNation(),
                        Component.translatable("warringnations.msg.notify.village_affiliated", villageName));
            } else if (e.oldNation() != null) {
                // A secession, with no new nation, is announced only to the nation it left.
                toNation(e.oldNation(),
                        Component.translatable("warringnations.msg.notify.village_seceded", villageName));
            }
        });

        // Siege messages go to the owning nation if there is one, otherwise to the village's own
        // members.
        bus.subscribe(VillageEvents.SiegeStarted.class, e -> {
            MutableComponent msg = Component.translatable("warringnations.msg.notify.village_siege_started",
                    nameOf(e.attacker()), villageName(e.villageId()));
            // The message is always sent. The horn that follows can still be muted by the sound
            // config.
            toVillageDefenders(e.villageId(), msg);
            playSoundToVillageDefenders(e.villageId(), SoundEvents.RAID_HORN.value(), 1.0F, 1.0F);
        });

        // A lifted siege sends a message only, with no sound.
        bus.subscribe(VillageEvents.SiegeLifted.class, e ->
                toVillageDefenders(e.villageId(),
                        Component.translatable("warringnations.msg.notify.village_siege_lifted",
                                villageName(e.villageId()))));

        // ── Capital lifecycle — notify the ruling nation ────────────────────

        bus.subscribe(CapitalEvents.Designated.class, e -> {
            // Message and orb sound both go to the nation that now has a capital.
            toNation(e.nationId(),
                    Component.translatable("warringnations.msg.notify.capital_designated", e.name()));
            playSoundToNation(e.nationId(), SoundEvents.EXPERIENCE_ORB_PICKUP, 0.6F, 1.0F);
        });

        // Only the new capital name is passed to the translation.
        bus.subscribe(CapitalEvents.Renamed.class, e ->
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.capital_renamed", e.newName())));

        bus.subscribe(CapitalEvents.Cleared.class, e -> {
            // A voluntary clear sends a quiet message. Losing the capital involuntarily also plays
            // the anvil sound.
            if (e.voluntary()) {
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.capital_cleared"));
            } else {
                // Involuntary loss of the capital.
                toNation(e.nationId(),
                        Component.translatable("warringnations.msg.notify.capital_fell", e.name()));
                // Same anvil sound and settings as a lost war and a disband.
                playSoundToNation(e.nationId(), SoundEvents.ANVIL_LAND, 0.7F, 0.8F);
            }
        });

    }

    // ── Messaging helpers ──────────────────────────────────────────────────────

    private void toBothNations(NationId a, NationId b, Component msg) {
        // toNation ignores a null first ID. The check on b prevents a second copy when both IDs
        // are the same nation, so an event with attacker equal to defender sends one message.
        toNation(a, msg);
        if (b != null && !b.equals(a)) {
            toNation(b, msg);
        }
    }

    /**
     * Sends a rally message to every member of the defender's bloc other than the defender
     * itself. Each mate hears the same broadcast.
     */
    private void toBlocMates(NationId defender, NationId attacker) {
        // Without a world state, no bloc can be found and no rally is sent.
        Optional<WnWorldState> opt = ws();
        if (opt.isEmpty()) return;
        WnWorldState s = opt.get();
        // A defender that is not in any bloc gets no rally.
        s.allianceBlocs().blocOf(defender).ifPresent(bloc -> {
            // The component is built once per bloc and shared by every mate.
            MutableComponent msg = Component.translatable("warringnations.msg.notify.bloc_rally",
                    nameOf(defender), bloc.name(), nameOf(attacker), nameOf(attacker));
            for (NationId mate : bloc.members()) {
                // The defender is skipped because it already received the declaration itself.
                if (mate.equals(defender)) continue;
                toNation(mate, msg);
            }
        });
    }

    /**
     * Resolves the village to its owning nation (if any) or its individual member set,
     * then plays a sound to each online receiver. Mirrors {@link #toVillageDefenders}.
     */
    private void playSoundToVillageDefenders(VillageId villageId,
                                              net.minecraft.sounds.SoundEvent sound,
                                              float volume, float pitch) {
        // An owned village resolves to its nation's members. Otherwise the village's own member
        // set is used. Both paths check the sound config.
        ws().flatMap(s -> s.villages().findById(villageId)).ifPresent(village -> {
            if (village.owningNation().isPresent()) {
                playSoundToNation(village.owningNation().get(), sound, volume, pitch);
            } else {
                playSoundToPlayers(village.members(), sound, volume, pitch);
            }
        });
    }

    /**
     * Sends a message to the village's owning nation, or to each of its individual members
     * when it has no owning nation.
     */
    private void toVillageDefenders(VillageId villageId, Component msg) {
        // The same owner-or-members resolution used for messages, with no config check. A village
        // that cannot be found sends nothing.
        ws().flatMap(s -> s.villages().findById(villageId)).ifPresent(village -> {
            if (village.owningNation().isPresent()) {
                toNation(village.owningNation().get(), msg);
            } else {
                for (UUID memberId : village.members()) {
                    toPlayer(memberId, msg);
                }
            }
        });
    }

    /**
     * Falls back to "Unknown" when the state or the village is missing.
     */
    private String villageName(VillageId id) {
        return ws().flatMap(s -> s.villages().findById(id))
                .map(v -> v.name()).orElse("Unknown");
    }

    private void toPlayer(UUID uuid, Component msg) {
        MinecraftServer srv = server.get();
        // With no server, there is no player list to reach, so the message is dropped.
        if (srv == null) return;
        // getPlayer finds only connected players. An offline UUID gives null and the message is
        // lost, with no queueing.
        ServerPlayer player = srv.getPlayerList().getPlayer(uuid);
        if (player != null) {
            player.sendSystemMessage(Component.literal(PREFIX).append(msg));
        }
    }

    /**
     * Delivers to every member who is online. A null ID, a missing state or server, or an unknown
     * nation each ends the call silently.
     */
    private void toNation(NationId nationId, Component msg) {
        if (nationId == null) return;
        Optional<WnWorldState> opt = ws();
        MinecraftServer srv = server.get();
        if (opt.isEmpty() || srv == null) return;
        Optional<Nation> nation = opt.get().nations().findById(nationId);
        if (nation.isEmpty()) return;
        // Prefixed once and shared by all members, instead of being rebuilt per player.
        MutableComponent full = Component.literal(PREFIX).append(msg);
        // Members are checked against the live player list, so offline members are skipped.
        for (NationMember m : nation.get().members()) {
            ServerPlayer p = srv.getPlayerList().getPlayer(m.playerId());
            if (p != null) p.sendSystemMessage(full);
        }
    }

    /**
     * Plays {@code sound} to every online member of both nations.
     * No-op when the {@code warSoundEffectsEnabled} config toggle is off or nations are null.
     */
    private void playSoundToNations(NationId a, NationId b, net.minecraft.sounds.SoundEvent sound,
                                    float vol, float pitch) {
        // The second nation is played to only when it is non-null and different, which matches
        // toBothNations.
        playSoundToNation(a, sound, vol, pitch);
        if (b != null && !b.equals(a)) playSoundToNation(b, sound, vol, pitch);
    }

    /**
     * Plays {@code sound} to every online member of {@code nationId}.
     * No-op when the {@code warSoundEffectsEnabled} config toggle is off or the nation is null.
     */
    private void playSoundToNation(NationId nationId, net.minecraft.sounds.SoundEvent sound,
                                   float vol, float pitch) {
        // The gates run in order: null ID, then missing state or server, then the config toggle,
        // then the nation lookup.
        if (nationId == null) return;
        Optional<WnWorldState> opt = ws();
        MinecraftServer srv = server.get();
        if (opt.isEmpty() || srv == null) return;
        // With the toggle off, no sounds play at all, while chat messages still go out.
        if (!opt.get().config().warSoundEffectsEnabled()) return;
        Optional<Nation> nation = opt.get().nations().findById(nationId);
        if (nation.isEmpty()) return;
        for (NationMember m : nation.get().members()) {
            ServerPlayer p = srv.getPlayerList().getPlayer(m.playerId());
            // playNotifySound sends the sound only to this player, under the NEUTRAL source, so
            // the player's neutral volume setting applies.
            if (p != null) p.playNotifySound(sound, net.minecraft.sounds.SoundSource.NEUTRAL, vol, pitch);
        }
    }

    /**
     * Plays {@code sound} to every online player in {@code playerIds}, respecting the
     * {@code warSoundEffectsEnabled} config toggle.
     */
    private void playSoundToPlayers(Set<UUID> playerIds, net.minecraft.sounds.SoundEvent sound,
                                    float vol, float pitch) {
        // Takes raw UUIDs for recipients that no nation lookup covers, such as members of a
        // disbanded nation or village.
        Optional<WnWorldState> opt = ws();
        MinecraftServer srv = server.get();
        if (opt.isEmpty() || srv == null) return;
        // The same config toggle as playSoundToNation.
        if (!opt.get().config().warSoundEffectsEnabled()) return;
        for (UUID id : playerIds) {
            ServerPlayer p = srv.getPlayerList().getPlayer(id);
            if (p != null) p.playNotifySound(sound, net.minecraft.sounds.SoundSource.NEUTRAL, vol, pitch);
        }
    }

    private Optional<WnWorldState> ws() {
        // Wraps a null world state as empty, so callers can chain lookups without checking for
        // null.
        return Optional.ofNullable(worldState.get());
    }

    private String nameOf(NationId id) {
        // A null or unknown nation shows as "Unknown" instead of failing the message.
        if (id == null) return "Unknown";
        return ws().flatMap(s -> s.nations().findById(id))
                .map(n -> n.name()).orElse("Unknown");
    }

    /** Resolves a player UUID to a name — tries online server first, then the persisted cache. */
    private String playerName(UUID uuid) {
        // The live name of an online player is preferred over any stored one.
        MinecraftServer srv = server.get();
        if (srv != null) {
            ServerPlayer online = srv.getPlayerList().getPlayer(uuid);
            if (online != null) return online.getGameProfile().getName();
        }
        // If the player is offline and no name is stored, the fallback is the first eight
        // characters of the UUID string, which is its first hyphen-separated group.
        return ws().flatMap(s -> s.playerNames().get(uuid))
                .orElse(uuid.toString().substring(0, 8));
    }
}
