/*
 * Boots the mod and runs its server-side state. The constructor registers config, commands,
 * packets, integrations and game-event listeners, and each of them reads the world state through
 * suppliers, because that state only exists between server start and stop. On server start, the
 * FTB-backed nation and claim adapters are built and each persisted store is loaded from overworld
 * saved data. Domain-bus subscribers are then wired to mark the matching saved data dirty, and
 * stale references to missing nations are pruned. Each post-tick runs the war engines, teleports,
 * claim releases, upkeep, conditions, seasons and KOTH, then sends one client sync if any event
 * asked for it. Death, login, logout and name-format hooks feed kill scoring, bounties, the name
 * registry and nation tags.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.WnEconomyBridge;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.config.WnConfigMigration;
import dev.zendenex.nationsandwars.config.WnServerConfig;
import dev.zendenex.nationsandwars.event.DomainEventBusImpl;
import dev.zendenex.nationsandwars.immersion.BannerClaimListener;
import dev.zendenex.nationsandwars.immersion.BookApplicationListener;
import dev.zendenex.nationsandwars.immersion.GoatHornWarDeclarationListener;
import dev.zendenex.nationsandwars.integration.ftb.FtbClaims;
import dev.zendenex.nationsandwars.integration.ftb.FtbNations;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.PendingInviteStore;
import dev.zendenex.nationsandwars.network.WnSyncPolicy;
import dev.zendenex.nationsandwars.protection.WnProtectionHandler;
import dev.zendenex.nationsandwars.save.CaptureSavedData;
import dev.zendenex.nationsandwars.save.InviteSavedData;
import dev.zendenex.nationsandwars.save.WarSavedData;
import dev.zendenex.nationsandwars.save.WnSavedDataIO;
import dev.zendenex.nationsandwars.teleport.WnHomeTeleportDamageListener;
import dev.zendenex.nationsandwars.war.CaptureStore;
import dev.zendenex.nationsandwars.war.LiveFrontlineEngine;
import dev.zendenex.nationsandwars.war.PresenceIndex;
import dev.zendenex.nationsandwars.war.WarRegistry;
import dev.zendenex.nationsandwars.war.WarTickService;
import dev.zendenex.nationsandwars.war.composable.ComposableWarState;
import dev.zendenex.nationsandwars.war.composable.ComposableWarTickService;
import dev.zendenex.nationsandwars.war.composable.WarTypeDefinition;
import dev.zendenex.nationsandwars.war.composable.WarTypeSourceNeo;
import dev.zendenex.nationsandwars.war.composable.attrition.KillFeed;
import dev.zendenex.nationsandwars.war.composable.attrition.KillFeedBuffer;
import dev.zendenex.nationsandwars.war.composable.axis.ScoringSource;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point built by the mod loader with the mod event bus and container. Per-server fields are
 * rebuilt in onServerStarting, while onServerStopping clears only worldState and server.
 */
@Mod(WarringNations.MOD_ID)
public final class WarringNations {

    public static final String MOD_ID = "nationsandwars";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Live, server-scoped world state. Null until the server starts. */
    private WnWorldState worldState;

    /** Cached server reference for per-tick work (presence scan, sync). */
    private net.minecraft.server.MinecraftServer server;

    /** Presence-driven war engine and its capture store (rebuilt per world). */
    private CaptureStore captureStore;
    /**
     * Ticks presence-driven wars. It is recreated on each server start around a frontline engine
     * that writes to the same captureStore instance that the "wn_captures" saved data is loaded
     * into.
     */
    private WarTickService warTickService;
    /**
     * Ticks composable wars. It is given the same killFeed instance that onLivingDeath records
     * casualties into, so both sides share one buffer for the life of this object.
     */
    private ComposableWarTickService composableWarTickService;
    /** Kill casualties recorded for composable wars that score by kills. */
    private final KillFeedBuffer killFeed = new KillFeedBuffer();
    /** Home/spawn teleport warmups. Per-server. */
    private final dev.zendenex.nationsandwars.teleport.HomeTeleportService homeTeleportService =
            new dev.zendenex.nationsandwars.teleport.HomeTeleportService();
    /** Gradual claim-release ledger (drained a few chunks per tick). Per-server. */
    private final dev.zendenex.nationsandwars.claim.ClaimReleaseService claimReleaseService =
            new dev.zendenex.nationsandwars.claim.ClaimReleaseService();
    /** Per-claim treasury upkeep. Per-server. */
    private final dev.zendenex.nationsandwars.nation.TreasuryUpkeepService treasuryUpkeepService =
            new dev.zendenex.nationsandwars.nation.TreasuryUpkeepService();

    /** Set when a domain event requires a client sync; triggers a broadcast on the next tick. */
    private boolean syncDirty;

    /** Persisted player-name registry. Null until the server starts. */
    private net.minecraft.world.level.saveddata.SavedData playerNameData;

    /** Persisted season state and archived past seasons. */
    private net.minecraft.world.level.saveddata.SavedData seasonData;

    /** Player commands. */
    private final dev.zendenex.nationsandwars.command.WnCommands commands;

    /** Admin commands. */
    private final dev.zendenex.nationsandwars.command.AdminCommands adminCommands;

    /** Registers the player and admin commands, honoring the namespace-prefix config flag. */
    private final dev.zendenex.nationsandwars.command.WnCommandRegistrar commandRegistrar;

