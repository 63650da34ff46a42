// Stand-in for Minecraft's Minecraft (the host, not shipped with the mod): only what Warring Nations calls.
// One client: a GUI-scaled window, the open screen, the local player and level, and a task queue run on tick().
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import dev.architectury.event.events.client.ClientTickEvent;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {

    private static Minecraft instance;

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public final Options options = new Options();
    public File gameDirectory = new File(".");

    private final Window window = new Window(640, 360);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** Client resources: assets/<namespace>/<path> on the class path (where the mod jar's assets are). */
    private final ResourceManager resourceManager = new ResourceManager() {
        @Override
        public Optional<Resource> getResource(ResourceLocation location) {
            String name = "assets/" + location.getNamespace() + "/" + location.getPath();
            ClassLoader loader = Minecraft.class.getClassLoader();
            if (loader.getResource(name) == null) return Optional.empty();
            return Optional.of(new Resource(() -> loader.getResourceAsStream(name)));
        }
    };
    private final TextureManager textureManager = new TextureManager();
    private User user = new User("Player");

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Closes the open screen (if any) and opens the given one, sized to the window. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues a task for the client thread (run by the next {@link #tick()}). */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** One client tick: queued tasks, client tick events, then the open screen's tick. */
    public void tick() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        if (screen != null) screen.tick();
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() { return window; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public User getUser() { return user; }

    public void setUser(User user) { this.user = user; }
}
