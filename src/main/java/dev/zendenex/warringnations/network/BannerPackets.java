package dev.zendenex.warringnations.network;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.WnIntegrations;
import dev.zendenex.warringnations.command.SubordinationGate;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationPermission;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Banner editor packets.
 *
 * <h2>Open (S → C)</h2>
 * <ul>
 *   <li>{@link #OPEN_ID} — server opens the banner editor on the client.</li>
 * </ul>
 *
 * <h2>Save / Clear (C → S)</h2>
 * <ul>
 *   <li>{@link #SAVE_ID} — client submits a 512-pixel grid (SET signal).
 *       Server applies it or queues it for staff approval.</li>
 *   <li>{@link #SAVE_ID} — client sends a Clear signal (CLEAR payload, no banner bytes).
 *       Server removes the nation's custom banner.</li>
 * </ul>
 */
public final class BannerPackets {
    /**
     * Static helpers only; never instantiated.
     */
    private BannerPackets() {}

    public static final ResourceLocation OPEN_ID =
            ResourceLocation.fromNamespaceAndPath("warringnations", "banner_open");
    public static final ResourceLocation SAVE_ID =
            ResourceLocation.fromNamespaceAndPath("warringnations", "banner_save");

    /** Leading VarInt of a C→S save packet: SET ({@code 0}) or CLEAR ({@code 1}). */
    private static final int SET_SIGNAL  = 0;
    /**
     * The first VarInt of every SAVE_ID payload is one of these two values. The receiver treats
     * any value other than CLEAR_SIGNAL as SET.
     */
    private static final int CLEAR_SIGNAL = 1;

    // =============================================================
    // S→C — open banner editor
    // =============================================================

    /** Send the signal to open the banner editor on {@code player}. */
    public static void sendOpen(ServerPlayer player) {
        // The payload is empty because the packet's arrival is the whole message.
        WnNetworkIO.sendToPlayer(player, OPEN_ID, new byte[0]);
    }

    // =============================================================
    // C→S — save design
    // =============================================================

    /** Client: transmit the current canvas pixel grid to the server. */
    public static void sendSave(int[] pixels) {
        // The initial capacity is 2049 bytes: 1 for the VarInt 0 plus 512 ints × 4 bytes = 2048.
        // The receiver reads exactly 512 ints after the signal, so pixels should hold 512 entries.
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer(2049));
        out.writeVarInt(SET_SIGNAL);
        for (int v : pixels) out.writeInt(v);
        // Copies only the bytes written, not the buffer's spare capacity.
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        WnNetworkIO.sendToServer(SAVE_ID, bytes);
    }

    // =============================================================
    // C→S — clear design
    // =============================================================

    /** Client: notify the server that the nation's custom banner should be cleared. */
    public static void sendClear() {
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer(1));
        out.writeVarInt(CLEAR_SIGNAL);
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        WnNetworkIO.sendToServer(SAVE_ID, bytes);
    }

    // =============================================================
    // Server-side receiver
    // =============================================================

    public static void register(Supplier<WnWorldState> worldState) {
        WnNetworkIO.registerC2SReceiver(SAVE_ID, (data, sp) -> {
            WnWorldState state = worldState.get();
            // With no world state the packet is dropped and the sender gets no reply.
            if (state == null) return;
            Nation nation = state.nations().findByPlayer(sp.getUUID()).orElse(null);
            // Non-members and members without MANAGE_SETTINGS are ignored without a message,
            // before the payload is even read.
            if (nation == null || !nation.can(sp.getUUID(), NationPermission.MANAGE_SETTINGS)) return;

            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
            int signal = buf.readVarInt();

            if (signal == CLEAR_SIGNAL) {
                // Remove the nation's custom banner.
                var events = nation.setCustomBanner(null);
                // Re-adds the modified nation to the registry before events go out.
                state.nations().add(nation);
                state.bus().publishAll(events);
                // Every online player gets a fresh snapshot so all client mirrors drop the banner.
                WnSyncPacket.broadcast(sp.server.getPlayerList().getPlayers(), sp.server, state);
            } else {
                // Read the raw pixel grid, then apply it directly or queue it for staff approval.
                int[] pixels = new int[512];
                // Exactly 512 ints, matching the grid written by sendSave.
                for (int i = 0; i < 512; i++) pixels[i] = buf.readInt();

                // Subordination gate: parent-approval block check.
                if (SubordinationGate.requiresParentApproval(
                        state, nation.id(), "change_banner", sp.getUUID())) {
                    sp.sendSystemMessage(Component.literal(
                            "[WN] Your nation's parent must approve banner changes before "
                                    + "this can be submitted."));
                    // Returns before any queueing or applying, so nothing is stored for a blocked
                    // submission.
                    return;
                }

                if (state.config().requireBannerApproval()) {
                    // Checked before add(), because after add() a pending entry would always
                    // exist.
                    boolean superseded = state.pendingBanners().hasPending(nation.id().value());
                    state.pendingBanners().add(nation.id().value(), sp.getUUID(),
                            pixels, nation.color().argb());
                    state.bus().publishAll(List.of(new NationEvents.BannerPending(
                            nation.id(), sp.getUUID(),
                            pixels, nation.color().argb())));
                    // The review-channel hint is appended only to the first-submission message,
                    // not the replacement message.
                    sp.sendSystemMessage(Component.literal(superseded
                            ? "[WN] Your banner has been submitted for staff approval, "
                            + "replacing a previous pending submission."
                            : "[WN] Your banner has been submitted for staff approval."
                            + WnIntegrations.reviewChannelHint()));
                } else {
                    // Without approval the design takes effect at once, through the same
                    // store/publish/broadcast steps as a clear.
                    var events = nation.setCustomBanner(pixels);
                    state.nations().add(nation);
                    state.bus().publishAll(events);
                    WnSyncPacket.broadcast(sp.server.getPlayerList().getPlayers(), sp.server, state);
                    sp.sendSystemMessage(Component.literal("[WN] Your banner has been applied."));
                }
            }
        });
    }
}