    /**
     * Runs once when the mod is constructed, before any server exists. Everything here either
     * registers with an event bus or captures worldState and server through lambdas that are only
     * read later, once onServerStarting has filled them in.
     */
    public WarringNations(IEventBus modBus, ModContainer container) {
        // Migrate the legacy server config file into warring-nations/, then register it.
        WnConfigMigration.migrate("nationsandwars-server.toml", "warring-nations/wn-core-server.toml");
        // The migration runs first, so a legacy file, if one exists, already sits at the new path
        // when the server config is registered under that path.
        container.registerConfig(ModConfig.Type.SERVER, WnServerConfig.SPEC, "warring-nations/wn-core-server.toml");

        // Commands only reference worldState by supplier, which is null until the server starts.
        commands = new dev.zendenex.nationsandwars.command.WnCommands(
                () -> worldState, () -> server == null ? 0L : server.getTickCount(), () -> composableWarTickService);
        // The war-type registry is passed as a method reference, so a registry is built each time
        // AdminCommands calls the supplier. This is independent of the registry set on worldState
        // at server start.
        adminCommands = new dev.zendenex.nationsandwars.command.AdminCommands(
                () -> worldState, WarTypeSourceNeo::buildRegistry);
        // The registrar only stores the two command sets here. Registration with the dispatcher
        // happens in onServerStarting, where the namespace-prefix flag can be read from config.
        commandRegistrar = new dev.zendenex.nationsandwars.command.WnCommandRegistrar(commands, adminCommands);

        // Built now but registered on the game bus further down, alongside the other object-style
        // handlers.
        WnProtectionHandler blockProtection = new WnProtectionHandler(() -> worldState);

        // Immersion listeners: book applications, claim banners and the goat-horn war declaration.
        NeoForge.EVENT_BUS.register(new BookApplicationListener(() -> worldState));
        NeoForge.EVENT_BUS.register(new BannerClaimListener(() -> worldState));
        NeoForge.EVENT_BUS.register(new GoatHornWarDeclarationListener(() -> worldState));

        dev.zendenex.nationsandwars.network.WnNetworkIOImpl.install();

        // FTB integration hooks.
        WnFtbHooks.install(() -> worldState);
        dev.zendenex.nationsandwars.integration.ftb.FtbBootstrap.install(() -> worldState);
        dev.zendenex.nationsandwars.integration.ftb.FtbBootstrap.register();

        // Register the world-state sync and banner packets.
        dev.zendenex.nationsandwars.network.WnSyncPacket.register();
        dev.zendenex.nationsandwars.network.BannerPackets.register(() -> worldState);

        // Register the mod's blocks and the Curios integration.
        dev.zendenex.nationsandwars.registry.WnBlocks.register(modBus);
        dev.zendenex.nationsandwars.integration.curios.WnCuriosIntegration.register(modBus, () -> worldState);

        // Hook up an economy mod if one is present.
        dev.zendenex.nationsandwars.integration.economy.WnEconomy.installIfAvailable();

        // The listener parameter types choose the events. The tick handler takes
        // ServerTickEvent.Post, so it runs at the end of each server tick.
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onPlayerJoin);
        // Record the leaving player's name and last-seen time.
        NeoForge.EVENT_BUS.addListener(this::onPlayerLeave);
        // Kill casualties for composable wars.
        NeoForge.EVENT_BUS.addListener(this::onLivingDeath);
        // Claim the target's bounties when a player dies in PvP.
        NeoForge.EVENT_BUS.addListener(this::onBountyKill);
        // LOWEST priority makes these run after listeners at every higher priority, so the nation
        // tag wraps whatever display name those listeners already produced.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onNameFormat);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onTabListNameFormat);
        // These are registered as objects, so their annotated subscriber methods are bound. The
        // teleport damage listener shares homeTeleportService with the tick loop, which advances
        // the same warmups.
        NeoForge.EVENT_BUS.register(blockProtection);
        NeoForge.EVENT_BUS.register(new WnObjectiveBlockHandler(() -> worldState));
        NeoForge.EVENT_BUS.register(new WnHomeTeleportDamageListener(() -> worldState, homeTeleportService));

        // Client setup is only registered on a physical client, so client-only setup is kept off
        // dedicated servers.
        if (net.neoforged.fml.loading.FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
            WnClientSetupNeo.register(modBus);
        }

