package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the wrapped player out of FTB Teams' roster {@link MemberButton}. */
@Mixin(MemberButton.class)
public interface MemberButtonAccessor {

    /**
     * Lets the roster tooltip hook, which targets NordButton, reach this private field.
     */
    @Accessor("player")
    KnownClientPlayer wn$player();
}
