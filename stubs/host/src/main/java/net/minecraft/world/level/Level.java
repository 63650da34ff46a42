// Stand-in for Minecraft's Level (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A dimension: its key, game time and the block states placed in it (air elsewhere). */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("minecraft:overworld");

    private static final BlockState AIR = new Block(BlockBehaviour.Properties.of()).defaultBlockState();

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    protected void advanceTime() {
        gameTime++;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /**
     * Stores the state and returns true whatever the position or flags, unlike Minecraft, which
     * returns false outside the build height or when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }
}
