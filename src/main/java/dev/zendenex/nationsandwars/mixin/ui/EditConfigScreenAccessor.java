/*
 * Mixin accessor interface for reading the private config group of an FTB Library config edit
 * screen.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the settings screen's field catalog ({@link EditConfigScreen#group}). */
@Mixin(EditConfigScreen.class)
public interface EditConfigScreenAccessor {

    /**
     * Mixin generates the body, returning the target screen's group field.
     */
    @Accessor("group")
    ConfigGroup wn$group();
}
