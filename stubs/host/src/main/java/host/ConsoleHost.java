// Console host example (not a stand-in for a real class): does NeoForge's and the dedicated server's part
// of starting a mod on the stand-ins, and reads console lines. It decides no game rule.
package host;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.github.lightman314.lightmanscurrency.api.money.MoneyAPI;
import io.github.lightman314.lightmanscurrency.api.teams.TeamAPI;
import me.neznamy.tab.api.TabAPI;
import net.austizz.ultimatebankingsystem.api.UltimateBankingApiProvider;
import net.impactdev.impactor.api.economy.EconomyService;
import net.luckperms.stub.InMemoryLuckPerms;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.sirgrantd.sg_economy.api.SGEconomyApi;

/**
 * {@code java host.ConsoleHost <mod class> <world folder> [--mods id,id,...] [--client]}: constructs the mod once
 * (mod bus, container, set-up events), then runs a server on the world folder (config in the
 * folder beside it, {@code config/}) until {@code stop} or the end of input. Lines:
 * a console command; {@code as NAME CMD}; {@code join NAME [OPLEVEL]}; {@code leave NAME};
 * {@code tp NAME X Z [DIMENSION]}; {@code attack A B AMOUNT}; {@code kill A B}; {@code tick N}; {@code stop};
 * {@code teambank ID} (a Lightman's Currency team ID with a bank account); {@code ubsaccount NAME} (UBS opens
 * an account for NAME and the host prints its id).
 * Every message sent to a player or the console is printed as {@code [receiver] text}.
 * With {@code --client} the mod is constructed as a client and one player can play from this process's
 * client: {@code client NAME [OPLEVEL]} logs NAME in from it (an online NAME logs in again, as on a second
 * login); {@code key C} presses the key typing C; {@code screen} prints the open screen's drawn text as
 * {@code [screen] text}; {@code press LABEL} clicks that text on the screen. The client ticks after every line.
 */
public final class ConsoleHost {
    /** Optional mods the command line may name, and what makes each present. */
    private static final Map<String, Runnable> OPTIONAL_MODS = Map.of(
            "impactor", EconomyService::start,
            "lightmanscurrency", () -> { MoneyAPI.install(); TeamAPI.install(); },
            "sg_economy", SGEconomyApi::install,
            "luckperms", InMemoryLuckPerms::install,
            "tab", TabAPI::install,
            "ultimatebankingsystem", UltimateBankingApiProvider::install);

    private final PrintStream out;
    private final IEventBus modBus = new EventBus();
    private final ModContainer container;
    private final ClientSide client;
    private MinecraftServer server;

    /** Marks the optional mods present and constructs the mod class with the mod bus and its container. */
    public ConsoleHost(String modClassName, List<String> mods, Path gameDir, PrintStream out) throws Exception {
        this(modClassName, mods, gameDir, out, false);
    }

    /** As above; with {@code client} true the mod is constructed on the client side, and a client can be attached. */
    public ConsoleHost(String modClassName, List<String> mods, Path gameDir, PrintStream out, boolean client) throws Exception {
        this.out = out;
        this.client = client ? new ClientSide() : null;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLPaths.setGameDir(gameDir);
        for (String id : mods) {
            ModList.get().add(new ModContainer(id, "host"));
            OPTIONAL_MODS.getOrDefault(id, () -> { }).run();
        }
        Class<?> modClass = Class.forName(modClassName);
        String version = modClass.getPackage().getImplementationVersion();
        container = new ModContainer(modClass.getAnnotation(Mod.class).value(), version == null ? "dev" : version);
        ModList.get().add(container);
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
    }

    /** Runs one server on {@code world}: starts it, handles the lines until {@code stop} or end of input, stops it. */
    public void run(Path world, Reader input) throws IOException {
        server = new MinecraftServer(world);
        server.setMessageSink((receiver, message) -> out.println("[" + receiver + "] " + message.getString()));
        for (ModConfig config : container.getConfigs()) {
            config.load();
        }
        ServerLifecycleHooks.setCurrentServer(server);
        PermissionAPI.initializePermissionAPI();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        BufferedReader lines = new BufferedReader(input);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop")) break;
            try {
                handle(line);
                if (client != null && client.mc.player != null) client.tick();
            } catch (RuntimeException e) {
                out.println("host: " + line + ": " + e);
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) logOut(player);
        server.saveAll();
        ServerLifecycleHooks.setCurrentServer(null);
        out.println("host: stopped");
    }

