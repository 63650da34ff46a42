package dev.zendenex.warringnations.war.composable;

/**
 * The war lifecycle points a {@link WarTypeDefinition} can attach scripts or scoring sources to.
 */
public enum HookType {
    /**
     * Lowercased constant names are the keys of the JSON scripts map, so renaming a constant
     * breaks existing files.
     */
    TICK,
    WAR_STARTED,
    WAR_ENDED,
    CAPTURE_COMPLETE,
    SCORE_THRESHOLD_CROSSED,
    PEACE_PROPOSED,
    PEACE_ACCEPTED,
    PEACE_DECLINED,
    MEMBER_ENTERED_WARZONE,
    MEMBER_LEFT_WARZONE,
    PLAYER_KILLED_IN_WARZONE
}
