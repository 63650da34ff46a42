package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads/clears the FTB Chunks map's current drag state. */
@Mixin(LargeMapScreen.class)
public interface LargeMapScreenAccessor {

    @Accessor("grabbed")
    int wn$grabbed();

    /**
     * Setter for the same field; the claim-click mixin writes 0 here to drop a grab.
     */
    @Accessor("grabbed")
    void wn$setGrabbed(int grabbed);
}
