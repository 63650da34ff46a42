// Stand-in for Minecraft's LocalPlayer (the host, not shipped with the mod): the client's own player, its
// connection to the server, and the chat / action-bar messages shown to it (kept so a host can print them).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {

    /** A message shown to the player: in chat, or on the action bar above the hotbar. */
    public record Shown(Component message, boolean actionBar) {}

    public final ClientPacketListener connection;
    private final List<Shown> shown = new ArrayList<>();
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        shown.add(new Shown(message, actionBar));
    }

    /** Messages shown so far, oldest first. */
    public List<Shown> shownMessages() {
        return shown;
    }
}
