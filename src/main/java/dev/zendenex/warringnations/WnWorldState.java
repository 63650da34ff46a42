/*
 * Gathers the server's mutable gameplay state in one object: the nation directory, claims,
 * captures, diplomacy, the event bus, the config and several dozen further stores, registries and
 * services. The constructor takes the six core collaborators and then builds the four history
 * stores and the war-bet history store with capacities read from the config. It also gives the
 * claim store a demilitarized-zone check from the ongoing-conditions service, and subscribes the
 * custom data, subordination and government stores to the event bus. Every other store is created
 * once when its field is initialised and handed out through an accessor. Only the war types,
 * presets and treasury can be swapped later, through setters.
 */
package dev.zendenex.warringnations;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.api.data.CustomDataStoreImpl;
import dev.zendenex.warringnations.bet.WarBetHistoryStore;
import dev.zendenex.warringnations.bet.WarBetStore;
import dev.zendenex.warringnations.bounty.BountyStore;
import dev.zendenex.warringnations.claim.ClaimAccessStore;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.claim.ForceLoadStore;
import dev.zendenex.warringnations.claim.PendingClaimReleaseQueue;
import dev.zendenex.warringnations.claim.ProtectedAssetStore;
import dev.zendenex.warringnations.diplomacy.AllianceBlocStore;
import dev.zendenex.warringnations.diplomacy.DiplomacyHistoryStore;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.diplomacy.NonAggressionPactStore;
import dev.zendenex.warringnations.gov.GovRegistry;
import dev.zendenex.warringnations.gov.NationGovProcedureStore;
import dev.zendenex.warringnations.koth.KothScheduler;
import dev.zendenex.warringnations.koth.KothSiteStore;
import dev.zendenex.warringnations.nation.CapitalStore;
import dev.zendenex.warringnations.nation.NationChatMuteStore;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationHistoryStore;
import dev.zendenex.warringnations.nation.NationLogStore;
import dev.zendenex.warringnations.nation.PendingInviteStore;
import dev.zendenex.warringnations.nation.PlayerNameCache;
import dev.zendenex.warringnations.nation.PvpOptOutStore;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationRegistry;
import dev.zendenex.warringnations.rebellion.RebellionStore;
import dev.zendenex.warringnations.season.SeasonArchiveStore;
import dev.zendenex.warringnations.season.SeasonState;
import dev.zendenex.warringnations.teleport.HomeTeleportChannel;
import dev.zendenex.warringnations.village.VillageSiegeService;
import dev.zendenex.warringnations.village.VillageStore;
import dev.zendenex.warringnations.war.AfkTracker;
import dev.zendenex.warringnations.war.CaptureStore;
import dev.zendenex.warringnations.war.PlayerWarStatsStore;
import dev.zendenex.warringnations.war.WarBattleLogStore;
import dev.zendenex.warringnations.war.WarHistoryStore;
import dev.zendenex.warringnations.war.WarVoteStore;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;
import dev.zendenex.warringnations.war.composable.WarTypeRegistry;
import dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService;

import java.util.Objects;
import java.util.UUID;

/**
 * Mutable server-wide state: nations, claims, captures, diplomacy and the other gameplay stores.
 */
