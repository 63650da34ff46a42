// Console host's client side (not a stand-in for a real class): the one game client this process runs,
// attached to a player of the host's server. It presses keys and buttons and reads screens; it decides no game rule.
package host;

import dev.architectury.networking.NetworkManager;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The client of one player: packets the server sends that player are decoded here (by the mod's
 * client receivers, so the mod must be constructed as a client), and the commands the client
 * sends go to the sink given on {@link #attach}.
 */
public final class ClientSide {
    public final Minecraft mc = Minecraft.getInstance();

    /** Attaches the client to {@code player} (before its login, which sends it the sync), no screen open. */
    public void attach(ServerPlayer player, Consumer<String> commands) {
        NetworkManager.connectClient(player);
        mc.setScreen(null);
        mc.level = new ClientLevel(player.level().dimension());
        mc.player = new LocalPlayer(mc.level, player.getGameProfile(),
                new ClientPacketListener(commands, player.server.registryAccess()));
        mc.player.setPermissionLevel(player.getPermissionLevel());
        mc.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /** One client tick: queued tasks (e.g. a screen a packet opens), key mappings, the open screen. */
    public void tick() {
        mc.tick();
    }

    /** Presses the key typing {@code c} (GLFW names printable keys by their US-layout character), then ticks. */
    public void key(char c) {
        KeyMapping.click(Character.toUpperCase(c));
        mc.tick();
    }

    /** Draws the open screen and returns what it drew (nothing when no screen is open). */
    public List<GuiGraphics.DrawnText> render() {
        if (mc.screen == null) return List.of();
        GuiGraphics g = new GuiGraphics();
        mc.screen.render(g, 0, 0, 0f);
        return g.drawnTexts();
    }

    /** The drawn strings of the open screen, in drawing order. */
    public List<String> texts() {
        return render().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** Clicks the first drawn text equal to {@code label} on the open screen. */
    public void press(String label) {
        GuiGraphics.DrawnText text = render().stream().filter(t -> t.text().equals(label)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no '" + label + "' on " + mc.screen + ": " + texts()));
        // Draw once more with the mouse over it, so widgets that record hotspots while drawing have them.
        mc.screen.render(new GuiGraphics(), text.x() + 1, text.y() + 1, 0f);
        mc.screen.mouseClicked(text.x() + 1, text.y() + 1, 0);
    }
}
