/*
 * Boots the mod and drives all of its server-side behaviour. The constructor registers the server
 * config and builds the command trees. It also installs the network, permission,
 * claims-integration and economy hooks, and adds listeners for server lifecycle, ticks, logins,
 * deaths and name formatting. onServerStarting builds the world state and, for each persisted
 * store, gets a SavedData from the overworld's data storage and subscribes bus handlers that mark
 * it dirty; it then prunes entries that point at nations which no longer exist. onServerTick runs
 * the periodic services in a fixed order and rebroadcasts the client sync packet when syncDirty
 * was set. The fields worldState and server are null before a server starts and after it stops,
 * and every handler returns early while they are null.
 */
package dev.zendenex.warringnations;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnEconomyBridge;
import dev.zendenex.warringnations.api.data.CustomDataStoreImpl;
import dev.zendenex.warringnations.api.economy.EconomyCapability;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.bet.WarBet;
import dev.zendenex.warringnations.bet.WarBetEvents;
import dev.zendenex.warringnations.bet.WarBetHistoryStore;
import dev.zendenex.warringnations.bet.WarBetStore;
import dev.zendenex.warringnations.bounty.BountyEvents;
import dev.zendenex.warringnations.bounty.BountyStore;
import dev.zendenex.warringnations.claim.ChunkForceLoadService;
import dev.zendenex.warringnations.claim.ClaimAccessStore;
import dev.zendenex.warringnations.claim.ClaimEvents;
import dev.zendenex.warringnations.claim.ClaimReleaseService;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.claim.ForceLoadStore;
import dev.zendenex.warringnations.claim.ProtectedAssetStore;
import dev.zendenex.warringnations.command.AdminCommands;
import dev.zendenex.warringnations.command.WnCommandRegistrar;
import dev.zendenex.warringnations.command.WnCommands;
import dev.zendenex.warringnations.config.WnConfigMigration;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.config.WnServerConfigAccess;
import dev.zendenex.warringnations.diplomacy.AllianceBlocEvents;
import dev.zendenex.warringnations.diplomacy.AllianceBlocStore;
import dev.zendenex.warringnations.diplomacy.DiplomacyHistoryRecorder;
import dev.zendenex.warringnations.diplomacy.DiplomacyHistoryStore;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.diplomacy.NonAggressionPactEvents;
import dev.zendenex.warringnations.diplomacy.NonAggressionPactStore;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.gov.GovEvents;
import dev.zendenex.warringnations.gov.GovProcedureSourceNeo;
import dev.zendenex.warringnations.gov.GovRegistry;
import dev.zendenex.warringnations.gov.NationGovProcedureStore;
import dev.zendenex.warringnations.immersion.BannerClaimListener;
import dev.zendenex.warringnations.immersion.BookApplicationListener;
import dev.zendenex.warringnations.immersion.GoatHornWarDeclarationListener;
import dev.zendenex.warringnations.integration.curios.WnCuriosIntegration;
import dev.zendenex.warringnations.integration.economy.WnEconomy;
import dev.zendenex.warringnations.integration.ftb.FtbBootstrap;
import dev.zendenex.warringnations.integration.ftb.FtbClaimBridge;
import dev.zendenex.warringnations.integration.ftb.FtbClaims;
import dev.zendenex.warringnations.integration.ftb.FtbNations;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;
import dev.zendenex.warringnations.koth.KothEvents;
import dev.zendenex.warringnations.koth.KothSiteStore;
import dev.zendenex.warringnations.nation.CapitalEvents;
import dev.zendenex.warringnations.nation.CapitalIncomeService;
import dev.zendenex.warringnations.nation.CapitalStore;
import dev.zendenex.warringnations.nation.JoinApplicationAnswersStore;
import dev.zendenex.warringnations.nation.JoinRequestEvents;
import dev.zendenex.warringnations.nation.JoinRequestStore;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationChatMuteEvents;
import dev.zendenex.warringnations.nation.NationChatMuteStore;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationHistoryStore;
import dev.zendenex.warringnations.nation.NationLogRecorder;
import dev.zendenex.warringnations.nation.NationLogStore;
import dev.zendenex.warringnations.nation.PendingInviteStore;
import dev.zendenex.warringnations.nation.PlayerNameCache;
import dev.zendenex.warringnations.nation.PvpOptOutEvents;
import dev.zendenex.warringnations.nation.PvpOptOutStore;
import dev.zendenex.warringnations.nation.RoleExpiryService;
import dev.zendenex.warringnations.nation.TreasurySeizureService;
import dev.zendenex.warringnations.nation.TreasuryUpkeepService;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationEvents;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationRegistry;
import dev.zendenex.warringnations.network.WnNetworkIOImpl;
import dev.zendenex.warringnations.network.WnSyncPacket;
import dev.zendenex.warringnations.network.WnSyncPolicy;
import dev.zendenex.warringnations.notify.WnNotificationHandler;
import dev.zendenex.warringnations.permission.WnPermissionNodesNeo;
import dev.zendenex.warringnations.preset.PresetSourceNeo;
import dev.zendenex.warringnations.protection.WnProtectionHandler;
import dev.zendenex.warringnations.registry.WnBlocks;
import dev.zendenex.warringnations.save.AllianceBlocSavedData;
import dev.zendenex.warringnations.save.BountySavedData;
import dev.zendenex.warringnations.save.CapitalSavedData;
import dev.zendenex.warringnations.save.CaptureSavedData;
import dev.zendenex.warringnations.save.ClaimAccessSavedData;
import dev.zendenex.warringnations.save.ComposableWarSavedData;
import dev.zendenex.warringnations.save.DiplomacyHistorySavedData;
import dev.zendenex.warringnations.save.DiplomacySavedData;
import dev.zendenex.warringnations.save.EconomyIdempotencyStore;
import dev.zendenex.warringnations.save.ForceLoadSavedData;
import dev.zendenex.warringnations.save.GovSavedData;
import dev.zendenex.warringnations.save.InviteSavedData;
import dev.zendenex.warringnations.save.JoinApplicationAnswersSavedData;
import dev.zendenex.warringnations.save.JoinRequestSavedData;
import dev.zendenex.warringnations.save.KothSiteSavedData;
import dev.zendenex.warringnations.save.LegacyWarMigration;
import dev.zendenex.warringnations.save.NationChatMuteSavedData;
import dev.zendenex.warringnations.save.NationHistorySavedData;
import dev.zendenex.warringnations.save.NationLogSavedData;
import dev.zendenex.warringnations.save.NonAggressionPactSavedData;
import dev.zendenex.warringnations.save.OngoingConditionsSavedData;
import dev.zendenex.warringnations.save.PlayerNameSavedData;
import dev.zendenex.warringnations.save.PlayerWarStatsSavedData;
import dev.zendenex.warringnations.save.ProtectedAssetSavedData;
import dev.zendenex.warringnations.save.PvpOptOutSavedData;
import dev.zendenex.warringnations.save.SeasonSavedData;
import dev.zendenex.warringnations.save.SubordinationSavedData;
import dev.zendenex.warringnations.save.VillageSavedData;
import dev.zendenex.warringnations.save.WarHistorySavedData;
import dev.zendenex.warringnations.save.WnDirtyTracker;
import dev.zendenex.warringnations.season.SeasonArchiveStore;
import dev.zendenex.warringnations.season.SeasonEvents;
import dev.zendenex.warringnations.season.SeasonState;
import dev.zendenex.warringnations.season.SeasonWipeService;
import dev.zendenex.warringnations.teleport.HomeTeleportService;
import dev.zendenex.warringnations.village.ServerVillagePresence;
import dev.zendenex.warringnations.village.Village;
import dev.zendenex.warringnations.village.VillageEvents;
import dev.zendenex.warringnations.village.VillageStore;
import dev.zendenex.warringnations.war.CapitalCapitulationService;
import dev.zendenex.warringnations.war.CaptureEvents;
import dev.zendenex.warringnations.war.CaptureStore;
import dev.zendenex.warringnations.war.PlayerWarStatsStore;
import dev.zendenex.warringnations.war.PresenceIndex;
import dev.zendenex.warringnations.war.WarBattleLogStore;
import dev.zendenex.warringnations.war.WarBossBarSync;
import dev.zendenex.warringnations.war.WarEvents;
import dev.zendenex.warringnations.war.WarHistoryRecorder;
import dev.zendenex.warringnations.war.WarHistoryStore;
import dev.zendenex.warringnations.war.composable.ComposableWarEvents;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;
import dev.zendenex.warringnations.war.composable.ComposableWarTickService;
import dev.zendenex.warringnations.war.composable.HookDispatcher;
import dev.zendenex.warringnations.war.composable.WarTypeSourceNeo;
import dev.zendenex.warringnations.war.composable.attrition.KillFeedBuffer;
import dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionEvents;
import dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point for Warring Nations.
 *
 * <p>Builds the {@link WnWorldState} (nations and claims via {@link FtbNations} and
 * {@link FtbClaims}, plus the persisted stores) when the server starts and wires it to the
 * NeoForge server lifecycle, tick and player events.
 */
@Mod(WarringNations.MOD_ID)
public final class WarringNations {

    public static final String MOD_ID = "warringnations";

    /**
     * Only used for the load message, the command-tree notice, config and feature warnings, and
     * the counts logged when stale entries are pruned at startup.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** World state, built when the server starts. */
    private WnWorldState worldState;
    /** The running server; null outside a server session. */
    private MinecraftServer server;
    /** Capture store shared with the world state. */
    private CaptureStore captureStore;
    /** Ticks the active composable wars. */
    private ComposableWarTickService composableWarTickService;
    /** Casualties recorded on a player death in a KILLS-scored war, consumed by the composable war tick. */
    private final KillFeedBuffer killFeed = new KillFeedBuffer();

    // ── /nation home teleport warm-up countdown, ticked from onServerTick ──
    private final HomeTeleportService homeTeleportService = new HomeTeleportService();

    // ── gradual claim release — drains the queued claim releases a few chunks per tick ──
    private final ClaimReleaseService claimReleaseService = new ClaimReleaseService();

    // ── treasury upkeep, charged from the server tick ──
    private final TreasuryUpkeepService treasuryUpkeepService = new TreasuryUpkeepService();

    // ── capital passive income, paid from the server tick ──
    private final CapitalIncomeService capitalIncomeService = new CapitalIncomeService();

    // ── role expiry — drops role assignments whose deadline has elapsed ──
    private final RoleExpiryService roleExpiryService = new RoleExpiryService();

    // ── war boss bars — refreshed once per second, cleared on server stop ──
    private final WarBossBarSync warBossBarSync = new WarBossBarSync(() -> server, () -> worldState);

    /** Set on any domain event that changes client-visible state; the client sync packet is
     *  rebroadcast on the next server tick — see {@link WnSyncPolicy}. */
    private boolean syncDirty;
    /** Saved data of the player name cache. */
    private SavedData playerNameData;
    /** Saved data of the season state and archive. */
    private SavedData seasonData;
    /** Saved data of the player war stats. */
    private SavedData playerWarStatsData;
    /** Saved data of the nation snapshot history. */
    private SavedData nationHistoryData;
    /** Player command tree. */
    private final WnCommands commands;
    /** Admin command tree. */
    private final AdminCommands adminCommands;
    /** Attaches both command trees to the server's dispatcher. */
    private final WnCommandRegistrar commandRegistrar;

