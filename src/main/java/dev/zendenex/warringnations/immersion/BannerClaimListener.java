package dev.zendenex.warringnations.immersion;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.command.WnCommandUtil;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Mainhand right-click on a banner: flint-and-steel unclaims, sneaking claims, and a
 * plain right-click does nothing here. The actual claim pipeline is the command tree's,
 * so the command's own gates apply.
 */
public final class BannerClaimListener {

    private final Supplier<WnWorldState> worldState;

    public BannerClaimListener(Supplier<WnWorldState> worldState) {
        this.worldState = worldState;
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The supplier may return null, and then nothing happens. The config is read on every
        // click, so toggling banner claiming takes effect without re-registering the listener.
        var ws = worldState.get();
        if (ws == null || !ws.config().bannerClaimingEnabled()) {
            return;
        }
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return; // off-hand fires a second event for the same click
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Block clicked = event.getLevel().getBlockState(event.getPos()).getBlock();
        if (!(clicked instanceof AbstractBannerBlock)) {
            return;
        }
        String command;
        // The item is checked before sneaking, so sneaking with flint-and-steel still unclaims
        // rather than claims.
        if (event.getItemStack().getItem() == Items.FLINT_AND_STEEL) {
            command = "unclaim";
        } else if (player.isShiftKeyDown()) {
            command = "claim";
        } else {
            return; // plain right-click: don't claim
        }
        // The command runs under the player's own command source, so its permission and ownership
        // checks apply to the player, not the server.
        player.getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack(), WnCommandUtil.cmdPrefix(ws.config().commandNamespacePrefixEnabled()) + command);
    }
}
