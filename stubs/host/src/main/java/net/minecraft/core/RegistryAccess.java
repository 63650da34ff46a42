// Stand-in for Minecraft's RegistryAccess (the host, not shipped with the mod): the registries a
// RegistryFriendlyByteBuf carries (server.registryAccess() / connection.registryAccess()); the mod reads none.
package net.minecraft.core;

public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess();
}
