package dev.zendenex.warringnations.api;

/**
 * Why an invite / kick / promote / demote mutation did (or didn't) act — the routed outcome codes
 * for those four commands. One enum covers all four; codes that don't apply to a given command are
 * simply never returned by it.
 */
public enum NationActionResult {
    /** Done. */
    OK,

    /** The actor is not a member of any nation. */
    ACTOR_NOT_IN_A_NATION,
    /** The actor's role lacks the permission this action needs. */
    ACTOR_LACKS_PERMISSION,
    /** Kick / promote / demote: the target name doesn't resolve to a known player. */
    TARGET_NOT_FOUND,
    /** Kick / promote / demote: the target is the nation leader. */
    TARGET_IS_LEADER,
    /** Kick / promote / demote: the target sits at an equal-or-higher rank, off-limits to the actor. */
    TARGET_OUTRANKED,
    /** Invite: the target is already in a nation. */
    TARGET_ALREADY_IN_A_NATION,
    /** Invite: a pending invite for the target already exists. */
    TARGET_ALREADY_INVITED,
    /** Promote / demote: the named role doesn't exist among the nation's roles. */
    ROLE_NOT_FOUND,
    /** Promote / demote: the target already holds that role. */
    TARGET_ALREADY_HAS_ROLE,
    /** Promote: the requested role is too senior. */
    ROLE_TOO_SENIOR,
    /** The service isn't available. */
    UNAVAILABLE
}
