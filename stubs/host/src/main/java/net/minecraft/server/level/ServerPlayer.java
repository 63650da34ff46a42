// Stand-in for Minecraft's ServerPlayer (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/** A connected player; every message sent to them goes through the server's message sink. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Sets the op level (0 = none, 2 = game master, 4 = owner). */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        server.deliver(getGameProfile().getName(), message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        server.deliver(getGameProfile().getName(), message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return CommandSourceStack.forPlayer(this);
    }

    /** Moves the player to a position in a level. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
    }

    /** Sounds are not played here. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Display names are recomputed by the host's name-format event; nothing is cached here. */
    public void refreshDisplayName() {
    }

    public void refreshTabListName() {
    }
}
