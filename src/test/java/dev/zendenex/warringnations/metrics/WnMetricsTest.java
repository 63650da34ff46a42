/*
 * Runs the relocated bStats library for real. WnMetrics.init writes or reads
 * config/bStats/config.yml under a temporary game directory, logs through a SubstituteLogger whose
 * events land in a queue, and keeps a MetricsBase in a static field. Reflection reads that field,
 * its custom charts and its scheduler, so the chart JSON can be checked and one submit run can be
 * forced. A default ProxySelector pointing at a closed local port keeps the submit off the
 * network, and the test asserts that the submit fails without any WARN or ERROR log. A second test
 * writes an opt-out file first and checks that init honours it.
 */
package dev.zendenex.warringnations.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.libs.org.bstats.MetricsBase;
import dev.zendenex.warringnations.libs.org.bstats.charts.CustomChart;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.CaptureStore;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.event.Level;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

/** bStats through the real (relocated) library: config file written, charts read the world, offline is silent. */
class WnMetricsTest {

    private final LinkedBlockingQueue<SubstituteLoggingEvent> log = new LinkedBlockingQueue<>();
    /**
     * Every logging call on this logger is queued as an event in log, which logged and the final
     * assertion read.
     */
    private final SubstituteLogger logger = new SubstituteLogger("WarringNations", log, false);

    private static WnWorldState worldWithOneNation() {
        WnWorldState state = new WnWorldState(new NationDirectory(), new ClaimStore(), new CaptureStore(),
                new DiplomacyStore(), new DomainEventBusImpl(), WnServerConfig.get());
        // One nation places the nation count in the 1-5 bucket asserted below.
        Nation.create(state.nations(), NationId.random(), "Avalon", UUID.randomUUID());
        return state;
    }

    /**
     * Reads a field even if it is private; target is null for a static field.
     */
    private static Object field(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private boolean logged(String message) {
        // Matches the unformatted message pattern, so placeholders such as {} appear as written
        // rather than filled in.
        return log.stream().anyMatch(e -> e.getMessage().equals(message));
    }

    @Test
    void writesItsConfigReportsTheWorldAndFailsQuietlyOffline(@TempDir Path game) throws Exception {
        // Points the game directory at the temp dir, so the bStats config file is created there.
        FMLPaths.setGameDir(game);
        WnMetrics.init(worldWithOneNation(), logger);
        String config = Files.readString(game.resolve("config/bStats/config.yml"));
        // A fresh file must be created with reporting on and a server-uuid line, and the file's
        // text becomes the failure message.
        assertTrue(config.contains("enabled=true") && config.contains("server-uuid="), config);
        assertTrue(logged("bStats metrics reporting enabled (service id {})."));

        MetricsBase metrics = (MetricsBase) field(WnMetrics.class, null, "metricsBase");
        assertNotNull(metrics);
        StringBuilder charts = new StringBuilder();
        for (Object chart : (Set<?>) field(MetricsBase.class, metrics, "customCharts")) {
            // Any chart error fails the test with its message instead of being swallowed.
            charts.append(((CustomChart) chart).getRequestJsonObject((message, error) -> fail(message, error), true));
        }
        assertTrue(charts.toString().contains("{\"chartId\":\"nationCountBucket\",\"data\":{\"value\":\"1-5\"}}"), charts.toString());
        assertTrue(charts.toString().contains("{\"chartId\":\"economyEnabled\""), charts.toString());

        // No network: every connection is sent to a closed port on this machine.
        int closedPort;
        // Binding port 0 takes a free loopback port, and closing the socket at once leaves nothing
        // listening there, so connections to it fail quickly.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        List<URI> tried = new CopyOnWriteArrayList<>();
        // Replaces the default for the whole JVM. Every URI is recorded and routed through an HTTP
        // proxy at the closed port.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                tried.add(uri);
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            // Proxy failures are ignored here, so only bStats' own handling decides what gets
            // logged.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException failure) {
            }
        });
        // Run bStats' own submit task now instead of minutes later, then wait for its single worker to finish.
        Method submitTask = MetricsBase.class.getDeclaredMethod("lambda$startSubmitting$1");
        submitTask.setAccessible(true);
        submitTask.invoke(metrics);
        ScheduledExecutorService scheduler = (ScheduledExecutorService) field(MetricsBase.class, metrics, "scheduler");
        // get throws after 30 seconds if the worker never reaches this no-op, which fails the test
        // instead of hanging it.
        scheduler.submit(() -> { }).get(30, TimeUnit.SECONDS);
        // shutdownNow stops the scheduler, so no later periodic submit runs after the test.
        scheduler.shutdownNow();

        // The first request attempted is the server-implementation data endpoint, which proves a
        // submit was tried despite the blocked network.
        assertEquals("/api/v2/data/server-implementation", tried.get(0).getPath());
        // An offline failure must stay silent, with no WARN or ERROR. On failure, every queued
        // message is shown.
        assertTrue(log.stream().noneMatch(e -> e.getLevel() == Level.WARN || e.getLevel() == Level.ERROR),
                () -> log.stream().map(SubstituteLoggingEvent::getMessage).toList().toString());
    }

    @Test
    void anOptOutInTheSharedBStatsFileIsHonoured(@TempDir Path game) throws IOException {
        FMLPaths.setGameDir(game);
        Path file = game.resolve("config/bStats/config.yml");
        Files.createDirectories(file.getParent());
        // An existing file with enabled=false must stop init from turning reporting on.
        Files.writeString(file, "enabled=false\nserver-uuid=" + UUID.randomUUID() + "\n");
        WnMetrics.init(worldWithOneNation(), logger);
        assertTrue(logged("bStats metrics disabled via config/bStats/config.yml."));
        // The enabled message must not appear alongside the disabled one.
        assertTrue(!logged("bStats metrics reporting enabled (service id {})."));
    }
}
