package dev.zendenex.warringnations.api;

import java.util.Set;
import java.util.UUID;

/**
 * A compact, read-only snapshot of one nation. {@link #leader} is the primary leader;
 * {@link #coLeaders} is the co-leader set. {@link #customBanner} is null when there is no custom
 * banner; {@link #tierName} and {@link #tierWeight} describe the nation's tier.
 *
 * <p>{@link #tagDisplay()} and {@link #displayName()} render the nation's tag for display
 * ({@code [TAG]} and {@code [TAG] Name}). {@link #capitalName} is null when no capital is set.
 */
public record NationView(UUID id, String name, String tag, UUID leader, Set<UUID> coLeaders,
                         Set<UUID> memberIds, int level, int claimCount, boolean atWar, int color,
                         int[] customBanner, long balance, String tierName, int tierWeight,
                         String capitalName) {

    /**
     * Copies detach the record from the caller's array and set. A null co-leader set becomes
     * empty, and Set.copyOf rejects null elements.
     */
    public NationView {
        // defensive copies: the banner array and the co-leader set are mutable, so clone / copy at the boundary
        customBanner = customBanner == null ? null : customBanner.clone();
        coLeaders = coLeaders == null ? Set.of() : Set.copyOf(coLeaders);
    }

    @Override
    public int[] customBanner() {
        // Cloned again on the way out, so callers can't alter the stored banner through the
        // returned array.
        return customBanner == null ? null : customBanner.clone();
    }

    /** The tag as {@code [TAG]}, or {@code ""} when the nation is untagged. */
    public String tagDisplay() {
        // A blank tag such as "  " counts as untagged, so it never renders as empty brackets.
        return tag == null || tag.isBlank() ? "" : "[" + tag + "]";
    }

    /** {@code "[TAG] Name"}, or just {@code Name} when the nation is untagged. */
    public String displayName() {
        // For example, tag "ABC" and name "Foo" give "[ABC] Foo".
        return tag == null || tag.isBlank() ? name : tagDisplay() + " " + name;
    }

    public boolean hasCustomBanner() {
        return customBanner != null;
    }

    public boolean hasCapital() {
        return capitalName != null;
    }

    public boolean isMember(UUID uuid) {
        return memberIds.contains(uuid);
    }

    /** True for the primary leader only. */
    public boolean isLeader(UUID uuid) {
        return leader.equals(uuid);
    }

    public boolean isCoLeader(UUID uuid) {
        return coLeaders.contains(uuid);
    }

    /** True for the primary leader or any co-leader. */
    public boolean isAnyLeader(UUID uuid) {
        return isLeader(uuid) || isCoLeader(uuid);
    }
}
