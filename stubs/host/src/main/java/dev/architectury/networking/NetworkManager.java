// Stand-in for Architectury's NetworkManager (the host, not shipped with the mod): only what Warring Nations calls.
package dev.architectury.networking;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Payloads by id, each way. A sent payload is copied to bytes and decoded into a fresh buffer
 * on the other side, where the receiver registered for its id gets it. The client side is the
 * one player a host connects with {@link #connectClient}; payloads to other players reach no client.
 */
public final class NetworkManager {
    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T buf, PacketContext context);
    }

    public interface PacketContext {
        /** On the server: the sending player; on the client: the client's player. */
        Player getPlayer();

        /** Runs the task on the receiving side's main thread (here: at once). */
        void queue(Runnable runnable);
    }

    private static final Map<Side, Map<ResourceLocation, NetworkReceiver<RegistryFriendlyByteBuf>>> RECEIVERS = new EnumMap<>(Side.class);
    private static volatile ServerPlayer clientPlayer;

    static {
        for (Side side : Side.values()) RECEIVERS.put(side, new ConcurrentHashMap<>());
    }

    private NetworkManager() {
    }

    public static Side s2c() {
        return Side.S2C;
    }

    public static Side c2s() {
        return Side.C2S;
    }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver<RegistryFriendlyByteBuf> receiver) {
        RECEIVERS.get(side).put(id, receiver);
    }

    /** Host: the player whose client runs in this process (null: no client). */
    public static void connectClient(ServerPlayer player) {
        clientPlayer = player;
    }

    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, RegistryFriendlyByteBuf buf) {
        byte[] bytes = toBytes(buf);
        ServerPlayer client = clientPlayer;
        if (client == null || !client.getUUID().equals(player.getUUID())) return; // no client for this player
        deliver(Side.S2C, id, bytes, client);
    }

    public static void sendToServer(ResourceLocation id, RegistryFriendlyByteBuf buf) {
        byte[] bytes = toBytes(buf);
        ServerPlayer client = clientPlayer;
        if (client == null) throw new IllegalStateException("No client connected to send " + id + " from");
        deliver(Side.C2S, id, bytes, client);
    }

    private static byte[] toBytes(ByteBuf buf) {
        byte[] bytes = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), bytes);
        return bytes;
    }

    private static void deliver(Side side, ResourceLocation id, byte[] bytes, ServerPlayer player) {
        NetworkReceiver<RegistryFriendlyByteBuf> receiver = RECEIVERS.get(side).get(id);
        if (receiver == null) return; // nobody listens for this payload on that side
        RegistryFriendlyByteBuf decoded = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), player.server.registryAccess());
        receiver.receive(decoded, new PacketContext() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable runnable) {
                runnable.run();
            }
        });
    }
}
