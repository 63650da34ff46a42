/*
 * Registers commands on a Brigadier dispatcher in two steps: the main command tree, which also
 * receives the admin commands, then the admin commands' standalone entries.
 */
package dev.zendenex.warringnations.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

/**
 * Registers the main command tree, followed by the standalone admin commands.
 */
public final class WnCommandRegistrar {
    private final WnCommands commands;
    private final AdminCommands adminCommands;

    public WnCommandRegistrar(WnCommands commands, AdminCommands adminCommands) {
        this.commands = commands;
        this.adminCommands = adminCommands;
    }

    /**
     * The boolean is passed unchanged to both registration calls, so both steps see the same
     * value.
     */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher, boolean register) {
        commands.register(dispatcher, adminCommands, register);
        adminCommands.registerStandalone(dispatcher, register);
    }
}
