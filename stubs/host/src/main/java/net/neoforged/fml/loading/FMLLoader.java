// Stand-in for NeoForge's FMLLoader (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml.loading;

public class FMLLoader {
}
