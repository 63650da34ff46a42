// Stand-in for Minecraft's Entity (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Something in a level: id, position, facing. */
public class Entity {
    private final UUID uuid;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    public double xo;
    public double yo;
    public double zo;

    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Always null here, unlike Minecraft, which returns the level's server (non-null on the server
     * side).
     */
    public MinecraftServer getServer() {
        return null;
    }

    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Moves the entity within its level. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        // The previous position stays in xo, yo and zo, unlike Minecraft's moveTo, which sets them
        // to the new position as well.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isCrouching() {
        return shiftKeyDown;
    }

    /** Invisibility effects are not modelled: nothing is invisible. */
    public boolean isInvisible() {
        return false;
    }
}
