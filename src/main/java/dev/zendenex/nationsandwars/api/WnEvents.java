/*
 * Defines the event records that observer mods receive, plus a static registry that dispatches
 * them. subscribe files a consumer under a class. fire looks up consumers by the event's exact
 * runtime class and calls them in registration order on the calling thread. An Exception thrown by
 * one handler is swallowed so the rest still run. The registry is static, so subscriptions are
 * shared process-wide and none are ever removed.
 */
package dev.zendenex.nationsandwars.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Public domain-event types plus a simple handler registry for observer mods. */
public final class WnEvents {
    private WnEvents() {}

    public record NationCreated(UUID nationId, String name, UUID leader) {}
    public record NationDisbanded(UUID nationId) {}
    public record MemberJoined(UUID nationId, UUID playerId) {}
    public record MemberLeft(UUID nationId, UUID playerId) {}
    /** A war awaiting approval. */
    public record WarPendingApproval(UUID warId, UUID attacker, UUID defender, String model) {}
    public record WarStarted(UUID warId, UUID attacker, UUID defender, String model) {}
    public record WarEnded(UUID warId, UUID attacker, UUID defender, UUID winner, String model) {}
    /** Final outcome of a war. */
    public record WarResolved(UUID warId, UUID attacker, UUID defender, UUID winner, UUID loser, int attackerScore, int defenderScore, int chunksAnnexed, String model, String endReason) {}
    public record ChunkCaptureStarted(UUID warId, UUID capturer, UUID defender, String dimension, int chunkX, int chunkZ) {}
    /** A chunk capture that was underway was interrupted. */
    public record ChunkCaptureInterrupted(UUID warId, UUID capturer, String dimension, int chunkX, int chunkZ) {}
    public record WarScoreChanged(UUID warId, UUID attacker, UUID defender, int attackerScore, int defenderScore) {}
    public record NationRenamed(UUID nationId, String oldName, String newName) {}
    public record NationCreationPending(UUID founder, String name) {}
    /** A proposed banner awaiting admin sign-off (defensively cloned). */
    public record BannerPending(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
        /**
         * This explicit canonical constructor copies pixels before storing them, so later changes
         * to the caller's array don't reach the event. A null array throws NullPointerException
         * here.
         */
        public BannerPending(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
            this.pixels = pixels.clone();
            this.nationId = nationId;
            this.submitter = submitter;
            this.nationColor = nationColor;
        }
        @Override public int[] pixels() { return pixels.clone(); }
    }
    public record ClaimChanged(String dimension, int chunkX, int chunkZ, UUID owner) {}
    /** A chunk was marked as a protected asset of {@code nationId}. */
    public record AssetProtected(String dimension, int chunkX, int chunkZ, UUID nationId) {}
    /** A chunk is no longer a protected asset of {@code nationId}. */
    public record AssetUnprotected(String dimension, int chunkX, int chunkZ, UUID nationId) {}
    public record TreasuryChanged(UUID nationId, long delta, long newBalance) {}
    public record RelationChanged(UUID nationA, UUID nationB, String relation) {}

    /**
     * The concurrent map and copy-on-write lists let subscribe run while fire is iterating. fire
     * walks a snapshot, so a handler added mid-dispatch is first called on the next fire.
     */
    private static final Map<Class<?>, List<Consumer<?>>> HANDLERS = new ConcurrentHashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void subscribe(Class<T> type, Consumer<T> consumer) {
        // computeIfAbsent creates each class's list only once. The raw cast lets one map hold
        // consumers of any type. Subscribing the same consumer twice makes it run twice.
        HANDLERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add((Consumer) consumer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fire(Object event) {
        // Lookup is by exact class: firing a WarStarted reaches only consumers subscribed with
        // WarStarted.class, not ones subscribed to Object. A null event throws here.
        List<Consumer<?>> list = HANDLERS.get(event.getClass());
        if (list == null) return;
        for (Consumer consumer : list) {
            // Only Exception is caught; an Error still propagates and skips the remaining
            // handlers.
            try { consumer.accept(event); } catch (Exception ignored) {}
        }
    }
}
