/*
 * Translates internal domain events into the public WnEvents observation API. install registers
 * one subscriber per domain event type on the given DomainEventBus. Subscribers unwrap typed ids
 * into raw UUIDs, turn enums into their names and fire the matching public record. Several domain
 * events can share one public event, and one domain event can fire two public events. The
 * composable-war registry is consulted at delivery time for scores and participants. Capture and
 * score events for a war the registry cannot find are dropped.
 */
package dev.zendenex.warringnations;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.WnEvents;
import dev.zendenex.warringnations.bet.WarBetEvents;
import dev.zendenex.warringnations.claim.ClaimEvents;
import dev.zendenex.warringnations.diplomacy.DiplomacyEvents;
import dev.zendenex.warringnations.gov.GovEvents;
import dev.zendenex.warringnations.gov.GovSubject;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.preset.PresetEvents;
import dev.zendenex.warringnations.village.VillageEvents;
import dev.zendenex.warringnations.war.CaptureEvents;
import dev.zendenex.warringnations.war.WarEvents;
import dev.zendenex.warringnations.war.composable.ComposableWarEvents;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;
import dev.zendenex.warringnations.war.composable.siege.SiegeEvents;

import java.util.UUID;

/**
 * Bridges the domain events ({@link DomainEventBus}) to the public observation API ({@link WnEvents}):
 * this class subscribes to the published domain events and re-fires the corresponding public event.
 *
 * <p>Where a public event needs live war state (such as the score), the bridge looks it up in the registry.
 */
public final class WnEventBridge {

    /**
     * Static-only holder with no instances.
     */
    private WnEventBridge() {}