public final class WnWorldState {
    /**
     * Six core collaborators come from the caller and are each checked for null in the
     * constructor. Each accessor hands back the same shared instance, so a change made through one
     * caller is seen by every other caller.
     */
    private final NationDirectory nations;
    private final ClaimStore claims;
    private final CaptureStore captures;
    private final DiplomacyStore diplomacy;
    private final DomainEventBus bus;
    private final WnGameplayConfig config;
    private final PendingInviteStore pendingInvites = new PendingInviteStore();
    private final PlayerNameCache playerNames = new PlayerNameCache();
    /**
     * This field is final but is assigned in the constructor rather than here, because its maximum
     * entry count comes from the config parameter. The diplomacy history, nation log, nation
     * history and war-bet history stores are built the same way.
     */
    private final WarHistoryStore warHistory;
    private final dev.zendenex.warringnations.nation.JoinRequestStore joinRequests = new dev.zendenex.warringnations.nation.JoinRequestStore();
    /** Application-question answers per applicant. */
    private final dev.zendenex.warringnations.nation.JoinApplicationAnswersStore joinApplicationAnswers =
            new dev.zendenex.warringnations.nation.JoinApplicationAnswersStore();
    /** Pending nation creations. */
    private final dev.zendenex.warringnations.nation.PendingNationStore pendingNations =
            new dev.zendenex.warringnations.nation.PendingNationStore();
    /** Pending banner captures. */
    private final dev.zendenex.warringnations.nation.PendingBannerStore pendingBanners =
            new dev.zendenex.warringnations.nation.PendingBannerStore();
    private final DiplomacyHistoryStore diplomacyHistory;
    private final NationLogStore nationLog;
    private final NationHistoryStore nationHistory;
    /**
     * These stores take no constructor arguments, so they are built at field initialisation. Java
     * runs field initialisers before the constructor body, so all of them already exist when the
     * constructor starts wiring things together.
     */
    private final HomeTeleportChannel homeTeleportChannel = new HomeTeleportChannel();
    private final PendingClaimReleaseQueue pendingClaimReleases = new PendingClaimReleaseQueue();
    private final ProtectedAssetStore protectedAssets = new ProtectedAssetStore();
    private final ForceLoadStore forceLoadedChunks = new ForceLoadStore();
    private final ClaimAccessStore claimAccess = new ClaimAccessStore();
    private final CapitalStore capitals = new CapitalStore();
    private final VillageStore villages = new VillageStore();
    private final VillageSiegeService villageSieges = new VillageSiegeService();
    private final PvpOptOutStore pvpOptOuts = new PvpOptOutStore();
    private final NationChatMuteStore nationChatMutes = new NationChatMuteStore();
    private final NonAggressionPactStore nonAggressionPacts = new NonAggressionPactStore();
    private final WarVoteStore warVotes = new WarVoteStore();
    private final RebellionStore rebellions = new RebellionStore();
    private final SeasonState seasonState = new SeasonState();
    private final SeasonArchiveStore seasonArchive = new SeasonArchiveStore();
    private final AllianceBlocStore allianceBlocs = new AllianceBlocStore();
    private final BountyStore bounties = new BountyStore();
    private final WarBetStore warBets = new WarBetStore();
    private final WarBattleLogStore warBattleLog = new WarBattleLogStore();
    private final WarBetHistoryStore warBetHistory;
    private final KothSiteStore kothSites = new KothSiteStore();
    private final KothScheduler kothScheduler = new KothScheduler();
    private final ComposableWarRegistry composableWars = new ComposableWarRegistry();
    /**
     * This service must exist before the constructor body runs, because the constructor takes its
     * demilitarized-zone check from it. Field initialisation guarantees that ordering.
     */
    private final OngoingConditionsTickService ongoingConditions = new OngoingConditionsTickService();
    private final AfkTracker afkTracker = new AfkTracker();
    private final PlayerWarStatsStore playerWarStats = new PlayerWarStatsStore();
    private final CustomDataStoreImpl customData = new CustomDataStoreImpl();
    private final SubordinationRegistry subordination = new SubordinationRegistry();
    private final GovRegistry gov = new GovRegistry();
    private final NationGovProcedureStore nationProcedures = new NationGovProcedureStore();
    /**
     * Starts as a registry built from two empty lists. It stays that way until setWarTypes
     * installs a filled one, so lookups made before then see no war types.
     */
    private WarTypeRegistry warTypes = WarTypeRegistry.build(java.util.List.of(), java.util.List.of());
    /**
     * Starts empty until setPresets replaces it.
     */
    private dev.zendenex.warringnations.preset.PresetRegistry presets =
            dev.zendenex.warringnations.preset.PresetRegistry.empty();
    /**
     * Starts with the NOOP idempotency ledger. Treasury operations therefore run without any real
     * ledger until setTreasuryLedger is called.
     */
    private dev.zendenex.warringnations.nation.NationTreasuryService treasury =
            new dev.zendenex.warringnations.nation.NationTreasuryService(dev.zendenex.warringnations.api.economy.EconomyIdempotencyLedger.NOOP);

