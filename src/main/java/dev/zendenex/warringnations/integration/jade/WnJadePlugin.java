/*
 * Registers a client-side Jade block tooltip that asks the WarringNations API which nation claims
 * the looked-at block's chunk and appends that nation's display name, marked when it is at war.
 * Nothing is registered on the common side, and the single enum-instance provider keeps no state
 * between calls.
 */
package dev.zendenex.warringnations.integration.jade;

import dev.zendenex.warringnations.api.WarringNationsAPI;
import dev.zendenex.warringnations.api.WnApi;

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
 * Optional Jade (WAILA) integration: when a player looks at a claimed block, Jade shows which
 * nation owns the land (and flags it while that nation is at war).
 */
@WailaPlugin
public final class WnJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // No server-side data to register.
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Registering against Block.class applies the provider to every block type.
        registration.registerBlockComponent(ClaimTooltip.INSTANCE, Block.class);
    }

    /** Adds the owning nation's name when the looked-at block sits in a claimed chunk. */
    private enum ClaimTooltip implements IBlockComponentProvider {
        INSTANCE;

        private static final ResourceLocation UID =
                ResourceLocation.fromNamespaceAndPath("warringnations", "claim");

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            BlockPos pos = accessor.getPosition();
            String dimension = accessor.getLevel().dimension().location().toString();
            Optional<WarringNationsAPI> wnApi = WnApi.get();
            // Shifting right by 4 turns block coordinates into chunk coordinates and rounds down
            // for negatives: x = 37 gives 2, x = -1 gives -1. An absent API or an unclaimed chunk
            // leaves the tooltip unchanged.
            Optional<UUID> owner = wnApi.flatMap(api -> api.claimOwner(dimension, pos.getX() >> 4, pos.getZ() >> 4));
            if (owner.isEmpty()) return;

            wnApi.flatMap(api -> api.nationById(owner.get())).ifPresent(nation -> {
                // The nation's own flag is checked first, then any active war involving the owner.
                // wnApi.get() cannot be empty here, because this lambda runs only after nationById
                // resolved through it.
                boolean atWar = nation.atWar()
                        || wnApi.get().activeWars().stream().anyMatch(war -> war.involves(owner.get()));
                tooltip.add(atWar
                        ? Component.literal(nation.displayName() + " (at war)")
                        : Component.literal(nation.displayName()));
            });
        }
    }
}
