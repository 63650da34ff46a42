// Stand-in for FTB Teams' TeamRank (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api;

/** A member's rank, lowest first. */
public enum TeamRank {
    MEMBER,
    OFFICER,
    OWNER
}
