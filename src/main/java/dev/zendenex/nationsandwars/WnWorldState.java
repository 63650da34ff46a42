/*
 * Bundles every per-world store, registry and scheduler of the mod into one object that systems
 * pass around. Seven core collaborators are injected and null-checked. Three bounded history and
 * log stores are sized from the injected config, and every other store is created empty here. Each
 * accessor hands back the same instance on every call, so whatever one caller changes is seen by
 * all others. The war-type registry is the only member that can be replaced after construction.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.bounty.BountyStore;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.claim.PendingClaimReleaseQueue;
import dev.zendenex.nationsandwars.claim.ProtectedAssetStore;
import dev.zendenex.nationsandwars.diplomacy.AllianceBlocStore;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyHistoryStore;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyStore;
import dev.zendenex.nationsandwars.diplomacy.NonAggressionPactStore;
import dev.zendenex.nationsandwars.koth.KothScheduler;
import dev.zendenex.nationsandwars.koth.KothSiteStore;
import dev.zendenex.nationsandwars.nation.JoinRequestStore;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationLogStore;
import dev.zendenex.nationsandwars.nation.PendingBannerStore;
import dev.zendenex.nationsandwars.nation.PendingInviteStore;
import dev.zendenex.nationsandwars.nation.PendingNationStore;
import dev.zendenex.nationsandwars.nation.PlayerNameCache;
import dev.zendenex.nationsandwars.nation.PvpOptOutStore;
import dev.zendenex.nationsandwars.season.SeasonArchiveStore;
import dev.zendenex.nationsandwars.season.SeasonState;
import dev.zendenex.nationsandwars.teleport.HomeTeleportChannel;
import dev.zendenex.nationsandwars.war.CaptureStore;
import dev.zendenex.nationsandwars.war.WarHistoryStore;
import dev.zendenex.nationsandwars.war.WarRegistry;
import dev.zendenex.nationsandwars.war.WarVoteStore;
import dev.zendenex.nationsandwars.war.composable.ComposableWarRegistry;
import dev.zendenex.nationsandwars.war.composable.WarTypeRegistry;
import dev.zendenex.nationsandwars.war.composable.ongoing.OngoingConditionsTickService;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * The class is final and has no setters for its stores, so each store's identity is fixed for this
 * object's lifetime and only the contents change.
 */
public final class WnWorldState {

    /**
     * These seven are supplied by the caller rather than built here. The constructor rejects null
     * for each one, so a missing collaborator fails at construction instead of on first use.
     */
    private final NationDirectory   nations;
    private final ClaimStore        claims;
    private final WarRegistry       wars;
    private final CaptureStore      captures;
    private final DiplomacyStore    diplomacy;
    private final DomainEventBus    bus;
    private final WnGameplayConfig  config;

    /**
     * Stores initialised inline start empty and need nothing from config, so they are ready before
     * the constructor body runs.
     */
    private final PendingInviteStore  pendingInvites  = new PendingInviteStore();
    private final PlayerNameCache     playerNames     = new PlayerNameCache();
    /**
     * This store, the diplomacy history and the nation log each take a size cap from config, so
     * they are assigned in the constructor instead of inline.
     */
    private final WarHistoryStore     warHistory;
    private final JoinRequestStore    joinRequests    = new JoinRequestStore();
    private final PendingNationStore  pendingNations  = new PendingNationStore();
    private final PendingBannerStore  pendingBanners  = new PendingBannerStore();
    private final DiplomacyHistoryStore diplomacyHistory;
    private final NationLogStore        nationLog;
    private final HomeTeleportChannel      homeTeleportChannel = new HomeTeleportChannel();
    private final PendingClaimReleaseQueue pendingClaimReleases = new PendingClaimReleaseQueue();
    private final ProtectedAssetStore      protectedAssets     = new ProtectedAssetStore();

    private final PvpOptOutStore          pvpOptOuts       = new PvpOptOutStore();
    private final NonAggressionPactStore  nonAggressionPacts = new NonAggressionPactStore();
    private final WarVoteStore            warVotes         = new WarVoteStore();

    private final SeasonState        seasonState   = new SeasonState();
    private final SeasonArchiveStore seasonArchive = new SeasonArchiveStore();

    private final AllianceBlocStore  allianceBlocs = new AllianceBlocStore();
    private final BountyStore        bounties      = new BountyStore();

