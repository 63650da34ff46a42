/*
 * Wires domain events to five dirty-marking callbacks, one per saved store, so each store is
 * flagged for saving whenever an event that changes it is published. Every handler ignores the
 * event payload and just runs its callback; choosing which callback an event triggers is the only
 * decision made here. Subscription must happen before the covered events are published, since
 * changes fired earlier mark nothing dirty.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.claim.ClaimEvents;
import dev.zendenex.warringnations.diplomacy.DiplomacyEvents;
import dev.zendenex.warringnations.nation.InviteEvents;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.war.CaptureEvents;
import dev.zendenex.warringnations.war.WarEvents;

/**
 * Subscribes the given dirty-marking callbacks to the domain events that change
 * the matching saved stores.
 */
public final class WnDirtyTracker {
    private WnDirtyTracker() {
    }

    /**
     * Each Runnable runs once per matching event, for example once for every XpGained, so it is
     * called repeatedly and should be cheap to repeat, such as setting a dirty flag.
     */
    public static void subscribe(DomainEventBus bus,
                                 Runnable nations,
                                 Runnable claims,
                                 Runnable diplomacy,
                                 Runnable wars,
                                 Runnable invites) {
        bus.subscribe(NationEvents.Created.class, e -> nations.run());
        bus.subscribe(NationEvents.Disbanded.class, e -> nations.run());
        bus.subscribe(NationEvents.Renamed.class, e -> nations.run());
        bus.subscribe(NationEvents.MemberAdded.class, e -> nations.run());
        bus.subscribe(NationEvents.MemberRemoved.class, e -> nations.run());
        bus.subscribe(NationEvents.MemberRoleChanged.class, e -> nations.run());
        bus.subscribe(NationEvents.LeaderChanged.class, e -> nations.run());
        bus.subscribe(NationEvents.CoLeaderAdded.class, e -> nations.run());
        bus.subscribe(NationEvents.CoLeaderRemoved.class, e -> nations.run());
        bus.subscribe(NationEvents.XpGained.class, e -> nations.run());
        bus.subscribe(NationEvents.LevelUp.class, e -> nations.run());
        bus.subscribe(NationEvents.TierChanged.class, e -> nations.run());
        bus.subscribe(NationEvents.ColorSet.class, e -> nations.run());
        bus.subscribe(NationEvents.DescriptionSet.class, e -> nations.run());
        bus.subscribe(NationEvents.MotdSet.class, e -> nations.run());
        bus.subscribe(NationEvents.HomeSet.class, e -> nations.run());
        bus.subscribe(NationEvents.RoleCreated.class, e -> nations.run());
        bus.subscribe(NationEvents.RoleRenamed.class, e -> nations.run());
        bus.subscribe(NationEvents.RoleDeleted.class, e -> nations.run());
        bus.subscribe(NationEvents.RolePermissionChanged.class, e -> nations.run());
        bus.subscribe(NationEvents.RoleReordered.class, e -> nations.run());
        bus.subscribe(NationEvents.RoleColorChanged.class, e -> nations.run());
        bus.subscribe(NationEvents.JoinPolicyChanged.class, e -> nations.run());
        bus.subscribe(NationEvents.AllyBuildAccessChanged.class, e -> nations.run());
        bus.subscribe(NationEvents.BonusClaimsSet.class, e -> nations.run());

        // Claims are marked on claim, unclaim and capture; the separate CaptureEvents further down
        // mark wars instead.
        bus.subscribe(ClaimEvents.Claimed.class, e -> claims.run());
        bus.subscribe(ClaimEvents.Unclaimed.class, e -> claims.run());
        bus.subscribe(ClaimEvents.Captured.class, e -> claims.run());

        // A resolved war marks the nations store, not the wars callback; only the capture events
        // drive wars.
        bus.subscribe(WarEvents.WarResolved.class, e -> nations.run());

        // Sent and declined ally requests also mark diplomacy, not only accepted ones and relation
        // changes.
        bus.subscribe(DiplomacyEvents.RelationChanged.class, e -> diplomacy.run());
        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, e -> diplomacy.run());
        bus.subscribe(DiplomacyEvents.AllyRequestSent.class, e -> diplomacy.run());
        bus.subscribe(DiplomacyEvents.AllyRequestDeclined.class, e -> diplomacy.run());

        // Progress updates mark the wars store too, not only the start and end of a capture.
        bus.subscribe(CaptureEvents.ChunkCaptureStarted.class, e -> wars.run());
        bus.subscribe(CaptureEvents.ChunkCaptureProgress.class, e -> wars.run());
        bus.subscribe(CaptureEvents.ChunkCaptureDone.class, e -> wars.run());
        bus.subscribe(CaptureEvents.ChunkCaptureInterrupted.class, e -> wars.run());

        bus.subscribe(InviteEvents.Invited.class, e -> invites.run());
        bus.subscribe(InviteEvents.InviteAccepted.class, e -> invites.run());
        bus.subscribe(InviteEvents.InviteDeclined.class, e -> invites.run());
        // Disbanded is subscribed a second time here, so one disband runs both the nations and the
        // invites callbacks.
        bus.subscribe(NationEvents.Disbanded.class, e -> invites.run());

    }
}