        LOGGER.info("Warring Nations loaded");
    }

    /**
     * Rebuilds all world state for the starting server in a fixed order. First, empty stores are
     * created and loaded from saved data. Next, WnWorldState is assembled and commands and the API
     * are bound. Then the stores reached through worldState accessors are loaded and their
     * dirty-marking subscriptions are wired. Pruning runs last, so it sees fully loaded data.
     */
    private void onServerStarting(ServerStartingEvent event) {
        server = event.getServer();
        // Every persisted store below is attached to the overworld, so one copy of each serves all
        // dimensions.
        var overworld = server.overworld();

        // Adapters over FTB Teams / FTB Chunks. Providers resolve the live server lazily.
        NationDirectory nations = new FtbNations(() -> server);
        ClaimStore claims = new FtbClaims(() -> server);

        // Fresh empty stores; populated from SavedData below (or left empty on first run).
        WarRegistry wars = new WarRegistry();
        dev.zendenex.nationsandwars.diplomacy.DiplomacyStore diplomacy = new dev.zendenex.nationsandwars.diplomacy.DiplomacyStore();
        // One domain event bus per server run. Every subscription below is made on it, and the
        // next start replaces it with a new one.
        DomainEventBusImpl bus = new DomainEventBusImpl();

        // Presence-driven war engine. Stores are rebuilt fresh and loaded from NBT.
        captureStore = new CaptureStore();
        // The frontline engine reads claims and writes captures into the same captureStore that is
        // loaded from "wn_captures" below.
        warTickService = new WarTickService(new LiveFrontlineEngine(claims, captureStore));
        // The hook dispatcher is given an empty map, so no per-type hooks are registered with it
        // here.
        composableWarTickService =
                new ComposableWarTickService(new dev.zendenex.nationsandwars.war.composable.HookDispatcher(java.util.Map.of()), killFeed);

        // Installed before the first computeIfAbsent call. Each of those calls pairs a factory
        // used on a first run with a loader that reads the tag into the store instance passed in,
        // so the stores handed to WnWorldState are the ones filled from disk.
        dev.zendenex.nationsandwars.save.WnSavedDataIOImpl.install();

        // Load persisted state from overworld SavedData.
        SavedData warData = WnSavedDataIO.computeIfAbsent(overworld, "wn_wars",
                () -> new WarSavedData(wars), tag -> WarSavedData.load(tag, wars));
        SavedData diplomacyData = WnSavedDataIO.computeIfAbsent(overworld, "wn_diplomacy",
                () -> new dev.zendenex.nationsandwars.save.DiplomacySavedData(diplomacy),
                tag -> dev.zendenex.nationsandwars.save.DiplomacySavedData.load(tag, diplomacy));
        SavedData captureData = WnSavedDataIO.computeIfAbsent(overworld, "wn_captures",
                () -> new CaptureSavedData(captureStore), tag -> CaptureSavedData.load(tag, captureStore));

        // Mark a client sync as pending whenever an event calls for one.
        bus.subscribeAny(event -> {
            // The flag is only raised here. onServerTick sends at most one sync per tick and then
            // clears the flag, so a burst of events within one tick costs a single broadcast.
            if (WnSyncPolicy.triggersClientSync(event)) syncDirty = true;
        });
        // Config is read once here through WnServerConfig.get() and kept on the world state. From
        // this assignment on, the null checks in the tick and player handlers pass.
        worldState = new WnWorldState(nations, claims, wars, captureStore, diplomacy, bus, WnServerConfig.get());
        // The registry built here is the one that onLivingDeath and the composable war tick look
        // war types up in.
        worldState.setWarTypes(WarTypeSourceNeo.buildRegistry());

        // Report misconfigured values to the console.
        for (String issue : dev.zendenex.nationsandwars.config.ConfigValidator.check(worldState.config())) {
            // Problems are only logged, and startup continues with the values as they are.
            LOGGER.warn("Config check: {}", issue);
        }

        final boolean nwPrefix = worldState.config().commandNamespacePrefixEnabled();
        // Commands go onto the live dispatcher, and the prefix option comes from the config that
        // was just attached to worldState.
        commandRegistrar.register(server.getCommands().getDispatcher(), nwPrefix);

        // Bind the public cross-mod API and its event bridge.
        dev.zendenex.nationsandwars.api.WnApi.install(new WnApiImpl(
                () -> worldState, () -> server));
        // The event bridge is given this run's bus and war registry, so it has to be installed
        // again on every start.
        WnEventBridge.install(bus, wars);

        dev.zendenex.nationsandwars.integration.tab.WnTabIntegration.register();

        // Protected assets: persisted, and released when their chunk changes owner.
        dev.zendenex.nationsandwars.claim.ProtectedAssetStore protectedStore = worldState.protectedAssets();
        SavedData protectedData =
                WnSavedDataIO.computeIfAbsent(overworld, "wn_protected_assets",
                        () -> new dev.zendenex.nationsandwars.save.ProtectedAssetSavedData(protectedStore),
                        tag -> dev.zendenex.nationsandwars.save.ProtectedAssetSavedData.load(tag, protectedStore));
        // onOwnershipChanged receives the chunk and its previous owner and returns what it
        // released. An empty result means nothing changed, so no save is scheduled. Unclaims and
        // captures are handled the same way.
        bus.subscribe(dev.zendenex.nationsandwars.claim.ClaimEvents.Unclaimed.class, ev -> {
            if (!protectedStore.onOwnershipChanged(ev.key(), ev.oldOwner()).isEmpty()) protectedData.setDirty();
        });
        bus.subscribe(dev.zendenex.nationsandwars.claim.ClaimEvents.Captured.class, ev -> {
            if (!protectedStore.onOwnershipChanged(ev.key(), ev.oldOwner()).isEmpty()) protectedData.setDirty();
        });
        // Explicit protect and unprotect events always schedule a save.
        bus.subscribe(dev.zendenex.nationsandwars.claim.ClaimEvents.AssetProtected.class, ev -> protectedData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.claim.ClaimEvents.AssetUnprotected.class, ev -> protectedData.setDirty());

        // PvP opt-outs: per-player and per-nation toggles, persisted server-side.
        dev.zendenex.nationsandwars.nation.PvpOptOutStore optOutStore = worldState.pvpOptOuts();
        SavedData optOutData =
                WnSavedDataIO.computeIfAbsent(overworld, "wn_pvp_opt_outs",
                        () -> new dev.zendenex.nationsandwars.save.PvpOptOutSavedData(optOutStore),
                        tag -> dev.zendenex.nationsandwars.save.PvpOptOutSavedData.load(tag, optOutStore));
        // Per-player and nation-wide toggles both mark the same saved data, so either kind of
        // change saves the whole opt-out store.
        bus.subscribe(dev.zendenex.nationsandwars.nation.PvpOptOutEvents.PlayerOptOutChanged.class,
                ev -> optOutData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.nation.PvpOptOutEvents.NationOptOutChanged.class,
                ev -> optOutData.setDirty());

        // Non-aggression pacts: persisted state.
        dev.zendenex.nationsandwars.diplomacy.NonAggressionPactStore nonAggressionStore = worldState.nonAggressionPacts();
        SavedData nonAggressionData =
                WnSavedDataIO.computeIfAbsent(overworld, "wn_nonaggression_pacts",
                        () -> new dev.zendenex.nationsandwars.save.NonAggressionPactSavedData(nonAggressionStore),
                        tag -> dev.zendenex.nationsandwars.save.NonAggressionPactSavedData.load(tag, nonAggressionStore));
        // Requests and declines schedule a save as well as activations and revocations, because
        // pending requests are kept in the persisted pact store.
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.NonAggressionPactEvents.RequestSent.class,
                ev -> nonAggressionData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.NonAggressionPactEvents.RequestDeclined.class,
                ev -> nonAggressionData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.NonAggressionPactEvents.Activated.class,
                ev -> nonAggressionData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.NonAggressionPactEvents.Revoked.class,
                ev -> nonAggressionData.setDirty());

        // Alliance blocs: persisted state.
        dev.zendenex.nationsandwars.diplomacy.AllianceBlocStore allianceBlocStore = worldState.allianceBlocs();
        SavedData allianceBlocData =
                WnSavedDataIO.computeIfAbsent(overworld, "wn_alliance_blocs",
                        () -> new dev.zendenex.nationsandwars.save.AllianceBlocSavedData(allianceBlocStore),
                        tag -> dev.zendenex.nationsandwars.save.AllianceBlocSavedData.load(tag, allianceBlocStore));
        // Every bloc change, including invites and declines, schedules a save of the whole bloc
        // store.
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.AllianceBlocEvents.Created.class,
                ev -> allianceBlocData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.AllianceBlocEvents.InviteSent.class,
                ev -> allianceBlocData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.AllianceBlocEvents.InviteDeclined.class,
                ev -> allianceBlocData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.AllianceBlocEvents.MemberJoined.class,
                ev -> allianceBlocData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.AllianceBlocEvents.MemberLeft.class,
                ev -> allianceBlocData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.diplomacy.AllianceBlocEvents.Disbanded.class,
                ev -> allianceBlocData.setDirty());

        // Bounties: persisted state, claimed on kill (onBountyKill), dropped on nation
        // disband (below).
        dev.zendenex.nationsandwars.bounty.BountyStore bountyStore = worldState.bounties();
        // The bounty saves are triggered by the Posted, Cancelled and Claimed subscriptions placed
        // after the KOTH block, and by the disband cleanup.
        SavedData bountyData =
                WnSavedDataIO.computeIfAbsent(overworld, "wn_bounties",
                        () -> new dev.zendenex.nationsandwars.save.BountySavedData(bountyStore),
                        tag -> dev.zendenex.nationsandwars.save.BountySavedData.load(tag, bountyStore));

        // KOTH sites: persisted site definitions.
        dev.zendenex.nationsandwars.koth.KothSiteStore kothStore = worldState.kothSites();
        SavedData kothData =
                WnSavedDataIO.computeIfAbsent(overworld, "wn_koth_sites",
                        () -> new dev.zendenex.nationsandwars.save.KothSiteSavedData(kothStore),
                        tag -> dev.zendenex.nationsandwars.save.KothSiteSavedData.load(tag, kothStore));
        // Only site creation and deletion mark kothData dirty. No subscription here saves on round
        // events from the KOTH scheduler.
        bus.subscribe(dev.zendenex.nationsandwars.koth.KothEvents.SiteCreated.class,
                ev -> kothData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.koth.KothEvents.SiteDeleted.class,
                ev -> kothData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.bounty.BountyEvents.Posted.class, ev -> bountyData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.bounty.BountyEvents.Cancelled.class, ev -> bountyData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.bounty.BountyEvents.Claimed.class, ev -> bountyData.setDirty());

        // Disband cleanup: drop the nation's opt-outs, pacts, bloc entries and bounties.
        bus.subscribe(dev.zendenex.nationsandwars.nation.NationEvents.Disbanded.class,
                ev -> {
                    // The opt-out and bounty removals are not checked, so those two saves are
                    // scheduled on every disband. Pacts and blocs are saved only when their
                    // removal returned something.
                    optOutStore.removeNation(ev.nationId());
                    optOutData.setDirty();
                    if (!nonAggressionStore.removeNation(ev.nationId()).isEmpty()) nonAggressionData.setDirty();
                    if (!allianceBlocStore.removeNation(ev.nationId()).isEmpty()) allianceBlocData.setDirty();
                    bountyStore.removeNation(ev.nationId());
                    bountyData.setDirty();
                });

        // Season state and archive; a wipe is announced to everyone.
        dev.zendenex.nationsandwars.season.SeasonState seasonState = worldState.seasonState();
        dev.zendenex.nationsandwars.season.SeasonArchiveStore archiveStore = worldState.seasonArchive();
        // Kept in a field rather than a local, because onServerTick marks it dirty when it
        // schedules the first wipe.
        seasonData = WnSavedDataIO.computeIfAbsent(overworld, "wn_seasons",
                () -> new dev.zendenex.nationsandwars.save.SeasonSavedData(seasonState, archiveStore),
                tag -> dev.zendenex.nationsandwars.save.SeasonSavedData.load(tag, seasonState, archiveStore));
        // The wipe itself is started from onServerTick. This handler only persists the new season
        // state and announces the archived season number to every online player.
        bus.subscribe(dev.zendenex.nationsandwars.season.SeasonEvents.SeasonWiped.class, ev -> {
            seasonData.setDirty();
            server.getPlayerList().broadcastSystemMessage(
                    net.minecraft.network.chat.Component.literal("[Season] Season "
                            + ev.archivedSeasonNumber() + " has ended. Nation progression,"
                            + " treasuries, and claims have been reset. Check the leaderboard"
                            + " archive for final standings."), false);
        });

        // Pending invites persist across restarts; stale entries are pruned below.
        PendingInviteStore pendingInvites = worldState.pendingInvites();
        // Kept in a local because the pruning step below marks it dirty and the dirty tracker is
        // given its setDirty.
        SavedData invites = WnSavedDataIO.computeIfAbsent(overworld, "wn_invites",
                () -> new InviteSavedData(pendingInvites),
                tag -> InviteSavedData.load(tag, pendingInvites));

        // Persisted player-name registry.
        dev.zendenex.nationsandwars.nation.PlayerNameCache playerNames = worldState.playerNames();
        // Stored in a field so the login and logout handlers can mark it dirty. Those handlers
        // check the field for null.
        playerNameData = WnSavedDataIO.computeIfAbsent(overworld, "wn_player_names",
                () -> new dev.zendenex.nationsandwars.save.PlayerNameSavedData(playerNames),
                tag -> dev.zendenex.nationsandwars.save.PlayerNameSavedData.load(tag, playerNames));

        // Persistent war history, fed by WarHistoryRecorder.
        dev.zendenex.nationsandwars.war.WarHistoryStore warHistory = worldState.warHistory();
        SavedData warHistoryData = WnSavedDataIO.computeIfAbsent(overworld, "wn_war_history",
                () -> new dev.zendenex.nationsandwars.save.WarHistorySavedData(warHistory),
                tag -> dev.zendenex.nationsandwars.save.WarHistorySavedData.load(tag, warHistory));
        // The recorder gets setDirty as a callback, so the recorder decides which war events lead
        // to a save.
        dev.zendenex.nationsandwars.war.WarHistoryRecorder.subscribe(bus, warHistory, nations,
                warHistoryData::setDirty);

        // Join requests persist across restarts; stale entries are pruned below.
        dev.zendenex.nationsandwars.nation.JoinRequestStore joinRequests = worldState.joinRequests();
        // Only the Applied and Resolved events below schedule a save of this store.
        SavedData joinRequestData = WnSavedDataIO.computeIfAbsent(overworld, "wn_join_requests",
                () -> new dev.zendenex.nationsandwars.save.JoinRequestSavedData(joinRequests),
                tag -> dev.zendenex.nationsandwars.save.JoinRequestSavedData.load(tag, joinRequests));
        bus.subscribe(dev.zendenex.nationsandwars.nation.JoinRequestEvents.Applied.class,
                ev -> joinRequestData.setDirty());
        bus.subscribe(dev.zendenex.nationsandwars.nation.JoinRequestEvents.Resolved.class,
                ev -> joinRequestData.setDirty());

        // Persistent diplomacy timeline, fed by DiplomacyHistoryRecorder.
        dev.zendenex.nationsandwars.diplomacy.DiplomacyHistoryStore diplomacyTimeline = worldState.diplomacyHistory();
        SavedData diplomacyTimelineData = WnSavedDataIO.computeIfAbsent(overworld, "wn_diplomacy_history",
                () -> new dev.zendenex.nationsandwars.save.DiplomacyHistorySavedData(diplomacyTimeline),
                tag -> dev.zendenex.nationsandwars.save.DiplomacyHistorySavedData.load(tag, diplomacyTimeline));
        dev.zendenex.nationsandwars.diplomacy.DiplomacyHistoryRecorder.subscribe(
                bus, diplomacyTimeline, nations, diplomacyTimelineData::setDirty);

        // Per-nation activity log, fed by NationLogRecorder.
        dev.zendenex.nationsandwars.nation.NationLogStore nationLog = worldState.nationLog();
        SavedData nationLogData = WnSavedDataIO.computeIfAbsent(overworld, "wn_nation_log",
                () -> new dev.zendenex.nationsandwars.save.NationLogSavedData(nationLog),
                tag -> dev.zendenex.nationsandwars.save.NationLogSavedData.load(tag, nationLog));
        // The log recorder resolves player names through the same registry that the login and
        // logout handlers update.
        dev.zendenex.nationsandwars.nation.NationLogRecorder.subscribe(
                bus, nationLog, worldState.playerNames(), nationLogData::setDirty);

        // Mark the persisted stores dirty on state-changing domain events so they are saved.
        dev.zendenex.nationsandwars.save.WnDirtyTracker.subscribe(bus,
                () -> {}, () -> {}, // nation + claim stores not persisted here
                warData::setDirty,
                diplomacyData::setDirty,
                captureData::setDirty,
                invites::setDirty);

        // Resolve war outcomes when a war ends.
        dev.zendenex.nationsandwars.war.WarOutcomeService warOutcome =
                new dev.zendenex.nationsandwars.war.WarOutcomeService();
        // On war end the session is looked up by id, and whatever events resolve returns are
        // published back onto the same bus. If the session is no longer in the registry, no
        // outcome is resolved.
        bus.subscribe(dev.zendenex.nationsandwars.war.WarEvents.Ended.class, ev ->
                worldState.wars().findById(ev.warId()).ifPresent(session ->
                        worldState.bus().publishAll(warOutcome.resolve(session, ev.reason(),
                                worldState.claims(), worldState.nations(),
                                worldState.captures(), worldState.config()))));

        // Treasury seizure when a war ends.
        var treasurySeizure = new dev.zendenex.nationsandwars.nation.TreasurySeizureService();
        // A separate Ended subscriber. Seizure works only from the attacker, defender and reason
        // carried on the event, without looking up the session.
        bus.subscribe(dev.zendenex.nationsandwars.war.WarEvents.Ended.class, ev ->
                worldState.bus().publishAll(treasurySeizure.onWarEnded(ev.attacker(), ev.defender(),
                        ev.reason(), worldState.nations(), worldState.config())));

        // In-game notifications.
        new dev.zendenex.nationsandwars.notify.WnNotificationHandler(
                () -> server, () -> worldState).subscribe(bus);

        // Refresh the FTB claim limit when a nation is created, levels up, or changes
        // its bonus-claim grant.
        bus.subscribe(dev.zendenex.nationsandwars.nation.NationEvents.Created.class,
                ev -> WnFtbHooks.refreshClaimLimits(ev.nationId()));
        bus.subscribe(dev.zendenex.nationsandwars.nation.NationEvents.LevelUp.class,
                ev -> WnFtbHooks.refreshClaimLimits(ev.nation()));
        bus.subscribe(dev.zendenex.nationsandwars.nation.NationEvents.BonusClaimsSet.class,
                ev -> WnFtbHooks.refreshClaimLimits(ev.nationId()));

        // Heal stale persisted state. Mark dirty only if something was actually pruned.
        int pruned = worldState.pendingInvites().pruneStale(
                nationId -> nations.findById(nationId).isPresent(),
                uuid -> nations.nationIdForPlayer(uuid).isPresent());
        // Invites are dropped when their nation is gone or the invitee already belongs to a
        // nation. Only a positive count saves and logs, so a clean start writes nothing.
        if (pruned > 0) {
            invites.setDirty();
            LOGGER.warn("Pruned {} stale pending invite(s)", pruned);
        }

        // Captures whose capturer nation no longer exists.
        int orphaned = captureStore.pruneOrphans(id -> nations.findById(id).isPresent());
        // Each pruning step below follows the same pattern: the predicate checks the live
        // FTB-backed directory, and the store's saved data is marked dirty only when something was
        // removed.
        if (orphaned > 0) {
            captureData.setDirty();
            LOGGER.warn("Pruned {} orphaned capture(s) with no capturer nation", orphaned);
        }

        // Relations may only reference nations that still exist.
        int relationsPruned = diplomacy.pruneOrphans(id -> nations.findById(id).isPresent());
        // Relations that name a missing nation on either side are candidates for removal here.
        if (relationsPruned > 0) {
            diplomacyData.setDirty();
            LOGGER.warn("Pruned {} diplomacy entry(ies) referencing a missing nation", relationsPruned);
        }

        // Wars whose belligerent nation no longer exists.
        int warsPruned = wars.pruneOrphans(id -> nations.findById(id).isPresent());
        // A war is dropped when one of its belligerents no longer resolves in the directory.
        if (warsPruned > 0) {
            warData.setDirty();
            LOGGER.warn("Pruned {} war(s) referencing a missing belligerent nation", warsPruned);
        }

        // Stale join requests: requested nation gone, or applicant is now in a nation.
        int joinPruned = worldState.joinRequests().pruneStale(
                nationId -> nations.findById(nationId).isPresent(),
                uuid -> nations.nationIdForPlayer(uuid).isPresent());
        // The same two predicates as the invite pruning apply: the requested nation must exist,
        // and the applicant must still be without a nation.
        if (joinPruned > 0) {
            joinRequestData.setDirty();
            LOGGER.warn("Pruned {} stale join request(s)", joinPruned);
        }

        // Nation logs of a nation that no longer exists.
        int logPruned = worldState.nationLog().pruneOrphans(
                nationId -> nations.findById(nationId).isPresent());
        // Logs are kept only for nations the directory still knows.
        if (logPruned > 0) {
            nationLogData.setDirty();
            LOGGER.warn("Pruned {} orphaned nation log(s) referencing a missing nation", logPruned);
        }

        // Nation-wide opt-outs for a nation that no longer exists.
        int optOutsPruned = worldState.pvpOptOuts().pruneOrphans(
                nationId -> nations.findById(nationId).isPresent());
        // Only nation-wide opt-outs are pruned here, and per-player toggles are untouched.
        if (optOutsPruned > 0) {
            optOutData.setDirty();
            LOGGER.warn("Pruned {} orphaned nation-wide PvP opt-out(s) referencing a missing nation", optOutsPruned);
        }

        // Pacts and requests naming a nation that no longer exists.
        int pactsPruned = worldState.nonAggressionPacts().pruneOrphans(
                nationId -> nations.findById(nationId).isPresent()).size();
        // For pacts, pruneOrphans returns a collection, so its size serves as the count.
        if (pactsPruned > 0) {
            nonAggressionData.setDirty();
            LOGGER.warn("Pruned {} orphaned non-aggression pact(s)/request(s) referencing a missing nation", pactsPruned);
        }

        // Blocs work the same way, but the count is the number of changes, not the number of
        // blocs, which is why the log wording differs.
        int blocsPruned = worldState.allianceBlocs().pruneOrphans(
                nationId -> nations.findById(nationId).isPresent()).size();
        if (blocsPruned > 0) {
            allianceBlocData.setDirty();
            LOGGER.warn("Pruned orphaned alliance bloc membership/invites referencing a missing nation ({} change(s))", blocsPruned);
        }

        // Bounties posted by nations that no longer exist.
        int bountiesPruned = worldState.bounties().pruneOrphans(
                nationId -> nations.findById(nationId).isPresent());
        // Bounties posted by a nation that no longer exists are dropped.
        if (bountiesPruned > 0) {
            bountyData.setDirty();
            LOGGER.warn("Pruned {} orphaned bounty(ies) posted by a missing nation", bountiesPruned);
        }

        // Logged after pruning, so the active-war count excludes any wars pruned above.
        LOGGER.info("Warring Nations world state loaded: {} nations, {} claims, {} active wars",
                nations.count(), claims.totalClaims(), wars.allActive().size());
    }

    /**
     * Only the world state and the server reference are cleared. The tick and player handlers
     * return early on null until the next start rebuilds them, and pending bounty deposit
     * callbacks check server for null.
     */
    private void onServerStopping(ServerStoppingEvent event) {
        worldState = null;
        server = null;
    }

    /**
     * The order within a tick is fixed: wars, composable wars, teleports, claim releases, the FTB
     * flush, upkeep, conditions, season, KOTH, and finally the client sync. The sync therefore
     * carries every change made earlier in the same tick.
     */
    private void onServerTick(ServerTickEvent.Post event) {
        if (worldState == null || server == null) {
            return;
        }
        // Presence-driven wars.
        if (!worldState.wars().allActive().isEmpty()) {
            // The presence index is built only when a war is active. Each consumer in this method
            // builds its own index from the same online player list.
            PresenceIndex presence = buildPresence();
            warTickService.tick(worldState.wars(), worldState.bus(), worldState.config(), presence::count);
        }

        // Composable wars.
        if (!worldState.composableWars().allActive().isEmpty()) {
            PresenceIndex presence = buildPresence();
            // Presence is passed as counts per chunk. Nation weight comes from the tier, falling
            // back to 1 when the id no longer resolves. Messages are broadcast to all players. The
            // ally lookup maps a nation to the set of nations whose relation with it is ALLY, and
            // every other relation is filtered out.
            composableWarTickService.tick(
                    worldState.composableWars(),
                    worldState.warTypes(),
                    worldState.bus(),
                    worldState.claims(),
                    presence::count,
                    id -> worldState.nations().findById(id)
                            .map(n -> n.tier().weight())
                            .orElse(1),
                    worldState.config(),
                    msg -> server.getPlayerList().broadcastSystemMessage(
                            net.minecraft.network.chat.Component.literal(msg), false),
                    worldState.nations(),
                    worldState.ongoingConditions(),
                    server.getTickCount(),
                    id -> worldState.diplomacy().relationsOf(id).entrySet().stream()
                            .filter(e -> e.getValue() == dev.zendenex.nationsandwars.diplomacy.RelationState.ALLY)
                            .map(java.util.Map.Entry::getKey)
                            .collect(Collectors.toSet()),
                    this::isOfflineRaidProtected);
        }
        // Advance any pending home/spawn teleport warmups.
        homeTeleportService.tick(server, worldState);
        // Trickle pending claim releases.
        claimReleaseService.tick(worldState.pendingClaimReleases(), worldState.claims(),
                worldState.bus(), worldState.config().claimReleaseChunksPerTick());
        // Flush batched FTB claim syncs.
        dev.zendenex.nationsandwars.integration.ftb.ClaimSyncBatcher.flush();

        // Per-claim treasury upkeep.
        treasuryUpkeepService.tick(server.getTickCount(), worldState.nations(),
                worldState.claims(), worldState.config(), worldState.bus());

        // Global ongoing conditions.
        worldState.ongoingConditions().tick(
                server.getTickCount(), worldState.nations(), worldState.bus());

        // Season wipe: schedule the first cycle lazily, then wipe when due.
        // A season length of 0 disables it.
        if (worldState.config().seasonLengthTicks() > 0) {
            dev.zendenex.nationsandwars.season.SeasonState season = worldState.seasonState();
            // When no wipe is scheduled yet, the tick schedules one from the current tick count
            // and the configured length, then saves. The due check waits until a later tick.
            if (!season.isScheduled()) {
                season.scheduleNext(server.getTickCount(), worldState.config().seasonLengthTicks());
                if (seasonData != null) seasonData.setDirty();
            } else if (server.getTickCount() >= season.nextWipeAtTick()) {
                // Once the tick count reaches nextWipeAtTick, the wipe service returns events that
                // are published on the bus. Any SeasonWiped among them reaches the
                // save-and-announce handler wired at server start.
                java.util.List<dev.zendenex.nationsandwars.api.DomainEvent> events =
                        dev.zendenex.nationsandwars.season.SeasonWipeService.wipe(
                                worldState.nations(), worldState.claims(),
                                worldState.pendingClaimReleases(),
                                worldState.seasonArchive(), season, worldState.config(),
                                server.getTickCount(), System.currentTimeMillis());
                worldState.bus().publishAll(events);
            }
        }

        // KOTH: presence-scored control points; rounds are announced to everyone.
        if (!worldState.kothSites().all().isEmpty()) {
            PresenceIndex koth = buildPresence();
            // The reward passed to the scheduler is 0 whenever the economy is disabled. KOTH reads
            // presence through the index's at method rather than count.
            List<dev.zendenex.nationsandwars.api.DomainEvent> kothEvents =
                    worldState.kothScheduler().tick(worldState.kothSites(), server.getTickCount(),
                            koth::at,
                            worldState.config().economyEnabled() ? worldState.config().kothRewardAmount() : 0L,
                            worldState.nations());
            // All events are published first. Only round starts and round ends are turned into
            // chat announcements.
            worldState.bus().publishAll(kothEvents);
            for (dev.zendenex.nationsandwars.api.DomainEvent ev : kothEvents) {
                if (ev instanceof dev.zendenex.nationsandwars.koth.KothEvents.RoundStarted started) {
                    server.getPlayerList().broadcastSystemMessage(
                            net.minecraft.network.chat.Component.literal(
                                    "[KOTH] " + started.siteId() + " is now contestable!"), false);
                } else if (ev instanceof dev.zendenex.nationsandwars.koth.KothEvents.RoundEnded ended) {
                    // The name is null when there was no winner or the winning nation no longer
                    // resolves, and both cases print the "no contenders" text.
                    String winnerName = ended.winner()
                            .flatMap(id -> worldState.nations().findById(id))
                            .map(n -> n.name())
                            .orElse(null);
                    // Example: winner Alpha at site hill with reward 500 gives "[KOTH] Alpha won
                    // the hill round (+500 treasury)!". With reward 0 the bracketed part is left
                    // out.
                    String msg = winnerName == null
                            ? "[KOTH] " + ended.siteId() + " round ended with no contenders."
                            : "[KOTH] " + winnerName + " won the " + ended.siteId() + " round"
                                    + (ended.reward() > 0 ? " (+" + ended.reward() + " treasury)!" : "!");
                    server.getPlayerList().broadcastSystemMessage(
                            net.minecraft.network.chat.Component.literal(msg), false);
                }
            }
        }

        // Names are refreshed together with the sync, because a tag or colour change shows in both
        // display and tab-list names.
        if (syncDirty) {
            broadcastSync();
            refreshAllPlayerNames(); // nation tag/color may have changed.
            syncDirty = false;
        }
    }

    /**
     * Record a casualty when a player dies to another player, if that death falls inside an
     * active composable war that scores by kills.
     */
    private void onLivingDeath(LivingDeathEvent event) {
        // Deaths before server start are ignored, and only player victims are considered.
        if (worldState == null) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer victim)) return;

        // The source's entity is the attacker, so deaths with no player attacker, such as falls or
        // mobs, record nothing.
        var killer = event.getSource().getEntity();
        if (!(killer instanceof net.minecraft.server.level.ServerPlayer killerPlayer)) return;

        java.util.Optional<NationId> vNation = worldState.nations().nationIdForPlayer(victim.getUUID());
        java.util.Optional<NationId> kNation = worldState.nations().nationIdForPlayer(killerPlayer.getUUID());
        // Both players must belong to nations, and the nations must differ.
        if (vNation.isEmpty() || kNation.isEmpty()) return;
        if (vNation.get().equals(kNation.get())) return; // same nation — no casualty

        // Only the first active war involving both nations is examined. It records at most one
        // casualty, and if that war's type is unknown or doesn't score by KILLS, the method
        // returns without looking at further wars.
        for (ComposableWarState war : worldState.composableWars().allActive()) {
            if (!war.involves(vNation.get()) || !war.involves(kNation.get())) continue;

            // Only war types that score by kills record casualties.
            java.util.Optional<WarTypeDefinition> myDef = worldState.warTypes().find(war.warTypeId());
            if (myDef.isEmpty() || myDef.get().scoringSource().isEmpty()
                    || !myDef.get().scoringSource().get().equals(ScoringSource.KILLS)) {
                return;
            }

            // Chunk key at the kill spot.
            int bx = (int) Math.floor(victim.getX());
            int bz = (int) Math.floor(victim.getZ());
            // Block coordinates are floored before the shift. For example, x = -0.5 gives block -1
            // and chunk -1 >> 4 = -1, whereas truncation would give block 0 and chunk 0. The key
            // combines the dimension id with the chunk x and z.
            ClaimKey where = ClaimKey.of(
                    victim.serverLevel().dimension().location().toString(), bx >> 4, bz >> 4);
            // The killer's nation is always present at this point because of the checks above. The
            // casualty waits in killFeed until the composable war tick consumes it.
            killFeed.record(new KillFeed.Casualty(war.id(), vNation.get(), where, java.util.Optional.of(kNation.get())));
            return;
        }
    }

    // ── Bounties ─────────────────────────────────────────────────────────────────
    /** Claim all active bounties on a player killed by another player, and pay the killer. */
    private void onBountyKill(LivingDeathEvent event) {
        // Runs as a separate listener on the same death event as onLivingDeath. It does not check
        // nations or wars, so any player-on-player death claims bounties, except killing oneself.
        if (worldState == null) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer victim)) return;
        var killer = event.getSource().getEntity();
        if (!(killer instanceof net.minecraft.server.level.ServerPlayer killerPlayer)) return;
        if (killerPlayer.getUUID().equals(victim.getUUID())) return; // self-kill

        // claim returns every active bounty on the victim. An empty list ends here with nothing
        // published or paid.
        java.util.List<dev.zendenex.nationsandwars.bounty.Bounty> claimed = worldState.bounties().claim(victim.getUUID());
        if (claimed.isEmpty()) return;

        // Example: bounties of 100 and 50 on the victim give a total of 150, and one Claimed event
        // carries that sum. That event also triggers the bounty save.
        long total = claimed.stream().mapToLong(dev.zendenex.nationsandwars.bounty.Bounty::amount).sum();
        worldState.bus().publishAll(java.util.List.of(
                new dev.zendenex.nationsandwars.bounty.BountyEvents.Claimed(
                        victim.getUUID(), killerPlayer.getUUID(), total)));

        // Deposit to the killer's wallet asynchronously; if that fails, refund each posting
        // nation's treasury and tell the killer.
        WnEconomyBridge.Holder.get()
                .depositToWallet(killerPlayer.getUUID(), total)
                .thenAccept(success -> {
                    // The deposit may complete off the server thread. The callback hops back with
                    // server.execute and gives up if the server has already stopped and cleared
                    // the field.
                    if (server == null) return; // server stopped mid-await
                    server.execute(() -> {
                        String msg;
                        if (success) {
                            msg = "[Bounty] You collected " + total + " for killing "
                                    + victim.getName().getString() + "!";
                        } else {
                            // Refund each posting nation the sum of the bounties it posted.
                            claimed.stream()
                                    .collect(java.util.stream.Collectors.groupingBy(
                                            dev.zendenex.nationsandwars.bounty.Bounty::posterNation,
                                            java.util.stream.Collectors.summingLong(
                                                    dev.zendenex.nationsandwars.bounty.Bounty::amount)))
                                    .forEach((posterId, refund) ->
                                            worldState.nations().findById(posterId).ifPresent(nation -> {
                                                // Example: nation A posted 100 and 50 and nation B
                                                // posted 30 on the victim, so A is refunded 150 and
                                                // B 30. A posting nation that no longer resolves
                                                // gets nothing back.
                                                worldState.bus().publishAll(nation.addBalance(refund));
                                                // After addBalance, the nation is passed back to the
                                                // directory's add, so the directory is given the
                                                // nation with its new balance.
                                                worldState.nations().add(nation);
                                            }));
                            msg = "[Bounty] " + total + " was claimed on " + victim.getName().getString()
                                    + " but couldn't be deposited to your wallet (no economy mod"
                                    + " installed?). Refunded to the posting nation(s)' treasuries.";
                        }
                        // The killer is looked up again by UUID because they may have logged out
                        // during the wait. If they are offline, no message is sent.
                        var killer2 = server.getPlayerList().getPlayer(killerPlayer.getUUID());
                        if (killer2 != null) killer2.sendSystemMessage(net.minecraft.network.chat.Component.literal(msg));
                    });
                });
        // This public announcement goes out at once, before the deposit result is known, so it
        // appears even when the payment later falls back to refunds.
        server.getPlayerList().broadcastSystemMessage(
                net.minecraft.network.chat.Component.literal("[Bounty] " + killerPlayer.getName().getString()
                        + " collected a " + total + " bounty on " + victim.getName().getString() + "!"), false);
    }

    // ── Presence ─────────────────────────────────────────────────────────────────

    /** Build this tick's nation→chunk presence index from online players (server thread). */
    private PresenceIndex buildPresence() {
        // A fresh index is built on each call, keyed by dimension id and chunk, with one entry per
        // counted player's nation.
        PresenceIndex index = new PresenceIndex();
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Vanished players do not count toward presence.
            if (dev.zendenex.nationsandwars.integration.vanish.WnVanishIntegration.isVanished(player)) continue;
            worldState.nations().nationIdForPlayer(player.getUUID()).ifPresent(nationId -> {
                // Players protected by a PvP opt-out do not count toward presence.
                if (worldState.pvpOptOuts().isProtected(player.getUUID(), nationId)) return;
                // Uses the same floor-then-shift chunk math as onLivingDeath, so presence and
                // casualties produce matching chunk keys.
                int cx = (int) Math.floor(player.getX()) >> 4;
                int cz = (int) Math.floor(player.getZ()) >> 4;
                index.add(player.serverLevel().dimension().location().toString(), cx, cz, nationId);
            });
        }
        return index;
    }

    /**
     * Whether {@code nationId} is raid-protected: no member is online and the most recently
     * seen member left within the configured protection window.
     */
    private boolean isOfflineRaidProtected(NationId nationId) {
        // The window is configured in ticks but compared against wall-clock milliseconds. A value
        // of 0 or below turns protection off.
        final int protectionTicks = worldState.config().offlineRaidProtectionTicks();
        if (protectionTicks <= 0) return false;

        final dev.zendenex.nationsandwars.nation.Nation nation = worldState.nations().findById(nationId).orElse(null);
        // A missing nation, or one with no members, is never protected.
        if (nation == null || nation.members().isEmpty()) return false;

        long mostRecentLastSeen = 0L;
        for (final var member : nation.members()) {
            // Any online member ends the check at once, so a nation with someone online is never
            // protected.
            if (server.getPlayerList().getPlayer(member.playerId()) != null) {
                return false;
            }

            // A member with no registry entry counts as last seen at 0 and cannot raise the
            // maximum.
            final long lastSeen = worldState.playerNames().entry(member.playerId())
                    .map(entry -> entry.lastSeen())
                    .orElse(0L);
            mostRecentLastSeen = Math.max(mostRecentLastSeen, lastSeen);
        }

        // If no member has a recorded last-seen time, there is no window to measure from. Example:
        // 72000 ticks is 3,600,000 ms, so a nation whose latest member left 30 minutes ago is
        // protected, while one whose latest member left 90 minutes ago is not.
        if (mostRecentLastSeen <= 0L) return false;
        // One tick is 50 ms.
        return System.currentTimeMillis() - mostRecentLastSeen
                < (long) protectionTicks * 50L;
    }

    // ── Sync ─────────────────────────────────────────────────────────────────────

    /** Seed a joining player with the current world state. */
    private void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (worldState == null) return;
        // The login time is stored as the last-seen time as well, and onPlayerLeave overwrites it
        // on logout. The window in isOfflineRaidProtected is therefore measured from a member's
        // latest logout.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            // Record this player's name→uuid (+ lastSeen) for name resolution.
            if (worldState.playerNames().put(player.getUUID(), player.getName().getString(), System.currentTimeMillis())
                    && playerNameData != null) {
                // put's boolean result decides whether the registry is saved, and the null check
                // covers saved data that has not been loaded.
                playerNameData.setDirty();
            }
            // The joiner receives a full sync straight away instead of waiting for the next
            // broadcast triggered by the dirty flag.
            dev.zendenex.nationsandwars.network.WnSyncPacket.sendToPlayer(player, worldState);
            // Greet the joiner with their nation's motd, if it has one.
            worldState.nations().findByPlayer(player.getUUID())
                    .filter(n -> !n.motd().isEmpty())
                    .ifPresent(n -> player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "[" + n.name() + "] " + n.motd())));
            // Refresh this player's display and tab-list names right away.
            player.refreshDisplayName();
            // The refreshes recompute the display and tab-list names, so the nation tag is applied
            // for this player now that worldState is set.
            player.refreshTabListName();
            dev.zendenex.nationsandwars.integration.tab.WnTabIntegration.refresh(worldState, player.getUUID());
        }
    }

    /** Record the leaving player's name→uuid (+ lastSeen) for name resolution. */
    private void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // The tab integration entry is removed even when no world state exists. The name save
        // needs worldState, its put result and loaded saved data.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            dev.zendenex.nationsandwars.integration.tab.WnTabIntegration.remove(player.getUUID());
            // worldState is null until the server starts.
            if (worldState != null
                    && worldState.playerNames().put(player.getUUID(), player.getName().getString(), System.currentTimeMillis())
                    && playerNameData != null) {
                playerNameData.setDirty();
            }
        }
    }

    /**
     * Name tag: optional rank prefix (when {@code showRankTag} is on and a rank label exists),
     * then the bracketed nation tag in the nation's color. Empty when the player has no nation
     * or the nation has no tag.
     */
    private java.util.Optional<net.minecraft.network.chat.MutableComponent> nationTagSegments(
            net.minecraft.server.level.ServerPlayer player) {
        // Only nations with a non-empty tag produce segments, so tagless nations leave names
        // untouched.
        return worldState.nations().findByPlayer(player.getUUID())
                .filter(n -> !n.tag().isEmpty())
                .map(nation -> {
                    final net.minecraft.network.chat.MutableComponent segs =
                            net.minecraft.network.chat.Component.empty();
                    // The rank prefix needs both the showRankTag option and a label from the rank
                    // provider.
                    if (worldState.config().showRankTag()) {
                        dev.zendenex.nationsandwars.integration.rank.WnRankProvider.rankLabel(player.getUUID())
                                .ifPresent(rank ->
                                        segs.append(net.minecraft.network.chat.Component.literal("[" + rank + "] ")));
                    }
                    // The mask keeps the RGB bits and drops alpha. For example, 0xFF3366CC becomes
                    // 0x3366CC.
                    segs.append(net.minecraft.network.chat.Component.literal("["))
                            .append(net.minecraft.network.chat.Component.literal(nation.tag())
                                    .withStyle(s -> s.withColor(net.minecraft.network.chat.TextColor.fromRgb(
                                            nation.color().argb() & 0x00FFFFFF))))
                            .append(net.minecraft.network.chat.Component.literal("]"));
                    // A new component is built on every call, so composeNameFormat can append to
                    // it freely.
                    return segs;
                });
    }

    /** Adds the nation tag to the player's display name. */
    private void onNameFormat(PlayerEvent.NameFormat event) {
        if (worldState == null) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return;
        // When there are no segments, the event's display name is left as it was.
        nationTagSegments(player).ifPresent(segs ->
                event.setDisplayname(composeNameFormat(segs, event.getDisplayname())));
    }

    /** "[NATION] Name" (prefix, default) or the reversed "Name [NATION]" when nationTagAsSuffix is set. */
    private net.minecraft.network.chat.Component composeNameFormat(
            final net.minecraft.network.chat.MutableComponent segs, final net.minecraft.network.chat.Component name) {
        // Example with tag ABC, rank Lord and name Steve: the prefix form is "[Lord] [ABC] Steve"
        // and the suffix form is "Steve [Lord] [ABC]". The suffix path copies the name, so the
        // component passed in is not modified.
        return worldState.config().nationTagAsSuffix()
                ? name.copy().append(net.minecraft.network.chat.Component.literal(" ")).append(segs)
                : segs.append(net.minecraft.network.chat.Component.literal(" ")).append(name);
    }

    /** Adds the nation tag to the player's tab-list entry. */
    private void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (worldState == null) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return;
        // The tab-list name may still be null when no earlier listener set one. In that case the
        // plain player name is used as the base.
        nationTagSegments(player).ifPresent(segs ->
                event.setDisplayName(composeNameFormat(segs,
                        event.getDisplayName() != null ? event.getDisplayName() : player.getName())));
    }

    /** Re-push every online player's display/tab names (call when nation tag/color changes). */
    private void refreshAllPlayerNames() {
        // Reached from onServerTick after its null checks, so server and worldState are set here.
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.refreshDisplayName();
            player.refreshTabListName();
            dev.zendenex.nationsandwars.integration.tab.WnTabIntegration.refresh(worldState, player.getUUID());
        }
    }

    private void broadcastSync() {
        if (worldState == null || server == null) return;
        // Every online player receives the same broadcast of the current world state.
        dev.zendenex.nationsandwars.network.WnSyncPacket.broadcast(server.getPlayerList().getPlayers(), server, worldState);
    }
}
