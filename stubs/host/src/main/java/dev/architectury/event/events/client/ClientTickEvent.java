// Stand-in for Architectury API's ClientTickEvent (the host, not shipped with the mod): only what Warring Nations calls.
package dev.architectury.event.events.client;

public class ClientTickEvent {
}