    /**
     * @param warRegistry the composable-war registry used to look up live war state
     */
    public static void install(DomainEventBus bus, ComposableWarRegistry warRegistry) {
        // ---- Nations ----
        bus.subscribe(NationEvents.Created.class, e ->
            WnEvents.fire(new WnEvents.NationCreated(e.nationId().value(), e.name(), e.owner())));
        // Creation is pending approval, not a committed nation, so no NationCreated yet.
        bus.subscribe(NationEvents.CreationPending.class, e ->
            WnEvents.fire(new WnEvents.NationCreationPending(e.founder(), e.name())));
        // Public nation events expose the raw UUID from the NationId wrapper, not the wrapper
        // itself.
        bus.subscribe(NationEvents.Disbanded.class, e ->
            WnEvents.fire(new WnEvents.NationDisbanded(e.nationId().value())));
        bus.subscribe(NationEvents.Renamed.class, e ->
            WnEvents.fire(new WnEvents.NationRenamed(e.nationId().value(), e.oldName(), e.newName())));
        bus.subscribe(NationEvents.MemberAdded.class, e ->
            WnEvents.fire(new WnEvents.MemberJoined(e.nationId().value(), e.playerId())));
        bus.subscribe(NationEvents.MemberRemoved.class, e ->
            WnEvents.fire(new WnEvents.MemberLeft(e.nationId().value(), e.playerId())));
        bus.subscribe(NationEvents.MemberRoleChanged.class, e ->
            WnEvents.fire(new WnEvents.MemberRoleChanged(
                e.nationId().value(), e.playerId(), e.oldRoleName(), e.newRoleName())));
        bus.subscribe(NationEvents.ChatMessageSent.class, e ->
            WnEvents.fire(new WnEvents.NationChatMessage(
                e.nationId().value(), e.senderId(), e.senderName(), e.message())));
        // XP and level events name their nation accessor nation() rather than nationId(), but they
        // map the same way.
        bus.subscribe(NationEvents.XpGained.class, e ->
            WnEvents.fire(new WnEvents.XpGained(e.nation().value(), e.amount(), e.totalXp())));
        bus.subscribe(NationEvents.LevelUp.class, e ->
            WnEvents.fire(new WnEvents.LevelUp(e.nation().value(), e.newLevel())));

        // ---- Wars (live) ----
        bus.subscribe(WarEvents.PendingApproval.class, e -> WnEvents.fire(
            new WnEvents.WarPendingApproval(e.warId().value(), e.attacker().value(), e.defender().value(),
                e.model().name())));
        // The legacy war model and the composable model both surface as WarStarted. Here the type
        // string is the model enum's name; on the composable path it is the warTypeId.
        bus.subscribe(WarEvents.Declared.class, e ->
            WnEvents.fire(new WnEvents.WarStarted(
                e.warId().value(), e.attacker().value(), e.defender().value(), e.model().name())));
        bus.subscribe(ComposableWarEvents.PendingApproval.class, e -> WnEvents.fire(
            new WnEvents.WarPendingApproval(e.warId().value(), e.attacker().value(), e.defender().value(), e.warTypeId())));
        bus.subscribe(ComposableWarEvents.Declared.class, e ->
            WnEvents.fire(new WnEvents.WarStarted(
                e.warId().value(), e.attacker().value(), e.defender().value(), e.warTypeId())));
        // Phases reach listeners as enum names, so renaming a phase constant changes what public
        // listeners see.
        bus.subscribe(WarEvents.PhaseChanged.class, e ->
            WnEvents.fire(new WnEvents.WarPhaseChanged(e.warId().value(), e.oldPhase().name(), e.newPhase().name())));
        bus.subscribe(WarEvents.WarResolved.class, e -> {
            // The event carries no score; read it from the registry.
            final int attackerScore = warRegistry.findById(e.warId()).map(s -> s.score().attackerScore()).orElse(0);
            // Looked up separately from the attacker score. If the war is no longer in the
            // registry, both scores fall back to 0 rather than failing.
            final int defenderScore = warRegistry.findById(e.warId()).map(s -> s.score().defenderScore()).orElse(0);
            // WarEnded is fired before WarResolved, so listeners of both see the short notice
            // first. A null winner stays null rather than throwing.
            WnEvents.fire(new WnEvents.WarEnded(
                e.warId().value(), e.attacker().value(), e.defender().value(),
                e.winner() == null ? null : e.winner().value(), e.warTypeId()));
            // Carries the fuller outcome: winner, loser (each may be null), registry scores,
            // chunks annexed, war type and the reason enum's name.
            WnEvents.fire(new WnEvents.WarResolved(
                e.warId().value(), e.attacker().value(), e.defender().value(),
                e.winner() == null ? null : e.winner().value(),
                e.loser() == null ? null : e.loser().value(),
                attackerScore, defenderScore, e.chunksAnnexed(), e.warTypeId(), e.reason().name()));
        });
        // Legacy peace proposals and declines map directly onto the public PeaceProposed and
        // PeaceDeclined events.
        bus.subscribe(WarEvents.PeaceProposed.class, e ->
            WnEvents.fire(new WnEvents.PeaceProposed(e.warId().value(), e.proposer().value())));
        bus.subscribe(WarEvents.PeaceDeclined.class, e ->
            WnEvents.fire(new WnEvents.PeaceDeclined(e.warId().value(), e.decliner().value())));
        bus.subscribe(ComposableWarEvents.PeaceTermsProposed.class, e ->
            WnEvents.fire(new WnEvents.PeaceProposed(e.warId().value(), e.proposer().value())));
        // Counter-offers, ultimatums and mediation offers below are all reported as PeaceProposed,
        // with the acting nation (counterer, issuer or mediator) as the proposer.
        bus.subscribe(ComposableWarEvents.PeaceTermsCountered.class, e ->
            WnEvents.fire(new WnEvents.PeaceProposed(e.warId().value(), e.by().value())));
        bus.subscribe(ComposableWarEvents.UltimatumIssued.class, e ->
            WnEvents.fire(new WnEvents.PeaceProposed(e.warId().value(), e.by().value())));
        bus.subscribe(ComposableWarEvents.MediationOffered.class, e ->
            WnEvents.fire(new WnEvents.PeaceProposed(e.warId().value(), e.mediator().value())));
        // A composable decline reuses the same PeaceDeclined event as the legacy path.
        bus.subscribe(ComposableWarEvents.PeaceTermsDeclined.class, e ->
            WnEvents.fire(new WnEvents.PeaceDeclined(e.warId().value(), e.decliner().value())));
        bus.subscribe(ComposableWarEvents.PeaceTermsAccepted.class, e ->
            WnEvents.fire(new WnEvents.PeaceAccepted(e.warId().value(), e.accepter().value())));
        // Mediated and auto-resolved settlements have no single accepting nation, so the accepter
        // is null.
        bus.subscribe(ComposableWarEvents.MediationSucceeded.class, e ->
            WnEvents.fire(new WnEvents.PeaceAccepted(e.warId().value(), null)));
        bus.subscribe(ComposableWarEvents.NegotiationAutoResolved.class, e ->
            WnEvents.fire(new WnEvents.PeaceAccepted(e.warId().value(), null)));

        // ---- Captures / score ----
        bus.subscribe(CaptureEvents.ChunkCaptureStarted.class, e ->
            warRegistry.findById(e.warId()).ifPresent(s ->
                WnEvents.fire(new WnEvents.ChunkCaptureStarted(
                    e.warId().value(), e.capturer().value(), e.defender().value(),
                    e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ()))));
        // Like capture start, a capture interruption is fired only when the war is still in the
        // registry. The looked-up state is not otherwise used here.
        bus.subscribe(CaptureEvents.ChunkCaptureInterrupted.class, e ->
            warRegistry.findById(e.warId()).ifPresent(s ->
                WnEvents.fire(new WnEvents.ChunkCaptureInterrupted(
                    e.warId().value(), e.capturer().value(),
                    e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ()))));
        // Attacker and defender come from the live registry state, because the score event carries
        // only the war id and scores. If the war is unknown, nothing is fired.
        bus.subscribe(CaptureEvents.WarScoreChanged.class, e -> warRegistry.findById(e.warId()).ifPresent(s ->
            WnEvents.fire(new WnEvents.WarScoreChanged(
                e.warId().value(), s.attacker().value(), s.defender().value(),
                e.attackerScore(), e.defenderScore()))));

        // ---- Siege events ----
        bus.subscribe(SiegeEvents.RingFallen.class, e ->
            WnEvents.fire(new WnEvents.SiegeRingFallen(
                e.warId().value(), e.attacker().value(), e.defender().value(), e.ringIndex())));
        // Siege ring events pass the ring index through unchanged.
        bus.subscribe(SiegeEvents.RingRelieved.class, e ->
            WnEvents.fire(new WnEvents.SiegeRingRelieved(
                e.warId().value(), e.attacker().value(), e.defender().value(), e.ringIndex())));
        // The keep-hold phase event carries only the war and its two sides.
        bus.subscribe(SiegeEvents.KeepHoldPhaseEntered.class, e ->
            WnEvents.fire(new WnEvents.SiegeKeepHoldPhaseEntered(
                e.warId().value(), e.attacker().value(), e.defender().value())));

        // ---- Claims / treasury / relations ----
        bus.subscribe(ClaimEvents.Claimed.class, e -> WnEvents.fire(new WnEvents.ClaimChanged(
            e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), e.nationId().value())));
        // Claim, unclaim and capture all become ClaimChanged with the chunk's new owner. A null
        // owner means the chunk was unclaimed.
        bus.subscribe(ClaimEvents.Unclaimed.class, e -> WnEvents.fire(new WnEvents.ClaimChanged(
            e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), null)));
        // After a capture, the capturer is reported as the new owner.
        bus.subscribe(ClaimEvents.Captured.class, e -> WnEvents.fire(new WnEvents.ClaimChanged(
            e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), e.capturer().value())));
        // Asset protection changes are keyed by chunk and the owning nation.
        bus.subscribe(ClaimEvents.AssetProtected.class, e -> WnEvents.fire(new WnEvents.AssetProtected(
            e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), e.nationId().value())));
        bus.subscribe(ClaimEvents.AssetUnprotected.class, e -> WnEvents.fire(new WnEvents.AssetUnprotected(
            e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), e.nationId().value())));
        // Balance changes become TreasuryChanged with both the signed delta and the resulting
        // balance.
        bus.subscribe(NationEvents.BalanceChanged.class, e -> WnEvents.fire(
            new WnEvents.TreasuryChanged(e.nationId().value(), e.delta(), e.newBalance())));
        // Relations are directional (from, to), and the new state travels as its enum name.
        bus.subscribe(DiplomacyEvents.RelationChanged.class, e -> WnEvents.fire(new WnEvents.RelationChanged(
            e.from().value(), e.to().value(), e.newState().name())));
        // Banner image awaiting review.
        bus.subscribe(NationEvents.BannerPending.class, e ->
            WnEvents.fire(new WnEvents.BannerPending(
                e.nationId().value(), e.submitter(), e.pixels(), e.nationColor())));

        // ---- Spectator bets ----
        bus.subscribe(WarBetEvents.Placed.class, e ->
            WnEvents.fire(new WnEvents.BetPlaced(e.warId().value(), e.bettor(), e.backedNation().value(), e.amount())));
        // A bet resolution reports the stake, the payout and the winner as given by the domain
        // event.
        bus.subscribe(WarBetEvents.Resolved.class, e ->
            WnEvents.fire(new WnEvents.BetResolved(
                e.warId().value(), e.bettor(), e.backedNation().value(),
                e.amountBet(), e.amountPaid(), e.winner())));

        // ---- Villages ----
        bus.subscribe(VillageEvents.Founded.class, e ->
            WnEvents.fire(new WnEvents.VillageFounded(
                e.villageId().value(), e.name(), e.leader(),
                e.owningNation() == null ? null : e.owningNation().value())));
        // Village events use the village's raw UUID in the same way nations do.
        bus.subscribe(VillageEvents.Disbanded.class, e ->
            WnEvents.fire(new WnEvents.VillageDisbanded(e.villageId().value())));
        bus.subscribe(VillageEvents.Renamed.class, e ->
            WnEvents.fire(new WnEvents.VillageRenamed(e.villageId().value(), e.oldName(), e.newName())));
        // Claims and unclaims share VillageClaimChanged. The boolean is true for a claim and false
        // for an unclaim.
        bus.subscribe(VillageEvents.Claimed.class, e ->
            WnEvents.fire(new WnEvents.VillageClaimChanged(
                e.villageId().value(), e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ(), true)));
        bus.subscribe(VillageEvents.Unclaimed.class, e ->
            WnEvents.fire(new WnEvents.VillageClaimChanged(
                e.villageId().value(), e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ(), false)));
        // Either side of an affiliation change may be null, meaning no nation, and null is passed
        // through.
        bus.subscribe(VillageEvents.AffiliationChanged.class, e ->
            WnEvents.fire(new WnEvents.VillageAffiliationChanged(e.villageId().value(),
                e.oldNation() == null ? null : e.oldNation().value(),
                e.newNation() == null ? null : e.newNation().value())));
        // Siege start and lift name only the attacking nation.
        bus.subscribe(VillageEvents.SiegeStarted.class, e ->
            WnEvents.fire(new WnEvents.VillageSiegeStarted(e.villageId().value(), e.attacker().value())));
        bus.subscribe(VillageEvents.SiegeLifted.class, e ->
            WnEvents.fire(new WnEvents.VillageSiegeLifted(e.villageId().value(), e.attacker().value())));

        // ---- Nation presets ----
        bus.subscribe(PresetEvents.Applied.class, e ->
            WnEvents.fire(new WnEvents.PresetApplied(
                e.nationId().value(), e.presetId(), e.presetDisplayName(),
                e.collection(), e.era(), e.changedFields(), e.treasuryCredited(), e.rolesCreated())));

        // ---- Governance ----
        bus.subscribe(GovEvents.EntityCreated.class, e -> WnEvents.fire(new WnEvents.GovEntityCreated(
            e.id().value(), e.ownerNation().value(), e.kind(),
            e.parent() == null ? null : e.parent().value(), e.name())));
        // Governance entities are identified by raw UUID. A removal carries only that id.
        bus.subscribe(GovEvents.EntityRemoved.class, e -> WnEvents.fire(new WnEvents.GovEntityRemoved(e.id().value())));
        // Subjects can be players or nations, so each acting subject is flattened into a UUID plus
        // an isNation flag.
        bus.subscribe(GovEvents.MembershipGranted.class, e -> WnEvents.fire(new WnEvents.GovMembershipGranted(
            e.entity().value(), subjectId(e.subject()), isNation(e.subject()), e.role())));
        bus.subscribe(GovEvents.MembershipRevoked.class, e -> WnEvents.fire(new WnEvents.GovMembershipRevoked(
            e.entity().value(), subjectId(e.subject()), isNation(e.subject()), e.role())));
        bus.subscribe(GovEvents.ProposalOpened.class, e -> WnEvents.fire(new WnEvents.GovProposalOpened(
            e.proposalId(), e.entity().value(), subjectId(e.proposer()), isNation(e.proposer()), e.kind())));
        // A resolved proposal reports its kind and outcome, but not the deciding voters.
        bus.subscribe(GovEvents.ProposalResolved.class, e -> WnEvents.fire(new WnEvents.GovProposalResolved(
            e.proposalId(), e.entity().value(), e.kind(), e.outcome())));
        // Votes carry the voter's weight unchanged.
        bus.subscribe(GovEvents.VoteCast.class, e -> WnEvents.fire(new WnEvents.GovVoteCast(
            e.proposalId(), subjectId(e.voter()), isNation(e.voter()), e.choice(), e.weight())));
        // Nation procedure events pass through the owning nation, the procedure id and its hook
        // name.
        bus.subscribe(GovEvents.NationProcedureDefined.class, e -> WnEvents.fire(new WnEvents.GovNationProcedureDefined(
            e.owner().value(), e.procedureId(), e.hookName())));
        bus.subscribe(GovEvents.NationProcedureRemoved.class, e -> WnEvents.fire(new WnEvents.GovNationProcedureRemoved(
            e.owner().value(), e.procedureId())));
    }

    /** The acting subject's id — its player UUID, or its nation's UUID. */
    private static UUID subjectId(final GovSubject subject) {
        // The switch has no default, so the compiler requires Player and Nation to cover every
        // GovSubject. A null subject throws NullPointerException.
        return switch (subject) {
            case GovSubject.Player p -> p.playerId();
            case GovSubject.Nation n -> n.nationId().value();
        };
    }

    /**
     * Returns false for Player. Paired with subjectId, this lets consumers tell a player UUID from
     * a nation UUID.
     */
    private static boolean isNation(final GovSubject subject) {
        return subject instanceof GovSubject.Nation;
    }
}
