/*
 * Cancels NeoForge server events to enforce gameplay protections. Each handler reads the world
 * state fresh from the supplier and does nothing while it is null. Player-on-player damage goes
 * through opt-out, war grace period and friendly-fire checks in that order. Damage to villagers
 * and traders in claims goes through the claim policy, and wither spawns are blocked by config.
 * Non-player block breaking and trampling are cancelled in claimed chunks, located by mapping
 * positions to chunk keys.
 */
package dev.zendenex.warringnations.protection;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimProtectionPolicy;
import dev.zendenex.warringnations.diplomacy.FriendlyCheck;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.composable.ComposableWarState;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Server-side protections.
 *
 * <ul>
 *     <li>Villagers/traders in claims, wither spawn blocking, mob block-breaking and farmland trampling in claims.</li>
 *     <li>Friendly-fire toggling, PvP opt-out enforcement and the war declaration grace period.</li>
 * </ul>
 */
public final class WnProtectionHandler {
    /**
     * Supplies the current world state. It may yield null, and every handler then returns early
     * without cancelling.
     */
    private final Supplier<WnWorldState> state;

    public WnProtectionHandler(Supplier<WnWorldState> state) {
        this.state = state;
    }

    // ---------------------------------------------------------------------
    // PvP / friendly fire
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage to a player whose source entity is another player is handled here, and a
        // player hurting themself falls through unchanged.
        if (!(event.getEntity() instanceof Player victim)) return;

        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (attacker.getUUID().equals(victim.getUUID())) return;
        WnWorldState s = state.get();
        if (s == null) return;

        // An opt-out on either side cancels the hit before war or diplomacy is looked at, so it
        // overrides even an active war.
        if (isPvpOptedOut(s, attacker) || isPvpOptedOut(s, victim)) {
            event.setCanceled(true);
            return;
        }

        // Combat between nations whose war is only declared is blocked until the cooldown ends.
        if (isWarGracePeriod(s, attacker, victim, event)) return;

        // With friendly fire allowed, friendly players can hurt each other; otherwise
        // FriendlyCheck decides from nation and diplomacy data.
        if (s.config().allowFriendlyFire()) return;
        if (FriendlyCheck.areFriendly(attacker.getUUID(), victim.getUUID(), s.nations(), s.diplomacy())) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns true only when the players are in different nations and an active war between them
     * is still DECLARED. Players without a nation, or in the same nation, are left to the
     * friendly-fire check.
     */
    private static boolean isWarGracePeriod(
            WnWorldState state, Player attacker, Player victim, LivingIncomingDamageEvent event) {
        NationId attackerNation = state.nations().nationIdForPlayer(attacker.getUUID()).orElse(null);
        NationId victimNation = state.nations().nationIdForPlayer(victim.getUUID()).orElse(null);
        if (attackerNation == null || victimNation == null || attackerNation.equals(victimNation)) return false;

        ComposableWarState war = state.composableWars()
                .activeWarBetween(attackerNation, victimNation)
                .orElse(null);
        if (war == null || war.phase() != WarPhase.DECLARED) return false;

        return blockForGracePeriod(state, attacker, event, war.ticksElapsed());
    }

    private static boolean blockForGracePeriod(
            WnWorldState state, Player attacker, LivingIncomingDamageEvent event, int ticksElapsed) {
        // Cancels on every call and always returns true; the elapsed ticks only shape the message.
        // With a 1200-tick cooldown and 300 elapsed, (1200 - 300) / 20 gives 45 seconds. Integer
        // division rounds down, so 919 remaining ticks also shows 45, and the clamp shows 0 once
        // elapsed passes the cooldown.
        event.setCanceled(true);
        attacker.sendSystemMessage(Component.literal(
                "War hasn't started yet -- combat is blocked for %d more second(s)."
                        .formatted(Math.max(0, state.config().warDeclarationCooldownTicks() - ticksElapsed) / 20)));
        return true;
    }

