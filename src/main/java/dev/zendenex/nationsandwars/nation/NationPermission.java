package dev.zendenex.nationsandwars.nation;

/**
 * Permissions a non-leader member can hold through their custom role.
 */
public enum NationPermission {
    /** May issue invitations to join the nation. */
    INVITE_MEMBERS,
    /** May remove non-leader members. */
    KICK_MEMBERS,
    /** May promote/demote other members to non-leader roles. */
    PROMOTE_MEMBERS,
    /** May claim new chunks into the nation's territory. */
    CLAIM_LAND,
    /** May unclaim previously-claimed chunks. */
    UNCLAIM_LAND,
    /** May set the nation home. */
    SET_HOME,
    /** May change nation-wide settings. */
    MANAGE_SETTINGS,
    /** May declare war. */
    DECLARE_WAR,
    /** May manage relations with other nations. */
    MANAGE_DIPLOMACY,
    /** May use the nation's admin chest. */
    ACCESS_ADMIN_CHEST,
    /** May handle join applications. */
    MANAGE_APPLICANTS,
    /** May set or clear the nation's MOTD (message of the day). */
    SET_MOTD,
    /** May manage custom roles and their permissions. */
    MANAGE_ROLES
}
