/*
 * Drives the mod's player event handlers on the console host: joins, chat and tab-list names, PvP
 * between nations, and claiming a chunk by sneak-clicking a banner. All tests share one host, one
 * game directory and one output buffer. run gives each test its own world, so nation state does
 * not carry over, and clears the buffer first. Runnable steps run between script commands while
 * the server is up, so they can look players up on the current server and post NeoForge events
 * directly.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's player handlers (join, names, PvP, deaths, home warm-up, banner claims), run through the console host. */
class ServerHandlersTest {

    @TempDir
    static Path gameDir;
    /**
     * Shared by every test; run resets it, and output reads it mid-script as well as at the end.
     */
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /** Runs one server on a world of its own; returns what it printed. */
    private static String run(String world, Object... script) throws IOException {
        buffer.reset();
        host.run(gameDir.resolve(world), new HostScript(script));
        return output();
    }

    private static String output() {
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Works only inside a Runnable step, while the host's server is the current one.
     */
    private static ServerPlayer player(String name) {
        return ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayerByName(name);
    }

    @Test
    void joinCachesTheNameShowsTheMotdAndTagsTheNames() throws IOException {
        // Filled by the Runnable step, since a lambda cannot assign the method's locals; read only
        // after run returns.
        String[] names = new String[2];
        // Alice leaves and rejoins so her second join prints the MOTD, while Bob joins without a
        // nation and leaves, so the last query can find him only through the name cache.
        String out = run("join",
                "join Alice",
                "as Alice nation create Alpha",
                "nation approve Alice",
                "as Alice nation tag ALP",
                "as Alice nation motd Hold the line",
                "join Bob",
                "leave Bob",
                "leave Alice",
                "join Alice",
                (Runnable) () -> {
                    ServerPlayer alice = player("Alice");
                    // Posting each format event and reading the result back shows both the chat
                    // name and the tab-list name get the ALP tag.
                    names[0] = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(alice, alice.getName()))
                            .getDisplayname().getString();
                    names[1] = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(alice))
                            .getDisplayName().getString();
                },
                "player info Bob");
        assertTrue(out.contains("[Alice] [Alpha] Hold the line"), out);
        assertTrue(out.contains("[Bob] You aren't in a nation yet."), out);
        // Bob is offline: only the name cache knows who "Bob" is.
        assertTrue(out.contains("Online: false (last seen just now ago)"), out);
        assertEquals("[ALP] Alice", names[0]);
        assertEquals("[ALP] Alice", names[1]);
    }

    @Test
    void pvpIsCancelledBetweenFriendsAndDuringTheGraceAndAllowedBetweenEnemiesAtWar() throws IOException {
        Map<String, Float> health = new HashMap<>();
        // Bob joins Alpha, Dave's Gamma allies with Alpha and Carol's Beta is the war's target;
        // the first attack on Carol comes before any tick, then 2400 ticks pass before the other
        // three attacks.
        String out = run("pvp",
                "join Alice", "join Bob", "join Carol", "join Dave",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Carol nation create Beta", "nation approve Carol",
                "as Dave nation create Gamma", "nation approve Dave",
                "as Alice nation invite Bob", "as Bob nation accept",
                "as Alice nation ally request Gamma", "as Dave nation ally accept Alpha",
                "as Alice war declare-as attrition Beta", "war approve Alpha",
                "attack Alice Carol 5",
                "tick 2400",
                "attack Alice Bob 5",
                "attack Alice Dave 5",
                "attack Alice Carol 5",
                (Runnable) () -> List.of("Bob", "Carol", "Dave").forEach(n -> health.put(n, player(n).getHealth())));
        // The attack before any tick sees the whole grace left: 2400 ticks at twenty per second
        // are the 120 seconds reported.
        assertTrue(out.contains("[Alice] War hasn't started yet -- combat is blocked for 120 more second(s)."), out);
        assertEquals(20f, health.get("Bob"));    // same nation
        assertEquals(20f, health.get("Dave"));   // allied nation
        // Each attack deals 5, so 20 means the hit was cancelled and 15 means it landed.
        assertEquals(15f, health.get("Carol"));  // enemy once the war has begun
    }

    @Test
    void sneakRightClickOnABannerClaimsTheChunkUnderTheCommandPrefix() throws IOException {
        // Both settings are written before the server starts and the file is deleted in finally,
        // so later tests on the same gameDir run with defaults.
        Path config = gameDir.resolve("config/warring-nations/wn-core-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[immersion]\n\tbannerClaimingEnabled = true\n[commands]\n\tcommandNamespacePrefixEnabled = true\n");
        String[] afterPlainClick = new String[1];
        BlockPos pos = new BlockPos(3, 64, 3);
        try {
            // With the prefix enabled, the nation commands are issued under wn.
            String out = run("banner",
                    "join Alice",
                    "as Alice wn nation create Alpha", "wn nation approve Alice",
                    (Runnable) () -> {
                        ServerPlayer alice = player("Alice");
                        alice.serverLevel().setBlock(pos,
                                new BannerBlock(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
                        ItemStack hand = new ItemStack(new Item(new Item.Properties()), 1);
                        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(
                                alice, InteractionHand.MAIN_HAND, pos, hand));
                        // Snapshot taken before sneaking, so the plain click can be checked apart
                        // from the sneak click that follows.
                        afterPlainClick[0] = output();
                        alice.setShiftKeyDown(true);
                        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(
                                alice, InteractionHand.MAIN_HAND, pos, hand));
                    });
            assertFalse(afterPlainClick[0].contains("Chunk claimed"), afterPlainClick[0]);
            assertTrue(out.contains("[Alice] Chunk claimed for Alpha."), out);
        } finally {
            Files.delete(config);
        }
    }
}