    private void handle(String line) {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "as" -> server.getCommands().performPrefixedCommand(
                    player(w[1]).createCommandSourceStack(), line.split(" +", 3)[2]);
            case "join" -> join(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0, false);
            case "client" -> {
                client(false);
                ServerPlayer old = server.getPlayerList().getPlayerByName(w[1]);
                if (old != null) logOut(old);
                join(w[1], w.length > 2 ? Integer.parseInt(w[2]) : old != null ? old.getPermissionLevel() : 0, true);
            }
            case "key" -> client(true).key(w[1].charAt(0));
            case "screen" -> {
                Screen screen = client(true).mc.screen;
                out.println("host: screen " + (screen == null ? "none" : screen.getClass().getSimpleName()));
                client.texts().forEach(text -> out.println("[screen] " + text));
            }
            case "press" -> client(true).press(line.substring(line.indexOf(' ') + 1));
            case "leave" -> logOut(player(w[1]));
            case "tp" -> {
                ServerPlayer p = player(w[1]);
                ServerLevel level = w.length > 4 ? level(w[4]) : p.serverLevel();
                p.teleportTo(level, Double.parseDouble(w[2]), 64, Double.parseDouble(w[3]), p.getYRot(), p.getXRot());
            }
            case "teambank" -> {
                TeamAPI.getApi().createTeam(Long.parseLong(w[1])).createBankAccount();
                out.println("host: Lightman's Currency team " + w[1] + " has a bank account");
            }
            case "ubsaccount" -> out.println("host: Ultimate Banking System opened account "
                    + UltimateBankingApiProvider.get().openAccount(player(w[1]).getUUID()) + " for " + w[1]);
            case "attack" -> attack(player(w[1]), player(w[2]), Float.parseFloat(w[3]));
            case "kill" -> die(player(w[1]), player(w[2]));
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    server.tickServer();
                    NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                    if (server.getTickCount() % 6000 == 0) server.saveAll(); // the dedicated server's autosave
                }
            }
            default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        }
    }

    /** The client, when the host was started with one (and, if {@code attached}, a player plays from it). */
    private ClientSide client(boolean attached) {
        if (client == null) throw new IllegalStateException("no client: start the host with --client");
        if (attached && client.mc.player == null) throw new IllegalStateException("no client attached: client NAME");
        return client;
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private ServerLevel level(String id) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) throw new IllegalArgumentException("no dimension " + id);
        return level;
    }

    /** An offline-mode login (from this process's client if {@code fromClient}): the id comes from the name,
     *  the player appears at the world spawn. */
    private void join(String name, int opLevel, boolean fromClient) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        p.setPermissionLevel(opLevel);
        p.moveTo(0.5, 64, 0.5, 0f, 0f);
        server.getPlayerList().placeNewPlayer(p);
        if (fromClient) client.attach(p, command -> {
            out.println("host: " + name + "'s client sends /" + command);
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
        });
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void logOut(ServerPlayer p) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().remove(p);
    }

    /** Damage as the game deals it: the incoming event may cancel it; at no health the victim dies. */
    private void attack(ServerPlayer attacker, ServerPlayer victim, float amount) {
        DamageSource source = new DamageSource(attacker);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(victim, source)).isCanceled()) return;
        victim.setHealth(victim.getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(victim, source, amount));
        if (victim.getHealth() <= 0) die(attacker, victim);
    }

    /** A death the death event may cancel; the dead player respawns at once with full health. */
    private void die(ServerPlayer killer, ServerPlayer victim) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer))).isCanceled()) return;
        victim.setHealth(Float.MAX_VALUE);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ConsoleHost <mod class> <world folder> [--mods id,id,...] [--client]");
            System.exit(2);
        }
        List<String> mods = new ArrayList<>();
        for (int i = 2; i + 1 < args.length; i++) {
            if (args[i].equals("--mods")) {
                Arrays.stream(args[++i].split(",")).filter(id -> !id.isBlank()).forEach(mods::add);
            }
        }
        boolean client = Arrays.asList(args).contains("--client");
        Path world = Path.of(args[1]).toAbsolutePath();
        ConsoleHost host = new ConsoleHost(args[0], mods, world.getParent(), System.out, client);
        host.run(world, new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }
}