    private final KothSiteStore  kothSites     = new KothSiteStore();
    private final KothScheduler  kothScheduler = new KothScheduler();

    private final ComposableWarRegistry     composableWars    = new ComposableWarRegistry();
    private final OngoingConditionsTickService ongoingConditions = new OngoingConditionsTickService();
    /**
     * Starts as a registry built from two empty lists, so warTypes() returns a non-null value even
     * before setWarTypes is called. It is the one non-final field.
     */
    private WarTypeRegistry                 warTypes          = WarTypeRegistry.build(List.of(), List.of());

    public WnWorldState(
            NationDirectory nations,
            ClaimStore claims,
            WarRegistry wars,
            CaptureStore captures,
            DiplomacyStore diplomacy,
            DomainEventBus bus,
            WnGameplayConfig config
    ) {
        // The null checks run before the history stores are built, so a null config throws from
        // requireNonNull rather than from the config calls below.
        this.nations   = Objects.requireNonNull(nations);
        this.claims    = Objects.requireNonNull(claims);
        this.wars      = Objects.requireNonNull(wars);
        this.captures  = Objects.requireNonNull(captures);
        this.diplomacy = Objects.requireNonNull(diplomacy);
        this.bus       = Objects.requireNonNull(bus);
        this.config    = Objects.requireNonNull(config);
        // Caps are read once here. With the interface defaults, the war history and the diplomacy
        // history hold 100 entries each and the nation log holds 50.
        this.warHistory        = new WarHistoryStore(config.warHistoryMaxEntries());
        this.diplomacyHistory  = new DiplomacyHistoryStore(config.diplomacyHistoryMaxEntries());
        this.nationLog         = new NationLogStore(config.nationLogMaxEntries());
    }

    /**
     * Plain getters with no copying: callers receive the live shared instance and mutate it
     * directly.
     */
    public NationDirectory   nations()  { return nations;  }
    public ClaimStore        claims()   { return claims;   }
    public WarRegistry       wars()     { return wars;     }
    public CaptureStore      captures() { return captures; }
    public DiplomacyStore    diplomacy(){ return diplomacy;}
    public DomainEventBus    bus()      { return bus;      }
    public WnGameplayConfig  config()   { return config;   }
    public PendingInviteStore pendingInvites() { return pendingInvites; }
    public PlayerNameCache    playerNames()    { return playerNames; }
    public WarHistoryStore    warHistory()     { return warHistory; }
    public JoinRequestStore   joinRequests()   { return joinRequests; }
    public PendingNationStore pendingNations() { return pendingNations; }
    public PendingBannerStore pendingBanners() { return pendingBanners; }
    /**
     * Drops the player's entries from both the invite store and the join-request store. The calls
     * run in sequence, so an exception in the first skips the second.
     */
    public void clearPendingJoins(UUID player) { pendingInvites.removeAll(player); joinRequests.removePlayer(player); }
    public DiplomacyHistoryStore diplomacyHistory() { return diplomacyHistory; }
    public NationLogStore        nationLog()        { return nationLog; }
    public HomeTeleportChannel    homeTeleportChannel() { return homeTeleportChannel; }
    public PendingClaimReleaseQueue pendingClaimReleases() { return pendingClaimReleases; }
    public ProtectedAssetStore    protectedAssets()    { return protectedAssets; }
    public PvpOptOutStore           pvpOptOuts()        { return pvpOptOuts; }
    public NonAggressionPactStore   nonAggressionPacts() { return nonAggressionPacts; }
    public WarVoteStore             warVotes()           { return warVotes; }
    public SeasonState              seasonState()        { return seasonState; }
    public SeasonArchiveStore       seasonArchive()      { return seasonArchive; }
    public AllianceBlocStore        allianceBlocs()      { return allianceBlocs; }
    public BountyStore              bounties()           { return bounties; }
    public KothSiteStore            kothSites()          { return kothSites; }
    public KothScheduler            kothScheduler()      { return kothScheduler; }
    public ComposableWarRegistry       composableWars()    { return composableWars; }
    public OngoingConditionsTickService ongoingConditions() { return ongoingConditions; }
    public WarTypeRegistry             warTypes()          { return warTypes; }
    /**
     * Null is rejected so the non-null guarantee of warTypes() still holds after replacement; the
     * previous registry is simply discarded.
     */
    public void setWarTypes(WarTypeRegistry registry) { warTypes = Objects.requireNonNull(registry); }
}
