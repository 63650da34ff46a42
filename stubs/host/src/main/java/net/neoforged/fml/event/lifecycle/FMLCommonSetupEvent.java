// Stand-in for NeoForge's FMLCommonSetupEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
