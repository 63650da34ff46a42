// Stand-in for Minecraft's BlockEntityType (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.entity;

/** A kind of block entity. */
public final class BlockEntityType<T> {
    public static final BlockEntityType<BannerBlockEntity> BANNER = new BlockEntityType<>("minecraft:banner");

    private final String id;

    private BlockEntityType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
