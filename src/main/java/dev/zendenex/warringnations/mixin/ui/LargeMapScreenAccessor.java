package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and writes {@code LargeMapScreen}'s {@code grabbed} mouse-capture
 * flag.
 */
@Mixin(LargeMapScreen.class)
public interface LargeMapScreenAccessor {

    /**
     * The map click popup treats 1 as grabbed and writes 0 to release the grab.
     */
    @Accessor("grabbed")
    int wn$grabbed();

    @Accessor("grabbed")
    void wn$setGrabbed(int grabbed);
}
