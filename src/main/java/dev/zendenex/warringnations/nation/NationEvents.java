/*
 * Groups immutable event records describing changes to nations: membership, roles, leadership,
 * settings, treasury, regions, banners, progression and pending creations. Each record implements
 * DomainEvent so it can travel over the event bus. Most records key on a NationId, but
 * CreationPending and CreationDenied key on the founder's UUID, and CreationApproved is the first
 * of that flow to carry a NationId. Setter-style events usually carry both old and new values,
 * while toggles carry only the new flag. NationLogRecorder turns many of these records into log
 * lines, so changing what a component means changes what those lines say.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public final class NationEvents {

    /**
     * Private constructor: the class is only a namespace for the nested records and is never
     * instantiated.
     */
    private NationEvents() {}

    /**
     * owner is the founding player's UUID, which the log recorder resolves to a name for the
     * 'Nation founded by' line.
     */
    public record Created(NationId nationId, String name, UUID owner) implements DomainEvent {}

    /**
     * memberIds carries a set of player UUIDs; the log recorder does not read it and instead
     * deletes the whole log of nationId.
     */
    public record Disbanded(NationId nationId, Set<UUID> memberIds) implements DomainEvent {}

    public record Renamed(NationId nationId, String oldName, String newName) implements DomainEvent {}

    public record MemberAdded(NationId nationId, UUID playerId, String roleName) implements DomainEvent {}

    public record MemberRemoved(NationId nationId, UUID playerId) implements DomainEvent {}

    /**
     * Carries both role names, but the log line shows only newRoleName.
     */
    public record MemberRoleChanged(NationId nationId, UUID playerId, String oldRoleName, String newRoleName) implements DomainEvent {}

    public record LeaderChanged(NationId nationId, UUID oldLeader, UUID newLeader) implements DomainEvent {}

    public record CoLeaderAdded(NationId nationId, UUID playerId) implements DomainEvent {}

    public record CoLeaderRemoved(NationId nationId, UUID playerId) implements DomainEvent {}

    /**
     * The log recorder renders newColor with toHex, so that handler needs newColor to be non-null.
     */
    public record ColorSet(NationId nationId, NationColor oldColor, NationColor newColor) implements DomainEvent {}

    public record DescriptionSet(NationId nationId, String oldDescription, String newDescription) implements DomainEvent {}

    /**
     * An empty newMotd is logged as 'MOTD cleared'; the handler calls isEmpty on it, so it must
     * not be null.
     */
    public record MotdSet(NationId nationId, String oldMotd, String newMotd) implements DomainEvent {}

    /**
     * home may be null, which the log recorder treats as the home being cleared.
     */
    public record HomeSet(NationId nationId, NationHome home) implements DomainEvent {}

    /**
     * Unlike most records here, the id accessor is nation() rather than nationId(), as it also is
     * in LevelUp.
     */
    public record XpGained(NationId nation, int amount, int totalXp) implements DomainEvent {}

    public record LevelUp(NationId nation, int newLevel) implements DomainEvent {}

    /**
     * Carries only the new tier; the log shows its enum name in lower case.
     */
    public record TierChanged(NationId nationId, NationTier tier) implements DomainEvent {}

    public record ChatMessageSent(NationId nationId, UUID senderId, String senderName, String message) implements DomainEvent {}

    public record JoinPolicyChanged(NationId nationId, NationJoinPolicy oldPolicy, NationJoinPolicy newPolicy) implements DomainEvent {}

    public record AllyBuildAccessChanged(NationId nationId, boolean allowed) implements DomainEvent {}

    public record WarVoteRequiredChanged(NationId nationId, boolean required) implements DomainEvent {}

    /** The set of screening questions shown to applicants changed. */
    public record ApplicationQuestionsChanged(NationId nationId, int questionCount) implements DomainEvent {}

    /** The nation's progression was reset for a new season. */
    public record SeasonReset(NationId nationId) implements DomainEvent {}

    /**
     * bonusClaims is logged as the value that was set, not as a change.
     */
    public record BonusClaimsSet(NationId nationId, int bonusClaims) implements DomainEvent {}

    /** Any treasury balance change. */
    public record BalanceChanged(NationId nationId, long delta, long newBalance) implements DomainEvent {}

    /** A player deposited into the nation treasury. */
    public record TreasuryDeposited(NationId nationId, UUID player, long amount, long newBalance) implements DomainEvent {}

    /**
     * An empty newTag is logged as 'Tag cleared'; any other tag is shown in brackets.
     */
    public record TagSet(NationId nationId, String oldTag, String newTag) implements DomainEvent {}

    /** Custom title for the leader role changed. */
    public record LeaderRoleNameSet(NationId nationId, String oldTitle, String newTitle) implements DomainEvent {}

    /** A nation's sovereignty and/or host nation changed. */
    public record SovereigntyChanged(NationId nationId, boolean oldSovereign, boolean newSovereign,
                                     NationId oldHost, NationId newHost) implements DomainEvent {}

    public record RegionCreated(NationId nationId, String regionName) implements DomainEvent {}

    public record RegionRenamed(NationId nationId, String oldName, String newName) implements DomainEvent {}

    public record RegionDeleted(NationId nationId, String regionName) implements DomainEvent {}

    /**
     * added separates putting the claim key into the region (true) from taking it out (false).
     */
    public record RegionClaimChanged(NationId nationId, String regionName, ClaimKey key,
                                     boolean added) implements DomainEvent {}

    /**
     * delegated is true when playerId gains delegate status for the region and false when it loses
     * it.
     */
    public record RegionDelegateChanged(NationId nationId, String regionName, UUID playerId,
                                        boolean delegated) implements DomainEvent {}

    /** A nation creation is awaiting a verdict. */
    public record CreationPending(UUID founder, String name) implements DomainEvent {}

    /** A pending creation was denied, optionally with a reason. */
    public record CreationDenied(UUID founder, String name, Optional<String> reason) implements DomainEvent {
        /**
         * Convenience form for a denial with no reason; it fills reason with Optional.empty() so
         * callers need not pass one.
         */
        public CreationDenied(UUID founder, String name) {
            this(founder, name, Optional.empty());
        }
    }

    /** A pending creation was approved as a real nation. */
    public record CreationApproved(UUID founder, NationId nationId, String name) implements DomainEvent {}

    public record BannerChanged(NationId nationId, boolean hasCustom) implements DomainEvent {}

    /**
     * A banner submission queued for review. The {@code pixels} array is defensively cloned at
     * construction.
     */
    public record BannerPending(NationId nationId, UUID submitter, int[] pixels, int nationColor) implements DomainEvent {
        /**
         * The compact constructor reassigns the parameter to a clone before the field is set; a
         * null pixels array makes clone throw NullPointerException.
         */
        public BannerPending {
            int[] copy = pixels.clone();
            pixels = copy;
        }
    }

    /** A pending banner submission was denied. */
    public record BannerDenied(NationId nationId, UUID submitter) implements DomainEvent {}

    /** A pending banner submission was approved. */
    public record BannerApproved(NationId nationId, UUID submitter) implements DomainEvent {}

    public record RoleCreated(NationId nationId, String roleName) implements DomainEvent {}

    public record RoleRenamed(NationId nationId, String oldName, String newName) implements DomainEvent {}

    public record RoleDeleted(NationId nationId, String roleName) implements DomainEvent {}

    /**
     * The log recorder renders permission by lower-casing its enum name and turning underscores
     * into spaces.
     */
    public record RolePermissionChanged(NationId nationId, String roleName, NationPermission permission, boolean granted) implements DomainEvent {}

    /**
     * newRank is zero-based: the log recorder adds one, so newRank 0 appears as 'rank 1'.
     */
    public record RoleReordered(NationId nationId, String roleName, int newRank) implements DomainEvent {}

    public record RoleColorChanged(NationId nationId, String roleName, int newColor) implements DomainEvent {}

    public record RoleParentChanged(NationId nationId, String roleName, String newParentName) implements DomainEvent {}

    public record RoleSupremeChanged(NationId nationId, String roleName, boolean supreme) implements DomainEvent {}

    /** Custom permission override toggled on a role. */
    public record RoleCustomPermissionChanged(NationId nationId, String roleName, String permissionKey, boolean granted) implements DomainEvent {}

    /** A player's role expired and was replaced by a fallback role. */
    public record MemberRoleExpired(NationId nationId, UUID playerId, String oldRoleName, String fallbackRoleName) implements DomainEvent {}
}
