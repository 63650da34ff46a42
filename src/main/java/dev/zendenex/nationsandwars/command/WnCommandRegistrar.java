package dev.zendenex.nationsandwars.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

/**
 * Single point to register all wn command trees, either under the {@code /wn}
 * root or at the bare command root depending on {@code wnCommandPrefix}.
 */
public final class WnCommandRegistrar {

    private final WnCommands commands;
    private final AdminCommands adminCommands;

    public WnCommandRegistrar(WnCommands commands, AdminCommands adminCommands) {
        this.commands = commands;
        this.adminCommands = adminCommands;
    }

    /**
     * The same prefix flag goes to both trees, so player and admin commands always share one root,
     * /wn or bare.
     */
    public void register(CommandDispatcher<CommandSourceStack> d, boolean wnCommandPrefix) {
        // Core player tree first, then the standalone admin commands.
        commands.register(d, adminCommands, wnCommandPrefix);
        adminCommands.registerStandalone(d, wnCommandPrefix);
    }
}
