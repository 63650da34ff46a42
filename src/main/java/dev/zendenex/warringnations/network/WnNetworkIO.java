package dev.zendenex.warringnations.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Platform-agnostic packet I/O abstraction.
 *
 * A loader-specific {@link Platform} implementation is installed via
 * {@link #install(Platform)}; until then every call is a no-op.
 *
 * Packet classes call the methods here instead of touching loader packet
 * codecs directly.
 */
public final class WnNetworkIO {
    /**
     * Static helpers only; never instantiated.
     */
    private WnNetworkIO() {}

    // ----------------------------------------------------------------
    // Platform hook
    // ----------------------------------------------------------------

    /** Implemented per platform. */
    public interface Platform {
        /** Register a server → client byte-array receiver on the platform packet bus. */
        void registerS2CReceiver(ResourceLocation id, Consumer<byte[]> consumer);
        /** Send a byte array payload to the given player. */
        void sendToPlayer(ServerPlayer player, ResourceLocation id, byte[] data);
        /** Register a client → server byte-array receiver. */
        void registerC2SReceiver(ResourceLocation id, java.util.function.BiConsumer<byte[], ServerPlayer> consumer);
        /** Send a byte array payload to the server (client side). */
        void sendToServer(ResourceLocation id, byte[] data);
    }

    /**
     * This stays null until install() is called. A second install() replaces the first without
     * notice.
     */
    private static Platform platform;

    /** Installs the platform implementation used by all helpers below. */
    public static void install(Platform p) { platform = p; }

    // ----------------------------------------------------------------
    // Registration helpers
    // ----------------------------------------------------------------

    /** Register a server → client receiver. */
    public static void registerS2CReceiver(ResourceLocation id, Consumer<byte[]> consumer) {
        // A registration made before install() is dropped, not deferred. Install the platform
        // before any register() call.
        if (platform != null) platform.registerS2CReceiver(id, consumer);
    }

    /** Register a client → server receiver. */
    public static void registerC2SReceiver(ResourceLocation id,
                                           java.util.function.BiConsumer<byte[], ServerPlayer> consumer) {
        // Same rule as above: a receiver registered before install() never fires.
        if (platform != null) platform.registerC2SReceiver(id, consumer);
    }

    // ----------------------------------------------------------------
    // Send helpers
    // ----------------------------------------------------------------

    /** Server → one client. */
    static void sendToPlayer(ServerPlayer player, ResourceLocation id, byte[] data) {
        // Package-private, so only classes in this package can send server to client.
        if (platform != null) platform.sendToPlayer(player, id, data);
    }

    /** Client → server. */
    public static void sendToServer(ResourceLocation id, byte[] data) {
        // Before install() the payload is discarded without an error.
        if (platform != null) platform.sendToServer(id, data);
    }
}