    /**
     * A player without a nation is passed with a null nation, so the opt-out store decides from
     * the UUID alone.
     */
    private static boolean isPvpOptedOut(WnWorldState state, Player player) {
        NationId nation = state.nations().nationIdForPlayer(player.getUUID()).orElse(null);
        return state.pvpOptOuts().isProtected(player.getUUID(), nation);
    }

    // ---------------------------------------------------------------------
    // Villagers / traders in claims
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public void onVillagerIncomingDamage(LivingIncomingDamageEvent event) {
        // Listens to the same damage event as the PvP handler, but only acts on villagers and
        // wandering traders standing in a claimed chunk.
        if (!(event.getEntity() instanceof Villager) && !(event.getEntity() instanceof WanderingTrader)) return;
        WnWorldState s = state.get();
        if (s == null) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        ClaimKey key = chunkKey(level, event.getEntity().blockPosition());
        Optional<NationId> ownable = s.claims().owner(key);
        if (ownable.isEmpty()) return;
        // A player attacker gets the same decision as for modifying the claim, with permission
        // level 2 counted as operator; only DENY cancels.
        if (event.getSource().getEntity() instanceof Player attacker) {
            boolean op = attacker.hasPermissions(2);
            ClaimProtectionPolicy.Decision decision = ClaimProtectionPolicy.mayModify(
                    key, attacker.getUUID(),
                    s.claims(),
                    s.nations(),
                    s.composableWars(),
                    s.diplomacy(),
                    s.claimAccess(),
                    s.subordination(),
                    op);
            if (decision == ClaimProtectionPolicy.Decision.DENY) event.setCanceled(true);
        } else if (!ClaimProtectionPolicy.environmentalException(
                ownable.get(), Optional.empty(), s.nations(), s.composableWars(), s.diplomacy(), s.subordination())) {
            // Damage without a player source is cancelled unless the claim policy grants an
            // environmental exception for the owning nation.
            event.setCanceled(true);
        }
    }

    // ---------------------------------------------------------------------
    // Wither spawn
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only freshly spawned withers are blocked; withers reloaded from saved chunks still join
        // the level.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof WitherBoss)) return;
        WnWorldState s = state.get();
        if (s == null) return;
        if (!s.config().blockWitherSpawns()) return;

        event.setCanceled(true);
    }

    // ---------------------------------------------------------------------
    // Mob break / farmland trample in claims
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public void onMobDestroyBlock(LivingDestroyBlockEvent event) {
        // Players are excluded, so only mobs are checked. A chunk is protected if a nation claims
        // it or WnFtbHooks reports it as village-claimed.
        if (event.getEntity() instanceof Player) return;
        WnWorldState s = state.get();
        if (s == null) return;
        if (!s.config().claimEnvironmentProtection()) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        ClaimKey key = chunkKey(level, event.getPos());
        if (ClaimProtectionPolicy.isClaimed(key, s.claims()) || WnFtbHooks.isVillageClaimed(key)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        // Uses the same rule as mob block breaking: non-player trampling is cancelled in claimed
        // chunks while environment protection is on.
        if (event.getEntity() instanceof Player) return;
        WnWorldState s = state.get();
        if (s == null) return;
        if (!s.config().claimEnvironmentProtection()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        ClaimKey key = chunkKey(level, event.getPos());
        if (ClaimProtectionPolicy.isClaimed(key, s.claims()) || WnFtbHooks.isVillageClaimed(key)) {
            event.setCanceled(true);
        }
    }

    /**
     * Shifting right by 4 divides by 16 and rounds toward negative infinity, so x = 17 gives chunk
     * 1 and x = -1 gives chunk -1.
     */
    private static ClaimKey chunkKey(ServerLevel level, net.minecraft.core.BlockPos pos) {
        return ClaimKey.of(level.dimension().location().toString(), pos.getX() >> 4, pos.getZ() >> 4);
    }
}
