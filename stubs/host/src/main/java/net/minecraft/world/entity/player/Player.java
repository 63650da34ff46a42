// Stand-in for Minecraft's Player (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player: account, permission level and the messages sent to them. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    public double xCloakO;
    public double yCloakO;
    public double zCloakO;
    public double xCloak;
    public double yCloak;
    public double zCloak;

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId(), 20.0f);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** True when the player's permission (op) level is at least {@code level}. */
    public abstract boolean hasPermissions(int level);

    /** A chat message to this player. */
    public abstract void sendSystemMessage(Component message);

    /** A chat line, or (actionBar) a line over the hotbar. */
    public abstract void displayClientMessage(Component message, boolean actionBar);
}