    /**
     * Returns whichever service is current at the time of the call. A caller that stored the
     * result keeps the old service, and its old ledger, after setTreasuryLedger runs.
     */
    public dev.zendenex.warringnations.nation.NationTreasuryService treasury() { return treasury; }
    public void setTreasuryLedger(dev.zendenex.warringnations.api.economy.EconomyIdempotencyLedger ledger) {
        // Replaces the whole service rather than changing its ledger. Only the ledger is passed to
        // the new instance, so nothing held by the previous service instance carries over.
        this.treasury = new dev.zendenex.warringnations.nation.NationTreasuryService(ledger);
    }

    /**
     * A null argument makes requireNonNull throw NullPointerException at that step. Any earlier
     * assignments are then lost along with the half-built object.
     */
    public WnWorldState(NationDirectory nations, ClaimStore claims, CaptureStore captures,
                        DiplomacyStore diplomacy, DomainEventBus bus, WnGameplayConfig config) {
        this.nations = Objects.requireNonNull(nations);
        this.claims = Objects.requireNonNull(claims);
        // The method reference binds the object returned by dmz() right now. From then on, the
        // claim store asks that particular object whether a location is protected. This line runs
        // before the captures, diplomacy, bus and config checks, so the hook is installed even
        // when a later argument turns out to be null.
        this.claims.setDemilitarized(ongoingConditions.dmz()::isProtected);
        this.captures = Objects.requireNonNull(captures);
        this.diplomacy = Objects.requireNonNull(diplomacy);
        this.bus = Objects.requireNonNull(bus);
        this.config = Objects.requireNonNull(config);
        // These lines come after config is null-checked, so a null config fails at requireNonNull
        // rather than here. For example, if warHistoryMaxEntries() returns 50, the war history
        // store is given 50 as its maximum entry count.
        this.warHistory = new WarHistoryStore(config.warHistoryMaxEntries());
        this.diplomacyHistory = new DiplomacyHistoryStore(config.diplomacyHistoryMaxEntries());
        this.nationLog = new NationLogStore(config.nationLogMaxEntries());
        this.nationHistory = new NationHistoryStore(config.nationHistoryMaxEntriesPerNation());
        this.warBetHistory = new WarBetHistoryStore(config.warBetHistoryMaxEntriesPerPlayer());
        // Hook the custom data, subordination and government stores up to domain events.
        dev.zendenex.warringnations.api.data.CustomDataLifecycle.subscribe(bus, customData);
        dev.zendenex.warringnations.nation.hierarchy.SubordinationLifecycle.subscribe(bus, subordination);
        dev.zendenex.warringnations.gov.GovLifecycle.subscribe(bus, gov);
    }

    /**
     * Returns the shared directory itself, not a copy.
     */
    public NationDirectory nations() { return nations; }
    public ClaimStore claims() { return claims; }
    public CaptureStore captures() { return captures; }
    public DiplomacyStore diplomacy() { return diplomacy; }
    public DomainEventBus bus() { return bus; }
    public WnGameplayConfig config() { return config; }
    public PendingInviteStore pendingInvites() { return pendingInvites; }
    /** UUID → last-known-name cache. */
    public PlayerNameCache playerNames() { return playerNames; }
    public WarHistoryStore warHistory() { return warHistory; }
public dev.zendenex.warringnations.nation.JoinRequestStore joinRequests() { return joinRequests; }
    public dev.zendenex.warringnations.nation.JoinApplicationAnswersStore joinApplicationAnswers() { return joinApplicationAnswers; }
    public dev.zendenex.warringnations.nation.PendingNationStore pendingNations() { return pendingNations; }

