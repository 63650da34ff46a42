/*
 * Handles a main-hand right-click on any banner block while holding a goat horn. It finds the
 * nearest chunk claimed by a nation other than the player's and sends the optionally namespaced
 * "war declare" command naming that nation, run as the player. The onRightClickBlock handler first
 * rules out disabled config, the client side, the off hand, a non-server player and a non-banner
 * block. A player without a nation is told so and stops there. findNearestForeignClaim scans a
 * square of chunks around the banner's chunk in the banner's dimension and picks the owner whose
 * chunk offset has the smallest squared distance. If no foreign claim lies in range, the player
 * gets a message giving the radius.
 */
package dev.zendenex.warringnations.immersion;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.command.WnCommandUtil;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-click a banner with a goat horn to declare war on the owner of the nearest foreign
 * claim within the configured chunk radius. Resolves the nearest owner and dispatches the
 * regular {@code /war declare} command so the command's usual gates and announcements apply.
 */
public final class GoatHornWarDeclarationListener {

    private final Supplier<WnWorldState> worldState;

    public GoatHornWarDeclarationListener(Supplier<WnWorldState> worldState) {
        this.worldState = worldState;
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        var ws = worldState.get();
        if (ws == null || !ws.config().goatHornWarDeclarationEnabled()) {
            return;
        }
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getItemStack().getItem() != Items.GOAT_HORN) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Block clicked = event.getLevel().getBlockState(event.getPos()).getBlock();
        if (!(clicked instanceof AbstractBannerBlock)) {
            return;
        }
        var playerNation = ws.nations().findByPlayer(player.getUUID());
        // Without the player's own nation id there is nothing to exclude from the scan, so the
        // handler stops here after the message.
        if (playerNation.isEmpty()) {
            player.sendSystemMessage(Component.translatable("warringnations.msg.cmd.you_are_not_in_a_nation"));
            return;
        }
        // The dimension key is passed so that only claims in the clicked block's dimension are
        // considered.
        var target = findNearestForeignClaim(ws, event.getPos(),
                event.getLevel().dimension().location().toString(),
                playerNation.get().id());
        if (target.isEmpty()) {
            int radius = ws.config().goatHornWarDeclarationRadiusChunks();
            player.sendSystemMessage(Component.literal(
                    "[WN] No enemy territory found within " + radius + (radius == 1 ? " chunk of this banner." : " chunks of this banner.")));
            return;
        }
        String targetName = ws.nations().findById(target.get())
                .map(Nation::name)
                .orElse(null);
        // A claim owner id with no matching nation record ends the interaction silently, with no
        // message.
        if (targetName == null) {
            return;
        }
        player.getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack(), WnCommandUtil.cmdPrefix(ws.config().commandNamespacePrefixEnabled()) + "war declare " + targetName);
    }

    /**
     * Nearest owner in the chunk neighborhood, excluding ourselves. O(r^2) per interaction,
     * bounded by the configured radius.
     */
    private Optional<NationId> findNearestForeignClaim(WnWorldState ws, BlockPos pos,
                                                       String dimension, NationId ownId) {
        int radius = ws.config().goatHornWarDeclarationRadiusChunks();
        // An arithmetic shift by 4 floors to the chunk index, negatives included: x = -1 gives
        // chunk -1 and x = 17 gives chunk 1.
        int originCx = pos.getX() >> 4;
        int originCz = pos.getZ() >> 4;
        NationId best = null;
        // Starting at Integer.MAX_VALUE means the first foreign claim found always becomes the
        // candidate.
        int bestSq = Integer.MAX_VALUE;
        // The scan covers (2r+1)^2 chunks: radius 2 means 25 lookups, and radius 0 checks only the
        // banner's own chunk. Corners such as (r, r) are included even though they lie farther
        // than r.
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                ClaimKey key = ClaimKey.of(dimension, originCx + dx, originCz + dz);
                Optional<NationId> owner = ws.claims().owner(key);
                if (owner.isEmpty() || owner.get().equals(ownId)) {
                    continue;
                }
                // Distance is measured between chunk offsets, not block positions. For example,
                // offset (2, 1) scores 5 and beats (0, 3), which scores 9.
                int sq = dx * dx + dz * dz;
                // The comparison is strict, so among equally distant chunks the first one scanned
                // wins: the smaller dz first, then the smaller dx.
                if (sq < bestSq) {
                    bestSq = sq;
                    best = owner.get();
                }
            }
        }
        // best stays null when no foreign-owned chunk was found, which gives an empty Optional.
        return Optional.ofNullable(best);
    }
}
