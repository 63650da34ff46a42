/*
 * Registers one handler per nation event type on the bus; each handler formats a player-facing
 * line, appends it to the per-nation log store with the current wall-clock time, then runs the
 * save callback. The store is shared by all handlers and is the only state touched. Disbanding
 * deletes the nation's log bucket instead of appending to it. Player UUIDs become display names
 * through the name cache, with a short fallback when no name is cached.
 */
package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEventBus;

import java.util.UUID;

/**
 * Bus glue that turns nation {@link NationEvents} into {@link NationLogStore}
 * entries, keeping the store itself free of any event-bus coupling.
 *
 * <p>{@link NationEvents.Disbanded} drops the nation's whole log instead of recording
 * into it. {@code BalanceChanged} is not logged.
 */
public final class NationLogRecorder {

    /**
     * Only static members are used, so no instances are created.
     */
    private NationLogRecorder() {}

    /**
     * Subscribes {@code store} to every relevant event on {@code bus}, resolving actor
     * UUIDs to names via {@code names}. {@code save} is invoked after each change.
     */
    public static void subscribe(DomainEventBus bus, NationLogStore store,
                                 PlayerNameCache names, Runnable save) {
        // Each handler records first and then calls save, so the saved state already includes the
        // new entry; save runs once per handled event.
        bus.subscribe(NationEvents.Created.class, e -> {
            store.record(e.nationId(), now(), "Nation founded by " + name(names, e.owner()));
            save.run();
        });
        bus.subscribe(NationEvents.MemberAdded.class, e -> {
            store.record(e.nationId(), now(), name(names, e.playerId()) + " joined the nation");
            save.run();
        });
        bus.subscribe(NationEvents.MemberRemoved.class, e -> {
            store.record(e.nationId(), now(), name(names, e.playerId()) + " left the nation");
            save.run();
        });
        // Only the new role name appears in the text.
        bus.subscribe(NationEvents.MemberRoleChanged.class, e -> {
            store.record(e.nationId(), now(),
                    name(names, e.playerId()) + " set to " + e.newRoleName());
            save.run();
        });
        bus.subscribe(NationEvents.LeaderChanged.class, e -> {
            store.record(e.nationId(), now(),
                    "Leadership passed from " + name(names, e.oldLeader())
                            + " to " + name(names, e.newLeader()));
            save.run();
        });
        bus.subscribe(NationEvents.Renamed.class, e -> {
            store.record(e.nationId(), now(),
                    "Renamed from '" + e.oldName() + "' to '" + e.newName() + "'");
            save.run();
        });
        bus.subscribe(NationEvents.RoleCreated.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' created");
            save.run();
        });
        bus.subscribe(NationEvents.RoleRenamed.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.oldName() + "' renamed to '"
                    + e.newName() + "'");
            save.run();
        });
        bus.subscribe(NationEvents.RoleDeleted.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' deleted");
            save.run();
        });
        bus.subscribe(NationEvents.RolePermissionChanged.class, e -> {
            // The enum constant name becomes readable words, e.g. MANAGE_ROLES is logged as
            // "manage roles".
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' "
                    + (e.granted() ? "granted " : "revoked ")
                    + e.permission().name().toLowerCase().replace('_', ' '));
            save.run();
        });
        bus.subscribe(NationEvents.RoleReordered.class, e -> {
            // Ranks arrive zero-based and are shown one-based: newRank 0 is logged as "moved to
            // rank 1".
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' moved to rank "
                    + (e.newRank() + 1));
            save.run();
        });
        bus.subscribe(NationEvents.RoleColorChanged.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' color changed");
            save.run();
        });
        bus.subscribe(NationEvents.ColorSet.class, e -> {
            store.record(e.nationId(), now(), "Color set to " + e.newColor().toHex());
            save.run();
        });
        bus.subscribe(NationEvents.DescriptionSet.class, e -> {
            store.record(e.nationId(), now(), "Description updated");
            save.run();
        });
        bus.subscribe(NationEvents.MotdSet.class, e -> {
            // An empty MOTD string is treated as a clear. The store drops empty messages, so both
            // branches pick non-empty text.
            store.record(e.nationId(), now(),
                    e.newMotd().isEmpty() ? "MOTD cleared" : "MOTD updated");
            save.run();
        });
        bus.subscribe(NationEvents.HomeSet.class, e -> {
            // A null home means the home was cleared. Otherwise chunk coordinates are shown, not
            // block coordinates: block x 100 gives chunk 6 (100 >> 4), and block z -37 gives chunk
            // -3 because the arithmetic shift rounds toward negative infinity.
            store.record(e.nationId(), now(), e.home() == null
                    ? "Home cleared"
                    : "Home set to " + e.home().dimension() + " ("
                            + e.home().chunkX() + "," + e.home().chunkZ() + ")");
            save.run();
        });
        bus.subscribe(NationEvents.TagSet.class, e -> {
            // An empty tag is logged as a clear rather than as the text "[]".
            store.record(e.nationId(), now(), e.newTag().isEmpty()
                    ? "Tag cleared" : "Tag set to [" + e.newTag() + "]");
            save.run();
        });
        bus.subscribe(NationEvents.BonusClaimsSet.class, e -> {
            store.record(e.nationId(), now(),
                    "Bonus claims set to " + e.bonusClaims());
            save.run();
        });
        bus.subscribe(NationEvents.TierChanged.class, e -> {
            // The tier is shown as its lower-cased enum constant name.
            store.record(e.nationId(), now(), "Tier set to "
                    + e.tier().name().toLowerCase());
            save.run();
        });
        bus.subscribe(NationEvents.JoinPolicyChanged.class, e -> {
            store.record(e.nationId(), now(), "Join policy set to "
                    + e.newPolicy().displayName());
            save.run();
        });
        bus.subscribe(NationEvents.AllyBuildAccessChanged.class, e -> {
            store.record(e.nationId(), now(), "Ally build access "
                    + (e.allowed() ? "enabled" : "disabled"));
            save.run();
        });
        bus.subscribe(NationEvents.WarVoteRequiredChanged.class, e -> {
            store.record(e.nationId(), now(), "War-vote governance "
                    + (e.required() ? "enabled" : "disabled"));
            save.run();
        });
        bus.subscribe(NationEvents.SeasonReset.class, e -> {
            store.record(e.nationId(), now(), "Progression reset for the new season");
            save.run();
        });
        bus.subscribe(NationEvents.Disbanded.class, e -> {
            // This handler removes the whole bucket instead of recording. A later event for the
            // same id would start a fresh bucket, because the store creates buckets on demand.
            store.removeNation(e.nationId());
            save.run();
        });
    }

    /**
     * Epoch milliseconds, matching the timestamp unit of NationLogEntry.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    /** Resolves a UUID to a cached name, falling back to a short UUID prefix. */
    private static String name(PlayerNameCache names, UUID id) {
        // UUID.toString starts with eight hex digits before the first hyphen, so the fallback is
        // that first group, for example "123e4567".
        return names.get(id).orElse(id.toString().substring(0, 8));
    }
}
