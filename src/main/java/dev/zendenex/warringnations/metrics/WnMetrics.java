/*
 * Starts bStats reporting for the server when both the mod's own config and the shared bStats
 * config allow it, otherwise logs why and returns. Reporting runs through one static MetricsBase
 * built in init. Platform and service fields are filled by the two append callbacks, and four pie
 * charts read live world state. Charts are added only after metricsBase exists, so init must build
 * it before registering them.
 */
package dev.zendenex.warringnations.metrics;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.libs.org.bstats.MetricsBase;
import dev.zendenex.warringnations.libs.org.bstats.charts.SimplePie;
import dev.zendenex.warringnations.libs.org.bstats.config.MetricsConfig;
import dev.zendenex.warringnations.libs.org.bstats.json.JsonObjectBuilder;

import java.io.File;
import java.io.IOException;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * bStats metrics for WarringNations on NeoForge.
 *
 * <p>Reuses the shared bStats config file (config/bStats/config.yml) and builds
 * {@link MetricsBase} directly with the "server-implementation" platform.
 */
public final class WnMetrics {
    /**
     * Platform name handed to MetricsBase as its first argument.
     */
    private static final String PLATFORM = "server-implementation";

    /** WarringNations' bStats service id for the server implementation. */
    private static final int SERVICE_ID = 0;

    /**
     * Stays null whenever init returns early. It is assigned only once every check has passed.
     */
    private static MetricsBase metricsBase;

    private WnMetrics() {}

    /**
     * Three gates apply in order: the server config flag, then reading the shared file, then that
     * file's own enabled flag. Failing any of them leaves metricsBase unset.
     */
    public static void init(WnWorldState state, Logger logger) {
        if (!WnServerConfig.metricsEnabled()) {
            logger.info("bStats metrics disabled via config (metrics.metricsEnabled=false).");
            return;
        }

        MetricsConfig config;
        try {
            // Resolves to config/bStats/config.yml under the loader's config directory, the file
            // shared with other bStats users.
            File file = FMLPaths.CONFIGDIR.get().resolve("bStats").resolve("config.yml").toFile();
            config = new MetricsConfig(file, true);
        } catch (IOException exception) {
            logger.warn("Could not read/create the shared bStats config file; metrics reporting is disabled for this session.", exception);
            return;
        }
        if (!config.isEnabled()) {
            logger.info("bStats metrics disabled via config/bStats/config.yml.");
            return;
        }

        // The two lambdas route bStats warnings and info lines through the mod's logger. The three
        // logging switches come from the shared file.
        metricsBase = new MetricsBase(
                PLATFORM,
                config.getServerUUID(),
                SERVICE_ID,
                true,
                WnMetrics::appendPlatformData,
                WnMetrics::appendServiceData,
                null,
                () -> true,
                (message, error) -> logger.warn(message, error),
                logger::info,
                config.isLogErrorsEnabled(),
                config.isLogSentDataEnabled(),
                config.isLogResponseStatusTextEnabled(),
                false
        );

        // Must run after construction, since each chart is added to metricsBase.
        registerCustomCharts(state);
        logger.info("bStats metrics reporting enabled (service id {}).", SERVICE_ID);
    }

    private static void appendPlatformData(JsonObjectBuilder builder) {
        // With no running server this is null, and the payload then reports 0 players and
        // onlineMode 0.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        builder.appendField("playerAmount", server == null ? 0 : server.getPlayerCount());
        // onlineMode is sent as 1 or 0 rather than a boolean.
        builder.appendField("onlineMode", server != null && server.usesAuthentication() ? 1 : 0);
        builder.appendField("minecraftVersion", FMLLoader.versionInfo().mcVersion());
        builder.appendField("neoForgeVersion", FMLLoader.versionInfo().neoForgeVersion());
        builder.appendField("javaVersion", System.getProperty("java.version"));
        builder.appendField("osName", System.getProperty("os.name"));
        builder.appendField("osArch", System.getProperty("os.arch"));
        builder.appendField("osVersion", System.getProperty("os.version"));
        builder.appendField("coreCount", Runtime.getRuntime().availableProcessors());
    }

    private static void appendServiceData(JsonObjectBuilder builder) {
        // If the mod container is not found, modVersion is left out of the payload.
        ModList.get().getModContainerById("warringnations").ifPresent(container ->
                builder.appendField("modVersion", container.getModInfo().getVersion().toString()));
    }

    private static void registerCustomCharts(WnWorldState state) {
        // Each supplier reads state when the chart is collected, not when it is registered. The
        // two count charts go through bucket.
        metricsBase.addCustomChart(new SimplePie("warModel", () -> String.valueOf(state.config().warModel())));
        metricsBase.addCustomChart(new SimplePie("economyEnabled", () -> state.config().economyEnabled() ? "Enabled" : "Disabled"));
        metricsBase.addCustomChart(new SimplePie("nationCountBucket", () -> bucket(state.nations().count())));
        metricsBase.addCustomChart(new SimplePie("activeWarCountBucket", () -> bucket(state.composableWars().allActive().size())));
    }

    /** Coarse magnitude bucket, so the chart reports a category rather than the raw count. */
    private static String bucket(int count) {
        // Examples: 0 gives "0", 5 gives "1-5", 6 gives "6-20", 20 gives "6-20", and 21 gives
        // "21+".
        if (count == 0) return "0";
        if (count <= 5) return "1-5";
        if (count <= 20) return "6-20";
        return "21+";
    }
}
