package dev.zendenex.warringnations.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The event bus Warring Nations exposes to its consumers. Each event is an immutable record of
 * plain data.
 *
 * <p>Consumers subscribe with {@link #subscribe} and the core broadcasts with {@link #fire}. An
 * exception inside one handler is caught so it can't abort delivery to the rest.
 */
public final class WnEvents {
    /**
     * Only records and static bus methods live here, so the class is never instantiated.
     */
    private WnEvents() {}

    // ---- Nation lifecycle ------------------------------------------------------------------

    /** A nation was created. */
    public record NationCreated(UUID nationId, String name, UUID leader) {}

    /** A nation was disbanded. */
    public record NationDisbanded(UUID nationId) {}

    /** A player joined a nation. */
    public record MemberJoined(UUID nationId, UUID playerId) {}

    /** A player left a nation. */
    public record MemberLeft(UUID nationId, UUID playerId) {}

    /** A member's role changed. */
    public record MemberRoleChanged(UUID nationId, UUID playerId, String oldRoleName, String newRoleName) {}

    // ---- Progression -----------------------------------------------------------------------

    /** Nation XP gained by {@code amount}, taking it to {@code totalXp}. */
    public record XpGained(UUID nationId, int amount, int totalXp) {}

    /** A nation levelled up to {@code newLevel}. */
    public record LevelUp(UUID nationId, int newLevel) {}

    // ---- War -------------------------------------------------------------------------------

    /** A war was declared and awaits approval. */
    public record WarPendingApproval(UUID warId, UUID attacker, UUID defender, String model) {}

    /** A war started. */
    public record WarStarted(UUID warId, UUID attacker, UUID defender, String model) {}

    /** A war ended. {@link WarResolved} carries more detail. */
    public record WarEnded(UUID warId, UUID attacker, UUID defender, UUID winner, String model) {}

    /** A war ended, with the scores, annexed chunk count and end reason. */
    public record WarResolved(UUID warId, UUID attacker, UUID defender, UUID winner, UUID loser,
                              int attackerScore, int defenderScore, int chunksAnnexed,
                              String model, String endReason) {}

    /** A chunk capture began. */
    public record ChunkCaptureStarted(UUID warId, UUID capturer, UUID defender,
                                      String dimension, int chunkX, int chunkZ) {}

    /** A chunk capture was interrupted. */
    public record ChunkCaptureInterrupted(UUID warId, UUID capturer,
                                          String dimension, int chunkX, int chunkZ) {}

    /** A war's score changed. */
    public record WarScoreChanged(UUID warId, UUID attacker, UUID defender,
                                  int attackerScore, int defenderScore) {}

    /** A siege ring fell. */
    public record SiegeRingFallen(UUID warId, UUID attacker, UUID defender, int ringIndex) {}

    /** A siege ring was relieved. */
    public record SiegeRingRelieved(UUID warId, UUID attacker, UUID defender, int ringIndex) {}

    /** A siege entered its keep hold phase. */
    public record SiegeKeepHoldPhaseEntered(UUID warId, UUID attacker, UUID defender) {}

    // ---- Customization ---------------------------------------------------------------------

    /** A nation was renamed. */
    public record NationRenamed(UUID nationId, String oldName, String newName) {}

    // ---- Queued actions --------------------------------------------------------------------

    /** A nation creation request was queued. */
    public record NationCreationPending(UUID founder, String name) {}

    /**
     * A banner was queued for approval. The pixel array is copied on construction and
     * {@link #pixels()} hands back another copy per call, so the payload can't be mutated.
     */
    public record BannerPending(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
        /**
         * Compact constructor: runs before the fields are assigned, so the stored array is always
         * a private copy.
         */
        public BannerPending {
            // A null pixel array throws NullPointerException here, at construction. Later changes
            // to the caller's array don't reach the event.
            pixels = pixels.clone();
        }

        /**
         * Each call allocates a fresh copy, so a handler that edits the returned array can't
         * affect what other handlers see. Because every instance holds its own array, the
         * generated equals compares array identity. Two events built from the same pixels are
         * therefore not equal.
         */
        @Override public int[] pixels() { return pixels.clone(); }
    }

    // ---- Map / claims ----------------------------------------------------------------------

    /** A chunk's owner changed. */
    public record ClaimChanged(String dimension, int chunkX, int chunkZ, UUID owner) {}

    /** A chunk was flagged a protected asset. */
    public record AssetProtected(String dimension, int chunkX, int chunkZ, UUID nationId) {}

    /** A chunk's protected-asset flag was cleared. */
    public record AssetUnprotected(String dimension, int chunkX, int chunkZ, UUID nationId) {}

    // ---- Treasury / diplomacy --------------------------------------------------------------

    /** A nation treasury changed by {@code delta}, leaving {@code newBalance}. */
    public record TreasuryChanged(UUID nationId, long delta, long newBalance) {}

    /** The relation between two nations changed. */
    public record RelationChanged(UUID nationA, UUID nationB, String relation) {}

    /** A nation chat message was sent. */
    public record NationChatMessage(UUID nationId, UUID senderId, String senderName, String message) {}

    // ---- Negotiation -----------------------------------------------------------------------

    /** Peace was proposed by {@code proposer}. */
    public record PeaceProposed(UUID warId, UUID proposer) {}

    /** A peace offer was declined. */
    public record PeaceDeclined(UUID warId, UUID decliner) {}

    /** A peace offer was accepted. */
    public record PeaceAccepted(UUID warId, UUID accepter) {}

    /** A war changed phase. */
    public record WarPhaseChanged(UUID warId, String oldPhase, String newPhase) {}

    // ---- War bets --------------------------------------------------------------------------

    /** A war bet was placed: {@code bettor} backed {@code backedNation} with {@code amount}. */
    public record BetPlaced(UUID warId, UUID bettor, UUID backedNation, long amount) {}

    /** A war bet was resolved. */
    public record BetResolved(UUID warId, UUID bettor, UUID backedNation,
                              long amountBet, long amountPaid, boolean won) {}

    // ---- Villages --------------------------------------------------------------------------

    /** A village was founded. */
    public record VillageFounded(UUID villageId, String name, UUID leader, UUID owningNation) {}

    /** A village was disbanded. */
    public record VillageDisbanded(UUID villageId) {}

    /** A village was renamed. */
    public record VillageRenamed(UUID villageId, String oldName, String newName) {}

    /** A village chunk was claimed or released. */
    public record VillageClaimChanged(UUID villageId, String dimension, int chunkX, int chunkZ, boolean claimed) {}

    /** A village changed its nation. */
    public record VillageAffiliationChanged(UUID villageId, UUID oldNation, UUID newNation) {}

    /** A village siege started. */
    public record VillageSiegeStarted(UUID villageId, UUID attacker) {}

    /** A village siege was lifted. */
    public record VillageSiegeLifted(UUID villageId, UUID attacker) {}

    // ---- Presets ---------------------------------------------------------------------------

    /** A preset was applied to a nation. */
    public record PresetApplied(UUID nationId, String presetId, String presetDisplayName,
                                 String collection, String era,
                                 List<String> changedFields, long treasuryCredited,
                                 List<String> rolesCreated) {}

    // ---- Governance entities ---------------------------------------------------------------

    /** A governance entity was created. */
    public record GovEntityCreated(UUID id, UUID ownerNation, String kind, UUID parent, String name) {}

    /** A governance entity was removed. */
    public record GovEntityRemoved(UUID id) {}

    /** A membership was granted on a governance entity. */
    public record GovMembershipGranted(UUID entity, UUID subjectId, boolean subjectIsNation, String role) {}

    /** A membership was revoked from a governance entity. */
    public record GovMembershipRevoked(UUID entity, UUID subjectId, boolean subjectIsNation, String role) {}

    // ---- Governance proposals / votes ------------------------------------------------------

    /** A proposal was opened on a governance entity. */
    public record GovProposalOpened(UUID proposalId, UUID entity, UUID proposerId, boolean proposerIsNation, String kind) {}

    /** A proposal was resolved with {@code outcome}. */
    public record GovProposalResolved(UUID proposalId, UUID entity, String kind, String outcome) {}

    /** A vote was cast on a proposal. */
    public record GovVoteCast(UUID proposalId, UUID voterId, boolean voterIsNation, String choice, double weight) {}

    // ---- Governance nation procedures ------------------------------------------------------

    /** A procedure was defined for a nation. */
    public record GovNationProcedureDefined(UUID nationId, String procedureId, String hookName) {}

    /** A procedure was removed from a nation. */
    public record GovNationProcedureRemoved(UUID nationId, String procedureId) {}

    // ---- The bus ---------------------------------------------------------------------------

    private static final Map<Class<?>, List<Consumer<?>>> HANDLERS = new ConcurrentHashMap<>();

    /**
     * Subscribes a handler to one event type. The handler list for a type is created on first
     * subscription.
     *
     * @param eventType the record class to listen for, e.g. {@code NationCreated.class}.
     * @param handler   invoked whenever an event of exactly that type is fired.
     */
    public static <T> void subscribe(Class<T> eventType, Consumer<T> handler) {
        // computeIfAbsent on ConcurrentHashMap is atomic, so two threads subscribing to a new type
        // at once share one list. The list allows duplicates: a handler subscribed twice is called
        // twice per event.
        HANDLERS.computeIfAbsent(eventType, type -> new CopyOnWriteArrayList<>()).add(handler);
    }

    /**
     * Delivers an event to every handler subscribed to exactly its type. A handler that throws
     * is skipped so it can't prevent other subscribers from receiving the event.
     */
    public static void fire(Object event) {
        // The lookup uses the event's runtime class exactly. A handler registered for a supertype
        // or an interface receives nothing. A null event throws NullPointerException here, before
        // any handler runs.
        List<Consumer<?>> handlers = HANDLERS.get(event.getClass());
        // No subscriber has ever registered for this type, so there is nothing to deliver.
        if (handlers == null) return;
        // Iterating a CopyOnWriteArrayList walks a snapshot. A subscribe made during delivery,
        // even from inside a handler, takes effect from the next fire and never throws
        // ConcurrentModificationException.
        for (Consumer<?> raw : handlers) {
            // The cast holds because subscribe keys each list by the handler's own type parameter,
            // and the lookup above used the event's exact class.
            @SuppressWarnings("unchecked")
            Consumer<Object> handler = (Consumer<Object>) raw;
            // Only Exception is caught. An Error thrown by a handler leaves fire and skips the
            // handlers after it.
            try {
                // Handlers run one after another on the thread that called fire, in subscription
                // order.
                handler.accept(event);
            } catch (Exception e) {
            }
        }
    }
}
