package dev.zendenex.nationsandwars.api;

import java.util.Set;
import java.util.UUID;

/**
 * Immutable view of a nation exposed to consumer mods. The {@code customBanner} array is defensively
 * cloned in the compact constructor and again in the overridden accessor, so external mutation can
 * never leak back into the nation's stored banner.
 */
public record NationView(
        UUID id,
        String name,
        String tag,
        UUID leader,
        Set<UUID> memberIds,
        int level,
        int claimCount,
        boolean atWar,
        int color,
        int[] customBanner,   // banner pixels, or null when the nation has none
        long balance          // treasury balance
) {
    public NationView {
        customBanner = customBanner == null ? null : customBanner.clone();
    }

    // Accessor returns a clone so callers cannot mutate the stored array.
    @Override public int[] customBanner() {
        return customBanner == null ? null : customBanner.clone();
    }

    /** "[TST]" when a tag is set, "" otherwise. */
    public String tagDisplay() { return (tag != null && !tag.isBlank()) ? "[" + tag + "]" : ""; }

    /** "[TST] Name" when tagged, "Name" otherwise. */
    public String displayName() { return (tag != null && !tag.isBlank()) ? tagDisplay() + " " + name : name; }
    /**
     * Tests the stored field directly, which avoids the clone the accessor would make.
     */
    public boolean hasCustomBanner() { return customBanner != null; }
    /**
     * memberIds is stored as given, because only customBanner is copied, so this queries the
     * caller's set.
     */
    public boolean isMember(UUID p) { return memberIds.contains(p); }
    /**
     * Throws NullPointerException when leader is null; a null p simply returns false.
     */
    public boolean isLeader(UUID p) { return leader.equals(p); }
}
