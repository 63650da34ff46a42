// Stand-in for Architectury API's KeyMappingRegistry (the host, not shipped with the mod): only what Warring Nations calls.
package dev.architectury.registry.client.keymappings;

public class KeyMappingRegistry {
}
