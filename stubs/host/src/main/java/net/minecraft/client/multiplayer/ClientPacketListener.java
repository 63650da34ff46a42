// Stand-in for Minecraft's ClientPacketListener (the host, not shipped with the mod): the client's connection.
// Commands the player sends go to the sink the host gave it (e.g. run them as that player on the server).
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;

public class ClientPacketListener {
    private final Consumer<String> commandSink;
    private final RegistryAccess registryAccess;

    public ClientPacketListener(Consumer<String> commandSink, RegistryAccess registryAccess) {
        this.commandSink = commandSink;
        this.registryAccess = registryAccess;
    }

    /** Sends a command (without the leading slash) to the server. */
    public void sendCommand(String command) {
        commandSink.accept(command);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
