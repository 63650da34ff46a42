/*
 * Adds a line to Jade's block tooltip naming the nation that has claimed the chunk under the
 * looked-at block, with " (at war)" appended while that nation is at war. Common registration does
 * nothing, and client registration attaches one shared provider. Each time a tooltip is built, the
 * provider converts the block position to chunk coordinates and asks the client-side API for the
 * claim owner. It then resolves that owner ID to a nation.
 */
package dev.zendenex.nationsandwars.integration.jade;

import dev.zendenex.nationsandwars.api.WarringNationsAPI;
import dev.zendenex.nationsandwars.api.WnApi;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade integration: shows the owning nation's name on claimed-chunk blocks.
 */
@WailaPlugin
public final class WnJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Nothing server-side: every line reads live data from the client-side API.
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Registering against the base Block class applies the provider to every block type.
        registration.registerBlockComponent(ClaimTooltip.INSTANCE, Block.class);
    }

    /** "Pop City" or "Pop City (at war)" on chunks a nation has claimed. */
    private enum ClaimTooltip implements IBlockComponentProvider {
        INSTANCE;

        private static final ResourceLocation UID =
                ResourceLocation.fromNamespaceAndPath("nationsandwars", "claim");

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            BlockPos pos = accessor.getPosition();
            String dimension = accessor.getLevel().dimension().location().toString();
            Optional<WarringNationsAPI> api = WnApi.get();
            // Shifting right by 4 is floor division by 16, so block x = -1 gives chunk -1 and x =
            // 17 gives chunk 1. An absent API leaves ownerId empty.
            Optional<UUID> ownerId = api.flatMap(a -> a.claimOwner(dimension, pos.getX() >> 4, pos.getZ() >> 4));
            if (ownerId.isEmpty()) {
                return; // unclaimed chunk: add nothing
            }
            // An owner ID that no longer resolves to a nation adds no line.
            api.flatMap(a -> a.nationById(ownerId.get())).ifPresent(nation -> {
                tooltip.add(nation.atWar()
                        ? Component.literal(nation.displayName() + " (at war)")
                        : Component.literal(nation.displayName()));
            });
        }

        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
}
