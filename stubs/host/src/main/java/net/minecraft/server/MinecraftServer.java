// Stand-in for Minecraft's MinecraftServer (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * A server with an overworld kept in a world folder, a player list,
 * a task queue run on each tick, and one sink for every message sent to a player or the console.
 */
public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private BiConsumer<String, Component> messageSink = (receiver, message) -> { };
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public Path getWorldFolder() {
        return worldFolder;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayers().size();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return CommandSourceStack.console(this);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public boolean usesAuthentication() {
        return false;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues a task for the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: runs the queued tasks, advances the tick count and each level's game time. */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }

    /** Writes every level's saved data into the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }

    /** Sets where messages go: receiver name ("Server" for the console) and the message. */
    public void setMessageSink(BiConsumer<String, Component> sink) {
        this.messageSink = sink;
    }

    /** Hands a message for {@code receiver} to the sink. */
    public void deliver(String receiver, Component message) {
        messageSink.accept(receiver, message);
    }

    /** A message to the console. */
    public void sendSystemMessage(Component message) {
        deliver("Server", message);
    }
}