    /**
     * Pending banner captures live here and are not touched by clearPendingJoins.
     */
    public dev.zendenex.warringnations.nation.PendingBannerStore pendingBanners() { return pendingBanners; }

    /** Removes a player's pending invites, join requests and application answers. */
    public void clearPendingJoins(UUID playerId) {
        pendingInvites.removeAll(playerId);
        joinRequests.removePlayer(playerId);
        joinApplicationAnswers.removePlayer(playerId);
    }
    /**
     * Capped by diplomacyHistoryMaxEntries from the config given at construction.
     */
    public DiplomacyHistoryStore diplomacyHistory() { return diplomacyHistory; }
    public NationLogStore nationLog() { return nationLog; }
    /**
     * Capped per nation by nationHistoryMaxEntriesPerNation, unlike the nation log, which has a
     * single overall cap.
     */
    public NationHistoryStore nationHistory() { return nationHistory; }

    public HomeTeleportChannel homeTeleportChannel() { return homeTeleportChannel; }
    public PendingClaimReleaseQueue pendingClaimReleases() { return pendingClaimReleases; }
    public ProtectedAssetStore protectedAssets() { return protectedAssets; }
    public ForceLoadStore forceLoadedChunks() { return forceLoadedChunks; }
    public ClaimAccessStore claimAccess() { return claimAccess; }
    public CapitalStore capitals() { return capitals; }
    public VillageStore villages() { return villages; }
    public VillageSiegeService villageSieges() { return villageSieges; }
    public PvpOptOutStore pvpOptOuts() { return pvpOptOuts; }
    public NationChatMuteStore nationChatMutes() { return nationChatMutes; }
    public NonAggressionPactStore nonAggressionPacts() { return nonAggressionPacts; }
    public WarVoteStore warVotes() { return warVotes; }
    public RebellionStore rebellions() { return rebellions; }
    public SeasonState seasonState() { return seasonState; }
    public SeasonArchiveStore seasonArchive() { return seasonArchive; }
    public AllianceBlocStore allianceBlocs() { return allianceBlocs; }
    public BountyStore bounties() { return bounties; }
    public WarBetStore warBets() { return warBets; }
    public WarBattleLogStore warBattleLog() { return warBattleLog; }
    /**
     * Capped per player by warBetHistoryMaxEntriesPerPlayer.
     */
    public WarBetHistoryStore warBetHistory() { return warBetHistory; }
    public KothSiteStore kothSites() { return kothSites; }
    public KothScheduler kothScheduler() { return kothScheduler; }
    public ComposableWarRegistry composableWars() { return composableWars; }
    /**
     * This is the same instance whose demilitarized-zone object was bound to the claim store in
     * the constructor.
     */
    public OngoingConditionsTickService ongoingConditions() { return ongoingConditions; }
    /**
     * Never returns null, because the field starts non-null and setWarTypes rejects null.
     */
    public WarTypeRegistry warTypes() { return warTypes; }
    /**
     * A null registry throws NullPointerException and leaves the current registry in place.
     */
    public void setWarTypes(WarTypeRegistry registry) { this.warTypes = Objects.requireNonNull(registry); }
    public dev.zendenex.warringnations.preset.PresetRegistry presets() { return presets; }
    /**
     * Same rule as setWarTypes: null is rejected and the previous registry stays.
     */
    public void setPresets(dev.zendenex.warringnations.preset.PresetRegistry registry) { this.presets = Objects.requireNonNull(registry); }
    public AfkTracker afkTracker() { return afkTracker; }
    public PlayerWarStatsStore playerWarStats() { return playerWarStats; }
    /**
     * This store was subscribed to the bus during construction, so it receives domain events.
     */
    public CustomDataStoreImpl customData() { return customData; }
    public SubordinationRegistry subordination() { return subordination; }
    /**
     * The government registry is also subscribed to domain events in the constructor. The
     * procedure store below it is not subscribed there.
     */
    public GovRegistry gov() { return gov; }
    public NationGovProcedureStore nationProcedures() { return nationProcedures; }
}
