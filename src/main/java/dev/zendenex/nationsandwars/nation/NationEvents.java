package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEvent;

import java.util.UUID;

/**
 * Domain events about nations, published for cross-system subscribers.
 */
public final class NationEvents {

    /**
     * Holder for the event records only; never instantiated.
     */
    private NationEvents() {}

    /**
     * The recorder logs the owner's resolved name as the founder.
     */
    public record Created(NationId nationId, String name, UUID owner) implements DomainEvent {}

    /**
     * The recorder drops the nation's whole log on this event instead of adding an entry.
     */
    public record Disbanded(NationId nationId) implements DomainEvent {}

    /**
     * Both names are carried so the log line can show old and new.
     */
    public record Renamed(NationId nationId, String oldName, String newName) implements DomainEvent {}

    /** A player joined the nation. */
    public record MemberAdded(NationId nationId, UUID playerId, String roleName) implements DomainEvent {}

    /** A player left the nation. */
    public record MemberRemoved(NationId nationId, UUID playerId) implements DomainEvent {}

    /**
     * Roles travel as names, not ids; the recorder logs only the new name.
     */
    public record MemberRoleChanged(NationId nationId, UUID playerId, String oldRoleName, String newRoleName)
            implements DomainEvent {}

    /**
     * The recorder passes both UUIDs to its name lookup.
     */
    public record LeaderChanged(NationId nationId, UUID oldLeader, UUID newLeader) implements DomainEvent {}

    /** The nation's map color was set. */
    public record ColorSet(NationId nationId, NationColor oldColor, NationColor newColor) implements DomainEvent {}

    /** The nation's free-text description (bio) was set or cleared. */
    public record DescriptionSet(NationId nationId, String oldDescription, String newDescription) implements DomainEvent {}

    /** The nation's MOTD was set or cleared. */
    public record MotdSet(NationId nationId, String oldMotd, String newMotd) implements DomainEvent {}

    /** The nation's home (set or cleared) changed. */
    public record HomeSet(NationId nationId, NationHome home) implements DomainEvent {}

    /** XP was granted to a nation. */
    public record XpGained(NationId nation, int amount, int totalXp) implements DomainEvent {}

    /** The nation reached a new level. */
    public record LevelUp(NationId nation, int newLevel) implements DomainEvent {}

    /** A nation changed {@link NationTier}. */
    public record TierChanged(NationId nationId, NationTier tier) implements DomainEvent {}

    /** The nation's join policy (open / application / invite-only) was changed. */
    public record JoinPolicyChanged(NationId nationId,
            NationJoinPolicy oldPolicy, NationJoinPolicy newPolicy) implements DomainEvent {}

    /** Allies gained (or lost) member build access inside this nation's territory. */
    public record AllyBuildAccessChanged(NationId nationId, boolean allowed) implements DomainEvent {}

    /** The custom war-vote governance mode was toggled for this nation. */
    public record WarVoteRequiredChanged(NationId nationId, boolean required) implements DomainEvent {}

    /** The nation's progression was reset for a new season. */
    public record SeasonReset(NationId nationId) implements DomainEvent {}

    /** The nation's bonus claim chunks were set. */
    public record BonusClaimsSet(NationId nationId, int bonusClaims) implements DomainEvent {}

    /** The nation's treasury balance changed. */
    public record BalanceChanged(NationId nationId, long delta, long newBalance) implements DomainEvent {}

    /** The nation's tag was set or cleared. */
    public record TagSet(NationId nationId, String oldTag, String newTag) implements DomainEvent {}

    /** A founder queued a nation creation request for an admin to review. */
    public record CreationPending(UUID founder, String name) implements DomainEvent {}

    /** An admin denied a queued nation creation request. */
    public record CreationDenied(UUID founder, String name) implements DomainEvent {}

    /** An admin approved a queued request; the name is now a real nation. */
    public record CreationApproved(UUID founder, NationId nationId, String name) implements DomainEvent {}

    /** The nation's banner changed. */
    public record BannerChanged(NationId nationId, boolean hasCustom) implements DomainEvent {}

    /** A nation banner upload is waiting for administrator approval. */
    public record BannerPending(NationId nationId, UUID submitter, int[] pixels, int nationColor) implements DomainEvent {

        /** Stores a private copy of the banner pixels. */
        public BannerPending {
            // clone gives the event its own array, so later writes to the caller's array don't
            // alter it; a null array throws here. Record equality compares this array by
            // reference, so two events with equal pixels are not equal.
            pixels = pixels.clone();
        }
    }

    /** An administrator denied a submitted nation banner. */
    public record BannerDenied(NationId nationId, UUID submitter) implements DomainEvent {}

    /** An administrator approved a submitted nation banner. */
    public record BannerApproved(NationId nationId, UUID submitter) implements DomainEvent {}

    /** A custom nation role was created. */
    public record RoleCreated(NationId nationId, String roleName) implements DomainEvent {}

    /** A custom nation role was renamed. */
    public record RoleRenamed(NationId nationId, String oldName, String newName) implements DomainEvent {}

    /** A custom nation role was deleted. */
    public record RoleDeleted(NationId nationId, String roleName) implements DomainEvent {}

    /** A permission was granted to or revoked from a custom nation role. */
    public record RolePermissionChanged(NationId nationId, String roleName, NationPermission permission,
            boolean granted) implements DomainEvent {}

    /** A custom nation role moved to a new rank. */
    public record RoleReordered(NationId nationId, String roleName, int newRank) implements DomainEvent {}

    /** A custom nation role color changed. */
    public record RoleColorChanged(NationId nationId, String roleName, int newColor) implements DomainEvent {}
}
