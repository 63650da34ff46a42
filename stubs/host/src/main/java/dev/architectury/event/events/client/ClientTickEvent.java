// Stand-in for Architectury's ClientTickEvent (the host, not shipped with the mod): fired around each client tick
// (by Minecraft.tick()).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.Minecraft;

public interface ClientTickEvent {
    Event<Client> CLIENT_PRE = new Event<>(listeners -> mc -> listeners.forEach(l -> l.tick(mc)));
    Event<Client> CLIENT_POST = new Event<>(listeners -> mc -> listeners.forEach(l -> l.tick(mc)));

    @FunctionalInterface
    interface Client {
        void tick(Minecraft minecraft);
    }
}
