/*
 * A mixin accessor: casting an EditConfigScreen to this interface exposes the config group the
 * screen edits.
 */
package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@code EditConfigScreen}'s private {@code group} field.
 */
@Mixin(EditConfigScreen.class)
public interface EditConfigScreenAccessor {

    /**
     * Mixin generates the getter body; the string must match the target field name.
     */
    @Accessor("group")
    ConfigGroup wn$group();
}
