/*
 * Translates internal domain events into the public WnEvents types by subscribing one handler per
 * event class on the shared bus. Each handler unwraps typed ids to UUIDs and enums to their names
 * before firing. Most handlers map one to one, but war resolution fires two public events. The
 * capture and score handlers consult the war registry and fire only while the war is still
 * registered there. Nothing is forwarded until install has run against the bus that domain code
 * publishes on.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.api.WnEvents;
import dev.zendenex.nationsandwars.claim.ClaimEvents;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyEvents;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.war.CaptureEvents;
import dev.zendenex.nationsandwars.war.WarEvents;
import dev.zendenex.nationsandwars.war.WarRegistry;

/**
 * Subscribes to the shared domain event bus and republishes a stable {@link WnEvents} surface.
 * On war resolution the war's score is read from the registry so {@link WnEvents.WarResolved}
 * can carry it.
 */
public final class WnEventBridge {
    private WnEventBridge() {}

    /** Wire all domain→{@link WnEvents} translations onto the given bus. */
    public static void install(DomainEventBus bus, WarRegistry registry) {
        // Nation lifecycle and membership events map field for field, with each NationId becoming
        // its UUID.
        bus.subscribe(NationEvents.Created.class,
                e -> WnEvents.fire(new WnEvents.NationCreated(e.nationId().value(), e.name(), e.owner())));
        bus.subscribe(NationEvents.CreationPending.class,
                e -> WnEvents.fire(new WnEvents.NationCreationPending(e.founder(), e.name())));
        bus.subscribe(NationEvents.Disbanded.class,
                e -> WnEvents.fire(new WnEvents.NationDisbanded(e.nationId().value())));
        bus.subscribe(NationEvents.Renamed.class,
                e -> WnEvents.fire(new WnEvents.NationRenamed(e.nationId().value(), e.oldName(), e.newName())));
        bus.subscribe(NationEvents.MemberAdded.class,
                e -> WnEvents.fire(new WnEvents.MemberJoined(e.nationId().value(), e.playerId())));
        bus.subscribe(NationEvents.MemberRemoved.class,
                e -> WnEvents.fire(new WnEvents.MemberLeft(e.nationId().value(), e.playerId())));

        // Both pending and declared wars carry the war model as its enum name.
        bus.subscribe(WarEvents.PendingApproval.class,
                e -> WnEvents.fire(new WnEvents.WarPendingApproval(e.warId().value(), e.attacker().value(),
                        e.defender().value(), e.model().name())));
        bus.subscribe(WarEvents.Declared.class,
                e -> WnEvents.fire(new WnEvents.WarStarted(e.warId().value(), e.attacker().value(),
                        e.defender().value(), e.model().name())));

        // Read the war's score from the registry, then publish both resolution events.
        bus.subscribe(WarEvents.WarResolved.class, e -> {
            // A war missing from the registry scores 0 for each side. The registry is looked up
            // once per score.
            int attackerScore = registry.findById(e.warId()).map(s -> s.score().attackerScore()).orElse(0);
            int defenderScore = registry.findById(e.warId()).map(s -> s.score().defenderScore()).orElse(0);
            // WarEnded fires before WarResolved, and both use null when the event has no winner.
            WnEvents.fire(new WnEvents.WarEnded(e.warId().value(), e.attacker().value(), e.defender().value(),
                    e.winner() == null ? null : e.winner().value(), e.model().name()));
            WnEvents.fire(new WnEvents.WarResolved(e.warId().value(), e.attacker().value(), e.defender().value(),
                    e.winner() == null ? null : e.winner().value(),
                    e.loser() == null ? null : e.loser().value(),
                    attackerScore, defenderScore, e.chunksAnnexed(), e.model().name(), e.reason().name()));
        });

        // Capture events are dropped when their war is not in the registry, so only wars still
        // registered reach public listeners.
        bus.subscribe(CaptureEvents.ChunkCaptureStarted.class,
                e -> registry.findById(e.warId()).ifPresent(w -> WnEvents.fire(new WnEvents.ChunkCaptureStarted(
                        e.warId().value(), e.capturer().value(), e.defender().value(),
                        e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ()))));
        bus.subscribe(CaptureEvents.ChunkCaptureInterrupted.class,
                e -> registry.findById(e.warId()).ifPresent(w -> WnEvents.fire(
                        new WnEvents.ChunkCaptureInterrupted(e.warId().value(), e.capturer().value(),
                                e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ()))));
        // The attacker and defender ids come from the registered war, not from the score event.
        bus.subscribe(CaptureEvents.WarScoreChanged.class,
                e -> registry.findById(e.warId()).ifPresent(w -> WnEvents.fire(new WnEvents.WarScoreChanged(
                        e.warId().value(), w.attacker().value(), w.defender().value(),
                        e.attackerScore(), e.defenderScore()))));

        // Claiming, unclaiming and capturing all become ClaimChanged carrying the new owner: the
        // claiming nation, null after an unclaim, or the capturer.
        bus.subscribe(ClaimEvents.Claimed.class,
                e -> WnEvents.fire(new WnEvents.ClaimChanged(e.key().dimension(), e.key().chunkX(),
                        e.key().chunkZ(), e.nationId().value())));
        bus.subscribe(ClaimEvents.Unclaimed.class,
                e -> WnEvents.fire(new WnEvents.ClaimChanged(e.key().dimension(), e.key().chunkX(),
                        e.key().chunkZ(), null)));
        bus.subscribe(ClaimEvents.Captured.class,
                e -> WnEvents.fire(new WnEvents.ClaimChanged(e.key().dimension(), e.key().chunkX(),
                        e.key().chunkZ(), e.capturer().value())));
        // Protection changes keep the asset's chunk and owning nation.
        bus.subscribe(ClaimEvents.AssetProtected.class,
                e -> WnEvents.fire(new WnEvents.AssetProtected(e.key().dimension(), e.key().chunkX(),
                        e.key().chunkZ(), e.nationId().value())));
        bus.subscribe(ClaimEvents.AssetUnprotected.class,
                e -> WnEvents.fire(new WnEvents.AssetUnprotected(e.key().dimension(), e.key().chunkX(),
                        e.key().chunkZ(), e.nationId().value())));

        // The delta and the resulting balance pass through unchanged.
        bus.subscribe(NationEvents.BalanceChanged.class,
                e -> WnEvents.fire(new WnEvents.TreasuryChanged(e.nationId().value(), e.delta(), e.newBalance())));

        bus.subscribe(DiplomacyEvents.RelationChanged.class,
                e -> WnEvents.fire(new WnEvents.RelationChanged(e.from().value(), e.to().value(), e.newState().name())));

        // Banner requests forward the pixel data and nation colour exactly as given.
        bus.subscribe(NationEvents.BannerPending.class,
                e -> WnEvents.fire(new WnEvents.BannerPending(e.nationId().value(), e.submitter(),
                        e.pixels(), e.nationColor())));
    }
}