    /**
     * Runs once per game launch, before any world exists, so everything built here that needs
     * world data receives suppliers such as () -> worldState instead of values. The suppliers are
     * read at call time, and so they follow each new world state built in onServerStarting.
     */
    public WarringNations(IEventBus bus, ModContainer container) {
        // Move an old server config file to the new name before registering it.
        WnConfigMigration.migrate("nationsandwars-server.toml", "warring-nations/wn-core-server.toml");
        // Registered as a SERVER config, so its values belong to the running server; for that
        // reason the world state reads WnServerConfig.get() only when the server starts, not here.
        container.registerConfig(ModConfig.Type.SERVER, WnServerConfig.SPEC, "warring-nations/wn-core-server.toml");

        // The command trees are attached in onServerStarting, once the config deciding the
        // namespace prefix is loaded; they read the world state lazily through suppliers.
        this.commands = new WnCommands(() -> worldState,
                () -> server == null ? 0L : server.getTickCount(),
                () -> composableWarTickService);
        // Receives the same builder methods that onServerStarting calls for war types, governance
        // procedures and presets, plus a writer for nation preset files, rather than results
        // computed once; each call therefore rebuilds from the current sources.
        this.adminCommands = new AdminCommands(() -> worldState,
                WarTypeSourceNeo::buildRegistry,
                WnServerConfigAccess.INSTANCE,
                GovProcedureSourceNeo::loadIntoRegistry,
                PresetSourceNeo::buildRegistry,
                PresetSourceNeo::writeNationPresetFile);
        // Only holds both trees here; they are attached to a dispatcher in onServerStarting, once
        // the prefix setting can be read from the loaded config.
        this.commandRegistrar = new WnCommandRegistrar(commands, adminCommands);

        // Built here but registered on the event bus further down; it reads the world state
        // through a supplier, so it can exist before any world is loaded.
        WnProtectionHandler protectionHandler = new WnProtectionHandler(() -> worldState);

        // Join applications written in books.
        NeoForge.EVENT_BUS.register(new BookApplicationListener(() -> worldState));

        // Claiming territory with a banner.
        NeoForge.EVENT_BUS.register(new BannerClaimListener(() -> worldState));

        // Declaring war with a goat horn.
        NeoForge.EVENT_BUS.register(new GoatHornWarDeclarationListener(() -> worldState));

        // The static installers run once per launch, unlike the per-server objects built in
        // onServerStarting, and each one that needs world data takes a supplier for the same
        // reason as the command trees.
        WnNetworkIOImpl.install();
        WnPermissionNodesNeo.install();
        WnFtbHooks.install(() -> worldState);
        FtbBootstrap.install(() -> worldState);
        // FtbBootstrap and FtbClaimBridge each get an install call carrying the world-state
        // supplier followed by a separate register call; both keep that install-then-register
        // order.
        FtbBootstrap.register();
        FtbClaimBridge.install(() -> worldState);
        FtbClaimBridge.register();
        // Takes a supplier because composableWarTickService is replaced on every server start;
        // passing the field's value here would keep the first server's instance.
        WnSyncPacket.register(() -> composableWarTickService);
        dev.zendenex.warringnations.network.BannerPackets.register(() -> worldState);
        // Uses the mod event bus handed to the constructor, not NeoForge.EVENT_BUS, because block
        // registration goes through the mod bus.
        WnBlocks.register(bus);
        WnCuriosIntegration.register(bus, () -> worldState);
        // Installs the economy integration only when its check finds it available; later code
        // reaches the economy through WnEconomyBridge.Holder.get().
        WnEconomy.installIfAvailable();

        // Server lifecycle
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        // The event type of each listener comes from its method's parameter; onServerTick takes
        // ServerTickEvent.Post, so it runs after the server has done its own work for the tick.
        NeoForge.EVENT_BUS.addListener(this::onServerTick);

        // Player lifecycle — keep the name cache fresh.
        NeoForge.EVENT_BUS.addListener(this::onPlayerJoin);
        // Login and logout both write the player's name and a last-seen time into the name cache;
        // isOfflineRaidProtected later reads that last-seen value.
        NeoForge.EVENT_BUS.addListener(this::onPlayerLeave);

        // Player deaths — war kill stats / kill casualties, and bounty collection.
        NeoForge.EVENT_BUS.addListener(this::onLivingDeath);
        // Two separate listeners handle the same LivingDeathEvent, one for war stats and kill
        // casualties and one for bounties; they repeat their own guards, and their relative order
        // is not set by a priority.
        NeoForge.EVENT_BUS.addListener(this::onBountyKill);

        // Colored [TAG] on the player name and the tab-list name. LOWEST so the tag wraps whatever
        // name other mods set.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onNameFormat);
        // Both name listeners build the tag with nationTagSegments, so the chat display name and
        // the tab-list name always show the same tag.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onTabListNameFormat);

        // Protection inside claimed chunks.
        NeoForge.EVENT_BUS.register(protectionHandler);
        // Shares the single homeTeleportService instance that onServerTick ticks, so both act on
        // the same warm-up state.
        NeoForge.EVENT_BUS.register(new dev.zendenex.warringnations.teleport.WnHomeTeleportDamageListener(
                () -> worldState, homeTeleportService));

        // Client-only setup; the class is never loaded on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The client setup class is referenced only inside this branch, so a dedicated server
            // never resolves it.
            WnClientSetupNeo.register(bus);
        }

