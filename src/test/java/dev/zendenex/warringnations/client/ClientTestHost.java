package dev.zendenex.warringnations.client;

import com.mojang.authlib.GameProfile;

import dev.zendenex.warringnations.WarringNations;

import host.ClientSide;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Test host for the client screens: the mod started as a client-side NeoForge would start it, a
 * stand-in server with players, and one player's client in this process (the console host's).
 * Commands the client sends are kept in {@link #sent}, not run; messages to players in {@link #messages}.
 */
final class ClientTestHost {

    final MinecraftServer server;
    final ClientSide client = new ClientSide();
    final Minecraft mc = client.mc;
    final List<String> sent = new ArrayList<>();
    final List<String> messages = new ArrayList<>();

    private ClientTestHost(MinecraftServer server) {
        this.server = server;
    }

    /** Starts the mod on the client side and a server in a fresh world folder. */
    static ClientTestHost start() throws Exception {
        return start("");
    }

    /** As {@link #start()}, with the given server config file text. */
    static ClientTestHost start(String serverConfig) throws Exception {
        Path dir = Files.createTempDirectory("wn-client");
        // The game dir has to be set first, because CONFIGDIR is resolved from it on the next
        // line.
        FMLPaths.setGameDir(dir);
        Path configFile = FMLPaths.CONFIGDIR.get().resolve("warring-nations/wn-core-server.toml");
        Files.createDirectories(configFile.getParent());
        // The config file is written before the mod is constructed and its configs loaded, so the
        // loaded values come from this text.
        Files.writeString(configFile, serverConfig);
        // This is set before construction, so the mod starts as a client-side NeoForge would start
        // it.
        FMLEnvironment.dist = Dist.CLIENT;
        ModContainer container = new ModContainer(WarringNations.MOD_ID, "1.0.0");
        new WarringNations(new EventBus(), container);
        // The configs exist only once the constructor has registered them on the container.
        for (ModConfig config : container.getConfigs()) config.load();
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        ClientTestHost host = new ClientTestHost(server);
        // The sink is installed before the server starts, and each entry reads "Name: text", e.g.
        // "Alice: [WN] ...".
        server.setMessageSink((to, msg) -> host.messages.add(to + ": " + msg.getString()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return host;
    }

    /** Logs a player in. */
    ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs {@code player} in with its client running here (the login sends it the sync). */
    void connect(ServerPlayer player) {
        // The client is attached before the login event, so the sync sent on login reaches it;
        // clearing sent leaves only commands from this point on.
        client.attach(player, sent::add);
        sent.clear();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Runs a command as the console. */
    void console(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    /** Runs a command as the player on the server. */
    void run(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** One server tick (the sync goes out on it), then one client tick. */
    void tick() {
        server.tickServer();
        // The mod's sync runs on this tick event, so the client tick after it sees the new state.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        client.tick();
    }

    /** The drawn strings of the open screen. */
    List<String> texts() {
        return client.texts();
    }

    /** Clicks the first drawn text equal to {@code label} on the open screen. */
    void click(String label) {
        // Only the first matching label is clicked, so for a label drawn twice the earlier one
        // wins.
        client.press(label);
    }
}
