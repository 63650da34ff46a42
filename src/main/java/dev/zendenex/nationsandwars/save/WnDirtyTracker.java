/*
 * Connects domain events to six dirty callbacks, one for each saved data set, so that a change
 * leads to that data being written. subscribe registers one listener per event type. Each listener
 * ignores the event's contents and only runs the callback for the data the event changes. Some
 * events reach more than one set: a disband marks both nations and invites, and score changes
 * raised as capture events mark wars.
 */
package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.claim.ClaimEvents;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyEvents;
import dev.zendenex.nationsandwars.nation.InviteEvents;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.war.CaptureEvents;
import dev.zendenex.nationsandwars.war.WarEvents;

public final class WnDirtyTracker {

    private WnDirtyTracker() {}

    /**
     * Each callback runs once for every matching event, which can be very often: Ticked fires on
     * every war tick and ChunkCaptureProgress on each capture update.
     */
    public static void subscribe(DomainEventBus bus,
                                 Runnable nationsDirty,
                                 Runnable claimsDirty,
                                 Runnable warsDirty,
                                 Runnable diplomacyDirty,
                                 Runnable captureDirty,
                                 Runnable invitesDirty) {
        // Every change to a nation's members, roles, settings, progress or home marks the nation
        // data.
        bus.subscribe(NationEvents.Created.class,           e -> nationsDirty.run());
        bus.subscribe(NationEvents.Disbanded.class,         e -> nationsDirty.run());
        bus.subscribe(NationEvents.Renamed.class,           e -> nationsDirty.run());
        bus.subscribe(NationEvents.MemberAdded.class,       e -> nationsDirty.run());
        bus.subscribe(NationEvents.MemberRemoved.class,     e -> nationsDirty.run());
        bus.subscribe(NationEvents.MemberRoleChanged.class, e -> nationsDirty.run());
        bus.subscribe(NationEvents.LeaderChanged.class,     e -> nationsDirty.run());
        bus.subscribe(NationEvents.XpGained.class,          e -> nationsDirty.run());
        bus.subscribe(NationEvents.LevelUp.class,           e -> nationsDirty.run());
        bus.subscribe(NationEvents.TierChanged.class,       e -> nationsDirty.run());
        bus.subscribe(NationEvents.ColorSet.class,          e -> nationsDirty.run());
        bus.subscribe(NationEvents.DescriptionSet.class,    e -> nationsDirty.run());
        bus.subscribe(NationEvents.MotdSet.class,           e -> nationsDirty.run());
        bus.subscribe(NationEvents.HomeSet.class,           e -> nationsDirty.run());
        bus.subscribe(NationEvents.RoleCreated.class,          e -> nationsDirty.run());
        bus.subscribe(NationEvents.RoleRenamed.class,          e -> nationsDirty.run());
        bus.subscribe(NationEvents.RoleDeleted.class,          e -> nationsDirty.run());
        bus.subscribe(NationEvents.RolePermissionChanged.class, e -> nationsDirty.run());
        bus.subscribe(NationEvents.RoleReordered.class,        e -> nationsDirty.run());
        bus.subscribe(NationEvents.RoleColorChanged.class,     e -> nationsDirty.run());
        bus.subscribe(NationEvents.JoinPolicyChanged.class,    e -> nationsDirty.run());
        bus.subscribe(NationEvents.AllyBuildAccessChanged.class, e -> nationsDirty.run());
        bus.subscribe(NationEvents.BonusClaimsSet.class,       e -> nationsDirty.run());

        // Captured changes chunk ownership as well, so it marks claims alongside Claimed and
        // Unclaimed.
        bus.subscribe(ClaimEvents.Claimed.class,    e -> claimsDirty.run());
        bus.subscribe(ClaimEvents.Unclaimed.class,  e -> claimsDirty.run());
        bus.subscribe(ClaimEvents.Captured.class,   e -> claimsDirty.run());

        // Declaration, start, end, phase changes and peace offers all change the stored sessions.
        bus.subscribe(WarEvents.Declared.class,   e -> warsDirty.run());
        bus.subscribe(WarEvents.Started.class,    e -> warsDirty.run());
        bus.subscribe(WarEvents.Ended.class,      e -> warsDirty.run());
        bus.subscribe(WarEvents.PhaseChanged.class, e -> warsDirty.run());
        bus.subscribe(WarEvents.PeaceProposed.class, e -> warsDirty.run());
        bus.subscribe(WarEvents.PeaceDeclined.class, e -> warsDirty.run());
        // Objective changes mutate session state outside a phase transition.
        bus.subscribe(WarEvents.ObjectiveChanged.class, e -> warsDirty.run());

        // War session state also changes on every war tick and score change.
        bus.subscribe(WarEvents.Ticked.class, e -> warsDirty.run());
        // Raised as a capture event, but it changes a war session's score, so it marks wars rather
        // than capture data.
        bus.subscribe(CaptureEvents.WarScoreChanged.class, e -> warsDirty.run());
        // A resolved war marks nation data, not war data; the war's own end is already covered by
        // Ended.
        bus.subscribe(WarEvents.WarResolved.class, e -> nationsDirty.run());
        // Sent and declined ally requests mark diplomacy too, not only accepted requests and
        // relation changes.
        bus.subscribe(DiplomacyEvents.RelationChanged.class, e -> diplomacyDirty.run());
        bus.subscribe(DiplomacyEvents.AllyRequestAccepted.class, e -> diplomacyDirty.run());
        bus.subscribe(DiplomacyEvents.AllyRequestSent.class, e -> diplomacyDirty.run());
        bus.subscribe(DiplomacyEvents.AllyRequestDeclined.class, e -> diplomacyDirty.run());

        // Marks capture data at each stage of a chunk capture, from start to completion or
        // interruption.
        bus.subscribe(CaptureEvents.ChunkCaptureStarted.class,     e -> captureDirty.run());
        bus.subscribe(CaptureEvents.ChunkCaptureProgress.class,    e -> captureDirty.run());
        bus.subscribe(CaptureEvents.ChunkCaptureDone.class,        e -> captureDirty.run());
        bus.subscribe(CaptureEvents.ChunkCaptureInterrupted.class, e -> captureDirty.run());

        // Pending invites are persistent state; any invite change (or a disband that drops
        // the nation's invites) marks them dirty.
        bus.subscribe(InviteEvents.Invited.class,       e -> invitesDirty.run());
        bus.subscribe(InviteEvents.InviteAccepted.class, e -> invitesDirty.run());
        bus.subscribe(InviteEvents.InviteDeclined.class, e -> invitesDirty.run());
        // Disbanded is subscribed a second time here, so one disband runs both nationsDirty and
        // invitesDirty.
        bus.subscribe(NationEvents.Disbanded.class,     e -> invitesDirty.run());
    }
}
