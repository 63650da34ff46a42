/*
 * Adapts Architectury's NetworkManager to the WnNetworkIO.Platform interface so shared code can
 * move opaque byte arrays between client and server. Each send writes the payload as a single byte
 * array into a new RegistryFriendlyByteBuf. Each receiver reads that array back, then queues the
 * callback through the packet context.
 */
package dev.zendenex.warringnations.network;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Registers the shared {@link WnNetworkIO} facade backed by Architectury Networking. */
public final class WnNetworkIOImpl {
    private WnNetworkIOImpl() {}

    public static void install() {
        WnNetworkIO.install(new WnNetworkIO.Platform() {
            @Override
            public void registerS2CReceiver(ResourceLocation id, Consumer<byte[]> receiver) {
                NetworkManager.registerReceiver(NetworkManager.s2c(), id, (buf, ctx) -> {
                    RegistryFriendlyByteBuf rbuf = (RegistryFriendlyByteBuf) buf;
                    // The array is read before queuing, so the queued task holds the bytes
                    // themselves rather than depending on the packet buffer.
                    byte[] data = rbuf.readByteArray();
                    // Hands the payload to the receiver on the game thread via the context's
                    // queue, not on the netty thread.
                    ctx.queue(() -> receiver.accept(data));
                });
            }

            @Override
            public void sendToPlayer(ServerPlayer player, ResourceLocation id, byte[] payload) {
                RegistryFriendlyByteBuf rbuf = new RegistryFriendlyByteBuf(
                        new FriendlyByteBuf(Unpooled.buffer()), player.server.registryAccess());
                // writeByteArray writes a VarInt length before the bytes, which is the framing
                // readByteArray expects on the receiving side.
                rbuf.writeByteArray(payload);
                NetworkManager.sendToPlayer(player, id, rbuf);
            }

            @Override
            public void registerC2SReceiver(ResourceLocation id, BiConsumer<byte[], ServerPlayer> receiver) {
                NetworkManager.registerReceiver(NetworkManager.c2s(), id, (buf, ctx) -> {
                    RegistryFriendlyByteBuf rbuf = (RegistryFriendlyByteBuf) buf;
                    byte[] data = rbuf.readByteArray();
                    ctx.queue(() -> {
                        // Senders whose context player is not a ServerPlayer are ignored, and
                        // their payload is dropped.
                        if (ctx.getPlayer() instanceof ServerPlayer sp) {
                            receiver.accept(data, sp);
                        }
                    });
                });
            }

            @Override
            @OnlyIn(Dist.CLIENT)
            public void sendToServer(ResourceLocation id, byte[] payload) {
                Minecraft mc = Minecraft.getInstance();
                ClientPacketListener conn = mc.getConnection();
                // Without a client connection, such as when no world is joined, the payload is
                // silently discarded.
                if (conn == null) return;
                RegistryFriendlyByteBuf rbuf = new RegistryFriendlyByteBuf(
                        new FriendlyByteBuf(Unpooled.buffer()), conn.registryAccess());
                rbuf.writeByteArray(payload);
                NetworkManager.sendToServer(id, rbuf);
            }
        });
    }
}