        // Logged at the end of the constructor, after all listeners and installers are in place.
        LOGGER.info("Warring Nations loaded");
    }

    // ──────────────────────────────────────────────────── lifecycle handlers

    private void onServerStarting(ServerStartingEvent event) {
        // Assigned first, because FtbNations, FtbClaims and many handlers below read the server
        // through () -> server.
        server = event.getServer();
        // Per-world data lives in the overworld's data storage.
        ServerLevel overworld = server.overworld();

        // ── 1. Build the store instances ──
        NationDirectory nations = new FtbNations(() -> server);
        // Nations and claims are backed by FtbNations and FtbClaims, not by a SavedData of their
        // own; they have no computeIfAbsent registration below.
        ClaimStore claims = new FtbClaims(() -> server);
        // Diplomacy and capture stores are created here, not taken from WnWorldState, because
        // their SavedData are registered just below and both stores are then handed to the
        // WnWorldState constructor.
        DiplomacyStore diplomacy = new DiplomacyStore();
        DomainEventBusImpl bus = new DomainEventBusImpl();
        captureStore = new CaptureStore();
        // No hooks registered yet.
        composableWarTickService = new ComposableWarTickService(new HookDispatcher(Map.of()), killFeed);

        // ── 2. Register a SavedData for every persisted store ──
        // Each handle is kept so event handlers can call setDirty() to flag it for saving.
        dev.zendenex.warringnations.save.WnSavedDataIOImpl.install();
        // computeIfAbsent gets one SavedData per key from the overworld storage: on a new world
        // the supplier wraps the empty store, and on an existing one the loader reads the tag into
        // that same store instance, so the store the game uses is the one persisted. The key also
        // names the saved file, so renaming it would leave existing saves unread.
        SavedData diplomacyData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_diplomacy",
                () -> new DiplomacySavedData(diplomacy),
                tag -> DiplomacySavedData.load(tag, diplomacy));
        // Uses the same pattern for captures; captureData is kept so the dirty tracker and the
        // orphan pruning at the end can flag it.
        SavedData captureData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_captures",
                () -> new CaptureSavedData(captureStore),
                tag -> CaptureSavedData.load(tag, captureStore));

        // A domain event that changes what the client should see (see WnSyncPolicy) queues a
        // rebroadcast of the sync packet on the next server tick.
        bus.subscribeAny(evt -> {
            // Only events that WnSyncPolicy selects set the flag; onServerTick clears it after one
            // broadcast, so any number of such events in one tick yield a single packet.
            if (WnSyncPolicy.triggersClientSync(evt)) {
                syncDirty = true;
            }
        });
        // Invalidate the cached claims ownership on the events that change who owns a chunk.
        bus.subscribe(ClaimEvents.Claimed.class, c -> WnSyncPacket.markClaimsOwnershipDirty());
        // Claimed, Unclaimed and Captured are the three claim events that change a chunk's owner,
        // and each one invalidates the cached ownership block of the sync packet.
        bus.subscribe(ClaimEvents.Unclaimed.class, c -> WnSyncPacket.markClaimsOwnershipDirty());
        bus.subscribe(ClaimEvents.Captured.class, c -> WnSyncPacket.markClaimsOwnershipDirty());
        // The nations block of the sync packet has its own invalidation; WnSyncPacket.nationsBlockIrrelevant
        // names the events that never affect it.
        bus.subscribeAny(evt -> {
            // The test is inverted: every event not named by nationsBlockIrrelevant marks the
            // nations block dirty, so an event type that list does not name is treated as
            // relevant.
            if (!WnSyncPacket.nationsBlockIrrelevant(evt)) {
                WnSyncPacket.markNationsBlockDirty();
            }
        });

        // Gets the stores built above and the bus; the other stores used below come from its
        // accessors, and later handlers read the config through worldState.config().
        worldState = new WnWorldState(nations, claims, captureStore, diplomacy, bus, WnServerConfig.get());
        // War types and presets are rebuilt each time the world starts.
        worldState.setWarTypes(dev.zendenex.warringnations.war.composable.WarTypeSourceNeo.buildRegistry());
        // War types and presets are set on the fresh world state before the commands and API below
        // are installed, so both see them.
        worldState.setPresets(dev.zendenex.warringnations.preset.PresetSourceNeo.buildRegistry());

        // ── metrics ──
        dev.zendenex.warringnations.metrics.WnMetrics.init(worldState, LOGGER);

        // ── governance procedures ── register the builtin effects and load the configured procedures.
        dev.zendenex.warringnations.gov.GovBuiltinEffects.registerAll();
        // Runs after GovBuiltinEffects.registerAll, so the builtin effects are already registered
        // when the configured procedures are loaded.
        dev.zendenex.warringnations.gov.GovProcedureSourceNeo.loadIntoRegistry();

        // ── config sanity ── advisory only, logged as warnings.
        for (String warning : dev.zendenex.warringnations.config.ConfigValidator.check(worldState.config())) {
            // Each problem is only logged; startup continues whatever the validator reports.
            LOGGER.warn("Config check: {}", warning);
        }

        // ── feature gates ── register every feature's descriptor, then warn about unmet dependencies.
        registerFeatures();
        // Runs after registerFeatures has added every descriptor, so the dependency check sees the
        // full set.
        for (String warning : dev.zendenex.warringnations.feature.FeatureRegistry.validateDependencies()) {
            LOGGER.warn("Feature check: {}", warning);
        }
        // Known systems are registered after the feature check, with CORE or INTEGRATION
        // classifications instead of config toggles.
        registerKnownSystems();

        // ── commands ──
        // Whether the trees sit under a single /wn prefix is the commandNamespacePrefixEnabled config.
        boolean prefixEnabled = this.worldState.config().commandNamespacePrefixEnabled();
        // The log reports which form was chosen, /wn-prefixed or top-level, and repeats the flag's
        // raw value.
        LOGGER.info("WN command tree registered {} (commandNamespacePrefixEnabled={})",
                prefixEnabled ? "under /wn" : "bare (top-level)", prefixEnabled);
        // Attached at server start, not in the constructor, because the prefix choice comes from
        // the server config loaded for this world.
        this.commandRegistrar.register(
                server.getCommands().getDispatcher(),
                prefixEnabled);
        // suppressFtbCommands: remove the conflicting FTB commands from the dispatcher. Off by default.
        if (worldState.config().suppressFtbCommands()) {
            // Runs after our own trees are attached; suppress returns the literals it removed,
            // which are logged with a leading slash, and nothing is logged when it removed none.
            java.util.Set<String> removed = dev.zendenex.warringnations.integration.ftb.FtbCommandSuppressor
                    .suppress(server.getCommands().getDispatcher());
            if (!removed.isEmpty()) {
                LOGGER.info("suppressFtbCommands: removed {}",
                        removed.stream().map(l -> "/" + l).toList());
            }
        }

        // Public API — installed once the world state is built and the commands are registered.
        dev.zendenex.warringnations.api.WnApi.install(
                new WnApiImpl(() -> worldState, () -> server,
                        () -> composableWarTickService));

        // Outbound event bridge for the public API.
        WnEventBridge.install(bus, worldState.composableWars());

        // Vanilla tab-list name integration.
        dev.zendenex.warringnations.integration.tab.WnTabIntegration.register();

        // ── protected assets ──
        ProtectedAssetStore protectedAssets = worldState.protectedAssets();
        // The loader fills the world state's own ProtectedAssetStore, so commands reading
        // protectedAssets() see the restored entries.
        SavedData protectionData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_protected_assets",
                () -> new ProtectedAssetSavedData(protectedAssets),
                tag -> ProtectedAssetSavedData.load(tag, protectedAssets));
        // Chunk ownership changed (unclaimed or captured) — drop the assets protected in that chunk.
        bus.subscribe(ClaimEvents.Unclaimed.class, e -> {
            // onOwnershipChanged returns the assets it dropped for that chunk and former owner;
            // only a non-empty result changed the store, so only then is the file flagged.
            if (!protectedAssets.onOwnershipChanged(e.key(), e.oldOwner()).isEmpty()) protectionData.setDirty();
        });
        bus.subscribe(ClaimEvents.Captured.class, e -> {
            // A capture is handled exactly like an unclaim, with the old owner taken from the
            // event.
            if (!protectedAssets.onOwnershipChanged(e.key(), e.oldOwner()).isEmpty()) protectionData.setDirty();
        });
        // Explicit protect and unprotect events always change the store, so they mark it dirty
        // without a check.
        bus.subscribe(ClaimEvents.AssetProtected.class, e -> protectionData.setDirty());
        bus.subscribe(ClaimEvents.AssetUnprotected.class, e -> protectionData.setDirty());

        // ── force-loaded chunks ──
        ForceLoadStore forceLoads = worldState.forceLoadedChunks();
        // The store records which claimed chunks are force-loaded, and the handlers below keep the
        // world's real force-load state in step with it.
        SavedData forceLoadData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_force_loaded_chunks",
                () -> new ForceLoadSavedData(forceLoads),
                tag -> ForceLoadSavedData.load(tag, forceLoads));
        bus.subscribe(ClaimEvents.Unclaimed.class, e -> {
            // A non-empty result means the chunk was force-loaded for the old owner; apply(...,
            // false) releases it in the world, so the chunk doesn't stay loaded for the new owner
            // or for nobody.
            if (!forceLoads.onOwnershipChanged(e.key(), e.oldOwner()).isEmpty()) {
                // The chunk lost its force-load flag with its owner — stop force-loading it.
                ChunkForceLoadService.apply(server, e.key(), false);
                // Flagged after the world change, so the saved store and the world agree that the
                // chunk is no longer force-loaded.
                forceLoadData.setDirty();
            }
        });
        bus.subscribe(ClaimEvents.Captured.class, e -> {
            if (!forceLoads.onOwnershipChanged(e.key(), e.oldOwner()).isEmpty()) {
                // The chunk lost its force-load flag with its owner — stop force-loading it.
                ChunkForceLoadService.apply(server, e.key(), false);
                // Same release as for an unclaim, since a captured chunk also changes owner.
                forceLoadData.setDirty();
            }
        });
        // Both explicit force-load changes mark the store dirty without checking.
        bus.subscribe(ClaimEvents.ChunkForceLoaded.class, e -> forceLoadData.setDirty());
        bus.subscribe(ClaimEvents.ChunkForceLoadCleared.class, e -> forceLoadData.setDirty());

        // ── claim access grants ──
        ClaimAccessStore claimAccess = worldState.claimAccess();
        // Access grants are stored per chunk, and the handlers below drop them when the chunk
        // changes hands or a grantee joins a nation.
        SavedData claimAccessData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_claim_access_grants",
                () -> new ClaimAccessSavedData(claimAccess),
                tag -> ClaimAccessSavedData.load(tag, claimAccess));
        // Chunk ownership changed (unclaimed or captured) — drop the access grants on that chunk.
        bus.subscribe(ClaimEvents.Unclaimed.class, e -> {
            // Grants belong to the old owner's chunk, so an unclaim removes them; the file is
            // flagged only when something was removed.
            if (!claimAccess.onOwnershipChanged(e.key(), e.oldOwner()).isEmpty()) claimAccessData.setDirty();
        });
        bus.subscribe(ClaimEvents.Captured.class, e -> {
            // A capture drops the same grants, keyed by chunk and old owner.
            if (!claimAccess.onOwnershipChanged(e.key(), e.oldOwner()).isEmpty()) claimAccessData.setDirty();
        });
        // A player who joined a nation loses the personal access grants naming them.
        bus.subscribe(NationEvents.MemberAdded.class, e -> {
            // revokeAllFor returns the grants removed for the new member; e.g. a player with two
            // personal grants who joins a nation loses both, and the file is rewritten.
            if (!claimAccess.revokeAllFor(e.playerId()).isEmpty()) claimAccessData.setDirty();
        });
        // Grant and revoke events always change the store, so they mark it dirty unconditionally.
        bus.subscribe(ClaimEvents.AccessGranted.class, e -> claimAccessData.setDirty());
        bus.subscribe(ClaimEvents.AccessRevoked.class, e -> claimAccessData.setDirty());

        // ── subordination ──
        SubordinationRegistry subordination = worldState.subordination();
        // Subordination changes only through Established and Released, the two events that flag
        // this file.
        SavedData subordinationData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_subordination",
                () -> new SubordinationSavedData(subordination),
                tag -> SubordinationSavedData.load(tag, subordination));
        bus.subscribe(SubordinationEvents.Established.class, e -> subordinationData.setDirty());
        bus.subscribe(SubordinationEvents.Released.class, e -> subordinationData.setDirty());

        // ── governance ──
        GovRegistry gov = worldState.gov();
        // Governance entities, memberships, proposals, votes and role definitions all live in one
        // GovRegistry saved under one key.
        SavedData govData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_gov",
                () -> new GovSavedData(gov),
                tag -> GovSavedData.load(tag, gov));
        // Each of these governance events changes the registry, so each marks govData dirty.
        bus.subscribe(GovEvents.EntityCreated.class, e -> govData.setDirty());
        bus.subscribe(GovEvents.EntityRemoved.class, e -> govData.setDirty());
        bus.subscribe(GovEvents.MembershipGranted.class, e -> govData.setDirty());
        bus.subscribe(GovEvents.MembershipRevoked.class, e -> govData.setDirty());
        bus.subscribe(GovEvents.ProposalOpened.class, e -> govData.setDirty());
        bus.subscribe(GovEvents.ProposalResolved.class, e -> govData.setDirty());
        bus.subscribe(GovEvents.RoleDefinitionsChanged.class, e -> govData.setDirty());

        // Keeps each nation's governance entity in step with the nation events.
        dev.zendenex.warringnations.gov.NationGovMirror.subscribe(bus, gov, nations);

        // Subscribed after NationGovMirror.subscribe, so votes are persisted like the other
        // governance changes.
        bus.subscribe(dev.zendenex.warringnations.gov.GovEvents.VoteCast.class, e -> govData.setDirty());

        // ── composable wars ──
        ComposableWarRegistry composableWars = worldState.composableWars();
        // The tick service is passed to both the saved-data constructor and its loader, so state
        // it keeps for the wars is saved and restored along with the war registry.
        SavedData composableWarsData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_composable_wars",
                () -> new ComposableWarSavedData(composableWars, composableWarTickService),
                tag -> ComposableWarSavedData.load(tag, composableWars, composableWarTickService));
        bus.subscribe(WarEvents.Started.class, e -> composableWarsData.setDirty());
        bus.subscribe(WarEvents.Ended.class, e -> composableWarsData.setDirty());
        bus.subscribe(WarEvents.PhaseChanged.class, e -> composableWarsData.setDirty());
        // Ticked marks the wars dirty on every war tick, so the war file is rewritten at each save
        // while any war is running.
        bus.subscribe(WarEvents.Ticked.class, e -> composableWarsData.setDirty());
        bus.subscribe(WarEvents.ApprovalDenied.class, e -> composableWarsData.setDirty());
        // A war score changed by a capture is part of war state, so it also flags the war file.
        bus.subscribe(CaptureEvents.WarScoreChanged.class, e -> composableWarsData.setDirty());

        // Negotiation events change war state too.
        bus.subscribe(ComposableWarEvents.PendingApproval.class, e -> composableWarsData.setDirty());
        // Declaration, peace terms, ultimatums, mediation and automatic resolution all change a
        // war's negotiation state, which lives in the same saved data.
        bus.subscribe(ComposableWarEvents.Declared.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.PeaceTermsProposed.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.PeaceTermsCountered.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.PeaceTermsAccepted.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.PeaceTermsDeclined.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.UltimatumIssued.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.MediationOffered.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.MediationSucceeded.class, e -> composableWarsData.setDirty());
        bus.subscribe(ComposableWarEvents.NegotiationAutoResolved.class, e -> composableWarsData.setDirty());

        // ── one-time legacy → composable migration ──
        // Old "wn_wars" data is migrated into composable wars and replaced by a tombstone.
        boolean[] migrated = {false};
        // The loader runs only when a "wn_wars" file exists; on a world without one the supplier
        // just creates an empty Tombstone and nothing is migrated.
        SavedData legacyWarsData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_wars",
                LegacyWarMigration.Tombstone::new,
                tag -> {
                    // migrate adds the old wars to the composable registry and returns how many it
                    // created.
                    int created = LegacyWarMigration.migrate(tag, composableWars, worldState.config());
                    // With zero created nothing changed, so neither file is flagged and the old
                    // file stays as it is.
                    if (created > 0) {
                        composableWarsData.setDirty();
                        // A local boolean can't be assigned inside the lambda, so a one-element
                        // array carries the result out to the check below.
                        migrated[0] = true;
                    }
                    // The tombstone replaces the old data in storage whatever the count was, so
                    // the old contents are read only once per server start.
                    return new LegacyWarMigration.Tombstone();
                });
        // Save the tombstone over the old data so the wars aren't migrated again on the next load.
        if (migrated[0]) {
            // Saving the tombstone overwrites the old wars file on the next save, so the next load
            // finds nothing to migrate and wars aren't created twice.
            legacyWarsData.setDirty();
        }

        // ── ongoing conditions ──
        OngoingConditionsTickService ongoingConditions = worldState.ongoingConditions();
        // Tributes, vassalage and demilitarised zones live in the ongoing-conditions service,
        // which also runs in onServerTick.
        SavedData ongoingConditionsData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_ongoing_conditions",
                () -> new OngoingConditionsSavedData(ongoingConditions),
                tag -> OngoingConditionsSavedData.load(tag, ongoingConditions));
        // Each imposed, charged or ended condition changes that service's stored state and so
        // flags this file.
        bus.subscribe(OngoingConditionEvents.TributeImposed.class, e -> ongoingConditionsData.setDirty());
        bus.subscribe(OngoingConditionEvents.TributeCharged.class, e -> ongoingConditionsData.setDirty());
        bus.subscribe(OngoingConditionEvents.TributeEnded.class, e -> ongoingConditionsData.setDirty());
        bus.subscribe(OngoingConditionEvents.VassalageImposed.class, e -> ongoingConditionsData.setDirty());
        bus.subscribe(OngoingConditionEvents.VassalageEnded.class, e -> ongoingConditionsData.setDirty());
        bus.subscribe(OngoingConditionEvents.DmzEstablished.class, e -> ongoingConditionsData.setDirty());
        bus.subscribe(OngoingConditionEvents.DmzEnded.class, e -> ongoingConditionsData.setDirty());

        // ── per-nation governance procedures ──
        NationGovProcedureStore nationProcedures = worldState.nationProcedures();
        // Loads into the world state's own store; the reapplyAll call that follows needs the
        // restored entries to be present first.
        SavedData nationProceduresData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_gov_nation_procedures",
                () -> new dev.zendenex.warringnations.save.NationGovProcedureSavedData(nationProcedures),
                tag -> dev.zendenex.warringnations.save.NationGovProcedureSavedData.load(tag, nationProcedures));
        // Re-apply the restored procedures, since the world state is built fresh on every start.
        nationProcedures.reapplyAll();
        // Defining or removing a procedure for a nation changes this store.
        bus.subscribe(GovEvents.NationProcedureDefined.class, e -> nationProceduresData.setDirty());
        bus.subscribe(GovEvents.NationProcedureRemoved.class, e -> nationProceduresData.setDirty());

        // ── nation capitals ──
        CapitalStore capitals = worldState.capitals();
        // Capitals are kept by chunk, so the claim events below can clear a capital whose chunk
        // changes owner.
        SavedData capitalData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_nation_capitals",
                () -> new CapitalSavedData(capitals),
                tag -> CapitalSavedData.load(tag, capitals));
        // Unclaiming or capturing a capital chunk clears the designation.
        bus.subscribe(ClaimEvents.Unclaimed.class, e ->
                bus.publishAll(capitals.onOwnershipChanged(e.key(), e.oldOwner())));
        // Rather than marking capitalData here, the events returned by onOwnershipChanged are
        // published back onto the bus, and the CapitalEvents subscriptions below do the flagging
        // and announcing.
        bus.subscribe(ClaimEvents.Captured.class, e ->
                bus.publishAll(capitals.onOwnershipChanged(e.key(), e.oldOwner())));
        bus.subscribe(CapitalEvents.Designated.class, e -> capitalData.setDirty());
        bus.subscribe(CapitalEvents.Renamed.class, e -> capitalData.setDirty());
        // Cleared is subscribed three times: for saving, for the announcement and for
        // capitulation, in that order of registration.
        bus.subscribe(CapitalEvents.Cleared.class, e -> capitalData.setDirty());
        // Announce a capital loss, unless it was cleared voluntarily.
        bus.subscribe(CapitalEvents.Cleared.class, e -> {
            // A voluntary clear is one the nation chose, so it isn't announced as a loss.
            if (e.voluntary()) return;
            // The announcement needs the nation's name, so it is skipped when the nation can't be
            // found.
            worldState.nations().findById(e.nationId()).ifPresent(nation -> server.getPlayerList()
                    .broadcastSystemMessage(Component.literal(
                            nation.name() + " has lost its capital, " + e.name() + "."), false));
        });

        // ── capital-fall capitulation ──
        CapitalCapitulationService capitulationService = new CapitalCapitulationService();
        // onCapitalLost also receives the voluntary flag, the claims, wars and config, and returns
        // a result only when the loss ends a war by capitulation.
        bus.subscribe(CapitalEvents.Cleared.class, e ->
                capitulationService.onCapitalLost(
                        e.nationId(), e.name(), e.chunk(), e.voluntary(), worldState.claims(), worldState.composableWars(), worldState.config())
                        .ifPresent(result -> {
                            // Fallback names keep the announcement readable if either nation has
                            // already gone.
                            String capitulatorName = worldState.nations().findById(result.capitulator()).map(Nation::name).orElse("A nation");
                            String captorName = worldState.nations().findById(result.captor()).map(Nation::name).orElse("an unknown nation");
                            // The announcement is broadcast before the result's events are
                            // published, so players see it before anything those events trigger.
                            server.getPlayerList().broadcastSystemMessage(Component.literal(
                                    "With the fall of " + result.capitalName() + ", "
                                            + capitulatorName + " has capitulated to " + captorName + ". The war is over."), false);
                            // The result carries the events that end the war; publishing them runs
                            // the usual war-end handlers, such as outcome resolution and treasury
                            // seizure.
                            worldState.bus().publishAll(result.events());
                        }));

        // ── villages ──
        VillageStore villages = worldState.villages();
        // Villages are stored in their own file, and the lifecycle events below flag it.
        SavedData villageData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_villages",
                () -> new VillageSavedData(villages),
                tag -> VillageSavedData.load(tag, villages));
        // Every village lifecycle event marks the saved data dirty.
        bus.subscribe(VillageEvents.Founded.class,       e -> villageData.setDirty());
        // Each of these events changes a village's record, so each marks the file dirty.
        bus.subscribe(VillageEvents.Disbanded.class,     e -> villageData.setDirty());
        bus.subscribe(VillageEvents.Renamed.class,       e -> villageData.setDirty());
        bus.subscribe(VillageEvents.Claimed.class,       e -> villageData.setDirty());
        bus.subscribe(VillageEvents.Unclaimed.class,     e -> villageData.setDirty());
        bus.subscribe(VillageEvents.MemberJoined.class,  e -> villageData.setDirty());
        bus.subscribe(VillageEvents.MemberLeft.class,    e -> villageData.setDirty());
        bus.subscribe(VillageEvents.LeaderChanged.class, e -> villageData.setDirty());
        // A village taken by conquest is announced server-wide.
        bus.subscribe(VillageEvents.AffiliationChanged.class, e -> {
            // Every affiliation change is saved, but only some are announced.
            villageData.setDirty();
            // Only a conquest that ends with a new nation is announced; a village that merely
            // loses its affiliation produces no message.
            if (!e.byConquest() || e.newNation() == null) return;
            // Fallbacks keep the message readable if the village or nation can no longer be found.
            String villageName = villages.findById(e.villageId()).map(Village::name).orElse("A village");
            String nationName = worldState.nations().findById(e.newNation()).map(Nation::name).orElse("an unknown nation");
            // The message is sent to every online player as a system message.
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("The village of " + villageName + " has fallen to " + nationName + "."), false);
        });

        // ── PvP opt-outs ──
        PvpOptOutStore pvpOptOuts = worldState.pvpOptOuts();
        // Holds both per-player and nation-wide PvP opt-outs; buildPresence consults it to leave
        // protected players out of capture headcounts.
        SavedData pvpOptOutData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_pvp_opt_outs",
                () -> new PvpOptOutSavedData(pvpOptOuts),
                tag -> PvpOptOutSavedData.load(tag, pvpOptOuts));
        // The player and nation opt-out changes are the only events that flag this file, apart
        // from disband cleanup and startup pruning.
        bus.subscribe(PvpOptOutEvents.PlayerOptOutChanged.class, e -> pvpOptOutData.setDirty());
        bus.subscribe(PvpOptOutEvents.NationOptOutChanged.class, e -> pvpOptOutData.setDirty());

        // ── nation chat mutes ──
        NationChatMuteStore nationChatMutes = worldState.nationChatMutes();
        // Nation chat mutes are saved here and flagged on ChatMuteChanged.
        SavedData nationChatMuteData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_nation_chat_mutes",
                () -> new NationChatMuteSavedData(nationChatMutes),
                tag -> NationChatMuteSavedData.load(tag, nationChatMutes));
        bus.subscribe(NationChatMuteEvents.ChatMuteChanged.class, e -> nationChatMuteData.setDirty());

        // ── non-aggression pacts ──
        NonAggressionPactStore nonAggressionPacts = worldState.nonAggressionPacts();
        // Pending requests and active pacts are kept together, so a sent or declined request also
        // changes this file.
        SavedData nonAggressionPactData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_nonaggression_pacts",
                () -> new NonAggressionPactSavedData(nonAggressionPacts),
                tag -> NonAggressionPactSavedData.load(tag, nonAggressionPacts));
        bus.subscribe(NonAggressionPactEvents.RequestSent.class, e -> nonAggressionPactData.setDirty());
        bus.subscribe(NonAggressionPactEvents.RequestDeclined.class, e -> nonAggressionPactData.setDirty());
        bus.subscribe(NonAggressionPactEvents.Activated.class, e -> nonAggressionPactData.setDirty());
        bus.subscribe(NonAggressionPactEvents.Revoked.class, e -> nonAggressionPactData.setDirty());

        // ── alliance blocs ──
        AllianceBlocStore allianceBlocs = worldState.allianceBlocs();
        // Alliance blocs store members and pending invites, so invite events flag the file as well
        // as membership changes.
        SavedData allianceBlocData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_alliance_blocs",
                () -> new AllianceBlocSavedData(allianceBlocs),
                tag -> AllianceBlocSavedData.load(tag, allianceBlocs));
        bus.subscribe(AllianceBlocEvents.Created.class, e -> allianceBlocData.setDirty());
        bus.subscribe(AllianceBlocEvents.InviteSent.class, e -> allianceBlocData.setDirty());
        bus.subscribe(AllianceBlocEvents.InviteDeclined.class, e -> allianceBlocData.setDirty());
        bus.subscribe(AllianceBlocEvents.MemberJoined.class, e -> allianceBlocData.setDirty());
        bus.subscribe(AllianceBlocEvents.MemberLeft.class, e -> allianceBlocData.setDirty());
        bus.subscribe(AllianceBlocEvents.Disbanded.class, e -> allianceBlocData.setDirty());

        // ── bounties ──
        BountyStore bounties = worldState.bounties();
        // The bounty subscriptions come further down, after the KotH block; between them, posted,
        // cancelled and claimed bounties all flag this file.
        SavedData bountyData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_bounties",
                () -> new BountySavedData(bounties),
                tag -> BountySavedData.load(tag, bounties));

        // ── KotH sites ──
        KothSiteStore kothSites = worldState.kothSites();
        // KotH sites are saved here; onServerTick runs the scheduler only while at least one site
        // exists.
        SavedData kothSiteData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_koth_sites",
                () -> new KothSiteSavedData(kothSites),
                tag -> KothSiteSavedData.load(tag, kothSites));
        bus.subscribe(KothEvents.SiteCreated.class, e -> kothSiteData.setDirty());
        bus.subscribe(KothEvents.SiteDeleted.class, e -> kothSiteData.setDirty());
        // BountyEvents.Claimed is published by onBountyKill before the wallet deposit, so the
        // claim is saved whether or not that deposit succeeds.
        bus.subscribe(BountyEvents.Posted.class, e -> bountyData.setDirty());
        bus.subscribe(BountyEvents.Cancelled.class, e -> bountyData.setDirty());
        bus.subscribe(BountyEvents.Claimed.class, e -> bountyData.setDirty());
        // A disbanded nation is removed from every store that references it.
        bus.subscribe(NationEvents.Disbanded.class, e -> {
            // The opt-out and bounty stores are flagged unconditionally, since their removeNation
            // results aren't checked; the other stores below are flagged only when their result
            // shows a change.
            pvpOptOuts.removeNation(e.nationId());
            pvpOptOutData.setDirty();
            // removeNation returns what it removed; an empty list means the nation had no pacts or
            // requests, and the file is left unflagged.
            if (!nonAggressionPacts.removeNation(e.nationId()).isEmpty()) {
                nonAggressionPactData.setDirty();
            }
            if (!allianceBlocs.removeNation(e.nationId()).isEmpty()) {
                allianceBlocData.setDirty();
            }
            // Removes the bounties linked to the disbanded nation; this store's dirty flag is set
            // every time, as above.
            bounties.removeNation(e.nationId());
            bountyData.setDirty();
            // Clears the disbanded nation's capital designation, if it had one.
            if (!capitals.removeNation(e.nationId()).isEmpty()) {
                capitalData.setDirty();
            }
            // The nation's villages are released; the resulting events are published.
            java.util.List<DomainEvent> villageEvents = villages.removeNation(e.nationId());
            // removeNation on villages returns events, not removed entries; a non-empty list means
            // villages were released.
            if (!villageEvents.isEmpty()) {
                villageData.setDirty();
                // Publishing lets the village subscribers above, including the save flag and
                // affiliation handling, react to the released villages as to any other village
                // change.
                bus.publishAll(villageEvents);
            }
        });

        // ── economy providers ──
        dev.zendenex.warringnations.integration.ubs.WnUbsEconomyProvider.installIfAvailable();
        // Every optional provider tries to install before applyConfiguredProvider runs, so the
        // configured id can match any provider installed here.
        dev.zendenex.warringnations.integration.impactor.WnImpactorEconomyProvider.installIfAvailable();
        dev.zendenex.warringnations.integration.lightmanscurrency.WnLightmansCurrencyEconomyProvider.installIfAvailable();
        // Honor the configured economy provider id.
        EconomyProviderRegistry.applyConfiguredProvider(worldState.config().economyProviderId());
        // Warn at startup when economy features are on but no provider supports nation treasuries.
        if (worldState.config().economyEnabled()
                && WnEconomyBridge.Holder.get().available()
                && !EconomyProviderRegistry.active().supports(EconomyCapability.INSTITUTION_ACCOUNTS)) {
            // The warning fires only when all three hold: economy features are on, a wallet bridge
            // is available, and the active provider lacks INSTITUTION_ACCOUNTS. The command prefix
            // in the text follows the namespace setting.
            LOGGER.warn("A player-wallet economy mod is installed and economy features are enabled, but "
                            + "no installed economy provider supports nation treasuries "
                            + "(EconomyCapability.INSTITUTION_ACCOUNTS) -- currently Ultimate Banking System, "
                            + "Impactor, and Lightman's Currency (via a Team bank account, bound with /"
                            + dev.zendenex.warringnations.command.WnCommandUtil.cmdPrefix(worldState.config().commandNamespacePrefixEnabled())
                            + "nation bindtreasury) do. /nation treasury deposit|withdraw, "
                            + "war bets, and bounties will all fail at the treasury step. Install/configure one "
                            + "of those if you want nation treasuries to work, or ignore this if that's intentional.");
        }
        // Treasury ledger idempotency, persisted so replayed transactions stay suppressed across
        // restarts. Marked dirty whenever a nation balance changes.
        EconomyIdempotencyStore economyLedger = new EconomyIdempotencyStore();
        // The fresh store is set as the ledger first; on a new world the supplier returns this
        // same object as the SavedData, so it is both ledger and saved handle.
        worldState.setTreasuryLedger(economyLedger);
        // On a world with saved data, the loader's store replaces the fresh one, and
        // economyLedgerData then refers to the loaded instance.
        SavedData economyLedgerData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_economy_idempotency",
                () -> economyLedger,
                tag -> {
                    // A loaded store replaces the fresh one as the treasury ledger.
                    EconomyIdempotencyStore loaded = EconomyIdempotencyStore.load(tag);
                    // Swapping the ledger inside the loader keeps the world state and the storage
                    // handle pointing at the same object.
                    worldState.setTreasuryLedger(loaded);
                    return loaded;
                });
        // Every nation balance change flags the ledger, since ledger entries are recorded as
        // balances move.
        bus.subscribe(NationEvents.BalanceChanged.class, e -> economyLedgerData.setDirty());

        // ── season state ──
        SeasonState seasonState = worldState.seasonState();
        SeasonArchiveStore archive = worldState.seasonArchive();
        // Kept in a field because onServerTick marks it dirty when it schedules the first season.
        seasonData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_seasons",
                () -> new SeasonSavedData(seasonState, archive),
                tag -> SeasonSavedData.load(tag, seasonState, archive));
        // A wipe is published from onServerTick by SeasonWipeService; this handler saves the new
        // season state and announces the end.
        bus.subscribe(SeasonEvents.SeasonWiped.class, e -> {
            seasonData.setDirty();
            // The announcement uses the archived season's number from the event, not the new
            // season's.
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("[Season] Season " + e.archivedSeasonNumber() + " has ended. "
                            + "Nation progression, treasuries, and claims have been reset. "
                            + "Check the leaderboard archive for final standings."), false);
        });

        // ── pending invites ──
        PendingInviteStore invites = worldState.pendingInvites();
        // Invites have no subscription here; WnDirtyTracker receives inviteData::setDirty below,
        // and the startup pruning flags it directly.
        SavedData inviteData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_invites",
                () -> new InviteSavedData(invites),
                tag -> InviteSavedData.load(tag, invites));

        // ── player names ──
        PlayerNameCache names = worldState.playerNames();
        // Kept in a field because onPlayerJoin and onPlayerLeave write names and last-seen times
        // and must flag this handle.
        playerNameData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_player_names",
                () -> new PlayerNameSavedData(names),
                tag -> PlayerNameSavedData.load(tag, names));

        // ── war history ──
        WarHistoryStore warHistory = worldState.warHistory();
        // The SavedData handle is created inline, and only its setDirty reference is kept, by the
        // recorder, which both writes entries and flags the file.
        WarHistoryRecorder.subscribe(bus, warHistory, nations,
                dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_war_history",
                () -> new WarHistorySavedData(warHistory),
                tag -> WarHistorySavedData.load(tag, warHistory))::setDirty);

        // ── join requests + per-application question answers ──
        JoinRequestStore joinRequests = worldState.joinRequests();
        // Requests and their answers are stored under two keys, but both are flagged by the same
        // Applied and Resolved events.
        SavedData joinRequestData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_join_requests",
                () -> new JoinRequestSavedData(joinRequests),
                tag -> JoinRequestSavedData.load(tag, joinRequests));
        // Applying adds a request and resolving removes it, so both change the stored set.
        bus.subscribe(JoinRequestEvents.Applied.class, e -> joinRequestData.setDirty());
        bus.subscribe(JoinRequestEvents.Resolved.class, e -> joinRequestData.setDirty());

        JoinApplicationAnswersStore joinApplicationAnswers = worldState.joinApplicationAnswers();
        // Answers are pruned at startup against the join requests, so answers for a request that
        // no longer exists are dropped.
        SavedData joinApplicationAnswersData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_join_application_answers",
                () -> new JoinApplicationAnswersSavedData(joinApplicationAnswers),
                tag -> JoinApplicationAnswersSavedData.load(tag, joinApplicationAnswers));
        // The answers file follows the request lifecycle, since answers are written with an
        // application and dropped with it.
        bus.subscribe(JoinRequestEvents.Applied.class, e -> joinApplicationAnswersData.setDirty());
        bus.subscribe(JoinRequestEvents.Resolved.class, e -> joinApplicationAnswersData.setDirty());

        // ── diplomacy history ──
        DiplomacyHistoryStore diplomacyHistory = worldState.diplomacyHistory();
        // Like war history, the recorder keeps only the handle's setDirty reference.
        DiplomacyHistoryRecorder.subscribe(bus, diplomacyHistory, nations,
                dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_diplomacy_history",
                () -> new DiplomacyHistorySavedData(diplomacyHistory),
                tag -> DiplomacyHistorySavedData.load(tag, diplomacyHistory))::setDirty);

        // ── nation activity log ──
        NationLogStore nationLog = worldState.nationLog();
        // A handle is kept here so it can be flagged by the orphan pruning at the end of startup.
        SavedData nationLogData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_nation_log",
                () -> new NationLogSavedData(nationLog),
                tag -> NationLogSavedData.load(tag, nationLog));
        // The recorder gets player names, nations and wars, which it needs to describe entries,
        // plus the dirty callback.
        NationLogRecorder.subscribe(bus, nationLog, worldState.playerNames(), worldState.nations(),
                worldState.composableWars(), nationLogData::setDirty);

        // ── nation XP, and LuckPerms group sync when a rank provider is available ──
        dev.zendenex.warringnations.nation.NationXpAwarder.subscribe(bus, worldState.nations(),
                worldState.claims(), worldState::config, worldState.treasury());
        // Group sync is subscribed only when a rank provider is present; even then, its supplier
        // reads syncLuckPermsGroups from the config on each use.
        if (dev.zendenex.warringnations.integration.rank.WnRankProvider.available()) {
            dev.zendenex.warringnations.integration.luckperms.NationGroupSync.subscribe(
                    bus, () -> worldState.config().syncLuckPermsGroups(),
                    dev.zendenex.warringnations.integration.luckperms.LuckPermsGroupOpsImpl.INSTANCE);
        }

        // ── player war stats ── kills and deaths are recorded by onLivingDeath.
        PlayerWarStatsStore playerWarStats = worldState.playerWarStats();
        // Kept in a field because onWarKillStats writes kill and death counts outside this method
        // and must flag the file.
        playerWarStatsData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_player_war_stats",
                () -> new PlayerWarStatsSavedData(playerWarStats),
                tag -> PlayerWarStatsSavedData.load(tag, playerWarStats));
        // The recorder flags the same field-held handle through a lambda.
        dev.zendenex.warringnations.war.PlayerWarStatsRecorder.subscribe(bus, playerWarStats, nations,
                () -> playerWarStatsData.setDirty());

        // ── nation snapshot history ── sampled from onServerTick.
        NationHistoryStore nationHistory = worldState.nationHistory();
        // Kept in a field so the sampling in onServerTick can flag it; the tick checks the field
        // for null before use.
        nationHistoryData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_nation_history",
                () -> new NationHistorySavedData(nationHistory),
                tag -> NationHistorySavedData.load(tag, nationHistory));

        // ── custom data ──
        CustomDataStoreImpl customData = worldState.customData();
        // bindDirty gives the store the setDirty of whatever handle storage holds, the store
        // itself on a new world or the result of restoreFrom on an existing one, so the store's
        // own writes mark it for saving.
        customData.bindDirty(dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_custom_data",
                () -> customData,                      // fresh store on a new world
                tag -> customData.restoreFrom(tag))    // restored in place on an existing one
                ::setDirty);

        // ── war bets ──
        WarBetStore warBets = worldState.warBets();
        // Open bets live here until their war resolves.
        SavedData warBetData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_war_bets",
                () -> new dev.zendenex.warringnations.save.WarBetSavedData(warBets),
                tag -> dev.zendenex.warringnations.save.WarBetSavedData.load(tag, warBets));
        WarBetHistoryStore warBetHistory = worldState.warBetHistory();
        // Resolved bets are moved into a separate history, saved under its own key.
        SavedData warBetHistoryData = dev.zendenex.warringnations.save.WnSavedDataIO.computeIfAbsent(overworld,
                "wn_war_bet_history",
                () -> new dev.zendenex.warringnations.save.WarBetHistorySavedData(warBetHistory),
                tag -> dev.zendenex.warringnations.save.WarBetHistorySavedData.load(tag, warBetHistory));
        // Placing a bet is the only subscription that flags warBetData; resolution flags it inside
        // the WarResolved handler below.
        bus.subscribe(WarBetEvents.Placed.class, e -> warBetData.setDirty());

        // On WarResolved: pay out the bets and record them in the history
        bus.subscribe(WarEvents.WarResolved.class, e -> {
            // clear removes and returns the war's bets; a war that drew none returns early without
            // touching either file.
            List<WarBet> resolved = warBets.clear(e.warId());
            if (resolved.isEmpty()) return;
            warBetData.setDirty();

            // The loop below pairs payouts.get(i) with resolved.get(i) by index, which holds only
            // while computePayouts returns exactly one payout per bet in input order.
            List<dev.zendenex.warringnations.bet.WarBetPayoutService.Payout> payouts =
                    dev.zendenex.warringnations.bet.WarBetPayoutService.computePayouts(
                            resolved, e.winner(), e.loser());
            var economy = dev.zendenex.warringnations.api.WnEconomyBridge.Holder.get();
            // One timestamp is taken for the whole resolution, so all history entries of a war
            // share it.
            long now = System.currentTimeMillis();

            for (int i = 0; i < payouts.size(); i++) {
                var payout = payouts.get(i);
                var bet = resolved.get(i);
                // Record history
                warBetHistory.record(new dev.zendenex.warringnations.bet.WarBetHistoryEntry(
                        e.warId(), payout.bettor(), payout.backedNation(),
                        bet.amount(), payout.amount(), payout.won(), now));
                // The history file is flagged per entry; repeated setDirty calls before a save
                // have the same effect as one.
                warBetHistoryData.setDirty();
                // Notify
                worldState.bus().publishAll(java.util.List.of(new WarBetEvents.Resolved(
                        e.warId(), payout.bettor(), payout.backedNation(),
                        bet.amount(), payout.amount(), payout.won())));
                // Pay out to the bettor's wallet and tell them the result
                if (payout.amount() > 0) {
                    // Only positive payouts reach the wallet, and the deposit completes
                    // asynchronously, so its callback may not run on the server thread.
                    economy.depositToWallet(payout.bettor(), payout.amount()).thenAccept(success -> {
                        // The server may have stopped before the deposit finished;
                        // onServerStopping sets server to null, so the message is dropped then.
                        if (server == null) return;
                        // execute moves the player lookup and message onto the server thread,
                        // where the player list may be touched.
                        server.execute(() -> {
                            var player = server.getPlayerList().getPlayer(payout.bettor());
                            // An offline bettor gets no message, though the deposit result stands.
                            if (player == null) return;
                            // Three outcomes: a win, a refund (success without a win) or a failed
                            // deposit; the amount is shown in the first two.
                            player.sendSystemMessage(Component.literal(
                                    success
                                            ? (payout.won()
                                                    ? "[War Bet] You won " + payout.amount() + " on your bet!"
                                                    : "[War Bet] Your bet was refunded (" + payout.amount() + ").")
                                            : "[War Bet] Payout failed (economy mod error); contact staff."));
                        });
                    });
                }
            }
        });

        // Per-war battle log: each finished chunk capture is recorded, and the log is dropped when
        // the war resolves. In memory only.
        WarBattleLogStore warBattleLog = worldState.warBattleLog();
        // Each finished capture is appended with its capturer, former owner and wall-clock time;
        // none of this is saved.
        bus.subscribe(CaptureEvents.ChunkCaptureDone.class, e ->
                warBattleLog.record(e.warId(), new WarBattleLogStore.Battle(
                        e.capturer(), e.oldOwner(), System.currentTimeMillis())));
        // The log is dropped on resolution, at the same event on which bets are paid out.
        bus.subscribe(WarEvents.WarResolved.class, e -> warBattleLog.clear(e.warId()));

        // ── dirty tracking ──
        WnDirtyTracker.subscribe(bus,
                () -> {},
                () -> {},
                diplomacyData::setDirty,
                captureData::setDirty,
                inviteData::setDirty);

        // ── war outcome ── resolved when a war ends.
        dev.zendenex.warringnations.war.WarOutcomeService outcomes =
                new dev.zendenex.warringnations.war.WarOutcomeService();
        // The war's attacker, defender and type are read from the registry, so a war no longer
        // found there produces no outcome events.
        bus.subscribe(WarEvents.Ended.class, e -> worldState.composableWars().findById(e.warId()).ifPresent(st ->
                worldState.bus().publishAll(outcomes.resolve(
                        st.id(), st.attacker(), st.defender(), st.warTypeId(),
                        e.reason(),
                        worldState.nations(), worldState.captures(), worldState.config()))));

        // ── treasury seizure ── when a war ends.
        TreasurySeizureService treasurySeizure = new TreasurySeizureService();
        // Seizure runs on the same Ended event as the outcome resolution, after it in registration
        // order, and its events are published as well.
        bus.subscribe(WarEvents.Ended.class, e -> worldState.bus().publishAll(treasurySeizure.onWarEnded(
                e.warId(), e.attacker(), e.defender(), e.reason(),
                worldState.nations(), worldState.config(), worldState.treasury())));

        // ── notifications ── per domain event.
        new WnNotificationHandler(() -> server, () -> worldState).subscribe(bus);

        // ── FTB Chunks claim limits follow the nation ──
        bus.subscribe(NationEvents.Created.class, evt -> WnFtbHooks.refreshClaimLimits(evt.nationId()));
        // A new nation, a level-up or a change of bonus claims can each change the claim limit, so
        // each refreshes it; LevelUp names the nation through nation() instead of nationId().
        bus.subscribe(NationEvents.LevelUp.class, evt -> WnFtbHooks.refreshClaimLimits(evt.nation()));
        bus.subscribe(NationEvents.BonusClaimsSet.class, evt -> WnFtbHooks.refreshClaimLimits(evt.nationId()));

        // ── re-sync ──
        // On startup, drop entries no longer backed by a live nation.
        int prunedInvites = worldState.pendingInvites().pruneStale(
                id -> nations.findById(id).isPresent(),
                uuid -> nations.nationIdForPlayer(uuid).isPresent());
        // pruneStale takes two tests, whether the nation exists and whether the player is already
        // in a nation, and returns how many invites it dropped.
        if (prunedInvites > 0) {
            inviteData.setDirty();
            LOGGER.warn("Pruned {} stale pending invite(s)", prunedInvites);
        }
        // Captures are kept only while their capturer nation exists.
        int prunedCaptures = captureStore.pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedCaptures > 0) {
            captureData.setDirty();
            LOGGER.warn("Pruned {} orphaned capture(s) with no capturer nation", prunedCaptures);
        }
        // Diplomacy entries pointing at a missing nation are dropped, and the file is flagged only
        // when the count is above zero.
        int prunedDiplomacy = diplomacy.pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedDiplomacy > 0) {
            diplomacyData.setDirty();
            LOGGER.warn("Pruned {} diplomacy entry(ies) referencing a missing nation", prunedDiplomacy);
        }
        // Wars with a missing belligerent are dropped from the registry.
        int prunedWars = composableWars.pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedWars > 0) {
            composableWarsData.setDirty();
            LOGGER.warn("Pruned {} war(s) referencing a missing belligerent nation", prunedWars);
        }
        // Join requests whose nation is gone or whose player is already in a nation.
        int prunedRequests = worldState.joinRequests().pruneStale(
                id -> nations.findById(id).isPresent(),
                uuid -> nations.nationIdForPlayer(uuid).isPresent());
        // Join requests follow the same two tests as invites: the nation must exist and the player
        // must still be nationless.
        if (prunedRequests > 0) {
            joinRequestData.setDirty();
            LOGGER.warn("Pruned {} stale join request(s)", prunedRequests);
        }
        // Answers whose join request is gone.
        int prunedAnswers = joinApplicationAnswers.pruneOrphans(joinRequests::has);
        if (prunedAnswers > 0) {
            joinApplicationAnswersData.setDirty();
            LOGGER.warn("Pruned {} orphaned join-application answer(s)", prunedAnswers);
        }
        // Nation logs are kept only for nations that still exist.
        int prunedLogs = worldState.nationLog().pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedLogs > 0) {
            nationLogData.setDirty();
            LOGGER.warn("Pruned {} orphaned nation log(s) referencing a missing nation", prunedLogs);
        }
        // Only nation-wide opt-outs are checked here, per the log text; per-player opt-outs are
        // not tested against a nation.
        int prunedOptOuts = worldState.pvpOptOuts().pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedOptOuts > 0) {
            pvpOptOutData.setDirty();
            LOGGER.warn("Pruned {} orphaned nation-wide PvP opt-out(s) referencing a missing nation", prunedOptOuts);
        }
        // This store's pruneOrphans returns a collection, so size() gives the count to test and
        // log.
        int prunedPacts = worldState.nonAggressionPacts().pruneOrphans(
                id -> nations.findById(id).isPresent()).size();
        if (prunedPacts > 0) {
            nonAggressionPactData.setDirty();
            LOGGER.warn("Pruned {} orphaned non-aggression pact(s)/request(s) referencing a missing nation", prunedPacts);
        }
        // The count is the number of changes, memberships and invites together, not the number of
        // blocs, and the log wording reflects that.
        int prunedBlocs = worldState.allianceBlocs().pruneOrphans(
                id -> nations.findById(id).isPresent()).size();
        if (prunedBlocs > 0) {
            allianceBlocData.setDirty();
            LOGGER.warn("Pruned orphaned alliance bloc membership/invites referencing a missing nation ({} change(s))", prunedBlocs);
        }
        // Bounties posted by a nation that no longer exists are dropped.
        int prunedBounties = worldState.bounties().pruneOrphans(id -> nations.findById(id).isPresent());
        if (prunedBounties > 0) {
            bountyData.setDirty();
            LOGGER.warn("Pruned {} orphaned bounty(ies) posted by a missing nation", prunedBounties);
        }

        // These are the final counts after all pruning above.
        LOGGER.info("Warring Nations world state loaded: {} nations, {} claims, {} active wars",
                nations.count(), claims.totalClaims(), composableWars.allActive().size());
    }

    /**
     * Registers every feature's descriptor into {@link dev.zendenex.warringnations.feature.FeatureRegistry}.
     * Each enablement predicate reads the feature's config toggle and reports disabled while no
     * world state exists.
     */
    private void registerFeatures() {
        // Each predicate checks worldState first, so a feature reports disabled before a server
        // starts and after one stops, instead of failing on null.
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                dev.zendenex.warringnations.feature.FeatureDescriptor.of("village", MOD_ID, "villagesEnabled", List.of("village")),
                () -> worldState != null && worldState.config().villagesEnabled());
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                dev.zendenex.warringnations.feature.FeatureDescriptor.of("rebellion", MOD_ID, "rebellionsEnabled", List.of("rebellion")),
                () -> worldState != null && worldState.config().rebellionsEnabled());
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                dev.zendenex.warringnations.feature.FeatureDescriptor.of("bounty", MOD_ID, "bountiesEnabled", List.of("bounty")),
                () -> worldState != null && worldState.config().bountiesEnabled());
        // The full constructor is used here so the feature can also list the admin KotH permission
        // node and an OPTIONAL classification, which the short of form does not take.
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                new dev.zendenex.warringnations.feature.FeatureDescriptor("koth", MOD_ID,
                        List.of(),
                        "kothEnabled",
                        List.of(dev.zendenex.warringnations.permission.WnPermission.ADMIN_KOTH.node()),
                        List.of("koth"), List.of(), List.of(),
                        dev.zendenex.warringnations.feature.FeatureClassification.OPTIONAL),
                () -> worldState != null && worldState.config().kothEnabled());
        // Capitals are gated by capitalsEnabled under the id "capital".
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                dev.zendenex.warringnations.feature.FeatureDescriptor.of(
                        "capital", MOD_ID, "capitalsEnabled", List.of("nation capital")),
                () -> worldState != null && worldState.config().capitalsEnabled());

        // Join applications written in books.
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                dev.zendenex.warringnations.feature.FeatureDescriptor.of(
                        "bookApplications", MOD_ID, "bookApplicationsEnabled", List.of()),
                () -> worldState != null && worldState.config().bookApplicationsEnabled());

        // Claiming with a banner.
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                dev.zendenex.warringnations.feature.FeatureDescriptor.of(
                        "bannerClaiming", MOD_ID, "bannerClaimingEnabled", List.of()),
                () -> worldState != null && worldState.config().bannerClaimingEnabled());

        // Declaring war with a goat horn.
        dev.zendenex.warringnations.feature.FeatureRegistry.register(
                dev.zendenex.warringnations.feature.FeatureDescriptor.of(
                        "goatHornWarDeclaration", MOD_ID, "goatHornWarDeclarationEnabled", List.of()),
                () -> worldState != null && worldState.config().goatHornWarDeclarationEnabled());
    }

    /** Registers the built-in systems as CORE and the integrations as INTEGRATION. */
    private void registerKnownSystems() {
        // Economy and diplomacy are registered as CORE, with no config toggle.
        dev.zendenex.warringnations.feature.KnownSystemRegistry.register(
                dev.zendenex.warringnations.feature.KnownSystemDescriptor.of(
                        "economy", MOD_ID, dev.zendenex.warringnations.feature.FeatureClassification.CORE));
        // CORE systems are not gated through FeatureRegistry like the features above.
        dev.zendenex.warringnations.feature.KnownSystemRegistry.register(
                dev.zendenex.warringnations.feature.KnownSystemDescriptor.of(
                        "diplomacy", MOD_ID, dev.zendenex.warringnations.feature.FeatureClassification.CORE));
        // Subordination ranks.
        dev.zendenex.warringnations.feature.KnownSystemRegistry.register(
                dev.zendenex.warringnations.feature.KnownSystemDescriptor.of(
                        "nation-hierarchy", MOD_ID, dev.zendenex.warringnations.feature.FeatureClassification.CORE));
        // `/gov` governance.
        dev.zendenex.warringnations.feature.KnownSystemRegistry.register(
                dev.zendenex.warringnations.feature.KnownSystemDescriptor.of(
                        "gov", MOD_ID, dev.zendenex.warringnations.feature.FeatureClassification.CORE));
        // Legacy war system.
        dev.zendenex.warringnations.feature.KnownSystemRegistry.register(
                dev.zendenex.warringnations.feature.KnownSystemDescriptor.of(
                        "war-legacy", MOD_ID, dev.zendenex.warringnations.feature.FeatureClassification.CORE));
        // Composable wars.
        dev.zendenex.warringnations.feature.KnownSystemRegistry.register(
                dev.zendenex.warringnations.feature.KnownSystemDescriptor.of(
                        "war-composable", MOD_ID, dev.zendenex.warringnations.feature.FeatureClassification.CORE));
        // External integrations.
        for (String id : List.of("luckperms", "vanish", "sef", "ftb", "curios", "jade", "tab", "ubs", "rank", "sgeconomy", "lightmanscurrency", "impactor", "xaero")) {
            // The loop registers thirteen integration ids, each classified as INTEGRATION.
            dev.zendenex.warringnations.feature.KnownSystemRegistry.register(
                    dev.zendenex.warringnations.feature.KnownSystemDescriptor.of(
                            id, MOD_ID, dev.zendenex.warringnations.feature.FeatureClassification.INTEGRATION));
        }
    }

    /**
     * Listeners and command trees stay registered after a stop; they go idle only because the
     * fields below become null and every handler checks them.
     */
    private void onServerStopping(ServerStoppingEvent event) {
        // Clear the boss bars we own.
        warBossBarSync.clear();
        // Boss bars are cleared first, while the server and world state their suppliers read are
        // still set.
        worldState = null;
        // With server null, late async callbacks, such as wallet deposits, return without touching
        // the stopped server.
        server = null;
    }

    private void onServerTick(ServerTickEvent.Post event) {
        // Guards every tick until onServerStarting has run and after the server stops.
        if (worldState == null || server == null) return;

        // Tick all active composable wars.
        if (!worldState.composableWars().allActive().isEmpty()) {
            // The presence index is built only while a war is active, since walking all players
            // each tick costs time; KotH builds its own index further down.
            PresenceIndex attendance = buildPresence();
            // The tick service receives every input as an argument or a function, so it reads live
            // world state during the tick instead of cached copies.
            composableWarTickService.tick(
                    worldState.composableWars(),
                    worldState.warTypes(),
                    worldState.bus(),
                    worldState.claims(),
                    // Headcount per chunk and nation; counted players may be made to glow.
                    glowingHeadcount(attendance),
                    // Each nation's tier weight, 1 for an unknown nation.
                    nationId -> worldState.nations().findById(nationId)
                            .map(n -> n.tier().weight()).orElse(1),
                    worldState.config(),
                    // Server-wide announcements.
                    message -> server.getPlayerList()
                            .broadcastSystemMessage(net.minecraft.network.chat.Component.literal(message), false),
                    worldState.nations(),
                    worldState.ongoingConditions(),
                    server.getTickCount(),
                    // Each nation's allies (ALLY relations), read live on every call.
                    nationId -> worldState.diplomacy().relationsOf(nationId).entrySet().stream()
                            .filter(e -> e.getValue() == dev.zendenex.warringnations.diplomacy.RelationState.ALLY)
                            .map(java.util.Map.Entry::getKey)
                            .collect(java.util.stream.Collectors.toSet()),
                    // Offline-raid protection (see isOfflineRaidProtected).
                    this::isOfflineRaidProtected,
                    worldState.treasury());
        }

        // Home-teleport warm-up countdown.
        homeTeleportService.tick(server, worldState);

        // Gradual claim release.
        claimReleaseService.tick(worldState.pendingClaimReleases(), worldState.claims(), worldState.bus(),
                worldState.config().claimReleaseChunksPerTick());

        // Flush the batched FTB Chunks claim updates.
        dev.zendenex.warringnations.integration.ftb.ClaimSyncBatcher.flush();

        // Treasury upkeep.
        treasuryUpkeepService.tick(server.getTickCount(), worldState.nations(), worldState.claims(),
                worldState.config(), worldState.bus(), worldState.treasury());

        // Capital passive income.
        capitalIncomeService.tick(server.getTickCount(), worldState.nations(), worldState.capitals(),
                worldState.config(), worldState.bus(), worldState.treasury());

        // Role expiry.
        roleExpiryService.tick(server.getTickCount(), worldState.nations(), worldState.bus());

        // Village sieges — only when villages are enabled and any exist.
        if (worldState.config().villagesEnabled() && worldState.villages().count() > 0) {
            // Sieges need a live presence view and a war test between two nations; the events they
            // return are published like the other tick results.
            worldState.bus().publishAll(worldState.villageSieges().tick(
                    server.getTickCount(), worldState.villages(),
                    new ServerVillagePresence(server, worldState),
                    (a, b) -> worldState.composableWars().activeWarBetween(a, b).isPresent(),
                    worldState.config(), System.currentTimeMillis()));
        }

        // Nation snapshot history — sampled every 6000 ticks.
        if (server.getTickCount() % 6000 == 0) {
            // 6000 ticks is five minutes at the normal 20 ticks per second, so samples land on
            // ticks 6000, 12000, and so on.
            dev.zendenex.warringnations.nation.NationHistoryRecorder.tick(
                    System.currentTimeMillis(), worldState.nations(), worldState.claims(),
                    worldState.nationHistory(), () -> { if (nationHistoryData != null) nationHistoryData.setDirty(); });
        }

        // Ongoing conditions.
        worldState.ongoingConditions().tick(server.getTickCount(), worldState.nations(), worldState.bus(), worldState.treasury());

        // Governance — the resulting events are published on the bus.
        worldState.bus().publishAll(worldState.gov().tick(server.getTickCount()));

        // Season system — schedule next wipe or fire a wipe if due.
        if (worldState.config().seasonLengthTicks() > 0) {
            // A season length of zero or less turns seasons off entirely.
            SeasonState seasonState = worldState.seasonState();
            // The first tick after seasons are enabled only schedules the wipe, at the current
            // tick plus seasonLengthTicks.
            if (!seasonState.isScheduled()) {
                // First season — schedule from now.
                seasonState.scheduleNext(server.getTickCount(), worldState.config().seasonLengthTicks());
                // The season state lives in seasonData, so scheduling has to be saved for the
                // deadline to survive a restart.
                if (seasonData != null) seasonData.setDirty();
            } else if (server.getTickCount() >= seasonState.nextWipeAtTick()) {
                // Fire the wipe.
                List<DomainEvent> wipeEvents = SeasonWipeService.wipe(
                        worldState.nations(), worldState.claims(), worldState.pendingClaimReleases(),
                        worldState.seasonArchive(), seasonState, worldState.config(),
                        server.getTickCount(), System.currentTimeMillis(), worldState.treasury());
                // The SeasonWiped event among these is what saves the season data and announces
                // the end.
                worldState.bus().publishAll(wipeEvents);
            }
        }

        // KotH scheduler tick — only runs when there is at least one site configured.
        if (worldState.config().kothEnabled() && !worldState.kothSites().all().isEmpty()) {
            // Built again even if the war tick already built one this tick, so KotH always has a
            // current index.
            PresenceIndex presence = buildPresence();
            // The reward is zero whenever economy features are off, so the scheduler pays nothing
            // then.
            java.util.List<DomainEvent> kothEvents = worldState.kothScheduler().tick(
                    worldState.kothSites(), server.getTickCount(),
                    presence::at,
                    worldState.config().economyEnabled() ? worldState.config().kothRewardAmount() : 0L,
                    worldState.nations(), worldState.treasury(), worldState.config());
            // Events are published before the announcements, so bus subscribers run first.
            worldState.bus().publishAll(kothEvents);
            for (DomainEvent kothEvent : kothEvents) {
                // Only round starts and ends are announced; other KotH events go only to the bus.
                if (kothEvent instanceof dev.zendenex.warringnations.koth.KothEvents.RoundStarted started) {
                    server.getPlayerList().broadcastSystemMessage(
                            net.minecraft.network.chat.Component.literal(
                                    "[KOTH] " + started.siteId() + " is now contestable!"), false);
                } else if (kothEvent instanceof dev.zendenex.warringnations.koth.KothEvents.RoundEnded ended) {
                    // A winner whose nation can't be found is treated like no winner.
                    String winnerName = ended.winner()
                            .flatMap(nid -> worldState.nations().findById(nid))
                            .map(n -> n.name()).orElse(null);
                    // e.g. winner "Aldmark" with reward 500 gives "[KOTH] Aldmark won the hill
                    // round (+500 treasury)!"; a reward of 0 drops the bracketed part.
                    String msg = winnerName != null
                            ? "[KOTH] " + winnerName + " won the " + ended.siteId() + " round"
                              + (ended.reward() > 0 ? " (+" + ended.reward() + " treasury)!" : "!")
                            : "[KOTH] " + ended.siteId() + " round ended with no contenders.";
                    // The message goes to every online player.
                    server.getPlayerList().broadcastSystemMessage(
                            net.minecraft.network.chat.Component.literal(msg), false);
                }
            }
        }

        // Incremental rebuild of the claims ownership snapshot sent to clients.
        dev.zendenex.warringnations.network.WnSyncPacket.tickClaimsOwnershipRebuild(worldState);

        // A flagged tick sends the full sync and re-renders every player's name, since name tags
        // depend on nation data.
        if (syncDirty) {
            broadcastSync();
            // Names are refreshed before the flag is cleared, so a flagged tick refreshes both the
            // packet and the tags.
            refreshAllPlayerNames();
            // Cleared last; events published later in this tick set it again for the next tick.
            syncDirty = false;
        } else if (server.getTickCount() % 20 == 0 && !worldState.composableWars().allActive().isEmpty()) {
            // Capture progress and objective holders change without an event: resync once a second during a war.
            broadcastSync();
        }

        // Refresh war boss bars once per second (not every tick).
        if (server.getTickCount() % 20 == 0) {
            // Every 20 ticks, i.e. once a second, the boss bars are updated.
            warBossBarSync.tick();
        }
    }

    /**
     * Handles a player killed by a player of another nation:
     *
     * <ul>
     *   <li><b>War-kill stats</b> — when the two nations are at war, the killer's kills and the
     *       victim's deaths are recorded.</li>
     *   <li><b>Kill casualties</b> — in the first active war involving both nations, a casualty is
     *       recorded in the kill feed if that war's type is scored by KILLS.</li>
     * </ul>
     */
    private void onLivingDeath(LivingDeathEvent event) {
        // Deaths before a server starts, or after it stops, are ignored.
        if (worldState == null) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer victim)) return;
        // Only player-on-player kills count; a kill by a mob or the environment has no player
        // source entity.
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer killer)) return;

        var victimNation = worldState.nations().nationIdForPlayer(victim.getUUID());
        var killerNation  = worldState.nations().nationIdForPlayer(killer.getUUID());
        // Both players must be in a nation for either record below.
        if (victimNation.isEmpty() || killerNation.isEmpty()) return;
        // Killing a member of your own nation records nothing.
        if (victimNation.get().equals(killerNation.get())) return;

        // War-kill stats when the two nations are at war
        if (worldState.composableWars().activeWarBetween(victimNation.get(), killerNation.get()).isPresent()) {
            // Stats are recorded only while the two nations have an active war between them.
            onWarKillStats(killer, victim, killerNation.get(), victimNation.get());
        }

        // Record a casualty for the KILLS scoring source (see `killFeed`).
        for (dev.zendenex.warringnations.war.composable.ComposableWarState composable
                : worldState.composableWars().allActive()) {
            // Skips wars that don't involve both nations.
            if (!composable.involves(victimNation.get()) || !composable.involves(killerNation.get())) continue;
            // A war whose type is missing from the registry is treated as not scored by kills.
            Optional<dev.zendenex.warringnations.war.composable.WarTypeDefinition> warType =
                    worldState.warTypes().find(composable.warTypeId());
            // The break ends the search at the first war involving both nations, so at most one
            // casualty is recorded per death, even when that war isn't kill-scored and a later one
            // is.
            if (warType.isEmpty()
                    || !warType.get().scoringSource().equals(Optional.of(dev.zendenex.warringnations.war.composable.axis.ScoringSource.KILLS))) {
                break;   // not scored by kills
            }
            // Flooring before the shift matters for negative coordinates: x = -0.5 floors to -1
            // and -1 >> 4 is chunk -1, while a plain cast gives 0 and would record chunk 0.
            int victimX = (int) Math.floor(victim.getX());
            int victimZ = (int) Math.floor(victim.getZ());
            // The key combines the victim's dimension and chunk, i.e. where the victim died, not
            // where the killer stood.
            dev.zendenex.warringnations.claim.ClaimKey chunk = dev.zendenex.warringnations.claim.ClaimKey.of(
                    victim.serverLevel().dimension().location().toString(),
                    victimX >> 4,
                    victimZ >> 4
            );
            // The casualty goes into the kill feed shared with the war tick service, which
            // consumes it on a later tick.
            killFeed.record(new dev.zendenex.warringnations.war.composable.attrition.KillFeed.Casualty(
                    composable.id(), victimNation.get(), chunk, Optional.of(killerNation.get())
            ));
            // Stops after recording one casualty.
            break;
        }
    }

    /** Increment war kill stats for killer/victim and notify both parties and both nations. */
    private void onWarKillStats(net.minecraft.server.level.ServerPlayer killer,
                                 net.minecraft.server.level.ServerPlayer victim,
                                 dev.zendenex.warringnations.nation.NationId killerNation,
                                 dev.zendenex.warringnations.nation.NationId victimNation) {
        // recordKill and recordDeath return the new lifetime totals, shown in the messages below.
        var stats = worldState.playerWarStats();
        int killerKills  = stats.recordKill(killer.getUUID());
        int victimDeaths = stats.recordDeath(victim.getUUID());
        // The field is null until onServerStarting sets it; the check keeps a stray call from
        // failing.
        if (playerWarStatsData != null) playerWarStatsData.setDirty();

        // The announcements can be turned off in the config; the stats are recorded regardless.
        if (!worldState.config().warKillAnnouncementsEnabled()) return;

        // Personal messages go to both players, and the nation-wide message follows.
        killer.sendSystemMessage(net.minecraft.network.chat.Component.literal(
            "[War] You killed " + victim.getName().getString() + "! Lifetime war kills: " + killerKills));
        victim.sendSystemMessage(net.minecraft.network.chat.Component.literal(
            "[War] You were killed by " + killer.getName().getString() + ". Lifetime war deaths: " + victimDeaths));

        // Announce the kill to the members of both nations.
        String killerName = worldState.nations().findById(killerNation).map(Nation::name).orElse("Unknown");
        // "Unknown" stands in when a nation has gone between the kill and the lookup.
        String victimName = worldState.nations().findById(victimNation).map(Nation::name).orElse("Unknown");
        // The same component goes to both nations' online members, each receiving it once.
        broadcastToBelligerents(killerNation, victimNation,
            net.minecraft.network.chat.Component.literal(
                "[War] " + killer.getName().getString() + " (" + killerName + ") killed " +
                victim.getName().getString() + " (" + victimName + ")!"));
    }

    /** Send a message to every online member of both belligerent nations. */
    private void broadcastToBelligerents(dev.zendenex.warringnations.nation.NationId nationA,
                                         dev.zendenex.warringnations.nation.NationId nationB,
                                         net.minecraft.network.chat.Component message) {
        // A set removes duplicates, so a player listed in both nations gets the message once.
        var recipients = new java.util.HashSet<java.util.UUID>();
        worldState.nations().findById(nationA)
                .ifPresent(n -> n.members().forEach(m -> recipients.add(m.playerId())));
        // When both ids are equal, the second lookup is skipped.
        if (!nationB.equals(nationA)) {
            worldState.nations().findById(nationB)
                    .ifPresent(n -> n.members().forEach(m -> recipients.add(m.playerId())));
        }
        // Only online members get the message; offline ones are skipped without error.
        for (var uuid : recipients) {
            var player = server.getPlayerList().getPlayer(uuid);
            if (player != null) player.sendSystemMessage(message);
        }
    }

    /**
     * Collects the bounties on a player killed by another player, regardless of war. The claimed
     * bounties are removed from the store and their total is deposited to the killer's wallet; if
     * that deposit fails, each posting nation's share is credited back to its treasury.
     */
    private void onBountyKill(LivingDeathEvent event) {
        if (worldState == null) return;
        // Checked before anything else, so a disabled bounty feature also leaves the victim's
        // bounties untouched.
        if (dev.zendenex.warringnations.feature.FeatureGate.isDisabled("bounty")) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer victim)) return;
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer killer)) return;
        // Dying by your own hand never claims your own bounties.
        if (killer.getUUID().equals(victim.getUUID())) return;   // killing yourself never counts.

        // claim removes and returns every bounty on the victim; the store no longer holds them
        // after this call, whatever the deposit result.
        List<dev.zendenex.warringnations.bounty.Bounty> claimed = worldState.bounties().claim(victim.getUUID());
        if (claimed.isEmpty()) return;

        // The total of all bounties is paid in one deposit, e.g. 100 + 50 + 30 = 180.
        long totalPayout = claimed.stream().mapToLong(dev.zendenex.warringnations.bounty.Bounty::amount).sum();
        // Published before the deposit, so the claim is recorded and saved even if the payout
        // later fails.
        worldState.bus().publishAll(java.util.List.of(
                new dev.zendenex.warringnations.bounty.BountyEvents.Claimed(
                        victim.getUUID(), killer.getUUID(), totalPayout)));
        // The deposit result arrives asynchronously; messages and refunds happen in its callback.
        dev.zendenex.warringnations.api.WnEconomyBridge.Holder.get()
                .depositToWallet(killer.getUUID(), totalPayout)
                .thenAccept(success -> {
                    // If the server stopped meanwhile, nothing is refunded or sent.
                    if (server == null) return;
                    // The refund and the player lookup run on the server thread.
                    server.execute(() -> {
                        // The message is chosen before the refund, and the failure text states the
                        // refund.
                        String msg = success
                                ? "[Bounty] You collected " + totalPayout + " for killing " + victim.getName().getString() + "!"
                                : "[Bounty] " + totalPayout + " was claimed on " + victim.getName().getString()
                                        + " but couldn't be deposited to your wallet (no economy mod installed?). "
                                        + "Refunded to the posting nation(s)' treasuries.";
                        // Deposit failed: refund each posting nation that still exists its share.
                        if (!success) {
                            // Refunds go per posting nation: bounties of 100 and 50 from one
                            // nation and 30 from another credit 150 and 30. Nations that no longer
                            // exist are skipped, and each credit uses a new random reference.
                            claimed.stream()
                                    .collect(java.util.stream.Collectors.groupingBy(
                                            dev.zendenex.warringnations.bounty.Bounty::posterNation,
                                            java.util.stream.Collectors.summingLong(dev.zendenex.warringnations.bounty.Bounty::amount)))
                                    .forEach((nationId, amount) ->
                                            worldState.nations().findById(nationId).ifPresent(nation ->
                                                    worldState.bus().publishAll(worldState.treasury()
                                                            .credit(nation, amount, "bountyrefund:" + java.util.UUID.randomUUID(),
                                                                    "bounty payout refund"))));
                        }
                        // The killer may have logged off before the callback; then no message is
                        // sent.
                        net.minecraft.server.level.ServerPlayer online = server.getPlayerList().getPlayer(killer.getUUID());
                        if (online != null) online.sendSystemMessage(net.minecraft.network.chat.Component.literal(msg));
                    });
                });
        // Broadcast at once, before the deposit result is known, so the public message appears
        // even if the payout then fails.
        server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.literal(
                "[Bounty] " + killer.getName().getString() + " collected a " + totalPayout
                        + " bounty on " + victim.getName().getString() + "!"), false);
    }

    // ──────────────────────────────────────────────────── player presence helper

    /**
     * Players present to fight — online, not vanished, not idle past the configured AFK threshold,
     * inside the configured Y band, in a nation and not PvP-protected — indexed by the chunk they
     * stand in.
     */
    private PresenceIndex buildPresence() {
        // A fresh index each call; it reflects only this moment's positions.
        var index = new PresenceIndex();
        // Seconds are converted to milliseconds as a long, e.g. 300 s becomes 300000 ms.
        long afkThresholdMs = worldState.config().chunkCaptureAfkThresholdSeconds() * 1000L;
        int minY = worldState.config().chunkCaptureMinY();
        int maxY = worldState.config().chunkCaptureMaxY();
        long now = System.currentTimeMillis();
        // Every online player is checked against each filter below in turn.
        for (var player : server.getPlayerList().getPlayers()) {
            // Vanished players are skipped before the AFK check, so their positions are never
            // sampled.
            if (dev.zendenex.warringnations.integration.vanish.WnVanishIntegration.isVanished(player)) continue;
            // sampleAndIsIdle both records the current position and reports idleness, so each call
            // also updates the tracker's state.
            if (worldState.afkTracker().sampleAndIsIdle(player.getUUID(),
                    player.getX(), player.getY(), player.getZ(), now, afkThresholdMs)) continue;
            // Players above or below the capture band count for no chunk.
            if (!PresenceIndex.withinYWindow(player.getY(), minY, maxY)) continue;
            // Nationless players are left out, since the index is keyed by nation.
            worldState.nations().nationIdForPlayer(player.getUUID()).ifPresent(nationId -> {
                // A player protected by a PvP opt-out is not counted toward captures.
                if (worldState.pvpOptOuts().isProtected(player.getUUID(), nationId)) return;
                // Floor then shift, as in onLivingDeath, so negative coordinates map to the
                // correct chunk.
                int cx = (int) Math.floor(player.getX()) >> 4;
                int cz = (int) Math.floor(player.getZ()) >> 4;
                // The dimension id is part of the key, so the same chunk coordinates in another
                // dimension count separately.
                String dim = player.serverLevel().dimension().location().toString();
                index.add(dim, cx, cz, nationId, player.getUUID());
            });
        }
        return index;
    }

    /**
     * Headcount of a nation's present players in a chunk, from {@code index}. When the chunk
     * capture glow is enabled and the headcount is above zero, those players also get a short
     * Glowing effect.
     */
    private java.util.function.ToIntBiFunction<dev.zendenex.warringnations.claim.ClaimKey,
            dev.zendenex.warringnations.nation.NationId> glowingHeadcount(
            PresenceIndex index) {
        // Read once when the function is made, so a config change applies from the next tick's
        // function.
        boolean glow = worldState.config().chunkCaptureGlowEnabled();
        // The war tick calls this per chunk and nation, and each call may also apply the glow.
        return (chunk, nationId) -> {
            // The count comes straight from the index built this tick.
            int headcount = index.count(chunk, nationId);
            // Glow only when enabled and someone is present; a zero count touches no players.
            if (glow && headcount > 0) {
                // Players who logged off after the index was built are skipped.
                for (java.util.UUID uuid : index.players(chunk, nationId)) {
                    var online = server.getPlayerList().getPlayer(uuid);
                    if (online == null) continue;
                    // The effect lasts 60 ticks, three seconds, with amplifier 0, no ambient flag,
                    // hidden particles and a shown icon; repeated calls keep it alive while the
                    // player stays in the chunk.
                    online.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.GLOWING, GLOW_DURATION_TICKS, 0, false, false, true));
                }
            }
            // The headcount is returned whether or not glow was applied.
            return headcount;
        };
    }

    /** Duration of the chunk capture glow. */
    private static final int GLOW_DURATION_TICKS = 60;

    /**
     * Whether a nation is protected from offline raids: protection is enabled in the config, the
     * nation has members, none of them is online, and the most recent last-seen among them is
     * within {@code offlineRaidProtectionTicks} of real time (50 ms per tick). Without any recorded
     * last-seen the nation is not protected.
     */
    private boolean isOfflineRaidProtected(dev.zendenex.warringnations.nation.NationId nationId) {
        // e.g. 72000 ticks is 3600000 ms, one hour, at 50 ms per tick.
        int protectionTicks = worldState.config().offlineRaidProtectionTicks();
        // A value of zero or below turns the protection off.
        if (protectionTicks <= 0) return false;   // zero disables the protection.
        Nation nation = worldState.nations().findById(nationId).orElse(null);
        // A missing nation or one with no members is never protected.
        if (nation == null || nation.members().isEmpty()) return false;
        long latest = 0L;
        for (dev.zendenex.warringnations.nation.NationMember member : nation.members()) {
            // Returns as soon as any member is online; raiding is allowed then.
            if (server.getPlayerList().getPlayer(member.playerId()) != null) return false;   // a member is online.
            // The most recent last-seen of any member counts; members without a cached entry add
            // 0.
            latest = Math.max(latest, worldState.playerNames().entry(member.playerId())
                    .map(entry -> entry.lastSeen()).orElse(0L));
        }
        // With no last-seen on record for anyone, the grace period can't be measured, so there is
        // no protection.
        if (latest <= 0L) return false;   // no recorded last-seen at all.
        // Multiplying by 50L makes the product a long, so a large tick count can't overflow int.
        long graceMs = protectionTicks * 50L;
        // e.g. if the last member left 30 minutes ago with a one-hour grace, 1800000 < 3600000 and
        // the nation is protected.
        return System.currentTimeMillis() - latest < graceMs;
    }

    // ──────────────────────────────────────────────────── player lifecycle

    private void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Logins before a server starts, or after it stops, do nothing.
        if (worldState == null) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var online = player;
        // put reports whether the cached entry changed, which decides whether the name file is
        // flagged.
        boolean changed = worldState.playerNames().put(online.getUUID(), online.getName().getString(),
                System.currentTimeMillis());
        // The handle is checked for null because the field is set only in onServerStarting.
        if (changed && playerNameData != null) playerNameData.setDirty();
        // Send the client its snapshot, also to players without a nation.
        WnSyncPacket.sendToPlayer(player, worldState);
        // The nation's MOTD, shown on join.
        java.util.Optional<Nation> nation = worldState.nations().findByPlayer(online.getUUID());
        // A nation with an empty MOTD sends nothing.
        nation.filter(n -> !n.motd().isEmpty()).ifPresent(n ->
                player.sendSystemMessage(net.minecraft.network.chat.Component
                        .literal("[" + n.name() + "] " + n.motd())));
        // Guidance for players without a nation.
        if (nation.isEmpty()) {
            // Sent only to players with no nation, in place of a MOTD.
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "You aren't in a nation yet. Run /nation create <name> to found one, "
                            + "/nation list to see nations you can join, or /nation help for more."));
        }
        // Refresh the display and tab-list names so the nation tag shows right away.
        player.refreshDisplayName();
        // These refreshes run onNameFormat and onTabListNameFormat for this player, applying the
        // tag now rather than at the next sync.
        player.refreshTabListName();
        // The tab integration is refreshed for this player only.
        dev.zendenex.warringnations.integration.tab.WnTabIntegration.refresh(worldState, online.getUUID());
    }

    /**
     * Removes the player's tab-list entry and stamps their last-seen on leave, marking the name
     * cache dirty when it changed.
     */
    private void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // Done before the worldState check, since it doesn't depend on it.
        if (event.getEntity() instanceof ServerPlayer online) {
            // Removed even without a world state, so a player never stays listed after logging
            // out.
            dev.zendenex.warringnations.integration.tab.WnTabIntegration.remove(online.getUUID());
        }
        // Name and last-seen updates need the world state, so they are skipped without one.
        if (worldState == null) return;
        if (!(event.getEntity() instanceof ServerPlayer online)) return;
        var uuid = online.getUUID();
        // The logout time becomes the last-seen that isOfflineRaidProtected compares against.
        boolean changed = worldState.playerNames().put(uuid, online.getName().getString(),
                System.currentTimeMillis());
        // Only a changed entry flags the file.
        if (changed && playerNameData != null) playerNameData.setDirty();
    }

    /**
     * Adds the colored nation {@code [TAG]} (and the rank label, when enabled) to the player's
     * display name. Runs at {@link EventPriority#LOWEST} so it wraps whatever other mods set.
     */
    private void onNameFormat(PlayerEvent.NameFormat event) {
        // Runs for every name format, so the guards keep it cheap when nothing applies.
        if (worldState == null) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A player with no nation or a nation with no tag keeps the display name other mods set.
        nationTagSegments(player).ifPresent(tag ->
                event.setDisplayname(composeNameFormat(tag, event.getDisplayname())));
    }

    /**
     * Adds the same nation tag as {@link #onNameFormat} to the tab-list name, falling back to the
     * player's plain name when no tab-list name is set.
     */
    private void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        // Same guards as onNameFormat.
        if (worldState == null) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // When no other code set a tab-list name, the plain player name is used as the base.
        nationTagSegments(player).ifPresent(tag -> event.setDisplayName(
                composeNameFormat(tag, event.getDisplayName() != null ? event.getDisplayName() : player.getName())));
    }

    /**
     * Suffix mode copies the display name before appending, so the component passed in is not
     * changed; prefix mode appends to the tag, which nationTagSegments builds fresh each call.
     * e.g. "Player [ABC]" versus "[ABC] Player".
     */
    private Component composeNameFormat(MutableComponent nationTag, Component displayName) {
        return worldState.config().nationTagAsSuffix()
                ? displayName.copy().append(net.minecraft.network.chat.Component.literal(" ")).append(nationTag)
                : nationTag.append(net.minecraft.network.chat.Component.literal(" ")).append(displayName);
    }

    /** The `[RANK] [TAG]` component a player shows — the rank label when enabled and present,
     *  then the nation tag in the nation's color — or empty when the player has no nation or the
     *  nation has no tag. Shared by {@link #onNameFormat} and {@link #onTabListNameFormat}. */
    private java.util.Optional<MutableComponent> nationTagSegments(ServerPlayer player) {
        // A nation with an empty tag yields empty, and then no tag is added at all.
        return worldState.nations().findByPlayer(player.getUUID())
                .filter(n -> !n.tag().isEmpty())
                .map(nation -> {
                    // A new mutable component per call, so appends never touch shared state.
                    MutableComponent segments = Component.empty();
                    // The rank label is added only when showRankTag is on and the provider has a
                    // label for the player.
                    if (worldState.config().showRankTag()) {
                        dev.zendenex.warringnations.integration.rank.WnRankProvider.rankLabel(player.getUUID()).ifPresent(rank ->
                                segments.append(net.minecraft.network.chat.Component.literal("[" + rank + "] ")));
                    }
                    // Masking with 0xFFFFFF drops the alpha byte, e.g. 0xFF3366CC becomes
                    // 0x3366CC, since fromRgb takes RGB only; only the tag text is colored, not
                    // the brackets.
                    return segments
                            .append(net.minecraft.network.chat.Component.literal("["))
                            .append(net.minecraft.network.chat.Component.literal(nation.tag())
                                    .withStyle(style -> style.withColor(
                                            net.minecraft.network.chat.TextColor.fromRgb(nation.color().argb() & 0xFFFFFF))))
                            .append(net.minecraft.network.chat.Component.literal("]"));
                });
    }

    /** Re-renders every online player's display and tab-list names. */
    private void refreshAllPlayerNames() {
        // Each player's refresh reruns both name-format listeners, and the tab integration is
        // refreshed for each.
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            online.refreshDisplayName();
            online.refreshTabListName();
            dev.zendenex.warringnations.integration.tab.WnTabIntegration.refresh(worldState, online.getUUID());
        }
    }

    // ──────────────────────────────────────────────────── sync broadcasting

    private void broadcastSync() {
        // Guards again, since this is called from the tick handler, where the same checks already
        // ran, and may be called elsewhere.
        if (worldState == null || server == null) return;
        // Sends the snapshot to every online player; onPlayerJoin uses sendToPlayer for a single
        // new player.
        WnSyncPacket.broadcast(
                server.getPlayerList().getPlayers(),
                server,
                worldState);
    }
}
