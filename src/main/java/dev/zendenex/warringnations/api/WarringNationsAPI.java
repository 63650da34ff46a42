package dev.zendenex.warringnations.api;

import dev.zendenex.warringnations.api.data.WnCustomData;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The public contract Warring Nations exposes to other mods.
 *
 * <p>Obtain the live instance with {@code WnApi.get()}; it is empty until the core installs an
 * implementation.
 *
 * <h3>Defaults</h3>
 * <ul>
 *   <li>Optional-valued methods default to {@link java.util.Optional#empty()}; collection-valued methods
 *       default to an empty collection; boolean mutators default to {@code false}.</li>
 *   <li>Action methods default to their {@code UNAVAILABLE} result.</li>
 * </ul>
 */
public interface WarringNationsAPI {

    // ---- Custom data ----------------------------------------------------------------------------

    /**
     * Warring Nations' custom key/value store. See
     * {@link dev.zendenex.warringnations.api.data.WnCustomData}. Defaults to {@code WnCustomData.NONE}.
     */
    default WnCustomData customData() { return WnCustomData.NONE; }

    // ---- Subordination (establish · release) ----------------------------------------------------

    /** Makes {@code child} a subordinate of {@code parent} under the given {@code mode}. Returns {@code false} on failure. */
    default boolean establishSubordination(UUID child, UUID parent, String mode) { return false; }
    /** Releases {@code child} from its parent. Returns {@code false} when not a subordinate. */
    default boolean releaseSubordination(UUID child) { return false; }
    /** The direct parent of {@code child}, or empty when it is independent. */
    default java.util.Optional<UUID> parentNationOf(UUID child) { return java.util.Optional.empty(); }
    /** The direct subordinates of {@code parent}. */
    default java.util.Set<UUID> subordinateNationsOf(UUID parent) { return java.util.Set.of(); }
    /** Every subordinate of {@code parent}, direct and transitive. */
    default java.util.Set<UUID> allSubordinateNationsOf(UUID parent) { return java.util.Set.of(); }
    /** Whether {@code candidate} is a subordinate of {@code parent}. */
    default boolean isSubordinateNationOf(UUID candidate, UUID parent) { return false; }

    // ---- Nations --------------------------------------------------------------------------------

    /** Looks up a nation by its UUID. */
    Optional<NationView> nationById(UUID nationId);

    /** Sets a nation's tier directly. Returns {@code false} when the nation doesn't exist. */
    default boolean setTier(UUID nationId, int tier) { return false; }

    /**
     * Grants (or removes, with a negative amount) nation XP.
     * Returns {@code false} when the nation doesn't exist.
     */
    default boolean grantNationXp(UUID nationId, int amount) { return false; }

    /** Looks up the nation a player belongs to, or empty when they are not in one. */
    Optional<NationView> nationOf(UUID playerId);

    /** A snapshot of every nation. */
    List<NationView> allNations();

    /** The owner of the chunk at {@code chunkX,chunkZ} within {@code dimension}, or empty when unclaimed. */
    Optional<UUID> claimOwner(String dimension, int chunkX, int chunkZ);

    // ---- Relations ------------------------------------------------------------------------------

    /** Whether the two nations are allies. */
    boolean areAllied(UUID nationA, UUID nationB);

    /** Whether the two nations are at war. */
    boolean areAtWar(UUID nationA, UUID nationB);

    // ---- Claims, assets, treasury ---------------------------------------------------------------

    /** All chunks a nation owns. Empty when none / unknown nation. */
    default List<ClaimView> claimsOf(UUID nationId) { return List.of(); }

    /** A nation's protected assets. Empty when none. */
    default List<ClaimView> protectedAssetsOf(UUID nationId) { return List.of(); }

    /** Whether the chunk is a protected asset. */
    default boolean isProtectedAsset(String dimension, int chunkX, int chunkZ) { return false; }

    /** A nation's treasury balance. {@code 0} when unknown. */
    default long treasuryOf(UUID nationId) { return 0L; }

    /** Adds (or, with a negative delta, removes) funds in a nation's treasury and returns the new balance. */
    default long adjustTreasury(UUID nationId, long delta) { return 0L; }

    /** A map of each other nation id to the relation held with it. */
    default java.util.Map<UUID, String> relationsOf(UUID nationId) { return java.util.Map.of(); }

    /** The most recent wars a nation took part in (capped to {@code max}). */
    default List<WarRecordView> warHistoryOf(UUID nationId, int max) { return List.of(); }

    /** The most recent entries of a nation's activity log (capped to {@code max}). */
    default List<String> activityLogOf(UUID nationId, int max) { return List.of(); }

    // ---- Approvals and member actions -----------------------------------------------------------

    /** Approves a pending war by its attacker id. */
    default boolean approveWarByAttacker(UUID attackerId) { return false; }
    /** Denies a pending war by its attacker id. */
    default boolean denyWarByAttacker(UUID attackerId) { return false; }

    /** Approves a pending nation-creation request by founder id. */
    default boolean approveNationCreation(UUID founderId) { return false; }
    /** Denies a pending nation-creation request by founder id. */
    default boolean denyNationCreation(UUID founderId) { return false; }
    /** Denies a pending nation-creation request with a {@code reason}; by default ignores the reason. */
    default boolean denyNationCreation(UUID founderId, String reason) { return denyNationCreation(founderId); }

    /** Approves a pending banner submission for {@code nationId}. */
    default boolean approveBannerChange(UUID nationId) { return false; }
    /** Denies a pending banner submission for {@code nationId}. */
    default boolean denyBannerChange(UUID nationId) { return false; }

    /** Kicks a member by name on behalf of {@code actor}. */
    default NationActionResult kickMember(UUID actor, String targetName) { return NationActionResult.UNAVAILABLE; }

    /** Invites a player by name on behalf of {@code actor}. */
    default NationActionResult inviteMember(UUID actor, String targetName) { return NationActionResult.UNAVAILABLE; }

    /** Changes a member's role by role name. */
    default NationActionResult setMemberRole(UUID actor, UUID targetId, String role) { return NationActionResult.UNAVAILABLE; }

    // ---- Nation lifecycle (create · disband · leave) --------------------------------------------

    /** Creates a new nation named {@code name} founded by {@code founderId}. */
    default NationCreateOutcome createNation(UUID founderId, String name) {
        // Unless an implementation overrides this, creation reports UNAVAILABLE, the shared
        // default for every action method. A caller gets that result rather than an exception when
        // only the contract is present. Wrapping the bare result in an outcome keeps the return
        // type the same as an implementation's.
        return NationCreateOutcome.of(NationCreateResult.UNAVAILABLE);
    }

    /** Disbands a nation. */
    default NationDisbandOutcome disbandNation(UUID nationId) {
        // The nation id is never inspected here, so any id, including null, gets the same
        // UNAVAILABLE outcome.
        return NationDisbandOutcome.of(NationDisbandResult.UNAVAILABLE);
    }

    /** Makes a player leave their nation. */
    default NationLeaveResult leaveNation(UUID playerId) { return NationLeaveResult.UNAVAILABLE; }

    // ---- War (declare · peace) ------------------------------------------------------------------

    /** Declares war from {@code attackerId} on {@code defenderId}. */
    default WarDeclareOutcome declareWar(UUID attackerId, UUID defenderId) {
        // Neither id is looked at, so even a nation declaring war on itself gets UNAVAILABLE from
        // this default rather than a refusal.
        return WarDeclareOutcome.of(WarDeclareResult.UNAVAILABLE);
    }

    /** Proposes peace to {@code enemyId} from {@code chiefId}. */
    default PeaceProposeOutcome proposePeace(UUID chiefId, UUID enemyId) {
        // As with declareWar, both ids are ignored and the result is always UNAVAILABLE.
        return PeaceProposeOutcome.of(PeaceProposeResult.UNAVAILABLE);
    }

    /**
     * Places a bet on {@code warId} by {@code bettorId} backing {@code backedNationId} with {@code amount}.
     * The outcome is delivered via {@code callback}.
     */
    default void placeBet(UUID warId, UUID bettorId, UUID backedNationId, long amount, Consumer<BetPlaceOutcome> callback) {
        // The callback runs synchronously on the calling thread, before placeBet returns, so code
        // after the call can rely on the outcome having been delivered already. A null callback
        // throws NullPointerException. The war, bettor, backed nation and amount are ignored, so
        // no amount is validated or taken.
        callback.accept(BetPlaceOutcome.of(BetPlaceResult.UNAVAILABLE));
    }

    // ---- Misc -----------------------------------------------------------------------------------

    /** Whether the player is vanished. */
    default boolean isVanished(UUID playerId) { return false; }

    /** The currently active vanish providers. */
    default List<String> activeVanishProviders() { return List.of(); }

    /** The current season number. Defaults to 1. */
    default int currentSeasonNumber() { return 1; }

    /** The epoch millisecond of the next season wipe, or -1 when none is scheduled. */
    default long nextSeasonWipeEpochMillis() { return -1; }

    // ---- Pending queues -------------------------------------------------------------------------

    /** A count of pending wars awaiting approval. Defaults to 0. */
    default int pendingWarCount() { return 0; }

    /** A count of pending nation creations awaiting approval. Defaults to 0. */
    default int pendingNationCount() { return 0; }

    /** The pending wars. Defaults to an empty list. */
    default List<PendingWarView> pendingWars() { return List.of(); }

    /** The pending nation creations. Defaults to an empty list. */
    default List<PendingNationView> pendingNationCreations() { return List.of(); }

    // ---- Nation permissions ---------------------------------------------------------------------

    /** Whether the player holds a given nation permission. */
    default boolean hasNationPermission(UUID playerId, String permissionId) { return false; }

    // ---- Battle history -------------------------------------------------------------------------

    /** The most recent battles a nation took part in (capped to {@code max}). */
    default List<BattleView> recentBattlesOf(UUID nationId, int max) { return List.of(); }

    // ---- Players and roles ----------------------------------------------------------------------

    /** The player's role name within their nation. Empty for players without a nation. */
    default java.util.Optional<String> nationRoleNameOf(UUID playerId) { return java.util.Optional.empty(); }

    /** The player's known name. Empty when unknown. */
    default java.util.Optional<String> playerNameOf(UUID playerId) { return java.util.Optional.empty(); }

    /** All role names defined for the given nation. */
    default List<String> nationRoleNames(UUID nationId) { return List.of(); }

    /** The role definitions of the given nation. */
    default List<NationRoleView> nationRoleDefinitions(UUID nationId) { return List.of(); }

    // ---- Custom nation permissions --------------------------------------------------------------

    /** Registers a custom nation permission. */
    default boolean registerCustomNationPermission(String permissionId, String description) { return false; }

    /** Whether the player holds a custom nation permission. */
    default boolean hasCustomNationPermission(UUID playerId, String permissionId) { return false; }

    // ---- Role expiry ----------------------------------------------------------------------------

    /** Sets a member's role with an optional expiry epoch millisecond. */
    default NationActionResult setMemberRoleWithExpiry(UUID actor, UUID targetId, String roleName, Long expiresAtEpochMillis) { return NationActionResult.UNAVAILABLE; }

    /** The expiry epoch millisecond for a player's role, or empty when none. */
    default java.util.Optional<Long> memberRoleExpiryOf(UUID playerId) { return java.util.Optional.empty(); }

    // ---- Objectives -----------------------------------------------------------------------------

    /** The objective progress of the nation. Defaults to empty. */
    default List<ObjectiveProgressView> objectiveProgressOf(UUID nationId) { return List.of(); }

    // ---- Sieges and negotiation -----------------------------------------------------------------

    /** The current siege status for the nation. Empty when none. */
    default Optional<SiegeStatusView> siegeStatusOf(UUID nationId) { return Optional.empty(); }

    /** The nation sieging the given village; empty otherwise. */
    default Optional<UUID> villageSiegeAttacker(UUID villageId) { return Optional.empty(); }

    /** The current negotiation status for the nation, or empty when none. */
    default Optional<NegotiationStatusView> negotiationStatusOf(UUID nationId) { return Optional.empty(); }

    // ---- Config read-back -----------------------------------------------------------------------

    /** The war-declaration cooldown in ticks. Defaults to 0. */
    default int warDeclarationCooldownTicks() { return 0; }

    // ---- Regions --------------------------------------------------------------------------------

    /** The regions of a nation. Defaults to an empty list. */
    default List<RegionView> regionsOf(UUID nationId) { return List.of(); }

    /** A count of pending banner submissions. Defaults to 0. */
    default int pendingBannerCount() { return 0; }

    // ---- Nation history snapshots ---------------------------------------------------------------

    /** Recorded snapshots of a nation between the two epoch milliseconds. Defaults to empty. */
    default List<HistorySnapshotView> historyOf(UUID nationId, long fromEpochMillis, long toEpochMillis) { return List.of(); }

    // ---- Villages -------------------------------------------------------------------------------

    /** The villages of the nation. */
    default List<VillageView> villagesOf(UUID nationId) { return List.of(); }

    /** The village by id, or empty when it does not exist. */
    default Optional<VillageView> villageById(UUID villageId) { return Optional.empty(); }

    /** Every village. */
    default List<VillageView> allVillages() { return List.of(); }

    /** The claimed chunks of a village. */
    default List<ClaimView> claimsOfVillage(UUID villageId) { return List.of(); }

    // ---- Rebellions -----------------------------------------------------------------------------

    /** Whether the nation has an active rebellion. */
    default boolean hasActiveRebellion(UUID nationId) { return false; }

    // ---- Player war stats -----------------------------------------------------------------------

    /** The player's war statistics. Empty when no record. */
    default Optional<PlayerWarStatsView> warStatsOf(UUID playerId) { return Optional.empty(); }

    // ---- Active wars ----------------------------------------------------------------------------

    /** Every currently active war. */
    default List<ActiveWarView> activeWars() { return List.of(); }

    // ---- War bets -------------------------------------------------------------------------------

    /** The active bets on the given war. */
    default List<WarBetView> activeBetsOn(UUID warId) { return List.of(); }

    /** The total amount bet on {@code backedNationId} in the given war. Returns 0 when no bets. */
    default long totalBetOn(UUID warId, UUID backedNationId) { return 0L; }

    /** The settled bets of the given player (capped to {@code max}). */
    default List<WarBetHistoryView> betHistoryOf(UUID playerId, int max) { return List.of(); }

    // ---- Alliance blocs -------------------------------------------------------------------------

    /** The name of the nation's alliance bloc, or empty when it has none. */
    default Optional<String> allianceBlocNameOf(UUID nationId) { return Optional.empty(); }

    // ---- Gov entities ---------------------------------------------------------------------------

    /** Creates a governance entity of {@code kind} owned by {@code ownerNation}. Returns the new id, or empty on failure. */
    default Optional<UUID> createGovEntity(UUID ownerNation, String kind, String displayName, UUID parent) { return Optional.empty(); }

    /** Removes a governance entity. */
    default boolean removeGovEntity(UUID entityId) { return false; }

    /** The governance entity with the given id, or empty when none exists. */
    default Optional<GovEntityView> govEntity(UUID entityId) { return Optional.empty(); }

    /** Every governance entity owned by the given nation. */
    default List<GovEntityView> govEntitiesOwnedBy(UUID ownerNation) { return List.of(); }

    /** Every governance entity under the given parent. */
    default List<GovEntityView> govChildEntitiesOf(UUID parent) { return List.of(); }

    /** Grants a membership on a governance entity. */
    default boolean grantGovMembership(UUID entityId, UUID subjectId, boolean isNation, String role) { return false; }

    /** Grants a membership with an optional expiry epoch millisecond. */
    default boolean grantGovMembership(UUID entityId, UUID subjectId, boolean isNation, String role, Long expiresAtEpochMillis) { return false; }

    /** Revokes a membership from a governance entity. */
    default boolean revokeGovMembership(UUID entityId, UUID subjectId, boolean isNation, String role) { return false; }

    /** Every membership on the entity. */
    default List<GovMembershipView> govMembershipsOfEntity(UUID entityId) { return List.of(); }

    /** Every membership held by the given player. */
    default List<GovMembershipView> govMembershipsOfPlayer(UUID playerId) { return List.of(); }

    /** Every membership held by the given nation. */
    default List<GovMembershipView> govMembershipsOfNation(UUID nationId) { return List.of(); }

    // ---- Gov proposals --------------------------------------------------------------------------

    /** Opens a proposal on the entity. Returns the new proposal id, or empty on failure. */
    default Optional<UUID> openGovProposal(UUID entityId, UUID proposerId, boolean proposerIsNation,
                                           String kind, long votingDurationTicks) { return Optional.empty(); }

    /** The proposal with the given id, or empty when none exists. */
    default Optional<GovProposalView> govProposal(UUID proposalId) { return Optional.empty(); }

    /** Casts a vote with the given {@code choice} and {@code weight} on a proposal. */
    default boolean castGovVote(UUID proposalId, UUID voterId, boolean voterIsNation, String choice, double weight) { return false; }

    /** Tallies a proposal, or empty when none exists. */
    default Optional<String> tallyGovProposal(UUID proposalId, String modeArg) { return Optional.empty(); }

    /** Resolves a proposal to the given outcome. */
    default boolean resolveGovProposal(UUID proposalId, String outcome) { return false; }

    /** Cancels a proposal. */
    default boolean cancelGovProposal(UUID proposalId) { return false; }

    // ---- Procedures -----------------------------------------------------------------------------

    /** Runs a procedure of the given nation. */
    default boolean runGovProcedure(UUID nationId, String procedureId) { return false; }

    /**
     * Defines a procedure under the nation with a steps string and a hook name. Returns a status
     * message.
     */
    default String defineGovProcedureHook(UUID nationId, String procedureId,
                                          String stepsText, String hookName) {
        // Unlike the other mutators, this reports through a message string rather than false or an
        // enum. A caller that shows the result to a player gets readable text even when no
        // implementation overrides it. The default never returns null.
        return "Warring Nations isn't loaded.";
    }

    /** Removes a procedure by id from the nation. */
    default boolean removeGovProcedure(UUID nationId, String procedureId) { return false; }

    /** Every procedure id of the nation. */
    default List<String> nationGovProcedureIds(UUID nationId) { return List.of(); }

}
