// Stand-in for Minecraft's AbstractClientPlayer (the host, not shipped with the mod): a player as the client sees it,
// with the body turn, walk and bob motion the cape renderer reads.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public float yBodyRotO;
    public float yBodyRot;
    public float walkDistO;
    public float walkDist;
    public float oBob;
    public float bob;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
