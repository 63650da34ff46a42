/*
 * A mixin accessor: casting a MemberButton to this interface returns the player the button shows.
 */
package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@code MemberButton}'s private {@code player} field.
 */
@Mixin(MemberButton.class)
public interface MemberButtonAccessor {

    /**
     * Mixin generates the getter body; the string must match the target field name.
     */
    @Accessor("player")
    KnownClientPlayer wn$player();
}
